/*
 * Robolectric tests of how MainActivity browses images: picking a section, the tabbed image grids
 * keyed by their "top" argument, paging as cells bind, pull-to-refresh, and recovery after the
 * stub server stops. Each test starts from an activity opened in start(). serverBack() rebuilds
 * the server, so a test that stopped it still leaves the next test a running one. The static
 * helpers reach views through the fragment manager: list finds the added ImageGridFragment for a
 * top, and grid and item go through its RecyclerView and WeakImagesAdapter. ids asks the same
 * server over HTTP for the expected ids, so assertions compare against what the app should have
 * received.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.fragments.ImageGridFragment;

import stubserver.StubServer;

public class BrowseTest extends AppTestBase {

    /**
     * Activity opened fresh before every test; count and firstIds read from it, while a test that
     * opens its own activity passes that one to the helpers.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = open(null);
    }

    @After
    public void serverBack() throws Exception {
        // restart(null) also clears the stub.images property, so a catalogue size set by one test
        // cannot carry into the next.
        restart(null);
    }

    /** A section opens its list in four tabs by top; cells past the loaded page fetch the next. */
    @Test
    public void sectionOpensTabsAndPagesAsCellsAreBound() throws Exception {
        choose(activity, "All");
        // Tabs 0 to 2 must load at once; tab 3 stays empty until it is shown, as checked below.
        waitFor(() -> list(activity, 2) != null && count(0) > 0 && count(1) > 0 && count(2) > 0);
        assertEquals("All", activity.getSupportActionBar().getTitle());
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        for (int top = 0; top < 3; top++) {
            // 1000 is the total each of the first three tabs reports under the default catalogue,
            // though only the first page of ids has been fetched.
            assertEquals(1000, count(top));
            // Each tab's first cell matches the first id the server returns for that tab's own
            // top, which shows the tabs do not share one list.
            assertEquals(ids("tip=rzr&rzr=all&spn=0&top=" + top).get(0), item(activity, top, 0).getSid());
        }
        assertEquals(0, count(3));
        // The warning text is the first child of warning_box, and it must be visible and mention
        // "update".
        TextView warning = (TextView) ((android.view.ViewGroup) list(activity, 0).getView().findViewById(R.id.warning_box)).getChildAt(0);
        assertTrue(warning.isShown() && warning.getText().toString().contains("update"));

        // Position 150 lies in the page that starts at spn=100, so the cell bound there must hold
        // index 150 - 100 = 50 of that page.
        grid(activity, 0).scrollToPosition(150);
        waitFor(() -> item(activity, 0, 150) != null);
        assertEquals(ids("tip=rzr&rzr=all&spn=100").get(50), item(activity, 0, 150).getSid());

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3);
        // Selecting tab 3 is recorded in the static MainActivity.mPos, and tab 3's list fills only
        // after it is selected.
        assertEquals(3, MainActivity.mPos);
        waitFor(() -> count(3) == 1000);
    }

    /** A section tapped right after another shows its own list; the first one's late answer throws nothing. */
    @Test
    public void secondSectionTappedAtOnceShowsItsList() throws Exception {
        RecyclerView sections = (RecyclerView) activity.findViewById(R.id.sections);
        // Rows 3 and 5 must be All and Cars, as the title and id checks below require.
        View all = sections.getChildAt(3), cars = sections.getChildAt(5);
        // Both taps happen before either request answers, so the answer for All arrives after Cars
        // is already chosen.
        all.performClick();
        cars.performClick();
        waitFor(() -> list(activity, 0) != null && list(activity, 0).getCount() > 0);
        // The sleep lets the earlier request's late answer reach the main looper, and idle() runs
        // it; the title and first id must still be those of Cars.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cars", activity.getSupportActionBar().getTitle());
        assertEquals(ids("tip=rzr&rzr=2&spn=0&top=0").get(0), item(activity, 0, 0).getSid());
    }

    @Test
    public void pullToRefreshFetchesTheRandomListAnew() throws Exception {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3);
        // The random list in tab 3 must load before its first ids can be captured.
        waitFor(() -> count(3) > 0);
        final String first = firstIds(3);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list(activity, 3).getView().findViewById(R.id.swipe_refresh);
        // onRefresh is called directly instead of through a swipe gesture; the spinner must show
        // at once.
        list(activity, 3).onRefresh();
        assertTrue(swipe.isRefreshing());
        RecyclerView grid = grid(activity, 3);
        // Forcing measure and layout after the scroll binds cells beyond the first page while the
        // refresh is still running.
        grid.scrollToPosition(150);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        waitFor(() -> !swipe.isRefreshing());
        // The ten first ids after the refresh must differ from those captured before it.
        assertNotEquals(first, firstIds(3));
    }

    @Test
    public void serverDownShowsNoConnectionAndRetries5sLater() throws Exception {
        // Stopping the server before a section is chosen makes that section's first request fail.
        server.stop(0);
        choose(activity, "Cars");
        View error = list(activity, 0).getView().findViewById(R.id.box_error);
        waitFor(error::isShown);
        assertEquals("No connection", ((TextView) error.findViewById(R.id.error_message)).getText().toString());
        restart(null);
        // idleFor advances the main looper's clock: after 4 s the list must still be empty, and
        // one more second (5 s in all) must fire the retry that reaches the restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, count(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(0) > 0);
        assertFalse(error.isShown());
    }

    /** A page that failed is fetched again at its offset; a chosen image is pinned on the first page only. */
    @Test
    public void pageThatFailedIsFetchedAgainAtItsOffset() throws Exception {
        ImgObj chosen = new ImgObj();
        // The pinned image is the sixth id of the page at offset 300, so it is not on the first
        // page.
        chosen.setSid(ids("tip=new&spn=300").get(5));
        List<String> second = ids("tip=new&spn=100");
        // The "sid" extra carries a whole ImgObj, and the activity shows it at position 0.
        MainActivity a = open(new Intent().putExtra("sid", chosen));
        assertEquals(chosen.getSid(), item(a, 0, 0).getSid());
        server.stop(0);
        // With the server down, binding position 100 makes the fetch of the page at offset 100
        // fail.
        grid(a, 0).scrollToPosition(100);
        waitFor(() -> grid(a, 0).findViewHolderForAdapterPosition(100) != null);
        // The sleep and idle let the failed request finish before the server comes back.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        restart(null);
        waitFor(() -> {
            // Each poll advances the looper one second, so a delayed retry gets the chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return item(a, 0, 100) != null;
        });
        // Positions 100 to 199 hold page spn=100 in order, so the pinned image has not shifted
        // later pages by one.
        assertEquals(second.get(0), item(a, 0, 100).getSid());
        assertEquals(second.get(99), item(a, 0, 199).getSid());
    }

    /**
     * Reads the activity opened in start(), not one a test opened itself.
     */
    int count(int top) {
        return list(activity, top).getCount();
    }

    /**
     * Joins the first ten sids of a tab with spaces, which gives one string to compare before and
     * after a refresh; it needs ten loaded items.
     */
    String firstIds(int top) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(item(activity, top, i).getSid()).append(' ');
        }
        return sb.toString();
    }

    /** Starts MainActivity (with the intent, if any) and waits for its first list. */
    static MainActivity open(Intent intent) throws Exception {
        // each test has its own Application: drop the shared Picasso built on an earlier one
        Field picasso = PicassoHelper.class.getDeclaredField("instance");
        // Setting the static field to null forces PicassoHelper to build a new instance for this
        // test's Application.
        picasso.setAccessible(true);
        picasso.set(null, null);
        // setup() drives the activity through create, start and resume; a null intent opens it
        // with no extras.
        final MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waiting for grid children requires laid-out cells, not only loaded data.
        waitFor(() -> list(a, 0) != null && list(a, 0).getCount() > 0 && grid(a, 0).getChildCount() > 0);
        return a;
    }

    /** Taps the section row with that title. */
    static void choose(MainActivity a, String title) throws Exception {
        final RecyclerView sections = (RecyclerView) a.findViewById(R.id.sections);
        SectionAdapter adapter = (SectionAdapter) sections.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemByPosition(i).getTitle().equals(title)) {
                final int pos = i;
                // The row is scrolled into view first because a RecyclerView keeps no view holder
                // for an off-screen row, and the lookup would return null.
                sections.scrollToPosition(pos);
                waitFor(() -> sections.findViewHolderForAdapterPosition(pos) != null);
                sections.findViewHolderForAdapterPosition(pos).itemView.performClick();
                // idle() runs the work the click posted before this method returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A title missing from the adapter fails the test instead of leaving the previous section
        // shown.
        throw new AssertionError("no section " + title);
    }

    /** The list of the tab with that top. */
    static ImageGridFragment list(MainActivity a, int top) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only fragments that are currently added count, so a removed one from an earlier
            // section is skipped; null is returned while none exists for that top, and the waitFor
            // conditions rely on that.
            if (f instanceof ImageGridFragment && f.isAdded() && f.getArguments().getInt("top") == top) {
                return (ImageGridFragment) f;
            }
        }
        return null;
    }

    static RecyclerView grid(MainActivity a, int top) {
        return (RecyclerView) list(a, top).getView().findViewById(R.id.list);
    }

    /**
     * Returns null for a position whose page has not loaded yet, which the paging waits poll for.
     */
    static ImgObj item(MainActivity a, int top, int position) {
        return ((WeakImagesAdapter) grid(a, top).getAdapter()).getItemByPosition(position);
    }

    /** The image ids of a page as the server lists them. */
    static List<String> ids(String query) throws Exception {
        List<String> ids = new ArrayList<>();
        // The base URL comes from the pelvaFen.baseUrl system property, so the same server the app
        // uses is asked.
        try (InputStream in = new URL(System.getProperty("pelvaFen.baseUrl") + "images?" + query).openStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token; the regex
            // collects each numeric "id" value in document order.
            Matcher m = Pattern.compile("\\{\"id\":\"(\\d+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            while (m.find()) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** Starts the stub server anew on its port, with a catalogue of that many images (null: the default). */
    static void restart(String images) throws Exception {
        // The port is kept so the app's base URL still points at the new server.
        int port = server.getAddress().getPort();
        server.stop(0);
        if (images == null) {
            System.clearProperty("stub.images");
        } else {
            System.setProperty("stub.images", images);
        }
        server = StubServer.start(port);
    }
}
