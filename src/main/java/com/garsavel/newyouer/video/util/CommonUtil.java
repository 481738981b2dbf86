/*
 * Static helpers that decode an encoded URL string, split URLs into base, path and query map,
 * download a URL's body into memory with OkHttp, and convert dp and px sizes. The methods do not
 * depend on each other, except that sendGetForFile drains the response through inputToByte and
 * logs HTTP and I/O failures through Logger, returning null instead of throwing.
 */
package com.garsavel.newyouer.video.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * utility functions
 */
public class CommonUtil {
    private static final String URL_SECRECT_KEY = "";
    public static String mToken;

    /**
     * XOR-decodes a Base64 url with the secret key; bytes after the prefix are
     * additionally XORed with the already decoded prefix.
     */
    public static String decryptUrl(String u) throws UnsupportedEncodingException {
        // The first hei bytes, a third of the key length, form a prefix that is stripped from the
        // result and also serves as a second key for the bytes after it.
        int hei = URL_SECRECT_KEY.length() / 3;
        byte[] b = Base64.decode(u, Base64.NO_PADDING);
        byte[] k = URL_SECRECT_KEY.getBytes();
        int klen = k.length;
        int j = 0, m = 0, ind = -1;
        int wid = b.length;
        for (int i = 0; i < wid; i++) {
            ind++;
            byte c = (byte) (b[ind] ^ k[j]);
            j++;
            if (j >= klen)
                j = 0;
            if (ind >= hei) {
                // b[m] already holds its decoded value, because m stays below hei and so behind
                // ind; m cycles through 0..hei-1 while the key index j cycles on its own.
                c = (byte) (c ^ b[m]);
                m++;
                if (m >= hei)
                    m = 0;
            }
            b[ind] = c;
        }
        // substring counts characters of the decoded text, not bytes.
        return new String(b, "utf-8").substring(hei);
    }

    public static String extactBasePath(String url) {
        try {
            URL mUrl = new URL(url);
            return mUrl.getProtocol() + "://" + mUrl.getHost() + "/";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads only the text between the first and second '?', and in each pair only the text between
     * the first and second '='. Keys and values are URL-decoded, a key without '=' maps to an
     * empty string and a repeated key keeps its last value: x?a=1&b gives {a=1, b=}.
     */
    public static Map<String, String> getQueryParams(String url) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError(ex);
        }
    }

    public static String getPath(String url) {
        String[] urlParts = url.split("\\?");
        return urlParts[0];
    }

    public static byte[] sendGetForFile(String url) {
        InputStream inputStream = null;
        byte[] data = null;

        Request request = new Request.Builder().url(url).get().build();

        try {
            // Makes a new client for each call and blocks in execute, so callers must run this off
            // the main thread; a non-2xx status returns null.
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                Logger.getLogger().e("【调用HTTP请求异常】 code:{},message:{}" + response.code() + ",msg=" + response.message());
                return data;
            }
            inputStream = response.body().byteStream();
            data = inputToByte(inputStream);
        } catch (IOException e) {
            Logger.getLogger().e("发起请求出现异常:" + e);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                Logger.getLogger().e("");
            }
        }
        return data;
    }

    private static byte[] inputToByte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buff, 0, 1024)) > 0) {
            byteOutput.write(buff, 0, len);
        }
        return byteOutput.toByteArray();
    }


    /**
     * @param dpVal   = 要转换的dp值
     * @description dp value to px
     */
    public static int dp2px(Context context, int dpVal) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: 10
        // dp at density 2.75 is 27.5, which gives 28.
        return (int) (dpVal * context.getResources()
                .getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides by scaledDensity, which includes the user's font scale, and rounds the same way:
        // 30 px at 2.0 gives 15.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
