/*
 * Plain JUnit checks, run without the Robolectric runner, of RateHelper's static rate table and of
 * how CallbackResult holds and fires its callbacks.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.callbacks.CallbackResult;
import ru.pelvaFen.net.callbacks.DoneCallback;
import ru.pelvaFen.net.callbacks.FailCallback;

public class RateCallbackTest {

    private static ImgObj img(String json) {
        return new Gson().fromJson(json, ImgObj.class);
    }

    @Test
    public void rateIsTopElseVoteAndSetReplaces() {
        // mItems is static, so it is emptied first to keep rates from other tests out.
        RateHelper.mItems.clear();
        assertEquals(0, RateHelper.getRate("r1"), 0);
        RateHelper.setRate(img("{\"id\":\"r1\",\"vote\":4.5,\"top\":0}"));
        assertEquals(4.5, RateHelper.getRate("r1"), 0);
        // A non-zero top wins over the vote, and a second setRate for the same id replaces the
        // first: 4.5, then 3.
        RateHelper.setRate(img("{\"id\":\"r1\",\"vote\":4.5,\"top\":3}"));
        assertEquals(3, RateHelper.getRate("r1"), 0);
        assertEquals(0, RateHelper.getRate("r2"), 0);
    }

    @Test
    public void callbackResultKeepsLastCallbacksAndFiresThem() {
        final List<Object> seen = new ArrayList<>();
        CallbackResult result = new CallbackResult();
        // Firing with no callbacks set must do nothing and throw nothing.
        result.fireDone("none");
        result.fireFail(new Exception(), "none");
        DoneCallback first = data -> seen.add("first " + data);
        FailCallback fail = (e, data) -> seen.add(e.getMessage() + " " + data);
        // done and fail return the same object for chaining, and the second done replaces the
        // first, so only "second d" is seen.
        assertSame(result, result.done(first).fail(fail).done(data -> seen.add("second " + data)));
        result.fireDone("d");
        result.fireFail(new Exception("boom"), "f");
        assertEquals("[second d, boom f]", seen.toString());
    }
}
