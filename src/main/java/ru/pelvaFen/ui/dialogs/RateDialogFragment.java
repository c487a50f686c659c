/*
 * A dialog that lets the user rate one image with a star bar and sends the vote to the server.
 * getInstance puts the image and the mode into the fragment arguments, and onCreateDialog reads
 * them back to build the dialog. The positive button passes a non-zero rating to rate, whose
 * callback saves the returned image through RateHelper and then calls the listener that was set
 * when the request started.
 */
package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.R;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;

/**
 * Lets the user give an image 1 to 5 stars. The server answers with the image carrying its new
 * rating, which is stored in RateHelper before the listener hears of it.
 */
public class RateDialogFragment extends DialogFragment {

    public static final String TAG = "RateDialogFragment";

    public interface RateListener {
        void rated(ImgObj image);
    }

    /**
     * This field is not kept in the arguments. After the system re-creates the fragment it stays
     * null until setRateListener is called again, and rate then still stores the result.
     */
    private RateListener mRateListener;

    /**
     * @param mode 1 when the image already has a vote (the stars start from it), else 0
     */
    public static RateDialogFragment getInstance(ImgObj image, int mode) {
        // Arguments are used instead of fields because the system restores them when it re-creates
        // the fragment, so the image and mode survive rotation.
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", image);
        bundle.putInt("mode", mode);

        RateDialogFragment fr = new RateDialogFragment();
        fr.setArguments(bundle);
        return fr;
    }

    public void setRateListener(RateListener rateListener) {
        mRateListener = rateListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ImgObj image = getArguments().getParcelable("image");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rate, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        if (getArguments().getInt("mode") == 1) {
            // The stars are whole numbers, so a stored vote of 3.6 starts the bar at 4 and 3.4
            // starts it at 3.
            ratingBar.setRating(Math.round(image.getVote()));
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_rate)
                .setView(view)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast drops any half star, so 2.5 becomes 2. A rating of 0 means no
                        // star was touched, so nothing is sent and the dialog just closes.
                        int rating = (int) ratingBar.getRating();
                        if (rating > 0) {
                            rate(image, rating);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void rate(ImgObj image, int rating) {
        // The listener is read once, when the request starts. Calling setRateListener after this
        // does not redirect the answer to this request.
        final RateListener listener = mRateListener;
        HttpHelper.getInstance().getHttpService().rate(RequestHelper.rateData(image.getSid(), rating), new Callback<ImgObj>() {
            @Override
            public void success(ImgObj ratedImage, Response response) {
                // The image is stored first so that a listener reading RateHelper already sees the
                // new rating.
                RateHelper.setRate(ratedImage);
                if (listener != null) {
                    listener.rated(ratedImage);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure is only logged. The user is not told, and the stored rating stays as
                // it was.
                Log.d(TAG, "rate failed: " + error.getMessage());
            }
        });
    }
}
