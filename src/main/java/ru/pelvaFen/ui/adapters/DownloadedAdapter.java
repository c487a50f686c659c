/*
 * Shows downloaded images as a square grid, loading each thumbnail from a local file when one
 * exists and from a network URL otherwise. Each cell also lets the user delete the download or
 * toggle its like status. The constructor works out the cell width from the screen size and column
 * count, createHolder applies it, and bindView fills each recycled holder and wires its delete and
 * favorite controls. A null list entry is a placeholder: binding it asks LoadImagesListener to
 * load data for that position. Removals change mItems, refresh the whole grid, then tell the
 * listener.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.utils.RequestInterceptor;

public class DownloadedAdapter extends AbstractDownloadAdapter<ImgObj, DownloadedAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {
    private int max;

    private String pathFavDir;
    private String pathDownDir;

    @Override
    public void onItemClick(int position, View v) {
        // Hands this same list to PreviewImageActivity through its static field before starting
        // it; the extras carry the tapped position and the list size.
        PreviewImageActivity.mItemsArray = mItems;
        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("position", position);
        intent.putExtra("max", mItems.size());
        getContext().startActivity(intent);
    }

    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {
        TextView text;
        Button btn_delete;
        ImageView image;
        RelativeLayout root_item;
        RelativeLayout box_like;
        ToggleButton tgl_favorite;
        /**
         * Item currently bound to this holder, read by onCheckedChanged through the toggle's tag.
         */
        ImgObj item;

        public Holder(View itemView) {
            super(itemView);
            btn_delete = (Button) itemView.findViewById(R.id.btn_delete);
            image = (ImageView) itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
            root_item = (RelativeLayout) itemView.findViewById(R.id.root_item);
            box_like = (RelativeLayout) itemView.findViewById(R.id.box_like);
            tgl_favorite = (ToggleButton) itemView.findViewById(R.id.tgl_favorite);
        }


        public int position;

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void setItem(ImgObj item) {
            this.item = item;
        }
    }

    private LoadImagesListener mLoadImagesListener;

    public DownloadedAdapter(Context context) {
        super(context);
    }

    private int imageQuality;
    private int width_item;
    OkHttpClient picassoClient = new OkHttpClient();
    Picasso mPicasso;
    private int imQuality;

    public DownloadedAdapter(Context context, LoadImagesListener mLoadImagesListener, int imageQuality) {
        super(context);
        this.mLoadImagesListener = mLoadImagesListener;
        this.imageQuality = imageQuality;
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        pathDownDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        countColumn = context.getResources().getInteger(R.integer.count_column);
        // Display size in pixels, whose x sets the cell width below. With x = 1080 and 3 columns,
        // the drawer layout gives 360 px cells. At density 2, the 250dp panel takes 500 px
        // instead, leaving (1080 - 500) / 3 = 193 px after integer division.
        mPoint = DisplayUtils.getDisplaySize(context);

        picassoClient.networkInterceptors().add(new RequestInterceptor());
        // Application-level interceptor that copies each request, adds a Keep-Alive Connection
        // header and passes it on.
        picassoClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder ongoing = chain.request().newBuilder();
                ongoing.addHeader("Connection", "Keep-Alive");
                return chain.proceed(ongoing.build());
            }
        });
        mPicasso = PicassoHelper.getInstance().getPicasso();
        // Without the drawer layout, a 250dp side panel takes part of the screen width
        if (context.getResources().getBoolean(R.bool.is_drawer_layout))
            width_item = mPoint.x / getContext().getResources().getInteger(R.integer.count_column);
        else
            width_item = (mPoint.x - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getContext().getResources().getDisplayMetrics())) / getContext().getResources().getInteger(R.integer.count_column);
        imQuality = this.imageQuality;
    }


    @Override
    protected void bindView(final Holder holder, final ImgObj item, final int position) {
        // A null entry is a slot whose data is not loaded yet. The listener is asked to load it,
        // and the holder is left as it was, so it may still show an earlier item until a refresh.
        if (item == null) {
            if (mLoadImagesListener != null)
                mLoadImagesListener.loadImages(position);
            return;
        }


        holder.setPosition(position);
        // Gives the cells of the last row a bottom margin of MainActivity.mAdsHeight. The last row
        // holds count % columns items, or a full row when that is zero: with 10 items in 3 columns
        // only position 9 qualifies, and with 9 items positions 6 to 8 do. The else branch resets
        // the margin because holders are reused for other positions.
        if (position >= getItemCount() - (getItemCount() % countColumn != 0 ? getItemCount() % countColumn : countColumn)) {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = 0;
            holder.root_item.requestLayout();
        }

        holder.setItem(item);


        // Clears the previous bitmap so a recycled holder does not show another item's image while
        // this one loads.
        holder.image.setImageBitmap(null);
        holder.box_like.setVisibility(View.VISIBLE);
        // The listener is detached before setChecked so that restoring the saved like state does
        // not run onCheckedChanged and like or unlike the item again; it is reattached at the end
        // of the bind.
        holder.tgl_favorite.setOnCheckedChangeListener(null);
        holder.tgl_favorite.setChecked(LikeHelper.isLiked(item.getSid()));
        // Looks for a cached thumbnail named after the sid with a .jpg suffix in pathFavDir.
        File fimg = new File(pathFavDir, item.getSid() + ".jpg");

        if (fimg.exists()) {

            Picasso.with(getContext()).load(fimg).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.box_like.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.image.setVisibility(View.VISIBLE);
                    // When the local file cannot be loaded, tries the URL built by DomainHelper
                    // from FonApplication.imageQuality and the sid. Either way the image view is
                    // made visible, since createHolder starts it as GONE.
                    Picasso.with(getContext()).load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())).into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.image.setVisibility(View.VISIBLE);
                            holder.box_like.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.image.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else {
            // No local copy: load straight from the network URL, with the same visibility handling
            // as the fallback above.
            Picasso.with(getContext()).load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.box_like.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.image.setVisibility(View.VISIBLE);
                }
            });
        }

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only after the user confirms in a dialog; cancelling just closes
                // it.
                new AlertDialog.Builder(getContext())
                        .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                // The item is marked as not downloaded before the delete starts;
                                // the list itself changes only once LoadedImgHelper reports done.
                                item.setIs_downloaded(false);
                                LoadedImgHelper.deleteDownload(getContext(), item, new LoadedImgHelper.IActionListener() {
                                    @Override
                                    public void done() {

                                        // position was captured when this row was bound, so it is
                                        // checked against the current size in case the list has
                                        // shrunk. notifyDataSetChanged then rebinds every row,
                                        // which refreshes the positions captured by the other
                                        // holders.
                                        if (position < mItems.size()) {
                                            mItems.remove(position);
                                        }
                                        notifyDataSetChanged();

                                        if (mLoadImagesListener != null)
                                            mLoadImagesListener.deleteImage();
                                        LoadedImgHelper.deleteImage(item.getSid());

                                    }
                                });

                            }
                        })
                        .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getContext().getString(R.string.warning))
                        .setMessage(getContext().getString(R.string.dlg_msg_delete_downloaded)).create().show();


            }
        });


        // The tag lets the single shared onCheckedChanged find which holder, and so which item,
        // the toggle belongs to.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);
    }

    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View itemView) {
        Holder holder = new Holder(itemView);
        // This adapter is the click listener for every holder it creates.
        holder.setClickListener(this);

        // Cells are square, with both sides set to the width computed in the constructor; the
        // image starts hidden until a load callback shows it.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        holder.image.setVisibility(View.GONE);
        holder.box_like.setVisibility(View.VISIBLE);

        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.item_downloaded_image_grid;
    }


    private Point mPoint;
    private int countColumn;

    /**
     * Appends the items and records max; page is not read. The grid is refreshed here only when
     * lastPosition is 0; otherwise this method does not announce the new items.
     */
    public void initData(List<ImgObj> items, int page, int max, int lastPosition) {
        this.max = max;
        if (items != null) {
            mItems.addAll(items);
            if (lastPosition == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties the list without notifying RecyclerView.
     */
    public void clear() {
        mItems.clear();
    }

    @Override
    public String getCustomStringForElement(int element) {
        return String.valueOf(element);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (compoundButton.getTag() == null || !(compoundButton.getTag() instanceof Holder))
            return;
        Holder h = (Holder) compoundButton.getTag();

        ImgObj item = h.item;
        item.liked(b); // update status
        // Checking likes the item and passes the holder's ImageView and sid to
        // LikeHelper.saveImage. Unchecking unlikes it and tells the listener, but the item stays
        // in this list.
        if (b) {
            LikeHelper.like(getContext(), item);
            LikeHelper.saveImage(h.image, item.getSid(), getContext());
        } else {
            LikeHelper.unLike(getContext(), item);
            if (mLoadImagesListener != null)
                mLoadImagesListener.deleteImage();
        }

    }
}
