/*
 * Static helpers that fetch course and content-folder video listings from the platform's HTTP API,
 * turn them into lists of string maps, and feed them to the RecyclerView adapters and slot views
 * of the listing screens; other helpers decode video URLs, grab and round cover frames, and launch
 * the player activities. Most fetchers follow one pattern: build a URL from a content path, read a
 * JSON cache file named after that URL or path with slashes removed, GET with the token header,
 * accept only a success msg, pass the data array as text to a handleX method and save it back.
 * Some render the cache first and refresh online; others use the cache only when offline.
 * Rendering chains downward: getSpecialVideo lays out sections, each section calls getSpecialData
 * or getExtraItem, and those call getDetail, getIcon and getVideoCount to fill titles, images and
 * counts. Most player launches build their intent with getIntentByContext and route encrypted
 * streams through the local proxy URL from getEncodeUrl.
 */
package com.garsavel.filelist.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.ethanhua.skeleton.SkeletonScreen;
import com.garsavel.newyouer.activity.ExecellentActivity;
import com.garsavel.newyouer.activity.QualityActivity;
import com.garsavel.newyouer.activity.SpecialVideoActivity;
import com.garsavel.newyouer.activity.WordLectureActivity;
import com.garsavel.newyouer.adapter.QualityExtraRecycleAdapter;
import com.garsavel.newyouer.adapter.QualityMainRecycleAdapter;
import com.garsavel.newyouer.db.LastRecordJDF;
import com.garsavel.newyouer.db.ZDBUtil;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.QualityVideoPlayerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.SZJYPlayerActivity;
import com.garsavel.newyouer.video.TBSPPlayerActivity;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.ZSDSPPlayerActivity;
import com.garsavel.newyouer.video.ZTSPPlayerActivity;
import com.garsavel.newyouer.video.util.CacheUtil;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.Logger;
import com.garsavel.newyouer.video.view.FocusGridLayoutManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and methods, all called as ImageVideoUtil.x without an instance; the one
 * exception is creating a SpecialDataNode, whose non-static declaration ties each node to an
 * enclosing instance.
 */
public class ImageVideoUtil {

    /**
     * Key text for decryptUrl: its bytes form the repeating XOR key, and a third of its length,
     * rounded down, sets the size of the prefix that is stripped from the decoded result.
     */
    private static final String URL_SECRECT_KEY = "";
    /**
     * Its bytes from getBytes() become the AES key in desEncrypt, so their count must be 16, 24 or
     * 32 for Cipher.init to accept it; any other length ends in desEncrypt returning null.
     */
    private static final String key = "";
    /**
     * IV for desEncrypt; CBC requires exactly 16 bytes here, otherwise init throws and desEncrypt
     * returns null.
     */
    private static final String ivString = "";
    /**
     * Frame time for the caching loadFirst overload; MediaMetadataRetriever.getFrameAtTime takes
     * microseconds, so 15 * 1000000 is 15 seconds into the video.
     */
    private static final long FRAME_POSITION = 15 * 1000000;
    /**
     * Monitor held by the loadFirst overload that takes a play View, so only one of those frame
     * extractions runs at a time; the overload that saves to a file does not take it.
     */
    private static Object mLock = new Object();
    /**
     * Public static map from string to integer, shared process-wide by any code that reads or
     * writes it; HashMap itself does no synchronization.
     */
    public static HashMap<String, Integer> category = new HashMap<>();

    /**
     * Reverses a two-layer XOR on Base64 text: every byte is XORed with the key bytes in turn, and
     * each byte past the prefix is XORed again with a prefix byte. Decoding runs in place in
     * encryptBytes, so once i reaches the prefix length, positions 0 to type-1 already hold plain
     * bytes. For example a 9-byte key gives type 3: byte 3 uses key[3] and plain byte 0, byte 4
     * uses key[4] and plain byte 1, byte 6 uses key[6] and plain byte 0 again.
     */
    public static String decryptUrl(String encryptedUrl) throws UnsupportedEncodingException {
        // 解密内容
        int type = URL_SECRECT_KEY.length() / 3;
        // NO_PADDING lets the text omit trailing '=' characters; malformed Base64 makes decode
        // throw IllegalArgumentException, which this method does not catch.
        byte[] encryptBytes = Base64.decode(encryptedUrl, Base64.NO_PADDING);
        // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
        byte[] keyBytes = URL_SECRECT_KEY.getBytes();
        int k = 0, index = 0;
        for (int i = 0; i < encryptBytes.length; i++) {
            // k walks the key and wraps to 0 after its last byte, so the key repeats across data
            // longer than itself.
            byte b = (byte) (encryptBytes[i] ^ keyBytes[k++]);
            if (k >= keyBytes.length)
                k = 0;
            // bytes after the prefix are additionally XORed with the already decoded prefix
            if (i >= type) {
                // index walks the plain prefix bytes and wraps at type, so with type 3 the bytes
                // after the prefix pair with prefix bytes 0, 1, 2, 0, 1, 2 and so on.
                b = (byte) (b ^ encryptBytes[index++]);
                if (index >= type)
                    index = 0;
            }
            // Writing back in place is what makes the earlier prefix bytes plain when later
            // positions read encryptBytes[index].
            encryptBytes[i] = b;
        }
        // The declared UnsupportedEncodingException can only come from this constructor; Java
        // requires every platform to support UTF-8, so in practice it is not thrown.
        String str = new String(encryptBytes, "utf-8");
        // substring counts characters, not bytes, so the stripped part equals the byte prefix only
        // when those prefix bytes decode to single-byte characters.
        return str.substring(type);
    }

    /**
     * Splits a millisecond count into whole minutes and leftover seconds and passes them, in that
     * order, to the format pattern. For example 125000 ms gives minute 2 and second 5, and 3600000
     * ms gives minute 60, since hours are not split out. Integer division drops partial seconds,
     * and negative input yields negative parts.
     */
    public static String formatTime(int time) {
        // 获得分钟
        int minute = time / 1000 / 60;
        int second = (time / 1000) % 60;
        return String.format("", minute, second);
    }

    /**
     * Decodes Base64 text and decrypts it with AES in CBC mode using the fixed key and IV,
     * returning the plaintext in the default charset. Every failure, such as bad Base64, a key or
     * IV of the wrong length, or ciphertext that is not a whole number of blocks, is caught and
     * becomes a null return, so callers must check for null. NoPadding means no padding is
     * removed, so any fill bytes at the end of the plaintext stay in the returned string.
     */
    public static String desEncrypt(String encryptedData) {
        byte[] iv = ivString.getBytes();
        try {
            byte[] encryptedData2 = Base64.decode(encryptedData, Base64.NO_PADDING);
            // NoPadding requires the ciphertext to be a whole number of 16-byte blocks; otherwise
            // doFinal throws IllegalBlockSizeException and the method returns null.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "AES");
            // With CBC the IV must match the one used to encrypt; a different IV garbles only the
            // first 16-byte block of the result.
            cipher.init(Cipher.DECRYPT_MODE, key2, new IvParameterSpec(iv));
            byte[] decryptedData = cipher.doFinal(encryptedData2);
            // new String without a charset decodes with the platform default, UTF-8 on Android.
            return new String(decryptedData);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Grabs the frame at time 0 of the video at path and shows it in cover, also revealing play
     * when given. Extraction runs on the calling thread and only view changes are posted to
     * cover's thread, so callers can run it from a worker thread. The whole body runs under mLock
     * and keeps the lock through a 300 ms pause, so concurrent callers take turns and their
     * extractions start at least 300 ms apart.
     */
    public static void loadFirst(final String path, @NonNull final ImageView cover, final View play) {
        synchronized (mLock) {

            Log.e("", "loadFirst");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                Log.e("", "setDataSource");
                // setDataSource(String, Map) is the form that accepts a network URI with request
                // headers; the map here is empty, so no extra headers are sent. Any failure is
                // only logged and leaves bitmap null.
                retriever.setDataSource(path, new HashMap());
                Log.e("", "getFrameAtTime");
                // getFrameAtTime(long) uses the closest sync frame option, so time 0 gives the
                // first key frame; it returns null when no frame can be decoded.
                bitmap = retriever.getFrameAtTime(0);
            } catch (Exception ex) {
                Log.e("", ex.toString());
            } finally {
                try {
                    // Releasing in finally frees the native retriever even when setDataSource or
                    // getFrameAtTime threw.
                    retriever.release();
                } catch (IOException ignored) {
                    // released anyway; newer SDKs declare the exception
                }
            }
            Log.e("", "bitmap=" + bitmap);
            if (bitmap != null) {
                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and bitmap is assigned twice.
                final Bitmap finalbitmap = bitmap;
                // post queues the update on the view's UI thread, the only thread allowed to touch
                // views; the image and cover visibility are set whether or not play is null.
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        cover.setImageBitmap(finalbitmap);
                        cover.setVisibility(View.VISIBLE);
                        if (play != null) {
                            play.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // On failure the cover is cleared, so it does not keep an image set earlier.
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        cover.setImageBitmap(null);
                    }
                });
            }
            try {
                // Sleeping inside the synchronized block keeps other callers blocked through the
                // pause, which spaces extractions at least 300 ms apart.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // notifyAll must be called while holding mLock, which the synchronized block
            // guarantees; otherwise it throws IllegalMonitorStateException. It wakes any thread
            // waiting on mLock.
            mLock.notifyAll();
        }

    }

    /**
     * Same extraction without the lock, taken at FRAME_POSITION instead of the start, and the
     * frame is also written as a PNG to fileName, a full file path. The cover is then filled by
     * loading that file through Glide with center crop and rounded corners, so what the user sees
     * is the on-disk copy. The 10 ms pause at the end only slows a caller that loops over many
     * videos.
     */
    public static void loadFirst(final String path, @NonNull final ImageView cover, final String fileName) {
        Log.e("", "loadFirst");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            Log.e("", "setDataSource");
            retriever.setDataSource(path, new HashMap());
            Log.e("", "getFrameAtTime");
            // Returns null when no frame can be decoded near that time; the cover is then cleared
            // below and no file is written.
            bitmap = retriever.getFrameAtTime(FRAME_POSITION);
        } catch (Exception ex) {
            Log.e("", ex.toString());
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
                // released anyway; newer SDKs declare the exception
            }
        }
        Log.e("", "bitmap=" + bitmap);
        if (bitmap != null) {
            final Bitmap finalbitmap = bitmap;
            // Saved before the post, so the file exists by the time showLocalRoundImage reads it
            // on the UI thread.
            saveImage(finalbitmap, fileName);
            cover.post(new Runnable() {
                @Override
                public void run() {
                    // The application instance is passed as Glide's context, so this load follows
                    // the application's lifecycle rather than an activity's.
                    showLocalRoundImage(DemoApplication.getInstance(), fileName, cover);
                }
            });
        } else {
            cover.post(new Runnable() {
                @Override
                public void run() {
                    cover.setImageBitmap(null);
                }
            });
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存bitmap到本地
     *
     * @param bitmap
     */
    private static void saveImage(Bitmap bitmap, String fileName) {
        File file = new File(fileName);
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            // Closing here flushes the file on the success path; the close in finally covers the
            // case where compress threw first.
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new bitmap of the same size: a rounded rectangle with corner radius pixels is
     * painted first, then the source is drawn with SRC_IN, which keeps source pixels only where
     * that rectangle was painted. The input bitmap is left unchanged, and the output uses RGB_565,
     * a format without an alpha channel.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, ImageView imageView) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // drawARGB(0, 0, 0, 0) fills the canvas with fully transparent black before the shape is
        // drawn.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // The transfer mode has to be set after the rectangle is drawn; set before, the rectangle
        // would itself be composited with SRC_IN against the empty canvas and leave nothing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect as source and destination copies the bitmap 1:1 with no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Launches the VideoDownload activity named by explicit component, passing title, position,
     * pageName, bookId and the video path. Paths containing the marker text are rewritten by
     * getEncodeUrl into the local proxy URL; others go unchanged. NEW_TASK runs the target in its
     * own task, and EXCLUDE_FROM_RECENTS keeps that task out of the recents list. If no activity
     * matches, startActivity throws ActivityNotFoundException, which is not caught here, and a
     * null videoUrl throws NullPointerException at contains.
     */
    public static void startVideoActivity(Activity activity, int position, String title, String pageName, String videoUrl, String bookId) {
        Intent intent = new Intent();
        intent.setComponent(
                new ComponentName("", "com.garsavel.mskt.video.VideoDownload"));
        intent.putExtra("", title);
        intent.putExtra("", position);
        intent.putExtra("pageName", pageName);
        Log.i("", "filePath: " + videoUrl);
        intent.putExtra("bookId", bookId);
        if (videoUrl.contains("")) {
            intent.putExtra("path", getEncodeUrl(videoUrl));
        } else {
            intent.putExtra("path", videoUrl);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    public static String getEncodeUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        String type = "file";
        // Lowercased only for the prefix tests; path keeps the original case.
        String lowerUrl = url.toLowerCase(Locale.CHINA);
        if (lowerUrl.startsWith("http://")) {
            type = "http";
            path = url.substring("http://".length());
        } else if (lowerUrl.startsWith("file://")) {
            path = url.substring("file://".length());
        }
        try {

            // With exactly one '?' the query is split off and encoded on its own; with none, or
            // with several, the else branch encodes the whole path once.
            String[] urls = path.split("\\?");
            if (urls.length == 2) {
                path = urls[0] + URLEncoder.encode("?" + urls[1], "utf-8");
                url = "http://127.0.0.1:" + Constant.SELF_DECRYPT_PORT + "/EncMedia/playvideo?schema=" + type + "&url=" + URLEncoder.encode(path, "utf-8");
            } else {
                url = "http://127.0.0.1:" + Constant.SELF_DECRYPT_PORT + "/EncMedia/playvideo?schema=" + type + "&url=" + URLEncoder.encode(path, "utf-8");
            }
        } catch (Exception ex) {
            url = null;
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Fetches a course's video list and shows at most nine entries, plus one empty trailing entry,
     * in mAdapter while tv_lesson_count shows the full count. The endpoint and the query depend on
     * whether matPath contains the marker text; otherwise the list endpoint is filtered by
     * moduleName, unitName and titleName taken from subject, fascicule and grade. Views are
     * updated directly in onResponse, so this relies on the callback arriving on the main thread.
     * Nothing is cached, and on error or a non-success msg the views keep their old content.
     */
    public static void getVideoList(String matPath, String subject, String fascicule, String grade,
                                    final TextView tv_lesson_count, final QualityMainRecycleAdapter mAdapter) {
        StringBuilder url = new StringBuilder();
        url.append(Constant.PLATFORM_URL_HEADER).append(matPath.contains("") ? "" : "/api/jxwyouer/video/list")
                .append("?a=1&limit=500&resourceName=").append(matPath);
        if (matPath.contains("")) {
            url.append("");
        } else {
            url.append("&moduleName=" + subject + "&unitName=" + fascicule + "&titleName=" + grade);
        }
        Log.d("", "getVideoList url=" + url);
        // The token header carries the application's session token from DemoApplication;
        // connTimeOut(15000) limits connecting to 15 seconds.
        OkHttpUtils.get().url(url.toString()).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception arg1, int i) {
                Log.e("", "GET_VIDEO onError e:" + arg1);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                Log.e("", "GET_VIDEO response:" + arg0);
                JSONObject object1;
                try {
                    object1 = new JSONObject(arg0);
                    String errorText = object1.optString("msg");
                    // Only a msg matching the success text is processed; any other msg drops the
                    // response without touching the views.
                    if ("".equals(errorText)) {
                        List<HashMap<String, String>> listTmp = new ArrayList<>();
                        JSONArray viewsLearn = null;
                        try {
                            // Two response shapes are accepted: data as an object holding list, or
                            // data as the array itself, which the fallback reads.
                            viewsLearn = object1.getJSONObject("data").getJSONArray("list");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            viewsLearn = object1.getJSONArray("data");
                        }
                        for (int i = 0; i < viewsLearn.length(); i++) {
                            JSONObject jsonObj = viewsLearn.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // Each entry records its position in the server list and an empty
                            // typeStr.
                            map.put("", String.valueOf(i));
                            map.put("typeStr", "");
                            String name = jsonObj.optString("videoName");

                            // Keeps entries whose name is empty or does not contain the marker
                            // text; every other entry is left out of both the list and the count.
                            if (TextUtils.isEmpty(name) || !name.contains("")) {
                                map.put("fileName", name);
                                String fileUrl = jsonObj.optString("videoUrl");
                                // videoUrl arrives encoded and CommonUtil.decryptUrl turns it into
                                // the playable address; an empty result or the literal text null
                                // drops the entry.
                                fileUrl = CommonUtil.decryptUrl(fileUrl);
                                if (!TextUtils.isEmpty(fileUrl) && !"null".equals(fileUrl)) {
                                    map.put("filePath", fileUrl);
                                    int duration = 0;
                                    try {
                                        // optInt already returns 0 for a missing or non-numeric
                                        // value, so duration defaults to 0.
                                        duration = jsonObj.optInt("duration");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    map.put("duration", String.valueOf(duration));
                                    listTmp.add(map);
                                }
                            }
                        }

                        List<HashMap<String, String>> listShow = new ArrayList<>();
                        // Copies items 0 to 8, at most nine; for 20 videos listShow gets nine
                        // entries plus the empty map added next, while the count text says 20.
                        for (int i = 0; i < listTmp.size(); i++) {
                            listShow.add(listTmp.get(i));
                            if (i == 8) {
                                break;
                            }
                        }
                        // The trailing empty map is added even when no video passed the filter, so
                        // the adapter gets at least one entry on every successful response.
                        listShow.add(new HashMap<>());
                        // The count is the size of the filtered list, not any total reported by
                        // the server.
                        tv_lesson_count.setText(listTmp.size() + Constant.LESSON_COUNT);
                        mAdapter.setAreaCateItems(listShow);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Singly linked node pairing one item map with the next node; as a non-static inner class,
     * each instance needs an enclosing ImageVideoUtil instance to be created.
     */
    class SpecialDataNode {
        HashMap<String, String> map;
        SpecialDataNode next;
    }

    /**
     * Flattens a path into a single file-name part by deleting '|', '/' and the other listed
     * characters, so local cache files can be named after content paths; for example a/b|c becomes
     * abc. Returns null for null or empty input.
     */
    public static String getSimpleFileName(String strName) {
        if (TextUtils.isEmpty(strName)) {
            return null;
        }
        return strName.replace("|", "").replace("/", "").replace("", "").replace("", "").replace("", "");
    }

    /**
     * Opens the player chosen by getIntentByContext with startArgs set as both the StartArgs and
     * the subPath extra. A missing activity is only printed; other exceptions from startActivity
     * propagate.
     */
    public static void gotoPlayDefault(Context context, String startArgs) {
        Intent intent = getIntentByContext(context);
        intent.putExtra("StartArgs", startArgs);
        intent.putExtra("subPath", startArgs);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the two course slots of an inflated item view. For each slot, the tag of its image
     * view holds a matPath|subject|fascicule|grade string that both starts playback through
     * gotoPlayDefault and, when it splits into exactly four fields, drives getVideoList into the
     * slot's own grid. Both image views must carry a tag, because toString on a null tag throws
     * NullPointerException.
     */
    public static void getVideoByView(Context mContext, View view) {

        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title_0);
        TextView tv_lesson_count = (TextView) view.findViewById(R.id.tv_lesson_count_0);
        TextView tv_summary = (TextView) view.findViewById(R.id.tv_summary_0);

        // The same tag text is kept twice: tagValue for parsing and the adapter's sub-path,
        // startArgs for the click handler's launch.
        Object tag = iv_img.getTag();
        String tagValue = tag.toString();
        String startArgs = tag.toString();
        Button btn_play = (Button) view.findViewById(R.id.btn_play_0);
        btn_play.setOnTouchListener(Util.pressTouchListener);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures mContext, so the button holds a reference to that context
                // for as long as the listener is set.
                gotoPlayDefault(mContext, startArgs);
            }
        });

        RecyclerView recycler_view_0 = (RecyclerView) view.findViewById(R.id.recycler_view_0);
        // Grid of MAIN_GRID_COUNT columns; setHasFixedSize(false) lets the grid resize as items
        // arrive, and disabling nested scrolling leaves scrolling to any scrolling parent.
        recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        final QualityMainRecycleAdapter mAdapter0 = new QualityMainRecycleAdapter(mContext, null, null);
        recycler_view_0.setAdapter(mAdapter0);

        recycler_view_0.setHasFixedSize(false);
        recycler_view_0.setNestedScrollingEnabled(false);
        // setFocusable(false) keeps the RecyclerView itself from taking focus.
        recycler_view_0.setFocusable(false);

        mAdapter0.setSubPath(tagValue);
        // Example: a tag of path|Math|Vol1|Grade3 splits into four fields and triggers the
        // request. split drops trailing empty fields, so path|Math|Vol1| gives three fields and no
        // request.
        if (!TextUtils.isEmpty(tagValue) && tagValue.contains("|")) {
            String[] strs = tagValue.split("\\|");
            if (strs.length == 4) {
                String matPath = strs[0];
                String subject = strs[1];
                String fascicule = strs[2];
                String grade = strs[3];
                getVideoList(matPath, subject, fascicule, grade, tv_lesson_count, mAdapter0);
                // Picks the grade text: the trimmed grade, replaced by matPath when matPath
                // matches the marker text, and by fascicule when that leaves it empty.
                String related_grade = grade.trim();
                if ("".equals(matPath)) {
                    related_grade = matPath;
                }
                if (TextUtils.isEmpty(related_grade)) {
                    related_grade = fascicule;
                }
                switch (related_grade) {
                    case "自然拼读-level1":
                    case "自然拼读-level2":
                    case "最美古诗":
                    case "（古诗）讲解":
                    case "ABC_kid_TV":
                    case "运动儿歌-Letter_sound1":
                    case "The_Universe_And_Space_Stuff宇宙太空":
                    case "Monkey_Mechanic-猴子修理工":
                    default:
                        break;
                }
            }

        }

        ImageView iv_img_1 = (ImageView) view.findViewById(R.id.iv_img_1);
        final Object tag_1 = iv_img_1.getTag();
        String tagValue1 = tag_1.toString();
        final String startArgs_1 = tag_1.toString();
        TextView tv_title_1 = (TextView) view.findViewById(R.id.tv_title_1);
        TextView tv_lesson_count_1 = (TextView) view.findViewById(R.id.tv_lesson_count_1);
        TextView tv_summary_1 = (TextView) view.findViewById(R.id.tv_summary_1);

        Button btn_play_1 = (Button) view.findViewById(R.id.btn_play_1);
        btn_play_1.setOnTouchListener(Util.pressTouchListener);
        btn_play_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPlayDefault(mContext, startArgs_1);
            }
        });

        RecyclerView recycler_view_1 = (RecyclerView) view.findViewById(R.id.recycler_view_1);
        recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        final QualityMainRecycleAdapter mAdapter1 = new QualityMainRecycleAdapter(mContext, null, null);
        recycler_view_1.setAdapter(mAdapter1);

        recycler_view_1.setHasFixedSize(false);
        recycler_view_1.setNestedScrollingEnabled(false);
        recycler_view_1.setFocusable(false);

        mAdapter1.setSubPath(tagValue1);
        // Slot 1 splits without the '|' check used for slot 0; a tag without '|' gives a single
        // field and no request.
        String[] categories = tagValue1.split("\\|");
        if (categories.length == 4) {
            getVideoList(categories[0], categories[1], categories[2], categories[3], tv_lesson_count_1, mAdapter1);
        }

    }


    /**
     * Loads the item menu of a content path and renders it into view through handleSpecialData,
     * first from the cached copy and then, when the network is up, from a fresh download that
     * renders again and replaces the cache. The path comes from mainPath or, when that is empty,
     * from ll_main's tag. Without cache and without network, the hosting activity's no-network
     * screen is shown. gradeName, when set, filters the items by name in handleSpecialData.
     */
    public static void getSpecialData(Context mContext, View view, String mainPath, String gradeName) {


        final LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
        // The indicator switched on here is switched off by later steps: the no-cache branch
        // below, onError, or the icon, count and detail handlers that the rendering starts.
        ExecellentActivity.showLoading(true);

        if (TextUtils.isEmpty(mainPath)) {
            mainPath = ll_main.getTag().toString();
        }
        Log.d("", "mainPath:" + mainPath);

        //先读本地缓存
        String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + mainPath + "/" + Constant.MENU_JSON;
        // Cache key is the path with slashes removed, for example a/b/c gives abc.json; it holds
        // only the data array. getDetail names its cache the same way, so for a given path both
        // methods write the same file.
        String fileName = mainPath.replace("/", "") + ".json";
        final String jsonFile0 = CacheUtil.readJsonfile(mContext, fileName);
        if (!TextUtils.isEmpty(jsonFile0)) {
            try {
                // Rendering from cache does not stop the download below, so with cache and network
                // both present the view is built twice.
                handleSpecialData(mContext, view, mainPath, gradeName, jsonFile0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached only without cache; with network present, the download below fills the view
            // instead.
            if (!WIFI_Listener.network(mContext)) {
                // The cast throws ClassCastException for a non-Activity context; an activity of
                // any other type gets no no-network screen.
                final Activity mActicity = (Activity) mContext;
                if (mActicity instanceof QualityActivity) {
                    ((QualityActivity) mContext).showNoNetUI(true);
                } else if (mActicity instanceof ExecellentActivity) {
                    ((ExecellentActivity) mContext).showNoNetUI(true);
                } else if (mActicity instanceof SpecialVideoActivity) {
                    ((SpecialVideoActivity) mContext).showNoNetUI(true);
                }
            }
            ExecellentActivity.showLoading(false);
        }

        // The network is checked again, independent of the cache branch, so online the menu is
        // downloaded every time.
        if (WIFI_Listener.network(mContext)) {
            Log.d("", "getSpecalData url=" + url2);
            // Copy needed because mainPath may be reassigned above, and the callback can capture
            // only effectively final variables.
            final String finalMainPath = mainPath;
            OkHttpUtils.get().url(url2)
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .build().connTimeOut(15 * 1000).execute(new StringCallback() {

                @Override
                public void onError(Call arg0, Exception arg1, int arg2) {
                    Log.e("", "getSpecalData onError e:" + arg1);
                    final Activity mActicity = (Activity) mContext;
                    if (mActicity instanceof QualityActivity) {
                        ((QualityActivity) mContext).showNoNetUI(true);
                    } else if (mActicity instanceof ExecellentActivity) {
                        ((ExecellentActivity) mContext).showNoNetUI(true);
                    } else if (mActicity instanceof SpecialVideoActivity) {
                        ((SpecialVideoActivity) mContext).showNoNetUI(true);
                    }
                    ExecellentActivity.showLoading(false);
                }

                @Override
                public void onResponse(String arg0, int arg1) {
                    Log.e("", "getSpecalData response:" + arg0);

                    JSONObject object;
                    try {
                        object = new JSONObject(arg0);
                        String errorText2 = object.optString("msg");
                        // A non-success msg leaves any cached rendering on screen and the cache
                        // untouched.
                        if ("".equals(errorText2)) {
                            final List<HashMap<String, String>> listTmp = new ArrayList<>();
                            JSONArray array = null;
                            try {
                                array = object.getJSONObject("data").getJSONArray("content");
                            } catch (Exception ex) {
                                array = object.getJSONArray("data");
                            }
                            // The array is passed as text, so the same handler serves cached and
                            // downloaded data.
                            handleSpecialData(mContext, view, finalMainPath, gradeName, array.toString(), null);

                            CacheUtil.saveJsonfile(mContext, fileName, array.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }

    }

    /**
     * Turns a menu array into the two featured slots (0 and 1) and the extra grid of a
     * lesson_item_general style view. Parsing runs on a new thread and both UI steps are posted to
     * view, so they run on the UI thread in order: first the extra grid, then the slots. Entries 0
     * and 1 of the built list fill the slots and also appear in the extra grid. Each slot gets its
     * own QualityMainRecycleAdapter that getDetail fills later, while getIcon and getVideoCount
     * fill images and counts.
     */
    static void handleSpecialData(final Context mContext, final View view, String mainPath, final String gradeName, final String jsonFile, final SkeletonScreen mSkeletonScreen) throws JSONException {
        String tag_view = null;
        try {
            // The view's tag selects the grid width: SMALL_SIZE gives SMALL_GRID_COUNT columns,
            // and anything else, a missing tag included, gives MAIN_GRID_COUNT.
            tag_view = view.getTag().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final String finalRoot_tag = tag_view;
        final int SHOW_MAX_COUNT = Constant.SMALL_SIZE.equals(finalRoot_tag) ?
                Constant.SMALL_GRID_COUNT : Constant.MAIN_GRID_COUNT;
        (new Thread(new Runnable() {
            @Override
            public void run() {

                JSONArray arrays = null;
                try {
                    arrays = new JSONArray(jsonFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final ArrayList<HashMap<String, String>> listExtra = new ArrayList<>();
                HashMap<String, String> map;
                // An empty array skips the extra grid entirely, leaving its visibility as it was,
                // but the slot post below still runs and hides both slots.
                if (arrays.length() > 0) {
                    for (int i = 0; i < arrays.length(); i++) {
                        map = new HashMap<>();
                        // Entries flagged isfile or carrying the other flag are skipped, so only
                        // entries with neither flag are listed.
                        boolean isfile = (boolean) arrays.optJSONObject(i).optBoolean("isfile");
                        boolean isFolder = (boolean) arrays.optJSONObject(i).optBoolean("");
                        if (isfile || isFolder) {
                            continue;
                        }
                        String fileName_i = arrays.optJSONObject(i).optString("filename");

                        map.put("fileName", fileName_i);
                        String fileUrl = arrays.optJSONObject(i).optString("path");
                        // The entry's own path is used when present; otherwise the path is built
                        // as mainPath/filename, for example a/b plus Unit1 gives a/b/Unit1.
                        if (!TextUtils.isEmpty(fileUrl) && !"null".equals(fileUrl)) {
                            map.put("filePath", fileUrl);
                        } else {
                            map.put("filePath", mainPath + "/" + arrays.optJSONObject(i).optString("filename"));
                        }
                        map.put("summary", arrays.optJSONObject(i).optString("intor"));
                        // With gradeName set, only names containing it are kept, for example
                        // gradeName Grade3 keeps Grade3 Math and drops Grade4 Math; the check runs
                        // after the map is filled, so a dropped map is simply discarded.
                        if (!TextUtils.isEmpty(gradeName) && !fileName_i.contains(gradeName)) {
                            continue;
                        }
                        listExtra.add(map);
                    }

                    // For this one path a fixed entry is appended, with a summary from resources
                    // and a filePath naming another folder under the same parent.
                    if (mainPath.contains("专区数据/绘本动画/幼儿/奇妙的世界")) {
                        map = new HashMap<>();
                        map.put("fileName", "");
                        map.put("filePath", "专区数据/绘本动画/幼儿/日常安全");
                        map.put("summary", mContext.getString(R.string.rcbk));
                        listExtra.add(map);
                    }

                    view.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Looked up inside the post, so the view tree is read on the
                                      // UI thread.
                                      RecyclerView recycler_view_extra = (RecyclerView) view.findViewById(R.id.recycler_view_extra);
                                      if (listExtra.size() > 0) {
                                          recycler_view_extra.setVisibility(View.VISIBLE);
                                          recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(mContext, 2));
                                          QualityExtraRecycleAdapter mAdapterExtra = new QualityExtraRecycleAdapter(mContext, null, null);
                                          mAdapterExtra.setSmallSize(Constant.SMALL_SIZE.equals(finalRoot_tag));
                                          mAdapterExtra.setSpecalData(true);
                                          recycler_view_extra.setAdapter(mAdapterExtra);
                                          mAdapterExtra.setAreaCateItems(listExtra);
                                          mAdapterExtra.setSubPath(mainPath);
                                          // Begin index 2 is set while entries 0 and 1 also fill
                                          // the two slots in the next post.
                                          mAdapterExtra.setBeginIndex(2);
                                          // Icons and counts arrive asynchronously, update the
                                          // list maps in place and then refresh mAdapterExtra; the
                                          // refresh right after this shows only the names and
                                          // summaries known so far.
                                          ImageVideoUtil.getIcon(mContext, listExtra, mainPath, mAdapterExtra, view);
                                          ImageVideoUtil.getVideoCount(mContext, listExtra, mainPath, mAdapterExtra, view);
                                          mAdapterExtra.notifyDataSetChanged();
                                      } else {
                                          recycler_view_extra.setVisibility(View.GONE);
                                      }
                                  }
                              }
                    );
                }

                // Runs even when the array was empty, in which case both slots are hidden.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView iv_img_0 = (ImageView) view.findViewById(R.id.iv_img_0);
                        final TextView tv_title_0 = (TextView) view.findViewById(R.id.tv_title_0);
                        TextView tv_lesson_count_0 = (TextView) view.findViewById(R.id.tv_lesson_count_0);
                        final TextView tv_summary_0 = (TextView) view.findViewById(R.id.tv_summary_0);

                        RecyclerView recycler_view_0 = (RecyclerView) view.findViewById(R.id.recycler_view_0);
                        // Each slot's grid uses SHOW_MAX_COUNT columns and passes the same number
                        // to its adapter.
                        recycler_view_0.setLayoutManager(new FocusGridLayoutManager(mContext, SHOW_MAX_COUNT));
                        final QualityMainRecycleAdapter mAdapter01 = new QualityMainRecycleAdapter(mContext, null, null);
                        mAdapter01.setSHOW_MAX_COUNT(SHOW_MAX_COUNT);
                        recycler_view_0.setAdapter(mAdapter01);


                        ImageView iv_img_1 = (ImageView) view.findViewById(R.id.iv_img_1);
                        TextView tv_title_1 = (TextView) view.findViewById(R.id.tv_title_1);
                        TextView tv_lesson_count_1 = (TextView) view.findViewById(R.id.tv_lesson_count_1);
                        final TextView tv_summary_1 = (TextView) view.findViewById(R.id.tv_summary_1);

                        RecyclerView recycler_view_1 = (RecyclerView) view.findViewById(R.id.recycler_view_1);
                        recycler_view_1.setLayoutManager(new FocusGridLayoutManager(mContext, SHOW_MAX_COUNT));
                        final QualityMainRecycleAdapter mAdapter11 = new QualityMainRecycleAdapter(mContext, null, null);
                        mAdapter11.setSHOW_MAX_COUNT(SHOW_MAX_COUNT);
                        recycler_view_1.setAdapter(mAdapter11);

                        TextView tv_subject_0 = (TextView) view.findViewById(R.id.tv_subject_0);
                        TextView tv_grade_0 = (TextView) view.findViewById(R.id.tv_grade_0);
                        TextView tv_subject_knowledge_0 = (TextView) view.findViewById(R.id.tv_subject_knowledge_0);
                        TextView tv_grade_knowledge_0 = (TextView) view.findViewById(R.id.tv_grade_knowledge_0);

                        // The subject and grade labels are cleared first; the delayed task below
                        // refills slot 0's knowledge labels when gradeName is given.
                        tv_subject_0.setText("");
                        tv_grade_0.setText("");
                        tv_subject_knowledge_0.setText("");
                        tv_grade_knowledge_0.setText("");

                        TextView tv_subject_1 = (TextView) view.findViewById(R.id.tv_subject_1);
                        TextView tv_grade_1 = (TextView) view.findViewById(R.id.tv_grade_1);
                        TextView tv_subject_knowledge_1 = (TextView) view.findViewById(R.id.tv_subject_knowledge_1);
                        TextView tv_grade_knowledge_1 = (TextView) view.findViewById(R.id.tv_grade_knowledge_1);

                        tv_subject_1.setText("");
                        tv_grade_1.setText("");
                        tv_subject_knowledge_1.setText("");
                        tv_grade_knowledge_1.setText("");

                        TextView tv_big_title = (TextView) view.findViewById(R.id.tv_big_title);
                        tv_big_title.setVisibility(View.VISIBLE);
                        // The heading depends on which folder text mainPath contains; the first
                        // match wins and no match hides the heading.
                        if (mainPath.contains("语文阅读与写作/小学")) {
                            tv_big_title.setText("小学阅读与写作");
                        } else if (mainPath.contains("语文阅读与写作/初中")) {
                            tv_big_title.setText("初中阅读与写作");
                        } else if (mainPath.contains("语文阅读与写作/高中")) {
                            tv_big_title.setText("高中阅读与写作");
                        } else if (mainPath.contains("")) {
                            tv_big_title.setText("");
                        } else {
                            tv_big_title.setVisibility(View.GONE);
                        }

                        Button btn_play_0 = (Button) view.findViewById(R.id.btn_play_0);
                        // A slot's button and its image share one action, the slot adapter's
                        // onPlayBtnClick.
                        btn_play_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAdapter01 != null) {
                                    mAdapter01.onPlayBtnClick();
                                }
                            }
                        });
                        iv_img_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAdapter01 != null) {
                                    mAdapter01.onPlayBtnClick();
                                }
                            }
                        });
                        Button btn_play_1 = (Button) view.findViewById(R.id.btn_play_1);
                        btn_play_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAdapter11 != null) {
                                    mAdapter11.onPlayBtnClick();
                                }
                            }
                        });
                        iv_img_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAdapter11 != null) {
                                    mAdapter11.onPlayBtnClick();
                                }
                            }
                        });

                        if (listExtra.size() > 0) {
                            view.findViewById(R.id.ll_item_0).setVisibility(View.VISIBLE);

                            tv_title_0.setText(listExtra.get(0).get("fileName"));
                            tv_summary_0.setText(getIntroString(mContext, listExtra.get(0).get("summary")));
                            String fileName_0 = listExtra.get(0).get("fileName");
                            if (!TextUtils.isEmpty(gradeName) && !gradeName.equals("")) {
                                // Runs 100 ms later and looks the labels up again by id; the last
                                // segment of mainPath is shown as the subject, for example
                                // a/b/Science gives Science, coloured by
                                // getKownlegeColorBySubject, with gradeName beside it in the same
                                // colour.
                                recycler_view_0.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mainPath.contains("/")) {
                                            final String[] tag = mainPath.split("/");
                                            Log.d("", tag[tag.length - 1]);
                                            TextView tv_subject_knowledge_0 = (TextView) view.findViewById(R.id.tv_subject_knowledge_0);
                                            int color_subject_knowledge = getKownlegeColorBySubject(mContext, tag[tag.length - 1]);
                                            tv_subject_knowledge_0.setTextColor(color_subject_knowledge);
                                            tv_subject_knowledge_0.setText(tag[tag.length - 1]);
                                            TextView tv_grade_knowledge_0 = (TextView) view.findViewById(R.id.tv_grade_knowledge_0);
                                            tv_grade_knowledge_0.setTextColor(color_subject_knowledge);
                                            tv_grade_knowledge_0.setText(gradeName);
                                        }
                                    }
                                }, 100);
                            }

                            tv_title_0.setText(fileName_0);
                            mAdapter01.setTitle(fileName_0);
                            mAdapter01.setSummary(listExtra.get(0).get("summary"));
                            // getDetail fills mAdapter01 and the lesson count from the first
                            // entry's own menu, from cache when offline or from the network
                            // otherwise.
                            ImageVideoUtil.getDetail(mContext, listExtra.get(0).get("filePath"), mAdapter01, tv_lesson_count_0);
                        } else {
                            view.findViewById(R.id.ll_item_0).setVisibility(View.GONE);
                        }

                        // Slot 1 mirrors slot 0 but does not fill the knowledge labels.
                        if (listExtra.size() > 1) {
                            view.findViewById(R.id.ll_item_1).setVisibility(View.VISIBLE);
                            tv_title_1.setText(listExtra.get(1).get("fileName"));
                            tv_summary_1.setText(getIntroString(mContext, listExtra.get(1).get("summary")));
                            String fileName_1 = listExtra.get(1).get("fileName");

                            tv_title_1.setText(fileName_1);
                            mAdapter11.setTitle(fileName_1);
                            mAdapter11.setSummary(listExtra.get(1).get("summary"));
                            ImageVideoUtil.getDetail(mContext, listExtra.get(1).get("filePath"), mAdapter11, tv_lesson_count_1);
                        } else {
                            view.findViewById(R.id.ll_item_1).setVisibility(View.GONE);
                        }

                    }
                });
            }
        })).start();
    }

    /**
     * Looks up cover images for the items of listExtra and stores each decrypted URL as the item's
     * imageUrl. When path contains the marker text, one request per item asks for that item's own
     * .png; otherwise a single request asks for every item's .png at once. Each variant applies
     * its cache first, then, when online, downloads, applies and saves. When view is not null, the
     * images of items 0 and 1 also go to its two slot image views.
     */
    public static void getIcon(final Context mContext, final ArrayList<HashMap<String, String>> listExtra, String path, final QualityExtraRecycleAdapter mAdapterExtra, final View view) {
        if (!TextUtils.isEmpty(path) && path.contains("")) {
            for (int i = 0; i < listExtra.size(); i++) {
                final int finalIndex = i;
                String filePath = listExtra.get(i).get("filePath");
                // fileName is the last segment of the item's path, for example a/b/c gives c;
                // subPath_temp removes that name wrapped in slashes from filePath.
                String[] strs = filePath.split("/");
                final String fileName = strs[strs.length - 1];
                String subPath_temp = filePath.replace("/" + fileName + "/", "");
                // One request per item: filenames carries a single name with .png appended.
                final String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + subPath_temp + "/&filenames=" + fileName + ".png";
                Log.d("", "getIcon 2 url=" + url2);
                // Cache key is the whole URL with slashes removed plus .json, so each item has its
                // own cache file.
                String jsonFileName2 = url2.replace("/", "") + ".json";
                String jsonFile3 = CacheUtil.readJsonfile(mContext, jsonFileName2);
                if (!TextUtils.isEmpty(jsonFile3)) {
                    try {
                        // A cached answer is applied at once; when online the request below still
                        // runs and applies the downloaded answer again.
                        handleGetIcon(mContext, listExtra, filePath, fileName, finalIndex, mAdapterExtra, view, jsonFile3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // filePath, fileName and finalIndex travel into the callback so handleGetIcon
                // knows which item and which slot to update.
                if (WIFI_Listener.network(mContext)) {
                    final String finalJsonFileName = jsonFileName2;
                    OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.e("", "getIcon onError e:" + e);
                        }

                        @Override
                        public void onResponse(String arg0, int arg1) {
                            Log.d("", "getIcon response:" + arg0);
                            JSONObject object1;
                            try {
                                object1 = new JSONObject(arg0);
                                String errorText2 = object1.optString("msg");
                                if ("".equals(errorText2)) {
                                    JSONArray array = null;
                                    try {
                                        array = object1.getJSONObject("data").getJSONArray("content");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        array = object1.getJSONArray("data");
                                    }
                                    final JSONObject resultJson = new JSONObject(arg0);
                                    String errorText = resultJson.optString("msg");
                                    if ("".equals(errorText)) {
                                        handleGetIcon(mContext, listExtra, filePath, fileName, finalIndex, mAdapterExtra, view, array.toString());
                                        CacheUtil.saveJsonfile(mContext, finalJsonFileName, array.toString());

                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                }
            }
        } else {
            // Single request naming every item's fileName plus .png, comma separated, for example
            // &filenames=u1.png,u2.png for items u1 and u2. listExtra.get(0) needs a non-empty
            // list; the callers shown check the size first.
            StringBuilder url2 = new StringBuilder(Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + path + "/&filenames=");
            url2.append(listExtra.get(0).get("fileName"));
            url2.append(".png");
            for (int i = 1; i < listExtra.size(); i++) {
                url2.append(",");
                url2.append(listExtra.get(i).get("fileName"));
                url2.append(".png");
            }
            // Cache named after the path, for example a/b gives ab_icon.json.
            String jsonFileName2 = path.replace("/", "") + "_icon.json";
            String jsonFile3 = CacheUtil.readJsonfile(mContext, jsonFileName2);
            if (!TextUtils.isEmpty(jsonFile3)) {
                try {
                    handleIcon(mContext, listExtra, path, mAdapterExtra, view, jsonFile3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a cache the loading indicator is turned off here, before any network
                // answer arrives.
                ExecellentActivity.showLoading(false);
            }

            if (WIFI_Listener.network(mContext)) {
                Log.d("", "getIcon url=" + url2);
                final String finalJsonFileName1 = jsonFileName2;
                OkHttpUtils.get().url(url2.toString()).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "getIcon onError e:" + e);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Log.d("", "getIcon response:" + arg0);
                        JSONObject object1;
                        try {
                            object1 = new JSONObject(arg0);
                            String errorText2 = object1.optString("msg");
                            if ("".equals(errorText2)) {
                                JSONArray array = null;
                                try {
                                    // This branch tries data as an array first and falls back to
                                    // data.content, the reverse of the other requests.
                                    array = object1.getJSONArray("data");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    array = object1.getJSONObject("data").getJSONArray("content");
                                }
                                handleIcon(mContext, listExtra, path, mAdapterExtra, view, array.toString());
                                CacheUtil.saveJsonfile(mContext, finalJsonFileName1, array.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }
        }

    }

    /**
     * Applies one item's icon answer: takes the first non-file entry whose filename contains
     * fileName, decrypts its url, stores it as imageUrl on the list item with exactly that
     * filename, and shows it in slot image view 0 or 1 chosen by finalIndex. The local copy is
     * used only when it exists and the device is offline; otherwise the image loads online and is
     * saved to the local path. The loading indicator is turned off even if nothing matched.
     */
    static void handleGetIcon(Context mContext, ArrayList<HashMap<String, String>> listExtra, String filePath, String fileName, int finalIndex
            , final QualityExtraRecycleAdapter mAdapterExtra, View view, String jsonFile1) throws Exception {
        JSONArray array = new JSONArray(jsonFile1);
        for (int k = 0; k < array.length(); k++) {
            JSONObject iconObj = array.getJSONObject(k);

            String filename = iconObj.optString("filename");
            boolean isfile = (boolean) array.optJSONObject(k).optBoolean("isfile");

            // contains rather than equals, so an entry named c.png matches fileName c.
            if (filename.contains(fileName) && !isfile) {
                String fUrl = iconObj.optString("url");
                fUrl = CommonUtil.decryptUrl(fUrl);
                for (HashMap<String, String> mapExtra : listExtra) {
                    String fileName0 = mapExtra.get("fileName");
                    // The list item must equal the full filename, for example c.png, to receive
                    // imageUrl; the adapter is not notified here, so the stored URL shows on its
                    // next refresh.
                    if (filename.equals(fileName0)) {
                        mapExtra.put("imageUrl", fUrl);
                        break;
                    }
                }

                // Local copy named after the flattened item path, for example a/b/c gives
                // filesDir/abc.png.
                String cachePath0 = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(filePath) + ".png";
                ImageView iv_img = null;
                // Only indices 0 and 1 map to slot image views; for any other index iv_img stays
                // null.
                if (view != null && finalIndex == 0) {
                    iv_img = (ImageView) view.findViewById(R.id.iv_img_0);
                } else if (view != null && finalIndex == 1) {
                    iv_img = (ImageView) view.findViewById(R.id.iv_img_1);
                }
                if (view != null) {
                    if (new File(cachePath0).exists() && !WIFI_Listener.network(mContext)) {
                        ImageVideoUtil.showLocalRoundImage(mContext, cachePath0, iv_img);
                    } else {
                        ImageVideoUtil.showOnlineRoundImage(mContext, fUrl, iv_img);
                        CacheUtil.saveImamge(mContext, fUrl, cachePath0);
                    }
                }
                break;
            }
        }
        ExecellentActivity.showLoading(false);
    }

    /**
     * Applies the answer for all items: for each returned filename, the first list item whose
     * fileName plus .png equals it gets the decrypted url as imageUrl. Items 0 and 1 are then
     * shown in the slot image views when view is given, from the local copy only when it exists
     * and the device is offline, otherwise online while a fresh copy is saved. The adapter then
     * gets the updated list and is refreshed.
     */
    static void handleIcon(final Context mContext, ArrayList<HashMap<String, String>> listExtra, String path, final QualityExtraRecycleAdapter mAdapterExtra, View view, String jsonFile) throws Exception {
        Log.d("", "handleIcon jsonFile:" + jsonFile);
        JSONArray array = new JSONArray(jsonFile);
        for (int k = 0; k < array.length(); k++) {
            JSONObject iconObj = array.getJSONObject(k);

            String fileName = iconObj.optString("filename");
            for (HashMap<String, String> mapExtra : listExtra) {
                String fileName0 = mapExtra.get("fileName");
                // Exact match with .png appended, for example u1.png matches the item named u1;
                // each returned file updates at most one item.
                if (fileName.equals(fileName0 + ".png")) {
                    String iconUrl = iconObj.optString("url");
                    iconUrl = CommonUtil.decryptUrl(iconUrl);
                    mapExtra.put("imageUrl", iconUrl);
                    break;
                }
            }
        }

        if (listExtra.size() > 0 && view != null) {
            // Local name joins the flattened path and the item name, for example path a/b with
            // item u1 gives filesDir/abu1.png.
            String cachePath0 = mContext.getFilesDir().getAbsolutePath() + "/" +
                    ImageVideoUtil.getSimpleFileName(path) + listExtra.get(0).get("fileName") + ".png";
            ImageView iv_img_0 = (ImageView) view.findViewById(R.id.iv_img_0);
            if (new File(cachePath0).exists() && !WIFI_Listener.network(mContext)) {
                ImageVideoUtil.showLocalRoundImage(mContext, cachePath0, iv_img_0);
            } else {
                ImageVideoUtil.showOnlineRoundImage(mContext, listExtra.get(0).get("imageUrl"), iv_img_0);
                CacheUtil.saveImamge(mContext, listExtra.get(0).get("imageUrl"), cachePath0);
            }
        }
        if (listExtra.size() > 1 && view != null) {
            String cachePath1 = mContext.getFilesDir().getAbsolutePath() + "/" +
                    ImageVideoUtil.getSimpleFileName(path) + listExtra.get(1).get("fileName") + ".png";
            ImageView iv_img_1 = (ImageView) view.findViewById(R.id.iv_img_1);
            if (new File(cachePath1).exists() && !WIFI_Listener.network(mContext)) {
                ImageVideoUtil.showLocalRoundImage(mContext, cachePath1, iv_img_1);
            } else {
                ImageVideoUtil.showOnlineRoundImage(mContext, listExtra.get(1).get("imageUrl"), iv_img_1);
                CacheUtil.saveImamge(mContext, listExtra.get(1).get("imageUrl"), cachePath1);
            }
        }
        // The adapter is refreshed even when view is null, so extra grids without slots still show
        // the new images.
        mAdapterExtra.setAreaCateItems(listExtra);
        mAdapterExtra.notifyDataSetChanged();
    }

    /**
     * Counts the entries of one item's menu whose filename contains any of the three marker texts,
     * and stores that count as videoCount on the list item with the same fileName as
     * listExtra[finalIndex]. When view is given, slots 0 and 1 show their items' counts followed
     * by LESSON_COUNT. The adapter is then refreshed and the loading indicator turned off.
     */
    static void handleVideoCount(Context mContext, ArrayList<HashMap<String, String>> listExtra, String path
            , QualityExtraRecycleAdapter mAdapterExtra, View view, String jsonFile1, int finalIndex) throws Exception {
        List<String> listVideo = new ArrayList<>();
        JSONArray array = new JSONArray(jsonFile1);
        for (int j = 0; j < array.length(); j++) {
            String fileName = array.optJSONObject(j).optString("filename");
            if (fileName.contains("") || fileName.contains("") || fileName.contains("")) {
                listVideo.add(fileName);
            }
        }
        for (HashMap<String, String> mapExtra : listExtra) {
            String fileName0 = mapExtra.get("fileName");
            // Matching by name rather than by index means that with duplicate names the first item
            // carrying the name receives the count.
            if (listExtra.get(finalIndex).get("fileName").equals(fileName0)) {
                mapExtra.put("videoCount", String.valueOf(listVideo.size()));
                break;
            }
        }
        if (view != null) {
            if (listExtra.size() > 0) {
                TextView tv_lesson_count_0 = (TextView) view.findViewById(R.id.tv_lesson_count_0);
                // For example 12 matching entries show as 12 followed by LESSON_COUNT.
                tv_lesson_count_0.setText(listExtra.get(0).get("videoCount") + Constant.LESSON_COUNT);
            }
            if (listExtra.size() > 1) {
                TextView tv_lesson_count_1 = (TextView) view.findViewById(R.id.tv_lesson_count_1);
                tv_lesson_count_1.setText(listExtra.get(1).get("videoCount") + Constant.LESSON_COUNT);
            }

        }
        mAdapterExtra.setAreaCateItems(listExtra);
        mAdapterExtra.notifyDataSetChanged();

        ExecellentActivity.showLoading(false);
    }

    /**
     * Sends one menu request per list item, built from the item's filePath, and passes each answer
     * with the item's index to handleVideoCount. Each item applies its own cache first; when
     * online its request also runs and, on success, applies the count again and saves the cache.
     * Answers may arrive in any order, and each updates only its own item. With view null, as from
     * the extra-grid callers, only the list and adapter change.
     */
    public static void getVideoCount(final Context mContext, final ArrayList<HashMap<String, String>> listExtra, final String path, final QualityExtraRecycleAdapter mAdapterExtra, final View view) {
        for (int i = 0; i < listExtra.size(); i++) {
            final int finalIndex = i;
            String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + listExtra.get(i).get("filePath") + "/" + Constant.MENU_JSON;
            Log.d("", "getVideoCount url=" + url2);
            //先读本地缓存
            String fileName = url2.replace("/", "") + "_VideoCount.json";
            String jsonFile1 = CacheUtil.readJsonfile(mContext, fileName);

            if (!TextUtils.isEmpty(jsonFile1)) {
                try {
                    handleVideoCount(mContext, listExtra, path, mAdapterExtra, view, jsonFile1, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (WIFI_Listener.network(mContext)) {
                OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "getVideoCount onError e:" + e);
                        // An error also turns off the loading indicator, so a failed count request
                        // does not leave it shown.
                        ExecellentActivity.showLoading(false);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Log.d("", "getVideoCount response:" + arg0);
                        JSONObject object1;
                        try {
                            object1 = new JSONObject(arg0);
                            String errorText2 = object1.optString("msg");
                            if ("".equals(errorText2)) {
                                List<HashMap<String, String>> listTmp2 = new ArrayList<>();
                                JSONArray array;
                                try {
                                    array = object1.getJSONObject("data").getJSONArray("content");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    array = object1.getJSONArray("data");
                                }

                                final JSONArray finalViewsLearn2 = array;
                                final String jsonFile0 = finalViewsLearn2.toString();
                                handleVideoCount(mContext, listExtra, path, mAdapterExtra, view, jsonFile0, finalIndex);
                                CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });
            }
        }

    }

    /**
     * Takes the first non-file entry whose filename contains name and puts its intor text into
     * tv_summary and the adapter's summary; without a match both stay unchanged.
     */
    static void handleGetItemMessage(Context mContext, String name, TextView tv_summary, ImageView iv_img,
                                     QualityMainRecycleAdapter mAdapter, String jsonFile1) throws Exception {
        JSONArray array = new JSONArray(jsonFile1);
        for (int k = 0; k < array.length(); k++) {
            JSONObject iconObj = array.getJSONObject(k);
            String filename = iconObj.optString("filename");

            boolean isfile = (boolean) array.optJSONObject(k).optBoolean("isfile");

            if (filename.contains(name) && !isfile) {
                tv_summary.setText(array.optJSONObject(k).optString("intor"));
                mAdapter.setSummary(array.optJSONObject(k).optString("intor"));

                break;
            }
        }
    }

    /**
     * Fills a slot's summary and cover for the content item at path with two lookups in its parent
     * folder: the parent's menu for the summary and an icon lookup for name.png for the image.
     * Each lookup uses its cache only when offline and a cache exists; otherwise it goes to the
     * network, even offline, in which case onError only logs. Any exception while building the
     * requests is printed and ends the method.
     */
    public static void getItemMessage(final Context mContext, final String path, final TextView tv_summary, final ImageView iv_img,
                                      final QualityMainRecycleAdapter mAdapter) {
        try {
            String[] items = path.split("/");
            // name is the last segment; subPath removes every occurrence of /name, so a/b/c gives
            // name c and subPath a/b, and a/c/b/c gives a/b.
            final String name = items[items.length - 1];

            String subPath = path.replace("/" + name, "");
            String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + subPath + "/" + Constant.MENU_JSON;
            Log.d("", "getItemMessage url=" + url2);
            // Cache key is this URL with slashes removed plus .json.
            String fileName = url2.replace("/", "") + ".json";
            String jsonFile = CacheUtil.readJsonfile(mContext, fileName);
            // Unlike getSpecialData, the cache is read only when offline; online the request
            // always runs.
            if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile)) {
                try {
                    handleGetItemMessage(mContext, name, tv_summary, iv_img, mAdapter, jsonFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception arg1, int arg2) {
                        Log.e("", "getItemMessage onError e:" + arg1);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Log.e("", "getItemMessage response:" + arg0);

                        JSONObject object1;
                        try {
                            object1 = new JSONObject(arg0);
                            String errorText2 = object1.optString("msg");
                            if ("".equals(errorText2)) {
                                JSONArray array = null;
                                try {
                                    array = object1.getJSONObject("data").getJSONArray("content");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    array = object1.getJSONArray("data");
                                }

                                final JSONArray finalViewsLearn2 = array;
                                final String jsonFile0 = finalViewsLearn2.toString();

                                handleGetItemMessage(mContext, name, tv_summary, iv_img, mAdapter, jsonFile0);
                                CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }


            // Second lookup, independent of the first; its answer sets the image, not the summary.
            String url3 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + subPath + "/&filenames=" + name + ".png";
            Log.d("", "getItemMessage 2 url=" + url3);

            String fileName3 = url3.replace("/", "") + ".json";

            String jsonFile3 = CacheUtil.readJsonfile(mContext, fileName3);

            if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile3)) {
                try {
                    handleGetItemMessage2(mContext, path, name, tv_summary, iv_img, mAdapter, jsonFile3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                OkHttpUtils.get().url(url3).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception arg1, int arg2) {
                        Log.e("", "getItemMessage onError e:" + arg1);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Log.e("", "getItemMessage response:" + arg0);
                        JSONObject object1;
                        try {
                            object1 = new JSONObject(arg0);
                            String errorText2 = object1.optString("msg");
                            if ("".equals(errorText2)) {
                                JSONArray array = null;
                                try {
                                    array = object1.getJSONObject("data").getJSONArray("content");
                                } catch (Exception ex) {
                                    array = object1.getJSONArray("data");
                                }

                                final JSONArray finalViewsLearn2 = array;
                                final String jsonFile0 = finalViewsLearn2.toString();

                                handleGetItemMessage2(mContext, path, name, tv_summary, iv_img, mAdapter, jsonFile0);
                                CacheUtil.saveJsonfile(mContext, fileName3, finalViewsLearn2.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the first non-file entry whose filename contains name, decrypts its url and shows it
     * in iv_img: from filesDir/<flattened path>.png when that file exists and the device is
     * offline, otherwise online while saving that copy.
     */
    static void handleGetItemMessage2(Context mContext, String path, String name, TextView tv_summary, ImageView iv_img
            , QualityMainRecycleAdapter mAdapter, String jsonFile1) throws Exception {
        JSONArray array = new JSONArray(jsonFile1);
        for (int k = 0; k < array.length(); k++) {
            JSONObject iconObj = array.getJSONObject(k);
            String filename = iconObj.optString("filename");
            boolean isfile = (boolean) array.optJSONObject(k).optBoolean("isfile");

            if (filename.contains(name) && !isfile) {
                String fUrl = iconObj.optString("url");
                fUrl = CommonUtil.decryptUrl(fUrl);
                // Named like the local copies in handleGetIcon: the flattened item path plus .png.
                String cachePath0 = mContext.getFilesDir().getAbsolutePath() + "/" + ImageVideoUtil.getSimpleFileName(path) + ".png";


                if (new File(cachePath0).exists() && !WIFI_Listener.network(mContext)) {
                    ImageVideoUtil.showLocalRoundImage(mContext, cachePath0, iv_img);
                } else {
                    ImageVideoUtil.showOnlineRoundImage(mContext, fUrl, iv_img);
                    CacheUtil.saveImamge(mContext, fUrl, cachePath0);
                }
                break;
            }
        }
    }

    /**
     * Sets the summary of a matching list item, then looks up the item's icon. The first non-file
     * entry whose filename contains name is taken, and its intor goes to the first list item whose
     * fileName contains that filename; the loop stops after that update. The icon lookup then
     * follows the offline-cache rule, cached only when offline and network otherwise, and
     * handleGetItem2 applies it.
     */
    static void handleGetItem(Context mContext, String name, String subPath, ArrayList<HashMap<String, String>> listExtra,
                              QualityExtraRecycleAdapter mAdapterExtra, String jsonFile1) throws Exception {
        JSONArray array = new JSONArray(jsonFile1);
        boolean flag = false;
        for (int k = 0; k < array.length(); k++) {
            JSONObject iconObj = array.getJSONObject(k);
            String filename = iconObj.optString("filename");

            boolean isfile = (boolean) array.optJSONObject(k).optBoolean("isfile");
            if (filename.contains(name) && !isfile) {
                for (HashMap<String, String> map : listExtra) {
                    // contains rather than equals, so a list item named c extra also matches
                    // filename c.
                    if (map.get("fileName").contains(filename)) {
                        flag = true;
                        map.put("summary", array.optJSONObject(k).optString("intor"));
                        break;
                    }
                }
                if (flag) {
                    break;
                }
            }
        }

        // filenames asks for name.png under subPath.
        String url3 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_URLS_DATA + subPath + "/&filenames=" + name + ".png";
        Log.d("", "getItem 2 url=" + url3);

        //先读本地缓存
        final String fileName3 = url3.replace("/", "") + ".json";

        String jsonFile3 = CacheUtil.readJsonfile(mContext, fileName3);

        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile3)) {
            try {
                handleGetItem2(listExtra, mAdapterExtra, jsonFile3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            OkHttpUtils.get().url(url3).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception arg1, int arg2) {
                    Log.e("", "getItemMessage onError e:" + arg1);
                }

                @Override
                public void onResponse(String arg0, int arg1) {
                    Log.e("", "getItemMessage response:" + arg0);
                    JSONObject object1;
                    try {
                        object1 = new JSONObject(arg0);
                        String errorText2 = object1.optString("msg");
                        if ("".equals(errorText2)) {
                            JSONArray array = null;
                            try {
                                // data as an array first, data.content as fallback.
                                array = object1.getJSONArray("data");
                            } catch (Exception ex) {
                                array = object1.getJSONObject("data").getJSONArray("content");
                            }

                            final JSONArray finalViewsLearn2 = array;
                            final String jsonFile0 = finalViewsLearn2.toString();

                            handleGetItem2(listExtra, mAdapterExtra, jsonFile0);
                            CacheUtil.saveJsonfile(mContext, fileName3, finalViewsLearn2.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * For every returned entry, the first list item whose fileName occurs within the entry's
     * filename, for example c within c.png, gets the decrypted url as imageUrl. The adapter is
     * refreshed after each match, so several matches cause several refreshes.
     */
    static void handleGetItem2(ArrayList<HashMap<String, String>> listExtra, QualityExtraRecycleAdapter mAdapterExtra, String jsonFile1) throws Exception {
        JSONArray array2 = new JSONArray(jsonFile1);
        for (int j1 = 0; j1 < array2.length(); j1++) {

            JSONObject iconObj2 = array2.getJSONObject(j1);
            String filename2 = iconObj2.optString("filename");
            for (HashMap<String, String> map : listExtra) {
                String fileName0 = map.get("fileName");
                if (filename2.contains(fileName0)) {
                    String fUrl = iconObj2.optString("url");
                    fUrl = CommonUtil.decryptUrl(fUrl);
                    map.put("imageUrl", fUrl);
                    mAdapterExtra.setAreaCateItems(listExtra);
                    mAdapterExtra.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Fills summary and icon of one extra-grid item from its parent folder, the same two-step
     * lookup as getItemMessage but writing into listExtra and mAdapterExtra. subPath is split into
     * name, its last segment, and the parent path; the menu comes from cache only when offline,
     * otherwise from the network, and handleGetItem then starts the icon lookup.
     */
    public static void getItem(final Context mContext, String subPath, final ArrayList<HashMap<String, String>> listExtra, final QualityExtraRecycleAdapter mAdapterExtra) {
        try {
            String[] items = subPath.split("/");
            final String name = items[items.length - 1];
            // The parameter is reassigned to the parent path; finalSubPath copies it for the
            // callback.
            subPath = subPath.replace("/" + name, "");
            String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + subPath + "/" + Constant.MENU_JSON;
            Log.d("", "getItem url=" + url2);
            //先读本地缓存
            String fileName = url2.replace("/", "") + ".json";
            String jsonFile1 = CacheUtil.readJsonfile(mContext, fileName);

            final String finalSubPath = subPath;
            if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile1)) {
                try {
                    handleGetItem(mContext, name, finalSubPath, listExtra, mAdapterExtra, jsonFile1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception arg1, int arg2) {
                        Log.e("", "getItem onError e:" + arg1);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        Log.e("", "getItem response:" + arg0);

                        JSONObject object1;
                        try {
                            object1 = new JSONObject(arg0);
                            String errorText2 = object1.optString("msg");
                            if ("".equals(errorText2)) {
                                JSONArray array = null;
                                try {
                                    array = object1.getJSONObject("data").getJSONArray("content");
                                } catch (Exception ex) {
                                    array = object1.getJSONArray("data");
                                }

                                final JSONArray finalViewsLearn2 = array;
                                final String jsonFile0 = finalViewsLearn2.toString();

                                handleGetItem(mContext, name, finalSubPath, listExtra, mAdapterExtra, jsonFile0);
                                CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the menu of strPath and fills a slot's adapter and lesson count through handleDetail.
     * The cache is used only when offline and present; online it always fetches, with the needUrl
     * and needThumbUrl parameters set, then applies and saves the answer.
     */
    public static void getDetail(final Context mContext, String strPath, final QualityMainRecycleAdapter mAdapter, final TextView tv_lesson_count) {
        final List<HashMap<String, String>> listTmp = new ArrayList<>();
        String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + strPath + "/" + Constant.MENU_JSON;

        // Same naming as getSpecialData's cache, for example a/b/c gives abc.json, so both write
        // the same file for a given path.
        String fileName = strPath.replace("/", "") + ".json";

        String jsonFile = CacheUtil.readJsonfile(mContext, fileName);
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile)) {
            try {
                handleDetail(mContext, strPath, mAdapter, tv_lesson_count, jsonFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("", "getDetail url=" + url2);
            OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).addParams("needUrl", "true").addParams("needThumbUrl", "true").build().connTimeOut(15 * 1000).execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception arg1, int arg2) {
                    Log.e("", "getDetail onError e:" + arg1);
                    // An error turns off the loading indicator here because handleDetail, which
                    // otherwise does it, will not run.
                    ExecellentActivity.showLoading(false);
                }

                @Override
                public void onResponse(String arg0, int arg1) {
                    Log.d("", "getDetail response:" + arg0);

                    JSONObject object1;
                    try {
                        object1 = new JSONObject(arg0);
                        String errorText2 = object1.optString("msg");
                        if ("".equals(errorText2)) {
                            JSONArray viewsLearn = null;
                            try {
                                viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                            } catch (Exception ex) {
                                viewsLearn = object1.getJSONArray("data");
                            }

                            final JSONArray viewsLearn2 = viewsLearn;
                            final String jsonFile0 = viewsLearn2.toString();

                            handleDetail(mContext, strPath, mAdapter, tv_lesson_count, jsonFile0);
                            CacheUtil.saveJsonfile(mContext, fileName, viewsLearn2.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Turns a menu array into one map per entry with position, fileName, thumbUrl as imageUrl,
     * duration, fileSize and the decrypted videoUrl, then hands the list to mAdapter with its size
     * as video count and lesson count. Unlike getVideoList, every entry is kept: no filter, no cap
     * and no trailing empty map. Ends by turning off the loading indicator.
     */
    static void handleDetail(final Context mContext, final String strPath, final QualityMainRecycleAdapter mAdapter, final TextView tv_lesson_count, String jsonFile0) throws Exception {
        JSONArray viewsLearn2 = new JSONArray(jsonFile0);
        final List<HashMap<String, String>> listTmp = new ArrayList<>();
        HashMap<String, String> map;
        for (int i = 0; i < viewsLearn2.length(); i++) {
            JSONObject jsonObj = viewsLearn2.getJSONObject(i);
            map = new HashMap<>();

            map.put("", String.valueOf(i));
            map.put("typeStr", "");
            String name = jsonObj.optString("filename");
            map.put("fileName", name);
            String imageUrl = jsonObj.optString("thumbUrl");
            map.put("imageUrl", imageUrl);

            int length = 0;
            try {
                length = jsonObj.optInt("duration");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String length_str = String.valueOf(length);
            map.put("duration", length_str);
            map.put("fileSize", jsonObj.optString("filesize"));

            try {
                String fileUrl = jsonObj.optString("url");
                // A decryption failure is caught per entry, leaving that entry without videoUrl
                // instead of dropping it.
                String fUrl = CommonUtil.decryptUrl(fileUrl);
                map.put("videoUrl", fUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            listTmp.add(map);
        }

        mAdapter.setVideoCount(listTmp.size());
        tv_lesson_count.setText(listTmp.size() + Constant.LESSON_COUNT);
        mAdapter.setAreaCateItems(listTmp);
        mAdapter.setSubPath(strPath);
        mAdapter.setSpecalData(true);
        mAdapter.notifyDataSetChanged();

        ExecellentActivity.showLoading(false);
    }

    /**
     * Loads url into imageView through Glide, center-cropping first and then rounding the corners
     * with a 20-pixel radius, in that order as listed in MultiTransformation.
     * DiskCacheStrategy.ALL caches both the original and the transformed image. Glide.with throws
     * for a destroyed activity; that and any other exception are printed and the view is left as
     * it was.
     */
    public static void showOnlineRoundImage(Context mContext, String url, ImageView imageView) {
        try {
            RequestOptions options = new RequestOptions()
                    .transform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(20))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(url).apply(options).into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same transformation and caching for a local file at path; a missing file ends as a failed
     * Glide load rather than an exception here.
     */
    public static void showLocalRoundImage(Context mContext, String path, ImageView iv_img) {
        try {
            RequestOptions options = new RequestOptions()
                    .transform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(20))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(new File(path)).apply(options).into(iv_img);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same transformation and caching for a drawable resource id.
     */
    public static void showLocalRoundImage(Context mContext, int resId, ImageView iv_img) {
        try {
            RequestOptions options = new RequestOptions()
                    .transform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(20))
                    )
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(resId).apply(options).into(iv_img);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the view's single grid with the videos of matPath in two chained requests: the menu
     * for names, durations and sizes, then a URL lookup for all those names, comma separated,
     * whose decrypted urls become each item's filePath. As in getVideoList, at most nine items
     * plus an empty trailing map go to the adapter. Nothing is cached and errors are only logged.
     */
    public static void getLessonItem(final Context mContext, View view, String matPath) {
        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_lesson_count = (TextView) view.findViewById(R.id.tv_lesson_count);
        TextView tv_summary = (TextView) view.findViewById(R.id.tv_summary);

        RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new FocusGridLayoutManager(mContext, Constant.MAIN_GRID_COUNT));
        final QualityMainRecycleAdapter mAdapter = new QualityMainRecycleAdapter(mContext, null, null);
        recycler_view.setAdapter(mAdapter);

        final List<HashMap<String, String>> listTmp = new ArrayList<>();
        String url2 = Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_CONTENT_DATA+matPath+"/"+Constant.MENU_JSON;
        Log.d("", "getDetail url="+url2);
        OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15*1000).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception arg1, int arg2) {
                Log.e("", "getDetail onError e:"+arg1);
            }

            @Override
            public void onResponse(String arg0,
                                   int arg1) {
                Log.d("", "getDetail response:"+arg0);
                JSONObject object1;
                try {
                    object1 = new JSONObject(arg0);
                    String errorText2 = object1.optString("msg");
                    if("".equals(errorText2)) {
                        JSONArray viewsLearn = null;
                        try {
                            viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            viewsLearn = object1.getJSONArray("data");
                        }
                        for(int i = 0; i < viewsLearn.length(); i++){
                            JSONObject jsonObj = viewsLearn.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            map.put("", String.valueOf(i));
                            map.put("typeStr", "");
                            String name=jsonObj.optString("filename");
                            map.put("fileName", name);
                            int length = 0;
                            try {
                                length = jsonObj.optInt("duration");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String length_str = String.valueOf(length);
                            map.put("duration", length_str);
                            map.put("fileSize", jsonObj.optString("filesize"));
                            listTmp.add(map);
                        }
                        // Names are joined without a .png suffix, unlike the icon lookups, for
                        // example &filenames=v1,v2. An empty menu makes get(0) throw; the outer
                        // catch swallows it and the grid stays empty.
                        String url2 = Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_URLS_DATA+matPath+"/&filenames="
                                +listTmp.get(0).get("fileName");
                        for(int i = 1; i < listTmp.size(); i++){
                            url2 += ","+listTmp.get(i).get("fileName");
                        }
                        Log.d("", "getDetail 2="+url2);
                        OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15*1000).execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception arg1, int arg2) {
                                Log.d("", "getDetail response 2:"+arg0);
                            }

                            @Override
                            public void onResponse(String arg0,
                                                   int arg1) {
                                Log.d("", "getDetail response:"+arg0);
                                JSONObject object1;
                                try {
                                    object1 = new JSONObject(arg0);
                                    String errorText2 = object1.optString("msg");
                                    if("".equals(errorText2)) {
                                        JSONArray viewsLearn = null;
                                        try {
                                            viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            viewsLearn = object1.getJSONArray("data");
                                        }
                                        for(int i = 0; i < viewsLearn.length(); i++){
                                            JSONObject jsonObj = viewsLearn.getJSONObject(i);
                                            String name=jsonObj.optString("filename");
                                            for (HashMap<String ,String> map:listTmp) {
                                                // Exact name match; an item with no returned entry
                                                // keeps no filePath.
                                                if(name.equals(map.get("fileName"))){
                                                    String fileUrl = jsonObj.optString("url");
                                                    fileUrl = CommonUtil.decryptUrl(fileUrl);
                                                    map.put("filePath", fileUrl);
                                                    break;
                                                }
                                            }
                                        }

                                        List<HashMap<String, String>> listShow = new ArrayList<>();
                                        for (int i = 0; i < listTmp.size(); i++) {
                                            listShow.add(listTmp.get(i));
                                            if(i==8) {
                                                break;
                                            }
                                        }
                                        // The empty trailing map is appended after the cap, so the
                                        // adapter holds at most ten entries.
                                        listShow.add(new HashMap<>());
                                        mAdapter.setSubPath(matPath);
                                        mAdapter.setSpecalData(true);
                                        mAdapter.setAreaCateItems(listShow);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds an extra grid from a fixed list of content paths. Each path becomes an item whose
     * fileName is its last segment, for example a/b/c gives c, while a path without '/' is used
     * whole since lastIndexOf returns -1. Each item then gets its summary and icon through getItem
     * and its count through getVideoCount.
     */
    public static void getExtraItem(Context mContext, String[] categories, RecyclerView recycler_view_extra) {
        ArrayList<HashMap<String, String>> listExtra = new ArrayList<>();
        HashMap<String, String> map = null;
        for (String category : categories) {
            map = new HashMap<>();
            map.put("filePath", category);
            map.put("fileName", category.substring(category.lastIndexOf("/") + 1));
            listExtra.add(map);
        }
        recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(mContext, 2));
        QualityExtraRecycleAdapter mAdapterExtra = new QualityExtraRecycleAdapter(mContext, null, null);
        mAdapterExtra.setSpecalData(true);
        recycler_view_extra.setAdapter(mAdapterExtra);
        mAdapterExtra.setAreaCateItems(listExtra);

        // Indexing by categories works because listExtra was built from it in the same order and
        // length.
        for (int i = 0; i < categories.length; i++) {
            getItem(mContext, listExtra.get(i).get("filePath"), listExtra, mAdapterExtra);
        }
        // view is null, so only the list and adapter receive the counts.
        getVideoCount(mContext, listExtra, null, mAdapterExtra, null);
    }

    /**
     * Loads the menu of mMainPath and builds an extra grid from it through handleGetExtraItem; the
     * cache is used only when offline and present, otherwise the network answer is applied and
     * saved.
     */
    public static void getExtraItem(final Context mContext, final String mMainPath, final RecyclerView recycler_view_extra) {
        //先读本地缓存
        String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + mMainPath + "/" + Constant.MENU_JSON;
        Log.d("", "getExtraItem url=" + url2);
        String fileName = url2.replace("/", "") + ".json";
        final String jsonFile1 = CacheUtil.readJsonfile(mContext, fileName);
        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile1)) {
            try {
                handleGetExtraItem(mContext, mMainPath, recycler_view_extra, jsonFile1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception arg1, int arg2) {
                    Log.e("", "getExtraItem onError e:" + arg1);
                }

                @Override
                public void onResponse(String arg0, int arg1) {
                    Log.e("", "getExtraItem response:" + arg0);
                    JSONObject object1;
                    try {
                        object1 = new JSONObject(arg0);
                        final String errorText2 = object1.optString("msg");
                        if ("".equals(errorText2)) {
                            JSONArray viewsLearn = null;
                            try {
                                viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                            } catch (Exception ex) {
                                viewsLearn = object1.getJSONArray("data");
                            }
                            final JSONArray finalViewsLearn2 = viewsLearn;
                            final String jsonFile0 = finalViewsLearn2.toString();

                            handleGetExtraItem(mContext, mMainPath, recycler_view_extra, jsonFile0);

                            CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Makes one item per entry that carries neither skip flag, with filePath mMainPath/filename
     * and the intor summary. When at least one item remains, a two-column grid adapter is
     * installed on recycler_view_extra and getIcon and getVideoCount run with no slot view. An
     * empty result leaves recycler_view_extra untouched.
     */
    static void handleGetExtraItem(Context mContext, String mMainPath, RecyclerView recycler_view_extra, String jsonFile0) throws Exception {
        JSONArray viewsLearn2 = new JSONArray(jsonFile0);

        ArrayList<HashMap<String, String>> listExtra = new ArrayList<>();
        HashMap<String, String> map;
        if (viewsLearn2.length() > 0) {
            for (int i = 0; i < viewsLearn2.length(); i++) {
                map = new HashMap<>();
                boolean isfile = (boolean) viewsLearn2.optJSONObject(i).optBoolean("isfile");
                boolean isFolder = (boolean) viewsLearn2.optJSONObject(i).optBoolean("");
                if (isfile || isFolder) {
                    continue;
                }
                map.put("fileName", viewsLearn2.optJSONObject(i).optString("filename"));
                map.put("filePath", mMainPath + "/" + viewsLearn2.optJSONObject(i).optString("filename"));
                map.put("summary", viewsLearn2.optJSONObject(i).optString("intor"));
                listExtra.add(map);
            }


            if (listExtra.size() > 0) {
                recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(mContext, 2));
                QualityExtraRecycleAdapter mAdapterExtra = new QualityExtraRecycleAdapter(mContext, null, null);
                mAdapterExtra.setSpecalData(true);
                recycler_view_extra.setAdapter(mAdapterExtra);
                mAdapterExtra.setAreaCateItems(listExtra);
                mAdapterExtra.setSubPath(mMainPath);
                ImageVideoUtil.getIcon(mContext, listExtra, mMainPath, mAdapterExtra, null);
                getVideoCount(mContext, listExtra, mMainPath, mAdapterExtra, null);
                mAdapterExtra.notifyDataSetChanged();
            }
        }
    }

    /**
     * Variant of getExtraItem used by handleSpecialVideo for sections titled with the marker text:
     * no cache, and only non-file entries whose filename contains the marker text are listed. Grid
     * setup and the icon and count lookups match handleGetExtraItem.
     */
    public static void getExtraItem_zrpd(Context mContext, String mMainPath, final RecyclerView recycler_view_extra) {
        String url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + mMainPath + "/" + Constant.MENU_JSON;
        Log.d("", "getExtraItem url=" + url2);
        OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception arg1, int arg2) {
                Log.e("", "getExtraItem onError e:" + arg1);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                Log.e("", "getExtraItem response:" + arg0);
                JSONObject object1;
                try {
                    object1 = new JSONObject(arg0);
                    String errorText2 = object1.optString("msg");
                    if ("".equals(errorText2)) {
                        JSONArray viewsLearn = null;
                        try {
                            viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            viewsLearn = object1.getJSONArray("data");
                        }
                        ArrayList<HashMap<String, String>> listExtra = new ArrayList<>();
                        HashMap<String, String> map;
                        if (viewsLearn.length() > 0) {
                            for (int i = 0; i < viewsLearn.length(); i++) {
                                map = new HashMap<>();
                                boolean isfile = (boolean) viewsLearn.optJSONObject(i).optBoolean("isfile");
                                if (isfile) {
                                    continue;
                                }
                                String fileName = viewsLearn.optJSONObject(i).optString("filename");
                                if (!fileName.contains("")) {
                                    continue;
                                }
                                map.put("fileName", viewsLearn.optJSONObject(i).optString("filename"));
                                map.put("filePath", mMainPath + "/" + viewsLearn.optJSONObject(i).optString("filename"));
                                map.put("summary", viewsLearn.optJSONObject(i).optString("intor"));
                                listExtra.add(map);
                            }


                            if (listExtra.size() > 0) {
                                recycler_view_extra.setLayoutManager(new FocusGridLayoutManager(mContext, 2));
                                QualityExtraRecycleAdapter mAdapterExtra = new QualityExtraRecycleAdapter(mContext, null, null);
                                mAdapterExtra.setSpecalData(true);
                                recycler_view_extra.setAdapter(mAdapterExtra);
                                mAdapterExtra.setAreaCateItems(listExtra);
                                mAdapterExtra.setSubPath(mMainPath);
                                ImageVideoUtil.getIcon(mContext, listExtra, mMainPath, mAdapterExtra, null);
                                ImageVideoUtil.getVideoCount(mContext, listExtra, mMainPath, mAdapterExtra, null);
                                mAdapterExtra.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the player for one item. If the item already has filePath, that URL is used at once;
     * otherwise the URL is looked up by the item's fileName under subPath, decrypted and stored
     * back into tempDefault, so a later call with the same map takes the direct route. The launch
     * runs on a new thread because isEncryptedUrl opens a network connection, which Android
     * forbids on the main thread. mContext must be an Activity, and the activity starts only while
     * its window is visible.
     */
    public static void gotToCurrentVideo(Context mContext, HashMap<String, String> tempDefault, String subPath, int orderIndex) {
        final String finalVideoUrl = tempDefault.get("filePath");

        if(!TextUtils.isEmpty(finalVideoUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("", "gotToCurrentVideo url 1");
                    Intent intent = getIntentByContext(mContext);
                    // Only URLs containing the marker text are probed; when the probe finds the
                    // header, playback goes through getEncodeUrl's local proxy.
                    if (finalVideoUrl.contains("") && isEncryptedUrl(finalVideoUrl)) {
                        intent.putExtra("path", getEncodeUrl(finalVideoUrl));
                    } else {
                        intent.putExtra("path", finalVideoUrl);
                    }

                    intent.putExtra("position", orderIndex);
                    try {
                        if(isActivityVisible(mContext)) {
                            mContext.startActivity(intent);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
            // Returns so the lookup request below runs only for items without a filePath.
            return;
        }

        String url2 =Constant.PLATFORM_URL_HEADER+Constant.GET_SPECIAL_URLS_DATA+subPath+"/&filenames="
                +tempDefault.get("fileName");

        final HashMap<String, String> finalTempDefault = tempDefault;

        Log.d("", "gotToCurrentVideo url="+url2);


        OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15*1000).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception arg1, int arg2) {
                Log.e("", "gotToCurrentVideo onError e:"+arg1);
                // On failure a QualityVideoPlayerActivity host is reset with setState(1) and
                // setMainUI; other hosts get no feedback.
                if(((Activity) mContext) instanceof QualityVideoPlayerActivity) {
                    ((QualityVideoPlayerActivity) mContext).setState(1);
                    ((QualityVideoPlayerActivity) mContext).setMainUI();
                }
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                Log.d("", "gotToCurrentVideo response:"+arg0);
                JSONObject object1;
                try {
                    object1 = new JSONObject(arg0);
                    String errorText2 = object1.optString("msg");
                    if("".equals(errorText2)) {
                        JSONArray viewsLearn = null;
                        try {
                            viewsLearn = object1.getJSONObject("data").getJSONArray("content");
                        } catch (Exception ex) {
                            viewsLearn = object1.getJSONArray("data");
                        }
                        // Only the first returned entry is used; an empty answer starts nothing.
                        if(viewsLearn.length() > 0) {
                            JSONObject jsonObj = viewsLearn.getJSONObject(0);
                            String name = jsonObj.optString("filename");
                            String videoUrl = jsonObj.optString("url");
                            final String videoUrl2 = CommonUtil.decryptUrl(videoUrl);
                            // Written back into the caller's map, so the caller sees the resolved
                            // URL after this response.
                            finalTempDefault.put("filePath", videoUrl2);
                            // The decrypted URL is logged only when the platform URL contains
                            // test.
                            if (Constant.PLATFORM_URL_HEADER.contains("test")) {
                                Log.e("", "gotToCurrentVideo videoUrl2:" + videoUrl2);
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = getIntentByContext(mContext);
                                    if (videoUrl2.contains("") && isEncryptedUrl(videoUrl2)) {
                                        intent.putExtra("path", getEncodeUrl(videoUrl2));
                                    } else {
                                        intent.putExtra("path", videoUrl2);
                                    }

                                    intent.putExtra("position", orderIndex);
                                    try {
                                        if(isActivityVisible(mContext)) {
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a book's file list (up to 1000 files, sorted by file_name, fileTypeId 2) in mAdapter
     * through handleSyncVideoDetail. With a cache the list is shown from it at once and a
     * background request only refreshes the cache, so new data appears on the next call; without a
     * cache the answer is both shown and saved. The whole response object is cached, not just the
     * array.
     */
    public static void getSyncVideoDetail(Context mContext, String bookId, final QualityMainRecycleAdapter mAdapter, final TextView tv_lesson_count, final TextView tv_summary) {
        String url = Constant.PLATFORM_URL_HEADER
                + "/api/jxwdownload/filelist2?a=1&needReturnStr=true&start=0&limit=1000&version=2&bookId=" + bookId
                + "&sidx=file_name&order=asc&fileTypeId=2";
        Log.d("", "search url = 3 " + url);

        //先读本地缓存
        final String fileName = url.replace("/", "") + ".json";

        String jsonFile1 = CacheUtil.readJsonfile(mContext, fileName);

        if (!TextUtils.isEmpty(jsonFile1)) {
            try {
                handleSyncVideoDetail(mContext, bookId, mAdapter, tv_lesson_count, tv_summary, jsonFile1);

                // The background request only saves the response; it does not call
                // handleSyncVideoDetail again.
                new Thread(() -> {
                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ExecellentActivity.showLoading(false);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.d("", "response = " + response);
                                    JSONObject object1;
                                    try {
                                        object1 = new JSONObject(response);
                                        String errorText2 = object1.optString("msg");
                                        if ("".equals(errorText2)) {
                                            final JSONObject finalViewsLearn2 = object1;

                                            CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ExecellentActivity.showLoading(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("", "response = " + response);
                            JSONObject object1;
                            try {
                                object1 = new JSONObject(response);
                                String errorText2 = object1.optString("msg");
                                if ("".equals(errorText2)) {
                                    final JSONObject finalViewsLearn2 = object1;
                                    final String jsonFile0 = finalViewsLearn2.toString();
                                    handleSyncVideoDetail(mContext, bookId, mAdapter, tv_lesson_count, tv_summary, jsonFile0);
                                    CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Same cache-first, refresh-only pattern as getSyncVideoDetail for a book's word video list in
     * MP4 at 720p, applied by handleWordVideoDetail; these requests carry the token header.
     */
    public static void getWordVideoDetail(Context mContext, String bookId, final QualityMainRecycleAdapter mAdapter, final TextView tv_lesson_count, final TextView tv_summary) {
        String url = Constant.PLATFORM_URL_HEADER
                + "/api/teaching/book/word-videos/list?bookId=" + bookId
                + "&fileFormat=MP4&resolution=R_720P&downloadFormat=MSKT";
        Log.d("", "search url = 3 " + url);

        //先读本地缓存
        final String fileName = url.replace("/", "") + ".json";

        String jsonFile1 = CacheUtil.readJsonfile(mContext, fileName);

        if (!TextUtils.isEmpty(jsonFile1)) {
            try {
                handleWordVideoDetail(mContext, bookId, mAdapter, tv_lesson_count, tv_summary, jsonFile1);

                new Thread(() -> {
                    OkHttpUtils.get()
                            .addHeader("token", DemoApplication.getInstance().mToken)
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A failed refresh turns off WordLectureActivity's indicator,
                                    // while a failed first load below turns off
                                    // ExecellentActivity's.
                                    WordLectureActivity.showLoading(false);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.d("", "response = " + response);
                                    JSONObject object1;
                                    try {
                                        object1 = new JSONObject(response);
                                        String errorText2 = object1.optString("msg");
                                        if ("".equals(errorText2)) {
                                            final JSONObject finalViewsLearn2 = object1;

                                            CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OkHttpUtils.get()
                    .addHeader("token", DemoApplication.getInstance().mToken)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ExecellentActivity.showLoading(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("", "response = " + response);
                            JSONObject object1;
                            try {
                                object1 = new JSONObject(response);
                                String errorText2 = object1.optString("msg");
                                if ("".equals(errorText2)) {
                                    final JSONObject finalViewsLearn2 = object1;
                                    final String jsonFile0 = finalViewsLearn2.toString();

                                    handleWordVideoDetail(mContext, bookId, mAdapter, tv_lesson_count, tv_summary, jsonFile0);
                                    CacheUtil.saveJsonfile(mContext, fileName, finalViewsLearn2.toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Parses data.list into one map per video with id, fileName and showName from videoName,
     * fileSize, filePath from videoUrl and duration, then gives the list in server order to
     * mAdapter with its size as video count and lesson count. totalCount is only logged.
     */
    public static void handleWordVideoDetail(Context mContext, String bookId, QualityMainRecycleAdapter mAdapter, TextView tv_lesson_count, TextView tv_summary, String jsonFile0) throws Exception {
        //解析
        JSONObject jsonObject = new JSONObject(jsonFile0);
        List<HashMap<String, String>> listTmp = new ArrayList<>();

        JSONObject data = jsonObject.optJSONObject("data");
        // data is read with optJSONObject, so a response without data throws NullPointerException
        // on this line; a missing list or totalCount throws JSONException. Callers catch both.
        JSONArray viewsLearn2 = data.getJSONArray("list");
        int totalCount = data.getInt("totalCount");

        Log.d("", viewsLearn2.length() + "" + ",total=" + totalCount);
        tv_lesson_count.setText(viewsLearn2.length() + Constant.LESSON_COUNT);
        mAdapter.setVideoCount(viewsLearn2.length());
        mAdapter.setSubPath(bookId);

        for (int i = 0; i < viewsLearn2.length(); i++) {
            JSONObject jsonObj = viewsLearn2.getJSONObject(i);
            String fileId = jsonObj.optString("");
            String videoName = jsonObj.optString("videoName");
            String sizeStr = jsonObj.optString("fileSize");
            String videoUrl = jsonObj.optString("videoUrl");

            HashMap<String, String> map = new HashMap<>();
            map.put("", fileId);
            map.put("fileName", videoName);
            map.put("fileSize", sizeStr);
            map.put("filePath", videoUrl);
            // Only the first MAIN_GRID_COUNT * 2 - 1 items get imageUrl and thumbUrl; with a grid
            // count of 5 that is items 0 to 8.
            if (i < Constant.MAIN_GRID_COUNT * 2 - 1) {
                map.put("imageUrl", jsonObj.optString("thumbUrl"));
                map.put("thumbUrl", jsonObj.optString("thumbUrl"));
            }
            map.put("showName", videoName);
            map.put("duration", jsonObj.optString("duration"));

            listTmp.add(map);

        }

        tv_lesson_count.setText(listTmp.size() + Constant.LESSON_COUNT);
        mAdapter.setVideoCount(listTmp.size());

        mAdapter.setSpecalData(true);
        mAdapter.setSubPath(bookId);

        mAdapter.setAreaCateItems(listTmp);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Parses data.list into one map per file with id, fileName, fileSize, filePath, orderIndex,
     * duration and a shortened showName, sorts them by orderIndex and gives them to mAdapter with
     * the sync-video flag and bookId as sub-path. Count text and video count use the list length,
     * not totalCount.
     */
    public static void handleSyncVideoDetail(Context mContext, String bookId, QualityMainRecycleAdapter mAdapter, TextView tv_lesson_count, TextView tv_summary, String jsonFile0) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonFile0);

        List<HashMap<String, String>> listTmp = new ArrayList<>();

        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray viewsLearn2 = data.getJSONArray("list");
        int totalCount = data.getInt("totalCount");

        Log.d("", viewsLearn2.length() + "" + ",total=" + totalCount);
        tv_lesson_count.setText(viewsLearn2.length() + Constant.LESSON_COUNT);
        mAdapter.setVideoCount(viewsLearn2.length());

        mAdapter.setSyncVideo(true);
        mAdapter.setSubPath(bookId);

        for (int i = 0; i < viewsLearn2.length(); i++) {
            JSONObject jsonObj = viewsLearn2.getJSONObject(i);
            String fileId = jsonObj.optString("");
            String fileName = jsonObj.optString("fileName");
            String sizeStr = jsonObj.optString("fileSize");
            String fileType = jsonObj.optString("typeName");
            String imageUrl = jsonObj.optString("imageUrl");
            String type = jsonObj.optString("fileType");
            String publishName = jsonObj.optString("publishName");
            String bookId_str = jsonObj.optString("bookId");
            String subjectStr = jsonObj.optString("subjectName");
            String gradeAnStr = jsonObj.optString("gradeName");
            String filePath = jsonObj.optString("filePath");
            // optInt gives 0 when orderIndex is missing, so such files sort before any with a
            // positive index.
            String order = String.valueOf(jsonObj.optInt("orderIndex"));
            HashMap<String, String> map = new HashMap<>();
            map.put("", fileId);
            map.put("fileName", fileName);
            map.put("fileSize", sizeStr);
            map.put("filePath", filePath);

            if (i < Constant.MAIN_GRID_COUNT * 2 - 1) {
                map.put("thumbUrl", jsonObj.optString("thumbUrl"));
            }
            String showName = jsonObj.optString("showName");
            // Removes the parent folder name from showName: for filePath root/Unit1/a.mp4 and
            // showName Unit1 Lesson, temp[length-2] is Unit1 and the result is " Lesson" with its
            // leading space.
            if (filePath.contains("/")) {
                String[] temp = filePath.split("/");
                showName = showName.replace(temp[temp.length - 2], "");
            }
            map.put("showName", showName);
            map.put("orderIndex", order);
            map.put("duration", jsonObj.optString("videoDuration"));

            listTmp.add(map);

        }

        // Ascending by orderIndex; s1 - s2 orders correctly while the difference fits in an int,
        // and Collections.sort is stable, so equal indexes keep server order.
        Collections.sort(listTmp, new Comparator<HashMap<String, String>>() {

            @Override
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                int s1 = Integer.parseInt(o1.get("orderIndex"));
                int s2 = Integer.parseInt(o2.get("orderIndex"));
                return s1 - s2;
            }
        });

        tv_lesson_count.setText(listTmp.size() + Constant.LESSON_COUNT);
        mAdapter.setVideoCount(listTmp.size());

        mAdapter.setSyncVideo(true);
        mAdapter.setSubPath(bookId);

        mAdapter.setAreaCateItems(listTmp);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads a book's word video list and attaches it to the matching extra-grid item: the
     * first list item whose bookId text occurs within bookId gets the list serialised as JSON in
     * jsonData and its length in videoCount. The adapter is switched to word-video mode and
     * refreshed. No cache, and failures are silent.
     */
    public static void getWordVideoCount(Context mContext, String bookId, List<HashMap<String, String>> listExtra,
                                         final QualityExtraRecycleAdapter mAdapterExtra, String mGrade) {
        String url = Constant.PLATFORM_URL_HEADER
                + "/api/teaching/book/word-videos/list?bookId=" + bookId
                + "&fileFormat=MP4&resolution=R_720P&downloadFormat=MSKT";
        Log.d("", "search url = 3 " + url);
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", DemoApplication.getInstance().mToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("", "response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            List<HashMap<String, String>> listTmp = new ArrayList<>();

                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONArray viewsLearn2 = data.getJSONArray("list");
                            int totalCount = data.getInt("totalCount");

                            Log.d("", viewsLearn2.length() + "" + ",total=" + totalCount);
                            for (int i = 0; i < viewsLearn2.length(); i++) {
                                JSONObject jsonObj = viewsLearn2.getJSONObject(i);
                                String fileId = jsonObj.optString("");
                                String videoName = jsonObj.optString("videoName");
                                String sizeStr = jsonObj.optString("fileSize");
                                String videoUrl = jsonObj.optString("videoUrl");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("", fileId);
                                map.put("fileName", videoName);
                                map.put("fileSize", sizeStr);
                                map.put("filePath", videoUrl);
                                // Every map carries the caller's mGrade as gradeAnStr.
                                map.put("gradeAnStr", mGrade);
                                map.put("subjectStr", "");
                                if (i < Constant.MAIN_GRID_COUNT * 2 - 1) {
                                    map.put("thumbUrl", jsonObj.optString("thumbUrl"));
                                }
                                map.put("showName", videoName);
                                map.put("duration", jsonObj.optString("duration"));
                                listTmp.add(map);
                            }

                            for (HashMap<String, String> map : listExtra) {
                                // A substring test, so a list item with bookId 12 also matches a
                                // request for 123; a list item without bookId throws
                                // NullPointerException, which the catch below swallows.
                                if (bookId.contains(map.get("bookId"))) {
                                    // fastjson serialises the maps and parses the text back, so
                                    // jsonData holds the list as a JSON array string.
                                    com.alibaba.fastjson.JSONArray jsonData = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(listTmp));
                                    map.put("jsonData", jsonData.toString());
                                    map.put("videoCount", String.valueOf(viewsLearn2.length()));
                                    break;
                                }
                            }
                            mAdapterExtra.setWordVideo(true);
                            mAdapterExtra.setAreaCateItems(listExtra);
                            mAdapterExtra.notifyDataSetChanged();
                            Log.d("2-------------", bookId + "_section  " + JSON.toJSONString(listTmp));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Like getWordVideoCount for a book's file list: parses every file, sorts by orderIndex, and
     * stores the sorted list as jsonData and its length as videoCount on the first item whose
     * bookId occurs within bookId. Each map also carries grade, type, subject, image and fileType
     * fields, and showName is shortened as in handleSyncVideoDetail.
     */
    public static void getSyncVideoCount(Context mContext, String bookId, ArrayList<HashMap<String, String>> listExtra,
                                         final QualityExtraRecycleAdapter mAdapterExtra) {
        // Same filter as getSyncVideoDetail: start 0, limit 1000, version 2, sorted by file_name
        // ascending, fileTypeId 2; no token header and no cache.
        String url = Constant.PLATFORM_URL_HEADER
                + ""
                + "&needReturnStr=true&start=0&limit=1000&version=2&bookId=" + bookId
                + "&sidx=file_name&order=asc&fileTypeId=2";
        Log.d("", "search url = 3 " + url);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("", "response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            List<HashMap<String, String>> listTmp = new ArrayList<>();

                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONArray viewsLearn2 = data.getJSONArray("list");
                            int totalCount = data.getInt("totalCount");

                            Log.d("", viewsLearn2.length() + "" + ",total=" + totalCount);
                            for (int i = 0; i < viewsLearn2.length(); i++) {
                                JSONObject jsonObj = viewsLearn2.getJSONObject(i);
                                String fileId = jsonObj.optString("");
                                String fileName = jsonObj.optString("fileName");
                                String sizeStr = jsonObj.optString("fileSize");
                                String fileType = jsonObj.optString("typeName");
                                String imageUrl = jsonObj.optString("imageUrl");
                                String type = jsonObj.optString("fileType");
                                String publishName = jsonObj.optString("publishName");
                                String bookId_str = jsonObj.optString("bookId");
                                String subjectStr = jsonObj.optString("subjectName");
                                String gradeAnStr = jsonObj.optString("gradeName");
                                String filePath = jsonObj.optString("filePath");
                                String order = String.valueOf(jsonObj.optInt("orderIndex"));
                                HashMap<String, String> map = new HashMap<>();
                                map.put("", fileId);
                                map.put("fileName", fileName);
                                map.put("fileSize", sizeStr);
                                map.put("gradeAnStr", gradeAnStr);
                                map.put("typeStr", fileType);
                                map.put("subjectStr", subjectStr);
                                map.put("imageUrl", imageUrl);
                                map.put("fileType", type);
                                map.put("filePath", filePath);

                                String showName = jsonObj.optString("showName");
                                if (filePath.contains("/")) {
                                    String[] temp = filePath.split("/");
                                    showName = showName.replace(temp[temp.length - 2], "");
                                }
                                map.put("showName", showName);
                                map.put("orderIndex", order);
                                map.put("duration", jsonObj.optString("videoDuration"));
                                listTmp.add(map);
                            }

                            // Sorted before serialising, so jsonData holds the files in orderIndex
                            // order.
                            Collections.sort(listTmp, new Comparator<HashMap<String, String>>() {

                                @Override
                                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                                    int s1 = Integer.parseInt(o1.get("orderIndex"));
                                    int s2 = Integer.parseInt(o2.get("orderIndex"));
                                    return s1 - s2;
                                }
                            });

                            for (HashMap<String, String> map : listExtra) {
                                if (bookId.contains(map.get("bookId"))) {
                                    com.alibaba.fastjson.JSONArray jsonData = com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(listTmp));
                                    map.put("jsonData", jsonData.toString());
                                    map.put("videoCount", String.valueOf(viewsLearn2.length()));
                                    break;
                                }
                            }
                            mAdapterExtra.setAreaCateItems(listExtra);
                            mAdapterExtra.notifyDataSetChanged();
                            Log.d("2-------------", bookId + "_section  " + JSON.toJSONString(listTmp));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Asks the download-URL endpoint for the playable address of one file, identified by the id
     * stored in tempDefault, and starts the player with it. A 401 code, or an empty url, calls
     * DemoApplication's login instead. The launch runs on a new thread since isEncryptedUrl opens
     * a connection; encrypted streams go through getEncodeUrl, and the activity starts only while
     * mContext's window is visible.
     */
    public static void gotoSyncVideo(final Context mContext, HashMap<String, String> tempDefault, final int current_position) {
        String url = Constant.PLATFORM_URL_HEADER
                + "/api/jxwdownload/url?resSource=filelist2";
        // The file id is read from the same map key that handleSyncVideoDetail and
        // getSyncVideoCount fill.
        String resId = tempDefault.get("");
        Log.d("", "video url:" + url + "" + resId);

        // resId names the file, and useFor passes AndroidOnline,NeedThumbUrl as one
        // comma-separated value.
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", DemoApplication.getInstance().mToken)
                .addParams("resId", resId)
                .addParams("useFor", "AndroidOnline,NeedThumbUrl")
                .build().connTimeOut(15 * 1000).execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception arg1, int arg2) {
                Logger.getLogger().d("getOnlineDownUrl onError=" + arg1);
                if (((Activity) mContext) instanceof QualityVideoPlayerActivity) {
                    ((QualityVideoPlayerActivity) mContext).setState(1);
                    ((QualityVideoPlayerActivity) mContext).setMainUI();
                }

            }

            @Override
            public void onResponse(final String arg0, int arg1) {
                Logger.getLogger().d("getOnlineDownUrl response=" + arg0);

                try {
                    JSONObject jsonObj = new JSONObject(arg0);
                    // getInt throws when code is missing, which lands in the catch below with
                    // nothing started.
                    if (401 == jsonObj.getInt("code")) {
                        DemoApplication.getInstance().login();
                        return;
                    }
                    JSONObject json1 = jsonObj.getJSONObject("data");
                    String urlVideo = json1.getString("url");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty url is handled like a 401, by logging in again instead of
                            // launching.
                            if (TextUtils.isEmpty(urlVideo)) {
                                DemoApplication.getInstance().login();
                            } else {
                                Intent intent = getIntentByContext(mContext);
                                Log.i("", "_play_next_video fUrl: " + urlVideo);
                                // Unlike gotToCurrentVideo, every URL is probed here, without the
                                // marker-text test.
                                if (isEncryptedUrl(urlVideo)) {
                                    intent.putExtra("path", getEncodeUrl(urlVideo));
                                } else {
                                    intent.putExtra("path", urlVideo);
                                }

                                intent.putExtra("position", current_position);
                                try {
                                    if (isActivityVisible(mContext)) {
                                        mContext.startActivity(intent);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the section list of a content page into ll_main. path may name one folder or several
     * separated by commas; the latter use the multi-folder endpoint. The response is cached whole
     * and used only when offline; online it always fetches, saves and then renders through
     * handleSpecialVideo. Offline without cache, the host's no-network screen is shown.
     */
    public static void getSpecialVideo(final Context mContext, final LinearLayout ll_main, final String path) {

        String mRealSubPath = path;
        // Cuts path just before the marker text, dropping the separator in front of it; with a
        // marker M, a/b/M gives a/b. The second check does the same for another marker text, after
        // the first.
        if (path.contains("")) {
            mRealSubPath = path.substring(0, path.indexOf("") - 1);
        }
        if (path.contains("")) {
            mRealSubPath = path.substring(0, path.indexOf("") - 1);
        }
        try {
            ll_main.getTag().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are cleared before the request, so the page stays empty until the cache or the
        // answer is rendered.
        ll_main.removeAllViews();
        final List<HashMap<String, String>> listTmp = new ArrayList<>();
        String url2 = null;
        // A comma anywhere in path selects the multi-folder endpoint, whose answer holds one
        // object per folder.
        if (path.contains(",")) {
            url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENTS_DATA + mRealSubPath;
        } else {
            url2 = Constant.PLATFORM_URL_HEADER + Constant.GET_SPECIAL_CONTENT_DATA + mRealSubPath + "/" + Constant.MENU_JSON;
        }


        Log.d("", "getSpecialVideo url=" + url2);
        // 先读本地缓存
        final String fileName = "video_" + path.replace("/", "") + ".json";
        final String jsonFile0 = CacheUtil.readJsonfile(mContext, fileName);

        if (!WIFI_Listener.network(mContext) && !TextUtils.isEmpty(jsonFile0)) {
            try {
                handleSpecialVideo(mContext, ll_main, path, jsonFile0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!WIFI_Listener.network(mContext)) {
                final Activity mActicity = (Activity) mContext;
                if (mActicity instanceof QualityActivity) {
                    ((QualityActivity) mContext).showNoNetUI(true);
                } else if (mActicity instanceof ExecellentActivity) {
                    ((ExecellentActivity) mContext).showNoNetUI(true);
                } else if (mActicity instanceof SpecialVideoActivity) {
                    ((SpecialVideoActivity) mContext).showNoNetUI(true);
                }
            }
            ExecellentActivity.showLoading(false);
        }

        if (WIFI_Listener.network(mContext)) {
            OkHttpUtils.get().url(url2).addHeader("token", DemoApplication.getInstance().mToken).build().connTimeOut(15 * 1000).execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception arg1, int arg2) {
                    Log.e("", "getSpecialVideo onError e:" + arg1);
                    final Activity mActicity = (Activity) mContext;
                    if (mActicity instanceof QualityActivity) {
                        ((QualityActivity) mContext).showNoNetUI(true);
                    } else if (mActicity instanceof ExecellentActivity) {
                        ((ExecellentActivity) mContext).showNoNetUI(true);
                    } else if (mActicity instanceof SpecialVideoActivity) {
                        ((SpecialVideoActivity) mContext).showNoNetUI(true);
                    }
                }

                @Override
                public void onResponse(String arg0, int arg1) {
                    Log.e("", "getSpecialVideo response:" + arg0);

                    JSONObject object1;
                    try {
                        object1 = new JSONObject(arg0);
                        String errorText2 = object1.optString("msg");
                        if ("".equals(errorText2)) {
                            final JSONObject resultJson2 = object1;
                            listTmp.clear();
                            Log.e("", "getSpecialVideo saveJsonfile:" + resultJson2.toString());
                            // Saved before rendering, so the cache is updated even when rendering
                            // throws.
                            CacheUtil.saveJsonfile(mContext, fileName, resultJson2.toString());
                            handleSpecialVideo(mContext, ll_main, path, resultJson2.toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });
        }

    }

    /**
     * Rebuilds ll_main from a menu answer: each folder entry becomes a subtitle plus a section
     * view that loads itself, either expanded through getSpecialData (lesson_item_general) or as a
     * plain extra grid through getExtraItem (lesson_item_noexpand). Every section view gets
     * ll_main's tag, so handleSpecialData can pick its grid size from it. Entries that carry their
     * own path are only recorded.
     */
    static void handleSpecialVideo(Context mContext, LinearLayout ll_main, String path, String jsonFile0) throws Exception {
        String subPath = path;

        String root_tag = null;
        try {
            final Object tag = ll_main.getTag();
            root_tag = tag.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final List<HashMap<String, String>> listTmp = new ArrayList<>();
        HashMap<String, String> map;

        String fileCate = null;
        // fileCate is taken from whichever marker text path contains; subPath then drops
        // /fileCate, so with marker M, a/b/M gives a/b.
        if (path.contains("")) {
            fileCate = "";
        } else if (path.contains("")) {
            fileCate = "";
        }
        if (!TextUtils.isEmpty(fileCate)) {
            subPath = path.replace("/" + fileCate, "");
        }
        ll_main.removeAllViews();

        JSONObject object1 = new JSONObject(jsonFile0);
        // The comma test matches the choice of endpoint in getSpecialVideo, so the answer's shape
        // agrees with the branch taken.
        if (path.contains(",")) {
            JSONArray siblingArray = null;
            try {
                siblingArray = object1.getJSONObject("data").getJSONArray("content");
            } catch (Exception ex) {
                ex.printStackTrace();
                siblingArray = object1.getJSONArray("data");
            }
            for (int i = 0; i < siblingArray.length(); i++) {
                JSONObject jsonObj = siblingArray.optJSONObject(i);

                // Each sibling's folder is its path with the trailing /MENU_JSON part removed.
                String objCate = jsonObj.optString("path").replace("/" + Constant.MENU_JSON, "");

                JSONArray viewsLearn = jsonObj.optJSONArray("content");
                // A sibling without content goes to the else branch and still gets a section.
                if (viewsLearn != null) {
                    for (int j = 0; j < viewsLearn.length(); j++) {
                        map = new HashMap<>();
                        boolean isfile = (boolean) viewsLearn.optJSONObject(j).optBoolean("isfile");
                        if (isfile) {
                            continue;
                        }
                        map.put("fileName", viewsLearn.optJSONObject(j).optString("filename"));
                        String key = viewsLearn.optJSONObject(j).optString("");
                        map.put("", key);
                        String fileUrl = viewsLearn.optJSONObject(j).optString("path");
                        map.put("summary", viewsLearn.optJSONObject(j).optString("intor"));
                        if (!TextUtils.isEmpty(fileUrl) && !"null".equals(fileUrl)) {
                            map.put("filePath", fileUrl);
                        } else {
                            // A flag value of true marks a sub-folder with its own section; only
                            // the very first entry of the first sibling, with i and j both 0, gets
                            // the expanded layout, and the rest become plain grids.
                            if ("true".equals(key)) {
                                map.put("filePath", objCate + "/" + viewsLearn.optJSONObject(j).optString("filename"));
                                TextView tv_subtitle = (TextView) LayoutInflater.from(mContext).inflate(R.layout.text_subtitle, null, false);

                                tv_subtitle.setText(viewsLearn.optJSONObject(j).optString("filename"));
                                ll_main.addView(tv_subtitle);

                                if (i == 0 && j == 0) {
                                    Log.d("", "subpath:" + objCate);
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_general, null, false);
                                    view.setTag(root_tag);
                                    ll_main.addView(view);
                                    getSpecialData(mContext, view, (String) map.get("filePath"), null);
                                } else {
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_noexpand, null, false);
                                    view.setTag(root_tag);
                                    ll_main.addView(view);
                                    RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                                    getExtraItem(mContext, (String) map.get("filePath"), recycler_view);
                                }
                            } else {
                                // Otherwise the sibling folder as a whole gets one section, titled
                                // with its last path segment, and the break after it ends this
                                // sibling's entries.
                                map.put("filePath", objCate);
                                TextView tv_subtitle = (TextView) LayoutInflater.from(mContext).inflate(R.layout.text_subtitle, null, false);

                                String subName = objCate;
                                if (subName.contains("/")) {
                                    String[] strs = subName.split("/");
                                    subName = strs[strs.length - 1];
                                }
                                if (subName.equals("")) {
                                    subName = "";
                                }
                                tv_subtitle.setText(subName);
                                ll_main.addView(tv_subtitle);
                                View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_noexpand, null, false);
                                view.setTag(root_tag);
                                ll_main.addView(view);

                                RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                                // Sections titled with the marker text use the filtered
                                // getExtraItem_zrpd list.
                                if (subName.equals("")) {
                                    getExtraItem_zrpd(mContext, (String) map.get("filePath"), recycler_view);
                                } else {
                                    getExtraItem(mContext, (String) map.get("filePath"), recycler_view);
                                }
                                // break also skips listTmp.add for this entry.
                                break;
                            }
                        }
                        listTmp.add(map);
                    }

                } else {
                    // A sibling without content still gets an expanded-layout view, filled through
                    // getExtraItem.
                    map = new HashMap<>();
                    map.put("filePath", objCate);
                    Log.d("", "subpath:" + objCate);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_general, null, false);
                    view.setTag(root_tag);
                    ll_main.addView(view);

                    RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                    getExtraItem(mContext, (String) map.get("filePath"), recycler_view);

                    listTmp.add(map);
                }

            }

        } else {
            // Single-folder answers use the same two shapes, data.content or data as the array.
            JSONArray viewsLearn2 = null;
            try {
                viewsLearn2 = object1.getJSONObject("data").getJSONArray("content");
            } catch (Exception ex) {
                ex.printStackTrace();
                viewsLearn2 = object1.getJSONArray("data");
            }
            if (viewsLearn2.length() > 0) {
                for (int i = 0; i < viewsLearn2.length(); i++) {
                    map = new HashMap<>();
                    boolean isfile = (boolean) viewsLearn2.optJSONObject(i).optBoolean("isfile");
                    if (isfile) {
                        continue;
                    }
                    map.put("fileName", viewsLearn2.optJSONObject(i).optString("filename"));
                    String key = viewsLearn2.optJSONObject(i).optString("");
                    map.put("", key);
                    String fileUrl = viewsLearn2.optJSONObject(i).optString("path");
                    map.put("summary", viewsLearn2.optJSONObject(i).optString("intor"));
                    if (!TextUtils.isEmpty(fileUrl) && !"null".equals(fileUrl)) {
                        map.put("filePath", fileUrl);
                    } else {

                        if ("true".equals(key)) {
                            map.put("filePath", subPath + "/" + viewsLearn2.optJSONObject(i).optString("filename"));
                            TextView tv_subtitle = (TextView) LayoutInflater.from(mContext).inflate(R.layout.text_subtitle, null, false);

                            tv_subtitle.setText(viewsLearn2.optJSONObject(i).optString("filename"));
                            ll_main.addView(tv_subtitle);

                            // i counts raw array positions, skipped file entries included, so only
                            // a folder at position 0 gets the expanded layout.
                            if (i == 0) {
                                View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_general, null, false);
                                view.setTag(root_tag);
                                ll_main.addView(view);
                                getSpecialData(mContext, view, (String) map.get("filePath"), null);
                            } else {
                                View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_noexpand, null, false);
                                view.setTag(root_tag);
                                ll_main.addView(view);

                                RecyclerView recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
                                getExtraItem(mContext, (String) map.get("filePath"), recycler_view);
                            }
                        } else {
                            // The first non-file entry without its own path and without the true
                            // flag turns the page into one expanded section for subPath, filtered
                            // by fileCate as gradeName.
                            map.put("filePath", subPath);
                            View view = LayoutInflater.from(mContext).inflate(R.layout.lesson_item_general, null, false);
                            view.setTag(root_tag);
                            ll_main.addView(view);
                            getSpecialData(mContext, view, (String) map.get("filePath"), TextUtils.isEmpty(fileCate) ? null : fileCate);
                            // return stops processing any further entries, so this section is the
                            // last one added.
                            return;

                        }
                    }
                    listTmp.add(map);
                }
            }
        }
    }

    /**
     * Maps a subject name to its knowledge colour resource, one case per subject; an unknown name
     * keeps knowlege_yw. A null subject makes the switch throw NullPointerException.
     */
    static int getKownlegeColorBySubject(Context mContext, String subject) {
//        yw 语文
//        sx 数学
//        zz 政治
//        ls 历史
//        wl 物理
//        hx 化学
//        sw 生物
//        kx 科学
//        yy 英语
//        dl 地理
        int colorId = mContext.getResources().getColor(R.color.knowlege_yw);
        // Switching on a String compares with equals, so the match is exact and case-sensitive.
        switch (subject) {
            case "语文":
                colorId = mContext.getResources().getColor(R.color.knowlege_yw);
                break;

            case "政治":
                colorId = mContext.getResources().getColor(R.color.knowlege_zz);
                break;
            case "历史":
                colorId = mContext.getResources().getColor(R.color.knowlege_ls);
                break;
            case "物理":
                colorId = mContext.getResources().getColor(R.color.knowlege_wl);
                break;
            case "化学":
                colorId = mContext.getResources().getColor(R.color.knowlege_hx);
                break;
            case "生物":
                colorId = mContext.getResources().getColor(R.color.knowlege_sw);
                break;
            case "科学":
                colorId = mContext.getResources().getColor(R.color.knowlege_kx);
                break;
            case "英语":
                colorId = mContext.getResources().getColor(R.color.knowlege_yy);
                break;
            case "地理":
                colorId = mContext.getResources().getColor(R.color.knowlege_dl);
                break;
            case "数学":
                colorId = mContext.getResources().getColor(R.color.knowlege_sx);
                break;

        }

        Log.d("", "color:" + colorId);
        return colorId;
    }

    /**
     * Returns the constant prefix followed by summary, with the first two characters coloured
     * text_sz_main_title. A null summary appears as the text null. The text must be at least two
     * characters long, otherwise setSpan throws IndexOutOfBoundsException.
     */
    public static SpannableStringBuilder getIntroString(Context mContext, String summary) {
        String constantIntro = "" + summary;

        ForegroundColorSpan foregroundcolorspan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_sz_main_title));
        SpannableStringBuilder str = new SpannableStringBuilder(constantIntro);
        // SPAN_INCLUSIVE_INCLUSIVE extends the colour to text later inserted at either end of the
        // span.
        str.setSpan(foregroundcolorspan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    /**
     * Reopens the last played item: reads the last record of DemoApplication.lastRecordType,
     * splits its path on '|' into key:value parts and turns known keys into extras on the intent
     * from getIntentByContext. Empty values and the literal text null are skipped, booleans are
     * true only for the text true, and some keys are renamed: videoUrl to url, count to videoCount
     * as an int, teacherPhoto to teacherPhotoUrl. For example
     * StartArgs:a/b|count:12|isSyncVideo:true gives StartArgs a/b, videoCount 12 and isSyncVideo
     * true.
     */
    public static void gotoLastRecord(Context mContext) {
        try {
            LastRecordJDF lastRecord = ZDBUtil.getLastRecord(DemoApplication.lastRecordType);
            if(lastRecord != null && lastRecord.path != null) {
                // The '|' is escaped because split takes a regular expression, where a bare '|'
                // means alternation.
                String[] params = lastRecord.path.split("\\|");
                if (params != null) {
                    Intent intent = ImageVideoUtil.getIntentByContext(mContext);
                    for(int i = 0;i < params.length;i++) {
                        // Parts of two characters or fewer cannot hold a key and a value and are
                        // skipped; unknown keys are ignored.
                        if(params[i] != null && params[i].length() > 2) {
                            if(params[i].startsWith("StartArgs:")) {
                                String StartArgs = params[i].substring("StartArgs:".length());
                                if(!TextUtils.isEmpty(StartArgs) && !"null".equals(StartArgs)) {
                                    intent.putExtra("StartArgs", StartArgs);
                                }
                            } else if(params[i].startsWith("localImagePath:")) {
                                String imagePath = params[i].substring("localImagePath:".length());
                                if(!TextUtils.isEmpty(imagePath) && !"null".equals(imagePath)) {
                                    intent.putExtra("localImagePath", imagePath);
                                }
                            } else if(params[i].startsWith("isSpecalData:")) {
                                // Boolean keys are written even when the value is empty, as false.
                                intent.putExtra("isSpecalData", "true".equals(params[i].substring("isSpecalData:".length())));
                            } else if(params[i].startsWith("isSyncVideo:")) {
                                intent.putExtra("isSyncVideo", "true".equals(params[i].substring("isSyncVideo:".length())));
                            } else if(params[i].startsWith("jsonData:")) {
                                String jsonData = params[i].substring("jsonData:".length());
                                if(!TextUtils.isEmpty(jsonData) && !"null".equals(jsonData)) {
                                    intent.putExtra("jsonData", jsonData);
                                }
                            } else if(params[i].startsWith("fileName:")) {
                                String fileName = params[i].substring("fileName:".length());
                                if(!TextUtils.isEmpty(fileName) && !"null".equals(fileName)) {
                                    intent.putExtra("fileName", fileName);
                                }
                            } else if(params[i].startsWith("videoUrl:")) {
                                String videoUrl = params[i].substring("videoUrl:".length());
                                if(!TextUtils.isEmpty(videoUrl) && !"null".equals(videoUrl)) {
                                    intent.putExtra("url", videoUrl);
                                }
                            } else if(params[i].startsWith("subPath:")) {
                                String subPath = params[i].substring("subPath:".length());
                                if(!TextUtils.isEmpty(subPath) && !"null".equals(subPath)) {
                                    intent.putExtra("subPath", subPath);
                                }
                            } else if(params[i].startsWith("title:")) {
                                String title = params[i].substring("title:".length());
                                if(!TextUtils.isEmpty(title) && !"null".equals(title)) {
                                    intent.putExtra("title", title);
                                }
                            } else if(params[i].startsWith("summary:")) {
                                String summary = params[i].substring("summary:".length());
                                if(!TextUtils.isEmpty(summary) && !"null".equals(summary)) {
                                    intent.putExtra("summary", summary);
                                }
                            } else if(params[i].startsWith("count:")) {
                                String count = params[i].substring("count:".length());
                                if(!TextUtils.isEmpty(count) && !"null".equals(count)) {
                                    // A non-numeric count throws NumberFormatException; the outer
                                    // catch prints it and no activity starts.
                                    intent.putExtra("videoCount", Integer.parseInt(count));
                                }
                            } else if(params[i].startsWith("teacherName:")) {
                                String teacherName = params[i].substring("teacherName:".length());
                                if(!TextUtils.isEmpty(teacherName) && !"null".equals(teacherName)) {
                                    intent.putExtra("teacherName", teacherName);
                                }
                            } else if(params[i].startsWith("teacherIntro:")) {
                                String teacherIntro = params[i].substring("teacherIntro:".length());
                                if(!TextUtils.isEmpty(teacherIntro) && !"null".equals(teacherIntro)) {
                                    intent.putExtra("teacherIntro", teacherIntro);
                                }
                            } else if(params[i].startsWith("teacherTag:")) {
                                String teacherTag = params[i].substring("teacherTag:".length());
                                if(!TextUtils.isEmpty(teacherTag) && !"null".equals(teacherTag)) {
                                    intent.putExtra("teacherTag", teacherTag);
                                }
                            } else if(params[i].startsWith("teacherPhoto:")) {
                                String teacherPhoto = params[i].substring("teacherPhoto:".length());
                                if(!TextUtils.isEmpty(teacherPhoto) && !"null".equals(teacherPhoto)) {
                                    intent.putExtra("teacherPhotoUrl", teacherPhoto);
                                }
                            }
                        }
                    }
                    // Started without the visibility check used by the other launchers.
                    mContext.startActivity(intent);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Treats the activity as visible when its decor view is VISIBLE; a non-Activity context throws
     * ClassCastException.
     */
    public static boolean isActivityVisible(Context mContext) {
        return ((Activity)mContext).getWindow().getDecorView().getVisibility()==View.VISIBLE;
    }

    /**
     * Targets the same player class as the calling context when it is one of the four listed
     * player activities, so a launch from a player reopens that kind of player; any other context
     * opens QualityVideoPlayerActivity.
     */
    public static Intent getIntentByContext(Context mContext) {
        Intent intent = new Intent(mContext, QualityVideoPlayerActivity.class);
        if(mContext instanceof TBSPPlayerActivity) {
            intent = new Intent(mContext, TBSPPlayerActivity.class);
        } else if(mContext instanceof ZSDSPPlayerActivity) {
            intent = new Intent(mContext, ZSDSPPlayerActivity.class);
        } else if(mContext instanceof ZTSPPlayerActivity) {
            intent = new Intent(mContext, ZTSPPlayerActivity.class);
        } else if(mContext instanceof SZJYPlayerActivity) {
            intent = new Intent(mContext, SZJYPlayerActivity.class);
        }
        return intent;
    }

    /**
     * Reports whether a local file starts with the six-byte header text or the other marker text.
     * The file must report more than six available bytes, so a file of exactly six bytes counts as
     * not encrypted; a missing file, an empty path or a read error also gives false.
     */
    public static boolean isEncryptedFile(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            Log.i("", "isEncryptedFile(): filePath is empty");
            return false;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            Log.i("", "isEncryptedFile(): !file.exists()");
            return false;
        }
        boolean isEncryped = false;
        try {
            BufferedInputStream bif = new BufferedInputStream(
                new FileInputStream(file));
            // available() must exceed the header length, six bytes, before anything is read.
            if(bif.available() > "VANHON".length()) {
                byte[] bb = new byte["VANHON".length()];
                bif.read(bb);
                String strRead = new String(bb, "UTF-8");
                Log.e("", "strRead=" + strRead);
                // The bytes read are decoded as UTF-8 and compared as text with both markers.
                if(strRead.equals("VANHON") || strRead.equals("")) {
                    isEncryped = true;
                }
            }
            bif.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return isEncryped;
    }
    /**
     * Opens the URL, reads the first six bytes and compares them with the same marker texts as
     * isEncryptedFile. It blocks on the network, so it must run off the main thread, as the
     * launchers in this class do. A connection or read failure gives false.
     */
    public static boolean isEncryptedUrl(String sourceUrl) {
        if(TextUtils.isEmpty(sourceUrl)) {
            Log.i("", "isEncryptedFile(): filePath is empty");
            return false;
        }
        boolean isEncryped = false;
        try {
            // openConnection on an http URL sends the request when getInputStream is called; a
            // server error status makes getInputStream throw IOException, caught below.
            URLConnection connection = new URL(sourceUrl).openConnection();
            connection.setDoInput(true);
            final BufferedInputStream bif = new BufferedInputStream(connection.getInputStream());
            bif.available();
            byte[] bb = new byte["VANHON".length()];
            bif.read(bb);
            String strRead = new String(bb, "UTF-8");
            if(strRead.equals("VANHON") || strRead.equals("")) {
                isEncryped = true;
            }
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(bif != null) {
                            bif.close();
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        return isEncryped;
    }

    /**
     * True when the lowercased path contains any of the three marker texts; null or empty paths
     * give false.
     */
    public static boolean isVideoFile(String mFilePath){
        return  !TextUtils.isEmpty(mFilePath) && (mFilePath.toLowerCase().contains("")
                || mFilePath.toLowerCase().contains("") || mFilePath.toLowerCase().contains(""));
    }
}
