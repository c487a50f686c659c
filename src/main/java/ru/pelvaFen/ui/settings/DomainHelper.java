/*
 * Builds the URL of an image preview on the domain that DomainReserveHelper is currently using.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.DomainReserveHelper;

/**
 * Builds image preview URLs on the domain DomainReserveHelper currently uses.
 */
public class DomainHelper {

    public static String getUrl(Context context, int quality, String sid) {
        // The domain is read on each call, so a domain switch affects the next URL. For quality
        // 360 and sid "abc", the result is that domain followed by "preview/360/abc.jpg".
        return DomainReserveHelper.getInstance(context).getDomain() + "preview/" + quality + "/" + sid + ".jpg";
    }
}
