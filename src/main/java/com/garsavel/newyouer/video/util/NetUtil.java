/*
 * Opens the player through two chained GET requests. The first carries the app's token header and
 * returns JSON whose data.url holds a list address. The second fetches that list as a JSON array
 * and starts the player activity with it. A network error or parse failure at either step shows
 * the same toast, and nothing opens.
 */
package com.garsavel.newyouer.video.util;

import android.content.Context;
import android.content.Intent;

import com.garsavel.newyouer.video.DemoApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;

/** Opens an online video folder in the player. */
public class NetUtil {

    /**
     * Asks the platform for the address of the folder list at url, reads the list and opens the
     * player with it.
     */
    public static void toYouerVideo(final Context context, final boolean online, final boolean newTask, final String url) {
        // The token is read from the application singleton when the call is made. The first
        // response must have the shape {"data":{"url":"..."}}.
        OkHttpUtils.get().url(url).addHeader("token", DemoApplication.getInstance().mToken).build()
                .connTimeOut(15000).execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showTextToas(context, "数据查询失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // getJSONObject and getString throw when data or url is missing. That
                            // falls into the catch below and shows the toast.
                            String listUrl = new JSONObject(response).getJSONObject("data").getString("url");
                            // The second request carries no token header.
                            OkHttpUtils.get().url(listUrl).build().connTimeOut(15000).execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtil.showTextToas(context, "数据查询失败");
                                }

                                @Override
                                public void onResponse(String list, int id) {
                                    try {
                                        // The list is parsed only to check that it is a JSON
                                        // array. The player receives it re-serialised as text.
                                        JSONArray items = new JSONArray(list);
                                        Intent intent = new Intent();
                                        // The activity is named by a string, so the compiler will
                                        // not catch a rename of that class.
                                        intent.setClassName(context, "com.garsavel.newyouer.video.YouerVideoPlayerActivity");
                                        intent.putExtra("jsonData", items.toString());
                                        // topic_filePath gets the first url, not the list address,
                                        // and playback starts at item 0.
                                        intent.putExtra("topic_filePath", url);
                                        intent.putExtra("position", 0);
                                        intent.putExtra("isOnline", online);
                                        // FLAG_ACTIVITY_NEW_TASK is required when context is not
                                        // an Activity, such as the application context.
                                        if (newTask) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        }
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.showTextToas(context, "数据查询失败");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            ToastUtil.showTextToas(context, "数据查询失败");
                        }
                    }
                });
    }
}
