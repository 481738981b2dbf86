/*
 * Disk helpers that build download directories under a storage root taken from the sd_down
 * preferences, read the total and free space of a volume, format and parse size strings, and split
 * URL query strings into maps. Both getDownloadPath overloads pick the root the same way and store
 * it in the shared static rootPath, which each call overwrites. The four-argument form then
 * chooses a folder layout through getPathFromSeachOrMaterial, while the three-argument form
 * creates its directory. URLRequest relies on TruncateUrlPage to isolate the query.
 */
package com.garsavel.newyouer.video.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.garsavel.newyouer.video.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description encapsalted disk operations
 */
@SuppressWarnings("deprecation")
public class DiskUtils {

	public static final int ERROR = -1;
	public static final int FILE_EXIST = -2;

	/**
	 * Set by each getDownloadPath call, and after each call it ends with '/'.
	 */
	public static String rootPath; 						// disk root path
	private static String SYM = "sdcard"; 				// memory card id

	private static final String MEDIA_REMOVED = "removed";


    public static String getDownloadPath(Context context, String type,
                                         String isbn, String unitName) {
        // Falls back to external storage when the saved path is empty or missing, or when its
        // File.length() is below 1024.
        String defaultPath = Environment.getExternalStorageDirectory()
                .getPath();
        SharedPreferences sp = context.getSharedPreferences("sd_down", Context.MODE_PRIVATE);
        rootPath = sp.getString("path", defaultPath);
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = defaultPath;
        }
        File temp = new File(rootPath);
        long total = temp.length();
        if (!temp.exists() || total < 1024) {
            rootPath = defaultPath;
        }
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        // rootPath has already been updated even when this returns null for an empty type.
        if (type == null || "".equals(type)) {
            return null;
        }
        return getPathFromSeachOrMaterial(context, type, isbn, rootPath,
                unitName);
    }

    public static String getDownloadPath(Context context, String type,
                                         String isbn) {
        String defaultPath = Environment.getExternalStorageDirectory()
                .getPath();
        SharedPreferences sp = context.getSharedPreferences("sd_down", Context.MODE_PRIVATE);
        rootPath = sp.getString("path", defaultPath);

        if (TextUtils.isEmpty(rootPath)) {
            rootPath = defaultPath;
        }
        File temp = new File(rootPath);
        long total = temp.length();
        if (!temp.exists() || total < 1024) {
            rootPath = defaultPath;
        }
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }

        // Creates rootPath/type/isbn if it is absent and returns that path without a trailing
        // slash; a null isbn returns null and creates nothing.
        if (isbn != null) {
            String filePath = rootPath + type + "/" + isbn;
            if (!filePath.endsWith("/")) {
                filePath += "/";
            }
            File f = new File(filePath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return rootPath + type + "/" + isbn;
        }
        return null;
    }

    public static void getNetIp() {
        // Runs on a new thread so the connection does not block the caller. The body is read line
        // by line, and the text from the first '{' through the first '}' is parsed as JSON; a
        // missing brace ends in the inner catch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(
                            "");
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    if (con.getResponseCode() == 200) {
                        InputStream in = con.getInputStream();
                        BufferedReader b = new BufferedReader(
                                new InputStreamReader(in, "utf-8"));
                        StringBuilder response = new StringBuilder();
                        String readLine = null;
                        while ((readLine = b.readLine()) != null) {
                            response.append(readLine + "\n");
                        }
                        int start = response.indexOf("{");
                        int end = response.indexOf("}") + 1;
                        try {
                            String json = response.substring(start, end);
                            if (json != null) {
                                JSONObject jsonObject = new JSONObject(json);
                                String ip = jsonObject.optString("");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        in.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 获取地址选择或者资源下载后的路径
    private static String getPathFromSeachOrMaterial(Context context,
                                                     String type, String isbn, String rootPath, String unitName) {

        // The three tongbu_ types share one folder named after the tongbu_xuexi string and put
        // unitName before isbn. With rootPath /sdcard/, unit U1 and isbn 9, a tongbu_diandu type
        // gives /sdcard/, then the tongbu_xuexi string, then /U1/9.
        if (type.equals(context.getResources()
                .getString(R.string.tongbu_xuexi))
                || type.equals(context.getResources().getString(
                R.string.tongbu_diandu))
                || type.equals(context.getResources().getString(
                R.string.tongbu_fudao))) {
            return rootPath
                    + context.getResources().getString(R.string.tongbu_xuexi)
                    + "/" + unitName + "/" + isbn;
        } else if (type.equals(context.getResources().getString(
                R.string.mingshiketang))) {
            return rootPath + type + "/" + isbn;
        } else if (type.equals(context.getResources().getString(
                R.string.ansystem))) {
            // Uses the fixed folder ansystem rather than the type text.
            return rootPath + "ansystem/" + unitName + "/" + isbn;
        } else if (type.equals(context.getResources().getString(
                R.string.youer_zaojiao))) {
            return rootPath + type + "/" + unitName + "/" + isbn;
        } else if (type.equals(context.getResources().getString(
                R.string.ar_zn))) {
            // Uses the fixed folder jwar with no unit level.
            return rootPath + "jwar/" + isbn;
        }

        // mingshiketang and any type that matches none of the branches both end up at
        // rootPath/type/isbn.
        return rootPath + type + "/" + isbn;
    }

    /**
     * 得到数据的大小
     */
    public static String forFromatSize(float fileS) {
        // Divides by 1024 until the value is at most 1024, at most three times, and formats it
        // with two decimals but no unit: 1536 gives 1.50, 1024 gives 1024.00 and 2097152 gives
        // 2.00.
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        if (fileS > 1024) {
            float temp = fileS / 1024;
            if (temp > 1024) {
                float temp1 = temp / 1024;
                if (temp1 > 1024) {
                    float temp2 = temp1 / 1024;

                    fileSizeString = df.format(temp2) + "";
                } else {
                    fileSizeString = df.format(temp1) + "";
                }
            } else {
                fileSizeString = df.format(temp) + "";
            }
        } else {
            fileSizeString = df.format(fileS) + "";
        }

        return fileSizeString;
    }

    /**
     * 获取内存的总大小和可用大小
     *
     * @param sdPath
     */
    public static long[] getMemarySize(String sdPath) {

        // For a null or empty path returns null; otherwise index 0 holds total bytes and index 1
        // available bytes.
        if (sdPath == null || "".equals(sdPath)) {
            return null;
        }

        long[] memary = new long[2];

        StatFs stat = new StatFs(sdPath);
        // The block values are held in long variables, so the products are computed in long and do
        // not overflow int.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlock = stat.getAvailableBlocks();

        memary[0] = totalBlocks * blockSize;
        memary[1] = availableBlock * blockSize;

        return memary;
    }

    /**
     * string to long
     */
    public static long stringToLong(String size) {
        if (size == null)
            return 0;

        String[] s = {"", "", "", "", "", "", "",
                "", "", "", "", ""};

        // The multiplier stays 0, and so does the result, when none of the unit checks matches.
        long time = 0;

        if (size.contains(s[0]) || size.contains(s[1]) || size.contains(s[2])
                || size.contains(s[3])) {
            time = 1024;
        } else if (size.contains(s[4]) || size.contains(s[5]) || size.contains(s[6])
                || size.contains(s[7])) {
            time = 1024 * 1024;
        } else if (size.contains(s[8]) || size.contains(s[9]) || size.contains(s[10])
                || size.contains(s[11])) {
            time = 1024 * 1024 * 1024;
        }

        // index of the last char of the leading number
        int end = 0;
        // Scans the leading run of digits and dots. If the first character is neither, end stays
        // 0, parsing that one character fails and 0 is returned, as it is for an empty string.
        for (int i = 0; i < size.length(); i++) {
            char c = size.charAt(i);

            if (c < 48 || c > 57) {
                if (c != '.') {
                    break;
                }
            }
            end = i;
        }

        try {
            // For example, 1.5 with a 1024 * 1024 multiplier gives 1572864; the cast truncates the
            // float toward zero.
            return (long) (Float.parseFloat(size.substring(0, end + 1)) * time);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Keys and values stay raw and are not URL-decoded. The seris key is skipped, a key without
     * '=' maps to an empty string, text after a second '=' is dropped and a repeated key keeps its
     * last value: a?x=1&y gives {x=1, y=}.
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1 && !"seris".equals(arrSplitEqual[0])) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (arrSplitEqual[0] != "" && !"seris".equals(arrSplitEqual[0])) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Returns the text after the first '?' up to any second '?'; returns null when there is no
     * query or the trimmed URL is at most one character long.
     */
    private static String TruncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        strURL = strURL.trim();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }

        return strAllParam;
    }


    /**
     * A key whose put fails is skipped and the remaining entries are still copied.
     */
    public static JSONObject map2Json(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
            try {

                jsonObject.put(key, params.get(key));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Throws NumberFormatException when size is not a whole number; the unit text follows the
     * context's locale.
     */
    public static String fileSizeZH(Context context, String size) {
        return Formatter.formatFileSize(context, Long.parseLong(size));
    }


    public static String fileSizeShort(Context context, String size) {
        return Formatter.formatShortFileSize(context, Long.parseLong(size))
                .replace(" ", "").replace("", "");
    }


    /**
     * 判断内存情况
     */

    public static boolean isEnough(long destiny, long lack) {
        // The test is strictly greater, so equal sizes count as not enough.
        return (destiny > lack);
    }


}
