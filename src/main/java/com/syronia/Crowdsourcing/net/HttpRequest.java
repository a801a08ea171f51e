/*
 * Sends OkHttp requests directly rather than through OKVolley: a multipart image upload, an avatar
 * upload for the current member, and a form post of settings to CONFIG. Each call builds its own
 * OkHttpClient and enqueues the request asynchronously. Callbacks therefore run on an OkHttp
 * background thread, and implementers must switch threads before touching UI. Replies are parsed
 * with one shared static Gson and reported through UploadInterface or BaseHttpInterface.
 */
package com.syronia.Crowdsourcing.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.entity.SetTypeEntity;
import com.syronia.Crowdsourcing.entity.UploadEntity;
import com.syronia.Crowdsourcing.interfaces.BaseHttpInterface;
import com.syronia.Crowdsourcing.interfaces.UploadInterface;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpRequest {

    private static HttpRequest httpRequest;

    /**
     * Creates the single instance on the first call. Instances hold no state, so the only thing
     * they share is the static Gson.
     */
    public static HttpRequest getInstant() {
        if (httpRequest == null) {
            httpRequest = new HttpRequest();
        }
        return httpRequest;
    }

    public void upload(final int position, File file, final UploadInterface httpInterface) {
        Log.e("http", "security");
        // Each call gets a new client with a 300-second connect timeout. Read and write timeouts
        // stay at OkHttp's defaults.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(300, TimeUnit.SECONDS);
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        // Sends one form part named "file", always typed image/png whatever the file actually
        // contains.
        RequestBody body = multipartBuilder.type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)).build();

        Request request = new Request.Builder()
                .url(Constant.HOST + Constant.UPLOAD).post(body).tag(null).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("uploadRecord", "security = " + e.getMessage());
                if (httpInterface != null) {
                    // On a transport failure the listener gets null with the same position, so the
                    // caller can tie the failure to the item at that index.
                    httpInterface.getUploadResult(null, position);
                }

            }

            @Override
            public void onResponse(final Response response) throws IOException {

                // string() reads the whole body at once, and a body can be read only once.
                final String result = response.body().string();
                Log.e("result = " + result, "security");
                UploadEntity uploadEntity = null;
                try {
                    // Non-200 replies are parsed too. A parse failure leaves uploadEntity null, so
                    // null reaches the callback for both transport and parse failures.
                    uploadEntity = sGson.fromJson(result, UploadEntity.class);
                } catch (JsonParseException e) {
                    Log.e("uploadRecord", "security = " + e.getMessage());
                }
                if (httpInterface != null) {
                    httpInterface.getUploadResult(uploadEntity, position);
                }

            }
        });
    }

    /**
     * Shared by every parse callback. Gson instances can be used from several threads at once.
     */
    protected static Gson sGson = new Gson();


    public void uploadAdvatar(File file) {
        Log.e("http", "uploadAdvatar");
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(300, TimeUnit.SECONDS);
        MultipartBuilder multipartBuilder = new MultipartBuilder();

        // member_id is read from App when the body is built. The file goes in the member_avatar
        // part to the UPDATE endpoint.
        RequestBody body = multipartBuilder.type(MultipartBuilder.FORM)
                .addFormDataPart("member_id", App.member_id)
                .addFormDataPart("member_avatar", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)).build();

        Request request = new Request.Builder()
                .url(Constant.HOST + Constant.UPDATE).post(body).build();

        // Nothing is reported back to the caller. Failures are ignored and the reply is only
        // logged, so the caller cannot learn whether the upload succeeded.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                Log.e("response = " + response.body().string(), "uploadAdvatar");

            }
        });
    }

    /**
     * The caller builds the form fields. They are posted to CONFIG with OkHttp's default timeouts.
     * baseInterface is called without a null check, so it must be non-null.
     */
    public void setTrades(FormEncodingBuilder formEncodingBuilder, final BaseHttpInterface baseInterface) {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(Constant.HOST + Constant.CONFIG)
                .post(formEncodingBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                baseInterface.getResult(null, Constant.GET_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null) {
                    String result = response.body().string();
                    Log.e("result=" + result, "http setTrades");
                    SetTypeEntity typeEntity = null;
                    try {
                        typeEntity = sGson.fromJson(result, SetTypeEntity.class);
                    } catch (JsonParseException e) {
                        Log.e("http setTrades", "" + e.getMessage());
                    }
                    // Covers both a JSON parse error and an empty body, since Gson returns null
                    // for empty input. Either way the callback gets null with GET_FAIL.
                    if (typeEntity == null) {
                        baseInterface.getResult(null, Constant.GET_FAIL);
                        return;
                    }
                    // Only error and message are copied from SetTypeEntity into a new BaseEntity,
                    // and any other fields are dropped. GET_DATA_SUCCESS means the reply parsed;
                    // whether the server reported an error is left to baseEntity.error.
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.error = typeEntity.error;
                    baseEntity.message = typeEntity.message;
                    baseInterface.getResult(baseEntity, Constant.GET_DATA_SUCCESS);
                } else {
                    baseInterface.getResult(null, Constant.GET_FAIL);
                }
            }
        });
    }
}
