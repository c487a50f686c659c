/*
 * A main method runs the nested Robolectric test through JUnitCore, prints every failure trace and
 * exits with 0 only if the test passed. The test builds MainActivity on an 800x600 dp screen with
 * native graphics, so real pixels are drawn. It waits until the section list has items and the
 * first grid cell shows its thumbnail. It then prints the title, the section titles and the list
 * counts, draws the decor view into a bitmap and writes it as PNG.
 */
package ru.pelvaFen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;

/**
 * Starts the app the way the host does: Robolectric builds FonApplication and MainActivity, which
 * talk to the server named by -DpelvaFen.baseUrl (the stub server, started first). Prints what the
 * first screen shows and writes it to target/start.png. See the README for the command.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // runClasses drives the runner named on Screen, so no test task of a build tool is needed.
        Result result = JUnitCore.runClasses(Screen.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code lets a calling script tell a pass from a fail.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Screen does not extend AppTestBase, so nothing here starts a server or sets the base URL and
     * proxy; they come from the command line.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h600dp")
    public static class Screen {
        @Test
        public void show() throws Exception {
            // setup() runs create, start, resume and makes the window visible, so views are laid
            // out.
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView sections = (RecyclerView) activity.findViewById(R.id.sections);
            // The clock moves on too, so that the thumbnails are delivered.
            ActionsTestBase.settle(() -> sections.getAdapter().getItemCount() > 0
                    && StartTest.firstGrid(activity) != null
                    && StartTest.firstGrid(activity).getChildCount() > 0
                    && ((ImageView) StartTest.firstGrid(activity).getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
            SectionAdapter adapter = (SectionAdapter) sections.getAdapter();
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Positions that return no item are skipped.
                if (adapter.getItemByPosition(i) != null) {
                    System.out.println("Section: " + adapter.getItemByPosition(i).getTitle());
                }
            }
            RecyclerView grid = StartTest.firstGrid(activity);
            // The item count is the adapter's total, the child count only the cells laid out, for
            // example "40 images, 12 cells on screen".
            System.out.println("List: " + grid.getAdapter().getItemCount() + " images, "
                    + grid.getChildCount() + " cells on screen");

            // Picasso fades the thumbnails in: let that finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = activity.getWindow().getDecorView();
            // Uses the laid-out decor view size, the configured 800x600 dp screen in pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }
}
