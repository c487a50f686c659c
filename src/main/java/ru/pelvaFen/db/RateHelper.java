/*
 * Caches ImgObj entries by sid so a rating can be read without a query. getRate returns top when
 * it is nonzero, otherwise vote, and 0 for an unknown id.
 */
package ru.pelvaFen.db;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import ru.pelvaFen.db.entities.ImgObj;

public class RateHelper
{
    public static final String TAG = "RateHelper";
    public static HashMap<String, ImgObj> mItems = new HashMap<>();

    /**
     * For example, top 0 and vote 4.5 gives 4.5, while top 7 gives 7 whatever the vote.
     */
    public static double getRate(String id)
    {
        if (mItems.get(id) != null)
           if (mItems.get(id).getTop() == 0)
            return mItems.get(id).getVote();
            else
            return mItems.get(id).getTop();

        return 0;
    }

    private static void sendNotify(Context context)
    {
        Intent downloadingIntent = new Intent("ru.pelvaFen.ACTION.UPDATED_FAVORITE_BADGE");
        context.sendBroadcast(downloadingIntent);
    }


    public static void setRate(ImgObj imgObj)
    {
        mItems.put(imgObj.getSid(), imgObj);
    }
}
