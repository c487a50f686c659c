/*
 * Checks the parameter maps RequestHelper builds for each server call. It covers which keys each
 * builder adds, how tip and top change the search fields, and when sign-in, version, language and
 * device fields appear. The builders read the static HttpHelper.isSearch, FonApplication.Lang and
 * FonApplication.mIsTablet, so setUp puts them in a known state before every test.
 */
package ru.pelvaFen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.util.MD5Utils;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    private FonApplication app;
    private String v;

    @Before
    public void setUp() throws Exception {
        app = FonApplication.getInstance();
        HttpHelper.isSearch = false;
        FonApplication.Lang = "xx";
        FonApplication.mIsTablet = false;
        // The expected v is the app's own versionCode as a string.
        v = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
    }

    /**
     * Fixes the other search arguments (sch "cat", spn 200, rzr "5", colour "red", nrzr 7), so
     * each test varies only tip, top and the size, sort and rate choices.
     */
    private Map<String, String> search(String tip, int top, String size, String sort, String rate) {
        return RequestHelper.getSearchData(app, tip, top, "cat", 200, "5", "red", 7, size, sort, rate);
    }

    /**
     * Flattens the JsonObject builders into string maps with getAsString, which works only while
     * every value is a primitive.
     */
    private static Map<String, String> map(JsonObject jo) {
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : jo.entrySet()) {
            m.put(e.getKey(), e.getValue().getAsString());
        }
        return m;
    }

    /**
     * The order matters: versionLangAndDevWhereAdded picks builders by index, with 2 and 3 the
     * best-picture builders and 5 and 6 the two sync builders.
     */
    private List<Map<String, String>> authBuilders() {
        return asList(search("new", 0, "0", "0", "0"), RequestHelper.getSectionData("en", "RU"),
                RequestHelper.getBestPictureData(), RequestHelper.getBestPictureWeekData(),
                RequestHelper.getFavoritData("get", null, 0), map(RequestHelper.favoritSyncData("sync")),
                map(RequestHelper.downloadedSyncData()), RequestHelper.deleteDownloadedData("1"),
                RequestHelper.getInfoData("1"), RequestHelper.rateData("1", 4),
                RequestHelper.rateAppSendMsg("hi"), RequestHelper.rateAppShowDialog());
    }

    @Test
    public void searchFieldsFollowTip() {
        // The tip is matched whatever its case: Color adds color, RZR adds rzr and nrzr (5 and 7),
        // new adds rzr alone, and fav adds nothing extra.
        assertEquals(keys("tip", "spn", "user", "color", "v", "lang", "dev"), search("Color", 0, "1", "1", "1").keySet());
        assertEquals(asList("5", "7"), vals(search("RZR", 0, "1", "1", "1"), "rzr", "nrzr"));
        assertEquals(keys("tip", "spn", "user", "rzr", "v", "lang", "dev"), search("new", 0, "1", "1", "1").keySet());
        assertEquals(keys("tip", "spn", "user", "v", "lang", "dev"), search("fav", 0, "1", "1", "1").keySet());
        // Only a sch search sets the isSearch flag.
        assertFalse(HttpHelper.isSearch);

        // Choices of 0 leave size, sort and rate out of the map.
        Map<String, String> plain = search("sch", 0, "0", "0", "0");
        assertTrue(HttpHelper.isSearch);
        assertEquals(keys("tip", "spn", "user", "sch", "v", "lang", "dev"), plain.keySet());
        assertEquals(asList("cat", "200"), vals(plain, "sch", "spn"));
        app.getSharedPreferences("settings", 0).edit().putInt("screen_width_search", 1080).commit();
        // With screen_width_search set in the settings preferences, wd is sent as 1080 with no hd,
        // beside the size, sort and rate choices.
        assertEquals(asList("1080", null, "2", "3", "4"), vals(search("sch", 0, "2", "3", "4"), "wd", "hd", "size", "sort", "rate"));
    }

    @Test
    public void topOneTwoSentAndThreeTurnsTipToRand() {
        assertEquals("1", search("new", 1, "0", "0", "0").get("top"));
        assertEquals("2", search("new", 2, "0", "0", "0").get("top"));
        // top 3 is not sent but turns tip into rand while keeping rzr and nrzr; 1 and 2 are sent
        // as they are.
        assertEquals(asList("rand", "5", "7", null), vals(search("new", 3, "0", "0", "0"), "tip", "rzr", "nrzr", "top"));
        // With tip color, top 4 is dropped.
        assertEquals(asList("color", null), vals(search("color", 4, "0", "0", "0"), "tip", "top"));
    }

    @Test
    public void authFieldsOnlyWhenSignedIn() {
        for (Map<String, String> m : authBuilders()) {
            // Signed out, there is no email or auch key, and user is the app's identificator.
            assertEquals(asList(null, null, app.getIdentificator()), vals(m, "email", "auch", "user"));
        }
        // Storing email and auch in FonApplication.PREFS counts as signed in for every builder.
        app.getSharedPreferences(FonApplication.PREFS, 0).edit().putString("email", "a@b.c").putString("auch", "k").commit();
        for (Map<String, String> m : authBuilders()) {
            assertEquals(asList("a@b.c", "k"), vals(m, "email", "auch"));
        }
    }

    @Test
    public void versionLangAndDevWhereAdded() {
        List<Map<String, String>> all = authBuilders();
        for (int i = 0; i < all.size(); i++) {
            // The best-picture builders (2, 3) send no v, lang or dev, and the sync builders (5,
            // 6) send v and lang but no dev. The rest also send dev "tel" while the device is not
            // a tablet.
            List<String> expected = i == 2 || i == 3 ? asList(null, null, null)
                    : i == 5 || i == 6 ? asList(v, "xx", null) : asList(v, "xx", "tel");
            assertEquals(expected, vals(all.get(i), "v", "lang", "dev"));
        }
        FonApplication.mIsTablet = true;
        FonApplication.Lang = null;
        // With mIsTablet set, dev becomes tab, and getSectionData sends its own language argument
        // en as lang even though Lang is null.
        assertEquals(asList("sort", "en", "RU", "tab"), vals(RequestHelper.getSectionData("en", "RU"), "tip", "lang", "local", "dev"));
        // A null Lang leaves lang out of the sync data.
        assertFalse(map(RequestHelper.favoritSyncData("sync")).containsKey("lang"));
    }

    @Test
    public void builderFieldsAndOptionalKeys() {
        assertEquals(asList("add", "9", "100"), vals(RequestHelper.getFavoritData("add", "9", 100), "like", "id", "spn"));
        // A null id leaves the id key out rather than sending it empty.
        assertFalse(RequestHelper.getFavoritData("get", null, 0).containsKey("id"));
        assertEquals("del", RequestHelper.deleteDownloadedData("9").get("down"));
        assertFalse(RequestHelper.deleteDownloadedData(null).containsKey("id"));
        assertEquals(asList("rating", "9", "4"), vals(RequestHelper.rateData("9", 4), "tip", "id", "rating"));
        assertEquals(asList("rate", "hi"), vals(RequestHelper.rateAppSendMsg("hi"), "tip", "text"));
        assertEquals("sync", RequestHelper.favoritSyncData("sync").get("like").getAsString());
        // No res is sent until a resolution_id is stored.
        assertEquals(asList("info", null, null), vals(RequestHelper.getInfoData(null), "tip", "id", "res"));
        assertFalse(RequestHelper.downloadedSyncData().has("res"));
        // resolution_id 2 is expected to add res 720x1280 to both the info data and the
        // downloaded-sync data.
        app.getSharedPreferences(FonApplication.PREFS, 0).edit().putInt("resolution_id", 2).commit();
        assertEquals(asList("9", "720x1280"), vals(RequestHelper.getInfoData("9"), "id", "res"));
        assertEquals(asList("sync", "720x1280"), vals(map(RequestHelper.downloadedSyncData()), "down", "res"));
    }

    @Test
    public void identificatorIsMd5OfAndroidIdElseRandom() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The identificator is the MD5 of ANDROID_ID when one exists.
        assertEquals(MD5Utils.md5("abc"), RequestHelper.getIdentificator(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // Without ANDROID_ID, each call gives a new 32-character value, so none is kept between
        // calls.
        String first = RequestHelper.getIdentificator(app);
        assertEquals(32, first.length());
        assertNotEquals(first, RequestHelper.getIdentificator(app));
    }

    /**
     * A missing key gives null, so absent keys can be asserted alongside values.
     */
    private static List<String> vals(Map<String, String> m, String... k) {
        List<String> l = new ArrayList<>();
        for (String key : k) {
            l.add(m.get(key));
        }
        return l;
    }

    private static HashSet<String> keys(String... k) {
        return new HashSet<>(asList(k));
    }
}
