/*
 * Runs searches through the search dialog and checks the list, toast, title and tab strip against
 * what the server returns. It also checks that an empty search result is kept while an empty
 * section asks the server again. Each test opens its own MainActivity first and restarts the test
 * server afterwards, because the second test restarts and then stops that server.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;

public class SearchTest extends AppTestBase {

    /**
     * Set in start before each test, and used by the helpers and checks below.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = BrowseTest.open(null);
    }

    @After
    public void serverBack() throws Exception {
        // Brings the server back after emptySearchIsFinalButAnEmptySectionAsksAgain restarts it
        // with "1" and then stops it, so later tests find it running.
        BrowseTest.restart(null);
    }

    /** A query with size (this screen's), sort and rate lists what the server finds and toasts the count. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void searchWithSizeSortAndRateListsTheFoundImages() throws Exception {
        // the spinner positions (size, sort, rate) and the query the server gets for them
        int[][] choices = {{1, 1, 2}, {2, 0, 0}};
        // The xxhdpi density triples the 360 by 640 dp screen, so the size goes out as wd 1080 and
        // hd 1920. Positions of 0 add nothing, so the second choice sends only size.
        String[] queries = {"size=1&wd=1080&hd=1920&sort=1&rate=2", "size=2&wd=1080&hd=1920"};
        for (int c = 0; c < choices.length; c++) {
            search(activity, "red", choices[c][0], choices[c][1], choices[c][2]);
            // The list fragment is checked for null first, since it may not exist yet right after
            // the search.
            waitFor(() -> BrowseTest.list(activity, 0) != null && BrowseTest.list(activity, 0).getCount() > 0);
            List<String> ids = BrowseTest.ids("tip=sch&sch=red&" + queries[c]);
            // The toast must count what the server lists for the same query.
            assertEquals("Found " + ids.size() + " wallpapers", ShadowToast.getTextOfLatestToast());
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < BrowseTest.list(activity, 0).getCount(); i++) {
                shown.add(BrowseTest.item(activity, 0, i).getSid());
            }
            // The grid must show the server's ids in the same order.
            assertEquals(ids, shown);
        }
        assertEquals("red", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void emptySearchIsFinalButAnEmptySectionAsksAgain() throws Exception {
        search(activity, "nothing", 0, 0, 0);
        // notFound is kept so it can be checked again after the server goes down.
        View notFound = box(activity, R.id.box_empty);
        waitFor(notFound::isShown);
        assertEquals("Nothing found", ((TextView) notFound.findViewById(R.id.empty)).getText().toString());

        // A second activity on a restarted server is used for the section, apart from the search
        // list.
        BrowseTest.restart("1");
        MainActivity other = BrowseTest.open(null);
        BrowseTest.choose(other, emptySection(other));
        View empty = box(other, R.id.box_empty);
        waitFor(empty::isShown);
        assertEquals("The list is empty", ((TextView) empty.findViewById(R.id.empty)).getText().toString());

        // With the server stopped, only a list that asks again can show the error box; idling five
        // seconds lets pending requests fail.
        server.stop(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(box(other, R.id.box_error)::isShown);
        // The sleep and idle let any late request from the search list finish before the final
        // checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The search list still shows its empty result and no error, so it never asked the server
        // again.
        assertTrue(notFound.isShown());
        assertFalse(box(activity, R.id.box_error).isShown());
    }

    static void search(MainActivity a, String text, int size, int sort, int rate) {
        shadowOf(a).clickMenuItem(R.id.action_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.search_text)).setText(text);
        ((Spinner) dialog.findViewById(R.id.sp_size)).setSelection(size);
        ((Spinner) dialog.findViewById(R.id.sp_sort)).setSelection(sort);
        ((Spinner) dialog.findViewById(R.id.sp_rate)).setSelection(rate);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View box(MainActivity a, int id) {
        return BrowseTest.list(a, 0).getView().findViewById(id);
    }

    static String emptySection(MainActivity a) {
        SectionAdapter sections = (SectionAdapter) ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.sections)).getAdapter();
        // Returns the first section of type 0 with no images; the server's sections must include
        // one.
        for (int i = 0; ; i++) {
            Section s = sections.getItemByPosition(i);
            if (s.getType() == 0 && s.getCount() == 0) {
                return s.getTitle();
            }
        }
    }
}
