package com.example.cwsj.http;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts JSON to the server and hands the reply, parsed into a bean, to a handler as a Message
 * with the caller's what. A failed call or an unreadable reply comes as obj null.
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    public static <T> void doPost(Context context, String url, String json, final Class<T> clazz,
                                  final Handler handler, final int what) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendMessage(handler.obtainMessage(what, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T bean = null;
                try {
                    bean = gson.fromJson(response.body().string(), clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                handler.sendMessage(handler.obtainMessage(what, bean));
            }
        });
    }
}
