/*
 * Popup-sized screen for choosing a book by publisher, filtered by the grade, subject and book
 * passed in the starting intent. The window is shrunk to part of the display, then two lists are
 * built: publishers in a divided vertical list and books in a three-column grid. getPress fetches
 * the publishers into pressList and then asks searchBook for the first publisher's books. Tapping
 * a publisher calls searchBook with its position, so pressList is the shared state both requests
 * read. The screen finishes whenever it is paused or its close button is pressed.
 */
package com.garsavel.newyouer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garsavel.newyouer.adapter.JDFBookAdapter;
import com.garsavel.newyouer.adapter.JDFPressAdapter;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.util.Logger;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JDFMainActivity extends BaseActivity {

    private Context mContext;
    /**
     * Sent as fileTypeId on both requests unless set to "-1".
     */
    String category_id = "5";
    String grade = "五年级";
    String subjectName = "语文";
    String category = "同步辅导";
    String currentBook = "";
    private RecyclerView recyclerPress;
    private JDFPressAdapter pressAdapter;
    private RecyclerView recyclerBook;
    private JDFBookAdapter bookAdapter;


    /**
     * Publisher rows keyed "id" and "item", refilled by getPress and looked up by index in
     * searchBook.
     */
    List<HashMap<String, String>> pressList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdf_main);
        mContext = this;
        Intent ii = getIntent();
        // These extras replace the field defaults; a missing extra gives null, which the URL
        // builders treat as no filter.
        subjectName = ii.getStringExtra("subjectName");
        grade = ii.getStringExtra("grade");
        currentBook = ii.getStringExtra("book");
        Logger.getLogger().d("subjectName:" + subjectName + ",grade:" + grade + ",currentBook:" + currentBook);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Sizes the window from the display, e.g. 1080x1920 pixels gives 972 wide and 1536 high.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = (int) (dm.heightPixels * 0.8);
        getWindow().setAttributes(lp);
        initViews();
        initDatas();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving this screen for any other closes it instead of keeping
        // it on the back stack.
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View view){
        // Only the close button is handled; clicks from other view ids do nothing.
        if(view.getId()==R.id.ib_close){
            finish();
        }
    }

    private void initViews() {
        recyclerPress = (RecyclerView) findViewById(R.id.recyclerPress);
        recyclerPress.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        pressAdapter = new JDFPressAdapter(mContext);
        LinearLayoutManager pressManager = new LinearLayoutManager(mContext);
        recyclerPress.setLayoutManager(pressManager);
        recyclerPress.setAdapter(pressAdapter);
        // The tapped row position goes straight to searchBook, so it must match the index in
        // pressList.
        pressAdapter.setmCallback(position -> {
            searchBook(position);
        });

        recyclerBook = (RecyclerView) findViewById(R.id.recyclerBook);
        recyclerBook.setLayoutManager(new GridLayoutManager(mContext, 3));
        bookAdapter = new JDFBookAdapter(this);
        recyclerBook.setAdapter(bookAdapter);
        // The book from the intent reaches the adapter before any book data has loaded.
        bookAdapter.setCurrentBook(currentBook);
    }

    private void initDatas() {
        getPress();
    }

    private void getPress() {
        // The leading "a=1" lets every later parameter start with '&'.
        String press_url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/publisher/list?a=1";
        if (!category_id.equals("-1")) {
            press_url = press_url + "&fileTypeId=" + category_id;
        }
        // Both branches add gradeName whenever grade is non-empty, e.g. 五年级 adds &gradeName=五年级,
        // while null or empty adds nothing.
        if ("小学".equals(grade) || "中学".equals(grade)) {
            press_url = press_url + "&gradeName=" + grade;
        } else {
            if (!TextUtils.isEmpty(grade)) {
                press_url = press_url + "&gradeName=" + grade;
            }
        }
        // The subject filter is left out for null, empty or the 全部科目 (all subjects) choice.
        if (!(subjectName == null || subjectName.equals("") || subjectName.equals("全部科目"))) {
            press_url = press_url + "&subjectName=" + subjectName;
        }
        // 定制
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            // The customISBN and Series values from DemoApplication are added only when set,
            // identically to the book query.
            press_url += "&apkv=" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            press_url += "&series=" + DemoApplication.Series;
        }
        Log.e("zzj", "getPress url 4=" + press_url);
        // Waits up to 15 seconds to connect; this request has no tag, so the cancelTag in
        // searchBook leaves it alone.
        OkHttpUtils.get().url(press_url).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failure is only logged: the publisher list keeps its old rows and no book
                // request is made.
                Log.e("zzj", "onError =" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // Clearing happens after "data" is found, so a response without that array
                    // throws first and keeps the previous rows.
                    pressList.clear();
                    Log.e("zzj", "getPress response 4=" + response);
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject dataJsonObject = array.getJSONObject(j);
                        // getString throws on a missing id or name, ending the loop; rows already
                        // added stay in the list.
                        String publisherId = dataJsonObject.getString("id");
                        String publisherName = dataJsonObject.getString("name");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", publisherId);
                        map.put("item", publisherName);
                        pressList.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure; with an empty list, the lookup in searchBook
                // fails and the books are requested without a publisher filter.
                searchBook(0);
                pressAdapter.updateData(pressList);
                pressAdapter.notifyDataSetChanged();
            }
        });
    }

    private void searchBook(int position) {
        // Returns early only when position is larger than the list size; a position equal to the
        // size, e.g. 0 on an empty list, passes and fails at the lookup below instead.
        if (pressList!=null && pressList.size() < position) {
            return;
        }

        String book_url = Constant.PLATFORM_URL_HEADER + "/api/jxwdownload/filelist2?a=1";
        if (!category_id.equals("-1")) {
            book_url = book_url + "&fileTypeId=" + category_id;
        }
        if ("小学".equals(grade) || "中学".equals(grade)) {
            book_url = book_url + "&gradeName=" + grade;
        } else {
            if (!TextUtils.isEmpty(grade)) {
                book_url = book_url + "&gradeName=" + grade;
            }
        }
        if (!(subjectName == null || subjectName.equals("") || subjectName.equals("全部科目"))) {
            book_url = book_url + "&subjectName=" + subjectName;
        }
        try {
            // A failed lookup is caught and only leaves publisherId out of the query.
            String pressId = pressList.get(position).get("id");
            book_url = book_url + "&publisherId=" + pressId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 定制
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            book_url += "&apkv=" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            book_url += "&series=" + DemoApplication.Series;
        }

        // Always appended last, after all filters.
        book_url += "&needReturnStr=true";

        // Cancels any earlier book request tagged with this activity before tagging the new one,
        // so quick publisher taps leave only the latest response to fill the grid.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("zzj", "searchurl= " + book_url);
        OkHttpUtils.get().tag(this).url(book_url).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Errors are only logged; the grid keeps the books it already shows.
                Log.e("zzj", "onError =" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int i) {
                Log.e("zzj", "response 3= " + response);
                try {

                    // A new list is built per response and handed over whole, replacing the
                    // previous books.
                    List<HashMap<String, String>> list1_http = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = data.getJSONArray("list");
                    // The count itself is discarded, but a response without totalCount throws
                    // here, so the grid is not updated.
                    data.getInt("totalCount");
                    for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i2);
                        // optString yields "" for absent keys, so no stored value is null.
                        String idd = jsonObject2.optString("id");
                        String folderName = jsonObject2.optString("fileName");
                        String folderSize = jsonObject2.optString("fileSize");
                        String typeName = jsonObject2.optString("typeName");
                        String imageUrl = jsonObject2.optString("imageUrl");
                        String fileType = jsonObject2.optString("fileType");
                        String publishStr = jsonObject2.optString("publishName");
                        String bookId = jsonObject2.optString("bookId");
                        String subjectStr = jsonObject2.optString("subjectName");
                        String gradeStr = jsonObject2.optString("gradeName");
                        // Entries with a non-empty typeName other than 模拟考场 keep that name;
                        // otherwise only JWLB or JWFD entries survive, relabelled 同步点读 or 同步辅导,
                        // e.g. typeName 模拟考场 with fileType JWFD is shown as 同步辅导, and an empty
                        // typeName with any other fileType is dropped.
                        if (!TextUtils.isEmpty(typeName) && !"模拟考场".equals(typeName)) {
                            HashMap<String, String> map = new HashMap<>();
                            // The book adapter receives these key names, including "ida2a2" for
                            // the id and "gradeAnStr" for the grade, so they must match what it
                            // reads.
                            map.put("ida2a2", idd);
                            map.put("fileName", folderName);
                            map.put("fileSize", folderSize);
                            map.put("typeStr", typeName);
                            map.put("subjectStr", subjectStr);
                            map.put("gradeAnStr", gradeStr);
                            map.put("imageUrl", imageUrl);
                            map.put("fileType", fileType);
                            map.put("publishStr", publishStr);
                            map.put("bookId", bookId);
                            list1_http.add(map);
                        } else if ("JWLB".equals(fileType)) {
                            HashMap<String, String> map = new HashMap<>();
                            String name = "同步点读";
                            map.put("ida2a2", idd);
                            map.put("fileName", folderName);
                            map.put("fileSize", folderSize);
                            map.put("typeStr", name);
                            map.put("subjectStr", subjectStr);
                            map.put("gradeAnStr", gradeStr);
                            map.put("imageUrl", imageUrl);
                            map.put("fileType", fileType);
                            map.put("publishStr", publishStr);
                            map.put("bookId", bookId);
                            list1_http.add(map);
                        } else if ("JWFD".equals(fileType)){
                            HashMap<String, String> map = new HashMap<>();
                            String name = "同步辅导";
                            map.put("ida2a2", idd);
                            map.put("fileName", folderName);
                            map.put("fileSize", folderSize);
                            map.put("typeStr", name);
                            map.put("subjectStr", subjectStr);
                            map.put("gradeAnStr", gradeStr);
                            map.put("imageUrl", imageUrl);
                            map.put("fileType", fileType);
                            map.put("publishStr", publishStr);
                            map.put("bookId", bookId);
                            list1_http.add(map);
                        }
                    }


                    bookAdapter.updateData(list1_http);

                } catch (JSONException e) {
                    // A malformed response is only logged, leaving the grid on its previous books.
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the screen without needing a view, unlike the click handler above.
     */
    public void exit(){
        this.finish();
    }
}
