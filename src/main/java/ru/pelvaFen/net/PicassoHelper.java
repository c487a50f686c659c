/*
 * Keeps one lazily built Picasso whose OkHttp client runs every image request through
 * RequestInterceptor. getInstance, getPicasso and shutdown are synchronized, so the instance is
 * never built twice and is never shut down while it is being built.
 */
package ru.pelvaFen.net;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.utils.RequestInterceptor;

/**
 * The shared Picasso of the image lists. shutdown() drops it; the next getPicasso() builds a new one.
 */
public class PicassoHelper {

    private static PicassoHelper instance;
    private Picasso mPicasso;

    public static synchronized PicassoHelper getInstance() {
        if (instance == null) {
            instance = new PicassoHelper();
        }
        return instance;
    }

    public synchronized Picasso getPicasso() {
        if (mPicasso == null) {
            OkHttpClient client = new OkHttpClient();
            // A network interceptor sees each request as it goes on the wire, after redirects.
            client.networkInterceptors().add(new RequestInterceptor());
            mPicasso = new Picasso.Builder(FonApplication.getInstance())
                    .downloader(new OkHttpDownloader(client))
                    .build();
        }
        return mPicasso;
    }

    public synchronized void shutdown() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }
}
