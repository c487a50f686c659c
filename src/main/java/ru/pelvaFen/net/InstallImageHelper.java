/*
 * Builds the query of one full-image request and runs it on the calling thread, returning the raw
 * Response whose body the caller copies into a file.
 */
package ru.pelvaFen.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import retrofit.client.Response;

/**
 * Fetches the full-size image of a sid.
 */
public class InstallImageHelper {

    /**
     * Blocking; run off the main thread. down is sent as the "down" value ("down" records the
     * download for the user). original asks for the file at its own size, else it is fitted to
     * w x h.
     */
    public Response downloadImageSync(Context context, String sid, String down, int w, int h, boolean original) {
        Map<String, String> params = new HashMap<>();
        RequestHelper.putAuthData(params);
        params.put("down", down);
        // When fitting, a 1080 x 2340 screen adds w "1080" and h "2340"; original leaves both out.
        if (!original) {
            params.put("w", String.valueOf(w));
            params.put("h", String.valueOf(h));
        }
        return HttpHelper.getInstance().getHttpService().getFullImage(sid, params);
    }
}
