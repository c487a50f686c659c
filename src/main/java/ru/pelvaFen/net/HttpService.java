/*
 * Declares the Retrofit endpoints of the wallpaper server, each tying one path to a parameter map
 * and a response class. Methods that take a Callback return at once and report success or failure
 * later. Methods that return a value block the calling thread, so favorite, favoriteSync,
 * deleteDownloaded and getFullImage must run off the main thread. getFullImage hands back the raw
 * Response, whose body stream the caller reads. The nested interfaces group the best-picture and
 * update calls as services of their own.
 */
package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.responses.BaseResponse;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.net.responses.SectionsRes;
import ru.pelvaFen.net.responses.SyncFavRes;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;
import ru.pelvaFen.wallpapers.auto.entities.NeedUpdate;

/**
 * The server's API. Parameter sets come from RequestHelper.
 */
public interface HttpService {

    /** A list page: tip rzr/new/rand/sch/color/info, 100 images from spn on. */
    @GET("/images")
    void getImages(@QueryMap Map<String, String> params, Callback<ImagesRes> callback);

    /**
     * Asynchronous; the answer's sections fill MainActivity's section list.
     */
    @GET("/sections")
    void getSections(@QueryMap Map<String, String> params, Callback<SectionsRes> callback);

    /** like add/del answers mass "add"/"del"; like get lists the user's favorites. */
    @GET("/favorite")
    ImagesRes favorite(@QueryMap Map<String, String> params);

    /** The "api" field carries the EncryptHelper encoding of the sync JSON. */
    @FormUrlEncoded
    @POST("/favorite/sync")
    SyncFavRes favoriteSync(@FieldMap Map<String, String> params);

    /** down del answers mass "del". */
    @GET("/downloaded")
    BaseResponse deleteDownloaded(@QueryMap Map<String, String> params);

    /**
     * Asynchronous; the answer body is parsed into an ImgObj.
     */
    @GET("/rate")
    void rate(@QueryMap Map<String, String> params, Callback<ImgObj> callback);

    /** One image with its crop. */
    @GET("/image/{sid}")
    void getImage(@Path("sid") String sid, Callback<ImgObj> callback);

    /** The full-size JPEG; a "down" value of "down" counts it as downloaded by the user. */
    @GET("/full/{sid}.jpg")
    Response getFullImage(@Path("sid") String sid, @QueryMap Map<String, String> params);

    /**
     * A separate interface, so it is created as a service of its own; both calls block and send
     * only the app query value.
     */
    interface BestImageService {
        @GET("/best/day")
        BestImgRes bestPicture(@Query("app") String app);

        @GET("/best/month")
        BestImgRes bestMonthPicture(@Query("app") String app);
    }

    /**
     * Asynchronous; unlike the other maps its values are Objects, which Retrofit turns into query
     * text.
     */
    interface UpdateService {
        @GET("/update")
        void getUpdate(@QueryMap HashMap<String, Object> params, Callback<NeedUpdate> callback);
    }
}
