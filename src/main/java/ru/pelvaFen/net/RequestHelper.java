/*
 * Builds the parameter sets sent with network requests: each static builder returns a fresh Map or
 * Gson JsonObject holding a request-type key (such as "tip", "like" or "down") plus shared fields.
 * Every builder copies the signed-in user's email and auch and the stored identificator from the
 * FonApplication singleton. Most then call addAdditionalInfo to append the version code and
 * language, plus the device kind for maps. getIdentificator derives the identificator from
 * ANDROID_ID, and getSearchData also sets the HttpHelper.isSearch flag as a side effect. Nothing
 * is cached, so each call reads the current application state.
 */
package ru.pelvaFen.net;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.util.MD5Utils;

public class RequestHelper {

    public static String getIdentificator(Context context){

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String identificator;
        // Without ANDROID_ID a freshly generated random UUID is hashed instead, so the input
        // differs on every such call rather than staying fixed for the device.
        if(android_id != null)
            identificator = MD5Utils.md5(android_id);
        else
            identificator = MD5Utils.md5(UUID.randomUUID().toString());
            // This log runs on both paths because the unbraced else covers only the line above;
            // the UUID it prints is newly generated, not the one that was hashed.
            Log.d("identificator", "identificator " + identificator + " UUID " + UUID.randomUUID().toString());

        return identificator;
    }


    /**
     * tip decides which of sch, color, rzr and nrzr are sent, and top can add a top value or
     * switch the request to "rand". tip must be non-null because equalsIgnoreCase is called on it;
     * a tip matching no branch sends only the shared fields.
     */
    public static Map<String, String> getSearchData(Context context, String tip,
                                                    int top, String sch, int spn, String rzr, String color,
                                                    int nrzr, String size, String sort, String rate) {

        Log.d("reqparams", "--------------start---");

        Map<String, String> RequestData = new HashMap<String, String>();

        RequestData.put("tip", tip);

        Log.d("reqparams", "tip = " + tip);

        // email and auch are added together and only when a user object exists; otherwise neither
        // key is present.
        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
            Log.d("reqparams", "email = " + FonApplication.getInstance().getUser_2().getEmail());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
            Log.d("reqparams", "user = " + FonApplication.getInstance().getIdentificator());
        }

        RequestData.put("spn", String.valueOf(spn));
        Log.d("reqparams", "spn = " + spn);



        if (tip.equalsIgnoreCase("color")) {
            RequestData.put("color", color);
            Log.d("reqparams", "color = " + color);
        } else if (tip.equalsIgnoreCase("sch")) {
            RequestData.put("sch", sch);

            // Static flag set whenever a sch request is built; nothing in this class clears it.
            HttpHelper.isSearch = true;

            // The string "0" means unset for size, sort and rate, so those keys are skipped; a
            // null in any of them throws here, but only on the sch path.
            if(!size.equals("0")){
                RequestData.put("size", size);
            }
            // Stored search width and height are sent only when positive, e.g. a stored width of 0
            // leaves wd out while a height of 1280 still sends hd "1280".
            if(SettingsPref.getScreenWidthForSearch(FonApplication.getInstance().getApplicationContext()) > 0){
                RequestData.put("wd", String.valueOf(SettingsPref.getScreenWidthForSearch(FonApplication.getInstance().getApplicationContext())));
            }

            if(SettingsPref.getScreenHeigthForSearch(FonApplication.getInstance().getApplicationContext()) > 0) {
                RequestData.put("hd", String.valueOf(SettingsPref.getScreenHeigthForSearch(FonApplication.getInstance().getApplicationContext())));
            }

            if(!sort.equals("0")){
                RequestData.put("sort", sort);

            }

            if(!rate.equals("0")) {
                RequestData.put("rate", rate);
            }

            Log.d("reqparams", "sch = " + sch);
        } else if (tip.equalsIgnoreCase("rzr")) {
            // The rzr tip sends both rzr and nrzr, while the new tip below sends rzr alone.
            RequestData.put("rzr", rzr);
            RequestData.put("nrzr", String.valueOf(nrzr));
            Log.d("reqparams", "rzr = " + rzr);

        } else if (tip.equalsIgnoreCase("new")) {
            RequestData.put("rzr", rzr);
            Log.d("reqparams", "rzr = " + rzr);
        }

        // top 1 and 2 are copied as-is; top 3 overwrites tip with "rand" and adds rzr and nrzr.
        // For example, tip "color" with top 3 sends tip "rand" alongside the color key already
        // put, and any other non-zero top adds nothing.
        if(top != 0) {

            if (top == 1) {
                RequestData.put("top", String.valueOf(1));

                Log.d("reqparams", "top = 1");
            } else if (top == 2) {
                RequestData.put("top", String.valueOf(2));
                Log.d("reqparams", "top = 2");
            } else if (top == 3) {
                RequestData.put("tip", "rand");

                Log.d("TAG_RAND", "TAG_RAND rand");
                Log.d("TAG_RAND", "TAG_RAND rzr " + rzr + " nrzr " + nrzr);
                RequestData.put("nrzr", String.valueOf(nrzr));
                RequestData.put("rzr", rzr);

            }

        }




        addAdditionalInfo(RequestData);

        // the auth value is kept out of the log
        Map<String, String> loggedData = new HashMap<String, String>(RequestData);
        // Removing from the copy leaves auch in the map that is returned.
        loggedData.remove("auch");
        Log.d("reqparams" ,"--------------end--- RequestData" +  loggedData.toString());

        return RequestData;
    }

    /**
     * The lang argument is replaced by FonApplication.Lang when that is non-null, because
     * addAdditionalInfo runs last; the version code put here is also put again there.
     */
    public static Map<String, String> getSectionData(String lang, String local) {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "sort");
        RequestData.put("lang", lang);
        RequestData.put("local", local);

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }


        try {
            RequestData.put("v", String.valueOf(FonApplication.getInstance().getPackageManager()
                    .getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        addAdditionalInfo(RequestData);

        return RequestData;
    }


    /**
     * Unlike most builders this sends no v, lang or dev, since addAdditionalInfo is not called.
     */
    public static Map<String, String> getBestPictureData() {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "best");

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
        RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        return RequestData;
    }

    /**
     * Same shape as getBestPictureData, with tip "week" and likewise no v, lang or dev.
     */
    public static Map<String, String> getBestPictureWeekData() {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "week");

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }


        return RequestData;
    }

    /**
     * idKey is optional and omitted when null; spnKey is always sent as its decimal string.
     */
    public static Map<String, String> getFavoritData(String likeKey, String idKey, int spnKey) {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("like", likeKey);

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        if(idKey != null) {
            RequestData.put("id", idKey);
        }

        RequestData.put("spn", String.valueOf(spnKey));

        addAdditionalInfo(RequestData);

        return RequestData;

    }

    /**
     * JSON form of the favourites request: the JsonObject overload of addAdditionalInfo adds v and
     * lang but no dev.
     */
    public static JsonObject favoritSyncData(String likeKey){

        JsonObject RequestData = new JsonObject();

        RequestData.addProperty("like", likeKey);



        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.addProperty("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.addProperty("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.addProperty("user", FonApplication.getInstance().getIdentificator());
        }

        addAdditionalInfo(RequestData);


        return RequestData;

    }

    public static JsonObject downloadedSyncData(){

        JsonObject jo = new JsonObject();

        jo.addProperty("down", "sync");



        if(FonApplication.getInstance().getUser_2() != null) {
            jo.addProperty("email", FonApplication.getInstance().getUser_2().getEmail());
            jo.addProperty("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            jo.addProperty("user", FonApplication.getInstance().getIdentificator());
        }

        // res comes from SettingsHelper.getResolution for the stored resolution id and is left out
        // when that lookup returns null.
        String str = SettingsHelper.getResolution(FonApplication.getResolutionId());
        if(str != null) {
            jo.addProperty("res", str);
        }

        addAdditionalInfo(jo);




        return jo;

    }

    public static Map<String, String> deleteDownloadedData(String id){

        Map<String, String> RequestData = new HashMap<String, String>();

        // putAuthData already adds v, lang and dev; the later addAdditionalInfo call writes the
        // same keys again from the same sources.
        putAuthData(RequestData);

        RequestData.put("down", "del");

        if(id != null){
            RequestData.put("id", id);
        }

        addAdditionalInfo(RequestData);

        return RequestData;
    }

    public static Map<String, String> getInfoData(String id) {

        Map<String, String> RequestData = new HashMap<String, String>();

        putAuthData(RequestData);

        RequestData.put("tip", "info");

        // lang is written here and again by addAdditionalInfo, both from FonApplication.Lang, so
        // the final value is the same.
        if(FonApplication.Lang != null) {
            RequestData.put("lang", FonApplication.Lang);
        }

        String str = SettingsHelper.getResolution(FonApplication.getResolutionId());
        if(str != null) {
            RequestData.put("res", str);
        }

        if(id != null){
            RequestData.put("id", id);
        }

        addAdditionalInfo(RequestData);


        return RequestData;
    }

    /**
     * Common prefix for builders that start from it: identity keys first, then v, lang and dev, so
     * callers already get the extra fields.
     */
    public static void putAuthData(Map<String, String> RequestData) {
        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        addAdditionalInfo(RequestData);
    }


    /**
     * id is put even when null, which HashMap accepts; rating is sent as its decimal string.
     */
    public static Map<String, String> rateData(String id, int rating) {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "rating");
        RequestData.put("id", id);
        RequestData.put("rating", String.valueOf(rating));

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        addAdditionalInfo(RequestData);

        return RequestData;

    }

    /**
     * Shares tip "rate" with rateAppShowDialog; only the text key tells the two requests apart.
     */
    public static Map<String, String> rateAppSendMsg(String msg) {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "rate");
        RequestData.put("text", msg);

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        addAdditionalInfo(RequestData);

        return RequestData;

    }

    public static Map<String, String> rateAppShowDialog() {

        Map<String, String> RequestData = new HashMap<String, String>();
        RequestData.put("tip", "rate");

        if(FonApplication.getInstance().getUser_2() != null) {
            RequestData.put("email", FonApplication.getInstance().getUser_2().getEmail());
            RequestData.put("auch", FonApplication.getInstance().getUser_2().getAuch());
        }

        if(FonApplication.getInstance().getIdentificator() != null) {
            RequestData.put("user", FonApplication.getInstance().getIdentificator());
        }

        addAdditionalInfo(RequestData);

        return RequestData;

    }

    /**
     * Unlike the Map overload this adds no dev; addProperty replaces any existing member with the
     * same name.
     */
    private static void addAdditionalInfo(JsonObject RequestData) {

        try {
            RequestData.addProperty("v", String.valueOf(FonApplication.getInstance().getPackageManager()
                    .getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(FonApplication.Lang != null) {
            RequestData.addProperty("lang", FonApplication.Lang);
        }

    }

    /**
     * Add additional information to request data: app version code, user language and device type
     * @param RequestData request data map
     */
    private static void addAdditionalInfo(Map<String, String> RequestData) {
        // If the package lookup fails, the stack trace is printed and v is simply absent; the map
        // is still filled and used.
        try {
            RequestData.put("v", String.valueOf(FonApplication.getInstance().getPackageManager()
                    .getPackageInfo(FonApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(FonApplication.Lang != null) {
            RequestData.put("lang", FonApplication.Lang);
        }
        // Exactly one of "tab" or "tel" is written each time, so every map passing through here
        // carries dev.
        if(FonApplication.mIsTablet){
            RequestData.put("dev", "tab");
        }else{
            RequestData.put("dev", "tel");
        }
    }

}
