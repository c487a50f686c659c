/*
 * Launches MainActivity as the launcher does and waits until the sections and the first list have
 * loaded from the server, then checks that the first list has laid out rows.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.pelvaFen.ui.activities.MainActivity;

public class StartTest extends AppTestBase {

    /** The launcher loads the sections from the server and opens the first list. */
    @Test
    public void startShowsSectionsAndFirstList() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView sections = (RecyclerView) activity.findViewById(R.id.sections);
        waitFor(() -> sections.getAdapter().getItemCount() > 0 && firstGrid(activity) != null
                && firstGrid(activity).getAdapter().getItemCount() > 0);
        assertTrue(firstGrid(activity).getChildCount() > 0);
    }

    static RecyclerView firstGrid(MainActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        // Returns null while the pager has no pages yet, so the wait condition can run before the
        // first page exists.
        return pager.getChildCount() == 0 ? null : (RecyclerView) pager.getChildAt(0).findViewById(R.id.list);
    }
}
