/*
 * Sorts the navigation sections through the options menu and checks both the order and the chosen
 * section. titles and selected turn the adapter into strings, so one assertion checks a whole
 * order or the selection.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.SectionAdapter;

public class SectionsTest extends AppTestBase {

    /** The options menu sorts the sections A-Z and by downloads, and the chosen one stays chosen. */
    @Test
    public void sortingKeepsTheChosenSection() throws Exception {
        MainActivity activity = BrowseTest.open(null);
        // Cars is chosen first, so both sorts must keep it selected.
        BrowseTest.choose(activity, "Cars");
        SectionAdapter sections = (SectionAdapter) ((RecyclerView) activity.findViewById(R.id.sections)).getAdapter();

        shadowOf(activity).clickMenuItem(R.id.action_sort_az);
        // Favorites, Downloaded, New and All stay in front, and the rest sort A-Z.
        assertEquals("Favorites Downloaded New All Abstract Animals Cars City Flowers Games Holidays Mountains Nature Sea Space Textures ",
                titles(sections));
        // "Cars Cars" means Cars is the only section flagged and is also at the selected position.
        assertEquals("Cars Cars", selected(sections));

        shadowOf(activity).clickMenuItem(R.id.action_sort_count);
        assertTrue(titles(sections).startsWith("Favorites Downloaded New All "));
        // From position 4 on, download counts must never rise from one section to the next.
        for (int i = 5; i < sections.getItemCount(); i++) {
            assertTrue(sections.getItemByPosition(i - 1).getDown() >= sections.getItemByPosition(i).getDown());
        }
        assertEquals("Cars Cars", selected(sections));

        // a special section found after the others sorts ahead of them again, in its place
        List<Section> moved = new ArrayList<>();
        for (int i = 0; i < sections.getItemCount(); i++) {
            moved.add(sections.getItemByPosition(i));
        }
        // Downloaded is moved from position 1 to the end, as if found after the others.
        moved.add(moved.remove(1));
        sections.setData(moved);
        shadowOf(activity).clickMenuItem(R.id.action_sort_count);
        // The special sections return to the front but keep the order they had in the data, so
        // Downloaded follows All.
        assertTrue(titles(sections).startsWith("Favorites New All Downloaded "));
        // setData is called again so the A-Z sort starts from the same moved order.
        sections.setData(moved);
        shadowOf(activity).clickMenuItem(R.id.action_sort_az);
        assertTrue(titles(sections).startsWith("Favorites New All Downloaded Abstract Animals "));
    }

    static String titles(SectionAdapter sections) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sections.getItemCount(); i++) {
            sb.append(sections.getItemByPosition(i).getTitle()).append(' ');
        }
        return sb.toString();
    }

    /** The sections flagged as selected, then the one at the selected position. */
    static String selected(SectionAdapter sections) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sections.getItemCount(); i++) {
            Section s = sections.getItemByPosition(i);
            if (s.isSelect()) {
                sb.append(s.getTitle()).append(' ');
            }
        }
        // A flagged title that differs from the one at the selected position shows up as two
        // different names.
        return sb + sections.getItemByPosition(sections.getSelectedPosition()).getTitle();
    }
}
