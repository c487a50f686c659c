/*
 * Builds one User-Agent string, "package/versionCode", on first use and caches it in a static
 * field. Both interception paths share that field: Retrofit callers get it through the request
 * facade, and OkHttp callers get a rebuilt request carrying it.
 */
package ru.pelvaFen.utils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

import ru.pelvaFen.FonApplication;

/**
 * Adds the app's User-Agent (package and version code) to each request, for Retrofit adapters and
 * for OkHttp clients alike.
 */
public class RequestInterceptor implements retrofit.RequestInterceptor, Interceptor {

    private static String userAgent;

    private static String getUserAgent() {
        // There is no lock, so two threads may both build the string, but both compute the same
        // value.
        if (userAgent == null) {
            FonApplication app = FonApplication.getInstance();
            int version = 0;
            try {
                version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            userAgent = app.getPackageName() + "/" + version;
        }
        return userAgent;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", getUserAgent());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request instead of adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", getUserAgent()).build());
    }
}
