/*
 * Rates an image from a grid cell's rate dialog and checks that RateHelper's stored rate and the
 * cell's text follow the server's answer.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import ru.pelvaFen.db.RateHelper;

public class RateTest extends ActionsTestBase {

    /** Five stars from the rate dialog of a cell (an image with votes but no top yet); the cell shows the server's answer. */
    @Test
    public void rateFromGridCell() throws Exception {
        openGrid(0);
        int position = 0;
        // Walks to the first image with top 0 and a non-zero vote; the list must hold one.
        while (item(position).getTop() != 0 || item(position).getVote() == 0) {
            position++;
        }
        // Copied into at because position changes in the loop and so cannot be used in the lambdas
        // below.
        int at = position;
        String sid = item(at).getSid();
        double vote = item(at).getVote();
        cell(at).findViewById(R.id.box_rate).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the stored rate has risen above the old vote and the cell has laid out
        // again.
        settle(() -> RateHelper.getRate(sid) > vote && !cell(at).isLayoutRequested());
        // Locale.US keeps a dot as separator, so a rate of 3 must show as 3.0.
        assertEquals(String.format(Locale.US, "%.1f", RateHelper.getRate(sid)),
                ((TextView) cell(at).findViewById(R.id.info_rating)).getText().toString());
    }
}
