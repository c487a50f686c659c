/*
 * Shows a grid of image items whose reported row count is a preset total (max) rather than the
 * number loaded, so rows past the loaded list bind with no item and ask the listener to load that
 * position. A loaded item shows its preview file, named by its sid, from the small favorite
 * preview directory, loaded through Picasso. Every holder reports clicks back to this adapter,
 * which opens the preview activity and hands it the item list through a static field. Data arrives
 * through initData or addData, which also set the total and refresh the view only when their tmp
 * flag is 0.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;

public class ImagesAdapter extends GeneralRecyclerAdapter<ImgObj, ImagesAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter {

    private int qualityImages;
    /**
     * Total row count reported to RecyclerView; it can exceed the loaded list, e.g. 100 rows with
     * only 40 items loaded.
     */
    private int max;
    String pathDir;

    private LoadImagesListener listener;


    public ImagesAdapter(Context context, LoadImagesListener listener, int qualityImages) {
        super(context);
        this.qualityImages = qualityImages;
        this.listener = listener;
        // Resolved once here; bindView looks up each item's preview file under this directory.
        this.pathDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
    }

    public int getLayout() {
        return R.layout.item_image_grid;
    }

    @Override
    protected ImagesAdapter.Holder createHolder(ViewGroup parent, int viewType, View v) {
        final ImagesAdapter.Holder holder = new Holder(v);
        // Clicks on any row come back to this adapter's onItemClick with the row's layout
        // position.
        holder.setClickListener(this);
        return holder;
    }

    @Override
    protected void bindView(final ImagesAdapter.Holder holder, ImgObj item, final int position) {
        // Set before the null check so placeholder rows also show their position, and a recycled
        // row keeps no picture of the item it showed before.
        holder.text.setText(position + "");
        // Cancels any pending Picasso load aimed at this view, so a slower earlier request cannot
        // finish into it after rebinding.
        Picasso.with(getContext()).cancelRequest(holder.image);
        holder.image.setImageBitmap(null);
        // onBindViewHolder passes null for positions at or past the loaded list size, e.g.
        // position 45 with 40 items loaded, which happens because getItemCount reports max.
        if (item == null) {
            // Item not loaded yet: request it
            if (listener != null) {
                listener.loadImages(position);
            }
            return;
        }


        holder.btn_delete.setVisibility(View.GONE);
        holder.count_like.setVisibility(View.GONE);


        // Only a preview already saved as the sid plus ".jpg" is shown; with no such file the
        // image stays cleared.
        File file = new File(pathDir, item.getSid() + ".jpg");
        if (file.exists()) {
            Picasso.with(getContext()).load(file).into(holder.image, new Callback() {

                @Override
                public void onSuccess() {
                    holder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {

                }
            });
        }
    }


    @Override
    public void onItemClick(final int position, View v) {
        ImgObj item = getItemByPosition(position);
        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("position", position);
        intent.putExtra("max", max);
        // The activity reads the list from this static field, so it is set before startActivity;
        // it receives the same list reference, not a copy.
        PreviewImageActivity.mItemsArray = mItems;
        getContext().startActivity(intent);
        // The clicked position may lie beyond the loaded items, in which case no toast is shown.
        if (item != null) {
            Toast.makeText(getContext(), item.getSid(), Toast.LENGTH_SHORT).show();
        }
    }


    public static class Holder extends ViewHolder {
        ToggleButton tgl_favorite;

        ImageView image;
        TextView text;
        TextView count_like;
        Button btn_delete;
        RelativeLayout root_item;
        RelativeLayout box_like;


        /**
         * Views are looked up once per holder and reused on every later bind.
         */
        public Holder(View v) {
            super(v);
            btn_delete = (Button) v.findViewById(R.id.btn_delete);
            image = (ImageView) v.findViewById(R.id.image);
            text = (TextView) v.findViewById(R.id.text);
            count_like = (TextView) v.findViewById(R.id.count_like);

            root_item = (RelativeLayout) v.findViewById(R.id.root_item);
            box_like = (RelativeLayout) v.findViewById(R.id.box_like);
            tgl_favorite = (ToggleButton) v.findViewById(R.id.tgl_favorite);
        }
    }


    /**
     * Reports max rather than mItems.size(), so the grid shows placeholder rows for items not yet
     * loaded.
     */
    @Override
    public int getItemCount() {
        return max;
    }


    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }


    /**
     * Replaces the list with a new one holding data and sets the total; notifyDataSetChanged runs
     * only when data is non-null and tmp is 0, otherwise the caller must refresh the view.
     */
    public void initData(List<ImgObj> data, int max, int tmp) {
        this.max = max;
        mItems = new ArrayList<>();
        Log.d("ImageGridFragment", "max mItems size " + mItems.size());
        if (data != null) {
            mItems.addAll(data);
            if (tmp == 0) notifyDataSetChanged();
        }
    }


    /**
     * Appends after the loaded items in order, e.g. 40 loaded plus 20 new fill positions 40 to 59;
     * the same tmp rule as initData decides whether the view is refreshed.
     */
    public void addData(List<ImgObj> data, int max, int tmp) {
        this.max = max;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (data != null) {
            for (ImgObj i : data) {
                mItems.add(i);
            }
            if (tmp == 0) notifyDataSetChanged();
        }
    }

    /**
     * Label for the scroll bar indicator: the position number itself, e.g. position 12 shows "12".
     */
    @Override
    public String getCustomStringForElement(int position) {
        return String.valueOf(position);

    }
}
