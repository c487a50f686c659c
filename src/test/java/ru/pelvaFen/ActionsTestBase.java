/*
 * Base for UI-action tests. Before each test it stores a unique email and an "auch" value in the
 * "app" preferences, so the app starts signed in as a new user of the stub server. Static helpers
 * wait on loopers and AsyncTasks, read or build ImgObj rows, ask the server for favorites and
 * locate cached favorite files. Instance helpers share the activity and grid fields. openGrid must
 * run before cell, item, openPreview, openSection or badge, and item reads whichever grid cell
 * last stored.
 */
package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;

/** A user signed in to a new account; ways to the grid, the preview, the lists and the rows. */
public abstract class ActionsTestBase extends AppTestBase {
    Context app;
    String email;
    MainActivity activity;
    RecyclerView grid;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address differ per test, so each test talks to the server as a
        // different user.
        email = "u" + System.nanoTime() + "@test";
        // commit writes synchronously, so the values are stored before any activity built later
        // reads them.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("email", email).putString("auch", "a").commit();
    }

    /** waitFor with the clock moving, so delayed messages of background loopers (Picasso) run. */
    static void settle(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // idleFor also moves the main looper's clock 100 ms per poll, so postDelayed messages
            // fire. Plain idle would run only messages already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Waits until the AsyncTasks queued so far have run. */
    static void drainTasks() throws Exception {
        boolean[] done = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    static ImgObj row(String sid) {
        // Returns null when no row has that sid.
        return new Select().from(ImgObj.class).where("sid = ?", sid).executeSingle();
    }

    static ImgObj image(String sid, int crop) {
        ImgObj img = new ImgObj();
        img.setSid(sid);
        img.setCrop(crop);
        return img;
    }

    static List<String> serverFavorites() {
        List<String> sids = new ArrayList<>();
        // Asks the server through the app's own HTTP service, so the list reflects what the server
        // stored, not the local table.
        for (ImgObj img : HttpHelper.getInstance().getHttpService().favorite(RequestHelper.getFavoritData("get", null, 0)).getId()) {
            sids.add(img.getSid());
        }
        return sids;
    }

    static File thumb(String sid) {
        // The small preview file of a favorite, named by sid.
        return new File(PathHelper.getImagePreviewSmallFavoriteDir(FonApplication.getInstance()), sid + ".jpg");
    }

    static File full(String sid) {
        // The cast holds only while the favorite folder is a plain directory.
        return new File(((SimpleFile) PathHelper.getFavoriteFolder(FonApplication.getInstance())).getCurrentDir(), sid + ".jpg");
    }

    /** Starts the app; waits for the first list's cell at the position, its thumbnail shown. */
    void openGrid(int position) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Also waits for the drawable, so a test starts only after the thumbnail is shown.
        settle(() -> StartTest.firstGrid(activity) != null && cell(position) != null
                && ((ImageView) cell(position).findViewById(R.id.image)).getDrawable() != null);
    }

    View cell(int position) {
        // Looks the grid up again on each call and keeps it in the field for item.
        grid = StartTest.firstGrid(activity);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Null while that position is not laid out, which keeps settle polling.
        return holder == null ? null : holder.itemView;
    }

    ImgObj item(int position) {
        // The cast works only while the grid still shows the first list, not a section.
        return ((WeakImagesAdapter) grid.getAdapter()).getItemByPosition(position);
    }

    /** Taps the cell and opens the preview it asks for, its picture shown. */
    PreviewImageActivity openPreview(int position) throws Exception {
        // Robolectric records a started activity without launching it, so the recorded intent,
        // with the extras the cell set, is built here by hand.
        cell(position).performClick();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Pager pages are tagged with their position, so the tag finds the page of the tapped
        // cell.
        ImageView page = preview.findViewById(R.id.pager).findViewWithTag(position);
        settle(() -> page.getDrawable() != null);
        return preview;
    }

    /** Opens section 0 (favorites) or 1 (downloaded); returns its list once it shows the rows. */
    RecyclerView openSection(int index, int rows) throws Exception {
        ((RecyclerView) activity.findViewById(R.id.sections)).getChildAt(index).performClick();
        // The adapter type changes once the section replaces the first list, and the child count
        // waits out a half-filled list. For example, openSection(0, 2) waits for two favorite
        // rows.
        settle(() -> !(StartTest.firstGrid(activity).getAdapter() instanceof WeakImagesAdapter)
                && StartTest.firstGrid(activity).getChildCount() == rows);
        return StartTest.firstGrid(activity);
    }

    String badge(int section) {
        RecyclerView sections = activity.findViewById(R.id.sections);
        // Reads the badge text as shown; the section must already be laid out as a child.
        return ((TextView) sections.getChildAt(section).findViewById(R.id.badge)).getText().toString();
    }
}
