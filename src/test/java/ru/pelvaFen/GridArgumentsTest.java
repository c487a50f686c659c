/*
 * Checks that the arguments passed to ImageGridFragment.getInstance end up in the fragment's
 * private fields once it is created, reading them by reflection, and that the random-start flag
 * shows in its saved state. The four grids MainActivity builds on launch are checked first. Then
 * two fragments are added by hand: one with every string and number argument, and one with an
 * ImgObj as the last argument.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;

public class GridArgumentsTest extends AppTestBase {

    /**
     * Returns the named private fields of ImageGridFragment in the order asked, so the result can
     * be compared with one Arrays.asList; a wrong name throws NoSuchFieldException.
     */
    private static List<Object> fields(Fragment f, String... names) throws Exception {
        List<Object> values = new ArrayList<>();
        for (String n : names) {
            Field field = ImageGridFragment.class.getDeclaredField(n);
            field.setAccessible(true);
            values.add(field.get(f));
        }
        return values;
    }

    /**
     * Reads the flag through onSaveInstanceState; if the fragment never writes the key,
     * Bundle.getBoolean returns false.
     */
    private static boolean randStart(Fragment f) {
        Bundle out = new Bundle();
        f.onSaveInstanceState(out);
        return out.getBoolean("is_rand_start");
    }

    private static List<Fragment> grids(MainActivity a) {
        List<Fragment> list = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageGridFragment) {
                list.add(f);
            }
        }
        return list;
    }

    private static Fragment add(MainActivity a, Fragment f) {
        // commitNow runs the transaction before returning, so the fragment's onCreate has read its
        // arguments by the time fields reads them.
        a.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
        return f;
    }

    @Test
    public void getInstanceArgumentsReadBackByOnCreate() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> grids(a).size() == 4);
        for (Fragment f : grids(a)) {
            int top = (Integer) fields(f, "top").get(0);
            assertEquals(Arrays.asList(3, "new", "new", 0, null, 0), fields(f, "type", "tip", "rzr", "nrzr", "sch", "spn"));
            // The flag follows top alone: true for the launch grid whose top is 3, false for the
            // others.
            assertEquals(top == 3, randStart(f));
        }

        // The 100 in the fifth place is not among the fields compared below.
        Fragment full = add(a, ImageGridFragment.getInstance(2, "color", 1, "q", 100, "4", "red", 9, "1", "2", "3"));
        assertEquals(Arrays.asList(2, "color", 1, "q", "4", "red", 9, "1", "2", "3", null),
                fields(full, "type", "tip", "top", "sch", "rzr", "color", "nrzr", "size", "sort", "rate", "sid"));
        assertFalse(randStart(full));

        ImgObj sid = new ImgObj();
        sid.setSid("10001");
        sid.setIs_liked(true);
        Fragment withSid = add(a, ImageGridFragment.getInstance(3, "new", 0, null, 0, null, null, 5, null, null, null, sid));
        ImgObj read = (ImgObj) fields(withSid, "sid").get(0);
        // The liked flag set above is expected back as false, so only the sid of the passed ImgObj
        // comes back, while the 5 lands in nrzr.
        assertEquals(Arrays.asList("10001", false, 5), Arrays.asList(read.getSid(), read.is_liked(), fields(withSid, "nrzr").get(0)));
    }
}
