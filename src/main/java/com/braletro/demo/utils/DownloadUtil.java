/*
 * Runs an okhttp3 call in the background. The FileCallBack's saveFile writes the response on
 * okhttp's thread, then onResponse or onError runs on the main thread through a Handler on the
 * main Looper. One shared client serves every download.
 */
package com.braletro.demo.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.hengyi.baseandroidcore.http.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads with okhttp3 and hands the result to the FileCallBack on the main thread.
 */
public class DownloadUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void okDownLoadAsync(String url, final FileCallBack callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(() -> callBack.onError(call, e, 0));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A status outside 200 to 299 becomes an IOException, so it reaches
                        // onError like a network failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    // saveFile runs here, off the main thread, while the body is still open.
                    final File file = callBack.saveFile(response);
                    mainHandler.post(() -> callBack.onResponse(file, 0));
                } catch (final IOException e) {
                    mainHandler.post(() -> callBack.onError(call, e, 0));
                } finally {
                    // Closed in every case, after saveFile has read the body.
                    response.close();
                }
            }
        });
    }

    /** The file name the URL ends with. */
    public static String getUrlName(String url) {
        // The last path segment: a path of /a/b.zip gives b.zip, and an empty path gives null.
        return Uri.parse(url).getLastPathSegment();
    }
}
