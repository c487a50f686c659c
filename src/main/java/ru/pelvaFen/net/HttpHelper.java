/*
 * Builds one Retrofit service on first use and hands that same instance to every caller. Requests
 * go through OkHttp, bodies are converted with Gson, and each request passes through
 * RequestInterceptor before it is sent.
 */
package ru.pelvaFen.net;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.utils.RequestInterceptor;

/**
 * Holds the server address and the shared Retrofit service. The address is a setting: the system
 * property "pelvaFen.baseUrl" when set, else the base_url string resource.
 */
public class HttpHelper {

    /**
     * Evaluated when the class loads and calls FonApplication.getInstance(), so the class must
     * first be used after the application's onCreate. It is public and not final, so code may
     * assign a new address at runtime.
     */
    public static String BASE_URL = System.getProperty("pelvaFen.baseUrl") != null
            ? System.getProperty("pelvaFen.baseUrl")
            : FonApplication.getInstance().getString(R.string.base_url);

    /** Set by RequestHelper when a search request is built. */
    public static boolean isSearch;

    private static HttpHelper instance;
    private final HttpService httpService;

    private HttpHelper() {
        // The endpoint reads BASE_URL on every request, so a changed setting is followed.
        httpService = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return BASE_URL;
                    }

                    @Override
                    public String getName() {
                        return "default";
                    }
                })
                .setClient(new OkClient(new OkHttpClient()))
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(new RequestInterceptor())
                .build()
                .create(HttpService.class);
    }

    /**
     * Synchronized so that two threads cannot each build a service on first use.
     */
    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public HttpService getHttpService() {
        return httpService;
    }
}
