/*
 * Stand-in for Fast Android Networking's ANRequest, which no registry here serves: only the members
 * this app calls. The work is done on OkHttp: a download writes the answer's body to dirPath/fileName
 * and reports its progress, a post sends its JSON array and reads the answer as a JSONArray. Listeners
 * are called on the main thread; a failed connection or an answer that is not 2xx calls onError.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

public class ANRequest {

    private final OkHttpClient client;
    private final Request request;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(OkHttpClient client, Request request, File file) {
        this.client = client;
        this.request = request;
        this.file = file;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The detail here is the error category followed by the exception text, whereas
                // Fast Android Networking's getErrorDetail gives only the category, such as
                // connectionError.
                postError(listener, null, new ANError("connectionError: " + e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        postError(listener, null, new ANError("responseFromServerError: " + response.code()));
                        return;
                    }
                    final long totalBytes = body.contentLength();
                    long bytesDownloaded = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            bytesDownloaded += read;
                            final long done = bytesDownloaded;
                            if (downloadProgressListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadProgressListener.onProgress(done, totalBytes);
                                    }
                                });
                            }
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (IOException e) {
                    postError(listener, null, new ANError("connectionError: " + e));
                }
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(null, listener, new ANError("connectionError: " + e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        postError(null, listener, new ANError("responseFromServerError: " + response.code()));
                        return;
                    }
                    final JSONArray array = new JSONArray(body.string());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(array);
                        }
                    });
                } catch (IOException | JSONException e) {
                    postError(null, listener, new ANError("parseError: " + e));
                }
            }
        });
    }

    private void postError(final DownloadListener downloadListener, final JSONArrayRequestListener jsonListener,
                           final ANError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) downloadListener.onError(error);
                if (jsonListener != null) jsonListener.onError(error);
            }
        });
    }

    public static class DownloadBuilder {

        private final String url;
        private final File file;
        private OkHttpClient client = new OkHttpClient();

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        /**
         * This stub ignores the tag, unlike Fast Android Networking, which keeps it so that
         * requests can be cancelled by tag.
         */
        public DownloadBuilder setTag(Object tag) {
            return this;
        }

        /**
         * This stub ignores the priority, unlike the library, which uses it to order queued
         * requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            client = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, new Request.Builder().url(url).build(), file);
        }
    }

    public static class PostRequestBuilder {

        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        private final String url;
        private String body = "";

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONArrayBody(JSONArray jsonArray) {
            body = jsonArray.toString();
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
            // Each post here gets a new OkHttpClient and the builder offers no way to set one,
            // whereas the library uses its shared or configured client.
            return new ANRequest(new OkHttpClient(), request, null);
        }
    }
}
