/*
 * Drives the flow from a grid cell into PreviewImageActivity, on to a colour list, and the start
 * MainActivity makes from the best-picture notification. Robolectric does not launch a started
 * activity itself. So each intent is taken from the shadow and passed to an activity built by
 * hand. The static PreviewImageActivity.mItems and ImageGridFragment.isBestWallpaper are read and
 * set across these activities.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.fragments.ImageGridFragment;

public class PreviewTest extends AppTestBase {

    /** Tapping a cell opens the preview on that image. */
    @Test
    public void tappingACellPreviewsThatImage() throws Exception {
        MainActivity activity = BrowseTest.open(null);
        RecyclerView grid = BrowseTest.grid(activity, 0);
        // The fifth laid-out child is tapped, and its adapter position is read rather than assumed
        // to be 4.
        View cell = grid.getChildAt(4);
        int position = grid.getChildAdapterPosition(cell);
        cell.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());

        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        assertEquals(position, pager.getCurrentItem());
        // The pager is expected to report 1000 pages whatever the grid holds.
        assertEquals(1000, pager.getAdapter().getCount());
        // The page for the tapped position must already be built, found by its tag.
        assertNotNull(pager.findViewWithTag(position));
        assertEquals(BrowseTest.item(activity, 0, position).getSid(),
                PreviewImageActivity.mItems.get(0).get(position).getSid());
    }

    /** The preview's colour opens that colour's list, titled from the server's answer. */
    @Test
    public void colourOfThePreviewOpensItsListTitledByTheServer() throws Exception {
        MainActivity activity = BrowseTest.open(null);
        BrowseTest.grid(activity, 0).getChildAt(0).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.icon_color).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        MainActivity colours = BrowseTest.open(next);
        ImgObj first = BrowseTest.item(colours, 0, 0);
        // The colour list's first image must share the previewed image's colour.
        assertEquals(PreviewImageActivity.mItems.get(0).get(0).getColor(), first.getColor());
        // The title starts as a single space and changes once the server answers, so the last
        // check runs after that answer.
        waitFor(() -> !" ".equals(String.valueOf(colours.getSupportActionBar().getTitle())));
        // The colour extra loses its first character before it goes into the query, and the first
        // shown sid must be in the server's list for that query.
        assertTrue(BrowseTest.ids("tip=color&spn=0&color=" + next.getStringExtra("color").substring(1)).contains(first.getSid()));
    }

    @Test
    public void notificationPictureIsPinnedFirstAndPreviewedOnce() throws Exception {
        List<String> ids = BrowseTest.ids("tip=new&spn=0");
        MainActivity activity = openBest("10500");
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        // The notified picture, 10500 here, is pinned at position 0, and the regular list follows
        // from position 1.
        assertEquals("10500", BrowseTest.item(activity, 0, 0).getSid());
        assertEquals(ids.get(0), BrowseTest.item(activity, 0, 1).getSid());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());
        // The preview is opened by itself, once, at position 0.
        assertEquals(0, next.getIntExtra("position", -1));

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) BrowseTest.list(activity, 0).getView().findViewById(R.id.swipe_refresh);
        // A pull-to-refresh must reload without starting the preview again; getNextStartedActivity
        // returns null when nothing more was started.
        BrowseTest.list(activity, 0).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A notified picture already in the list moves to the front instead of appearing twice.
        // With ids a0..a4 the list reads a3, a0, a1, a2, a4, which the next three checks test.
        activity = openBest(ids.get(3));
        assertEquals(ids.get(3), BrowseTest.item(activity, 0, 0).getSid());
        assertEquals(ids.get(2), BrowseTest.item(activity, 0, 3).getSid());
        assertEquals(ids.get(4), BrowseTest.item(activity, 0, 4).getSid());
    }

    /** Opens MainActivity as the best-picture notification does. */
    static MainActivity openBest(String sid) throws Exception {
        ImgObj best = new ImgObj();
        best.setSid(sid);
        // The flag is static, so setting it before the build is what the MainActivity created next
        // sees.
        ImageGridFragment.isBestWallpaper = true;
        return BrowseTest.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sid", best));
    }
}
