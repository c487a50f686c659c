/*
 * Shows liked images as a square grid in which every favorite toggle starts checked. Each
 * thumbnail loads from a non-empty local file when present and from a network URL otherwise. The
 * constructor sizes cells from the screen width and column count, createHolder applies that size,
 * and bindView fills each recycled holder. Taps are forwarded to an IItemListener after the list
 * is shared with PreviewImageActivity. Unchecking a toggle unlikes the item, deletes its saved
 * image, drops it from the list and refreshes the grid.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.IItemListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

public class FavoriteAdapter extends AbstractDownloadAdapter<ImgObj, FavoriteAdapter.Holder> implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {


    private String pathFavDir;
    private String pathDownDir;

    @Override
    public void onItemClick(int position, View v) {
        // Shares this same list with PreviewImageActivity through its static field, then leaves
        // navigation to mIItemListener, which may be null.
        PreviewImageActivity.mItemsArray = mItems;
        if (mIItemListener != null)
            mIItemListener.onItemSelected(position, v);
    }

    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {
        TextView text;
        ImageView image;
        RelativeLayout root_item;
        RelativeLayout box_like;
        ToggleButton tgl_favorite;

        public Holder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
            root_item = (RelativeLayout) itemView.findViewById(R.id.root_item);
            box_like = (RelativeLayout) itemView.findViewById(R.id.box_like);
            tgl_favorite = (ToggleButton) itemView.findViewById(R.id.tgl_favorite);
        }

        ImgObj item;

        public void setItem(ImgObj item) {
            this.item = item;
        }

        /**
         * Adapter position at the last bind; onCheckedChanged uses it to remove the item from
         * mItems.
         */
        public int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private LoadImagesListener mLoadImagesListener;
    private IItemListener mIItemListener;

    public FavoriteAdapter(Context context) {
        super(context);
    }

    private int imageQuality;
    private int width_item;
    OkHttpClient picassoClient = new OkHttpClient();
    Picasso mPicasso;

    public FavoriteAdapter(Context context, LoadImagesListener mLoadImagesListener, IItemListener mIItemListener, int imageQuality) {
        super(context);
        this.mLoadImagesListener = mLoadImagesListener;
        this.mIItemListener = mIItemListener;
        this.imageQuality = imageQuality;
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        pathDownDir = PathHelper.getImagePreviewSmallFavoriteDir(getContext());
        mPoint = DisplayUtils.getDisplaySize(context);


        // Adds a Keep-Alive Connection header to each request made through picassoClient.
        picassoClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder ongoing = chain.request().newBuilder();
                ongoing.addHeader("Connection", "Keep-Alive");
                return chain.proceed(ongoing.build());
            }
        });
        mPicasso = PicassoHelper.getInstance().getPicasso();

        int padding = 0;
        // Starts from the full display width in pixels and, without the drawer layout, subtracts
        // 250dp converted to pixels. For example, 1080 px at density 2 leaves 580 px, which with 2
        // columns gives 290 px cells; padding is 0, so it does not change the result.
        int displayWidth = mPoint.x;
        // Without the drawer layout, a 250dp side panel takes part of the screen width
        if (!getContext().getResources().getBoolean(R.bool.is_drawer_layout))
            displayWidth = mPoint.x - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getContext().getResources().getDisplayMetrics());
        countColumn = context.getResources().getInteger(R.integer.count_column);
        width_item = (displayWidth - padding) / getContext().getResources().getInteger(R.integer.count_column);
    }

    private int countColumn;

    @Override
    protected void bindView(final Holder holder, final ImgObj item, final int position) {

        // Adds MainActivity.mAdsHeight as a bottom margin to the last row. With 7 items in 2
        // columns, 7 % 2 = 1, so only position 6 qualifies; with 8 items, positions 6 and 7 do.
        // Other rows are reset to 0 because holders are recycled.
        if (position >= getItemCount() - (getItemCount() % countColumn != 0 ? getItemCount() % countColumn : countColumn)) {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ((ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams()).bottomMargin = 0;
            holder.root_item.requestLayout();
        }
        holder.setItem(item);
        holder.setPosition(position);

        holder.image.setImageBitmap(null);
        // Detached so that setChecked(true) does not fire onCheckedChanged for the new item; every
        // listed item is liked, so the toggle is always checked on bind.
        holder.tgl_favorite.setOnCheckedChangeListener(null);
        holder.box_like.setVisibility(View.VISIBLE);
        holder.tgl_favorite.setChecked(true);


        File fimg = new File(pathFavDir, item.getSid() + ".jpg");

        // A zero-length file counts as missing, so an empty cached file goes straight to the
        // network URL.
        if (fimg.exists() && fimg.length() > 0) {

            Picasso.with(getContext()).load(fimg).into(holder.image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.image.setVisibility(View.VISIBLE);
                    holder.box_like.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.image.setVisibility(View.VISIBLE);
                    // When the local file cannot be loaded, falls back to the URL from
                    // DomainHelper for FonApplication.imageQuality and the sid; the image view is
                    // made visible on either outcome, since createHolder hides it.
                    Picasso.with(getContext()).load(String.format(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))).into(holder.image, new com.squareup.picasso.Callback() {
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

            Picasso.with(getContext()).load(String.format(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))).into(holder.image, new com.squareup.picasso.Callback() {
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
        // The tag lets onCheckedChanged recover the holder, its item and its bound position.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);
    }

    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View itemView) {
        Holder holder = new Holder(itemView);
        holder.setClickListener(this);
        // Square cells sized from the constructor's width; the image stays GONE until a load
        // callback shows it.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        holder.image.setVisibility(View.GONE);
        holder.box_like.setVisibility(View.VISIBLE);

        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.item_favorite_grid;
    }


    private Point mPoint;

    /**
     * Appends items; max and page are not kept. Notifies only when page is not 0 and lastPosition
     * is 0, so appending page 0 does not notify from here.
     */
    public void initData(List<ImgObj> items, int page, int max, int lastPosition) {
        if (items != null) {
            mItems.addAll(items);
            if (page != 0 && lastPosition == 0)
                notifyDataSetChanged();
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

    /**
     * Refreshes the whole grid when position is inside the list; it removes nothing from mItems
     * itself.
     */
    public void delete(int position) {
        if (mItems.size() > position)
            notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getTag() == null || !(compoundButton.getTag() instanceof Holder))
            return;
        Holder h = (Holder) compoundButton.getTag();

        ImgObj item = h.item;
        item.liked(b); // update status
        // Checking likes the item and passes the holder's ImageView and sid to
        // LikeHelper.saveImage. Unchecking also drops the item from this list, since the grid
        // shows only liked images.
        if (b) {
            LikeHelper.like(getContext(), item);
            LikeHelper.saveImage(h.image, item.getSid(), getContext());
        } else {
            LikeHelper.unLike(getContext(), item);
            LikeHelper.deleteImage(item.getSid());

            // Removal uses the position recorded at bind time, checked against the current size.
            // The full refresh then rebinds every row, so the remaining holders pick up their new
            // positions.
            if (h.position < mItems.size())
                mItems.remove(h.position);

            notifyDataSetChanged();
            if (mLoadImagesListener != null)
                mLoadImagesListener.deleteImage();
        }
    }


}
