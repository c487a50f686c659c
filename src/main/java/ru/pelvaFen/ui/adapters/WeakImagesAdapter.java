/*
 * Shows a paged grid of image thumbnails in a RecyclerView. Items sit in pages of `size`
 * positions, and any page that is missing is requested from the LoadImagesListener while the user
 * scrolls. bindView clears each recycled cell and asks for the page 50 positions ahead. It then
 * fills the counts, the rating and the like toggle from the item and from RateHelper and
 * LikeHelper state, and loads the picture with Picasso, either from a local preview file (types 1
 * and 2) or from the DomainHelper URL. A click opens PreviewImageActivity, which gets the same
 * page map. getItemCount returns max, so the owner must set max through setMax or initData before
 * any cell appears.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.RateHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.DomainReserveHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * The like toggle of every cell reports to this adapter through onCheckedChanged, and item clicks
 * arrive through onItemClick.
 */
public class WeakImagesAdapter extends WeakRecyclerAdapter<Integer, ImgObj, WeakImagesAdapter.Holder>
        implements GeneralRecyclerAdapter.ClickListener, ICustomAdapter, CompoundButton.OnCheckedChangeListener {

    public static final String TAG_SIZE_SCREEN = "TAG_SIZE_SCREEN";
    private IImagePreviewListener mIImagePreviewListener;
    private LoadImagesListener mLoadImagesListener;
    /**
     * max is the item count reported to RecyclerView, even for positions whose page is not loaded
     * yet. type picks the mode: 1 and 2 try a local preview file first, 2 also shows the delete
     * flow and hides likes, and onItemClick maps the type to the preview's extra.
     */
    private int max, type;
    /**
     * onItemClick overwrites its spn with the clicked page before passing it to the preview, so
     * the caller's object changes too.
     */
    private ReqImages mReqImages;
    private String pathFavDir, pathDownDir;
    private Point mPoint;
    /**
     * Side length in pixels of each square cell, computed once in the constructor from the screen
     * width and the column count.
     */
    private int width_item;
    private int countColumn;
    private IRateImageListener mIRateImageListener;
    /**
     * Pixel width from R.dimen.width_item. When a cell is narrower than this, bindView hides the
     * download count and moves the rating box to the right edge.
     */
    private float needWidthForFullIcons;

    /**
     * Notified after the preview has been launched for a clicked position.
     */
    private IItemListener mIItemListener;

    public interface IItemListener {
        void onItemSelected(int position);
    }

    /**
     * Reads screen size and resources once, so width_item does not follow later changes to screen
     * size or orientation.
     */
    public WeakImagesAdapter(Context context, LoadImagesListener listener, ReqImages params, int type, int pos,
                             IImagePreviewListener IImagePreviewListener, IRateImageListener iRateImageListener) {
        super(context);
        this.type = type;
        this.mIImagePreviewListener = IImagePreviewListener;
        this.mLoadImagesListener = listener;
        this.mIRateImageListener = iRateImageListener;
        mReqImages = params;
        pathFavDir = PathHelper.getImagePreviewSmallFavoriteDir(context);
        pathDownDir = PathHelper.getImagePreviewSmallFavoriteDir(context);
        mPoint = DisplayUtils.getDisplaySize(context);
        countColumn = context.getResources().getInteger(R.integer.count_column);

        needWidthForFullIcons = context.getResources().getDimension(R.dimen.width_item);
        // Without the drawer layout, the side panel takes 250dp of the screen width
        int width = mPoint.x;
        if (!context.getResources().getBoolean(R.bool.is_drawer_layout)) {
            width = width - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                    getContext().getResources().getDisplayMetrics());
        }
        // The division truncates. For example, a 1080 px screen at density 3 without the drawer
        // layout gives 1080 - 750 = 330, and with 3 columns that is 110 px per cell. With the
        // drawer layout it is 1080 / 3 = 360.
        width_item = width / getContext().getResources().getInteger(R.integer.count_column);
    }

    @Override
    public int getLayout() {
        return R.layout.item_image_grid;
    }

    @Override
    protected Holder createHolder(ViewGroup parent, int viewType, View view) {
        // Each holder sends clicks to this adapter and is made square here once. bindView later
        // changes only the bottom margin.
        final Holder holder = new Holder(view);
        holder.setClickListener(this);
        // Changes the existing layout params in place. This relies on the inflated root_item
        // already having params.
        holder.root_item.getLayoutParams().height = width_item;
        holder.root_item.getLayoutParams().width = width_item;
        // The like box stays hidden until an image loads successfully, and bindView hides it again
        // on every bind.
        holder.box_like.setVisibility(View.GONE);
        return holder;
    }

    /**
     * Holders are recycled, so the first lines reset every visible state from the previous item
     * before anything new is shown.
     */
    @Override
    protected void bindView(final Holder holder, final ImgObj item, final int position) {

        holder.preloading.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        holder.box_like.setVisibility(View.GONE);
        holder.error.setVisibility(View.GONE);
        holder.ic_file_downloaded.setVisibility(View.GONE);

        // Preload the page that lies 50 items ahead
        int page = (position + 50) / size;
        if (mItems.get(page) == null && mLoadImagesListener != null) {
            mLoadImagesListener.loadImages(position + 50);
        }

        // A null item means its page has not arrived. The cell keeps the preloading view, and it
        // is filled when initData or putData stores the page and refreshes the list.
        if (item == null) {
            if (mLoadImagesListener != null) {
                mLoadImagesListener.loadImages(position);
            }
            return;
        }

        // Items in the last row get a bottom margin for the ads banner
        int lastRowCount = getItemCount() % countColumn != 0 ? getItemCount() % countColumn : countColumn;
        if (position >= getItemCount() - lastRowCount) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams();
            margins.bottomMargin = MainActivity.mAdsHeight;
            holder.root_item.requestLayout();
        } else {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.root_item.getLayoutParams();
            margins.bottomMargin = 0;
            holder.root_item.requestLayout();
        }

        holder.setItem(item);
        DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid());
        // The listener is detached before setChecked below, so restoring the toggle state does not
        // run onCheckedChanged and write a like. It is attached again near the end of this method.
        holder.tgl_favorite.setOnCheckedChangeListener(null);

        holder.image.setVisibility(View.VISIBLE);
        holder.box_count_downloads.setVisibility(View.VISIBLE);

        if (SettingsHelper.isSimplifiedMode(getContext())) {
            holder.box_like.setVisibility(View.GONE);
        } else {
            holder.count_down.setText(String.valueOf(item.getDown()));

            // The star is white only when the item has no positive vote and there is no local
            // rate. Otherwise it is orange.
            if (item.getVote() <= 0 && RateHelper.getRate(item.getSid()) == 0) {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_white);
            } else {
                holder.ic_rating.setBackgroundResource(R.drawable.ic_star_orange);
            }

            ImgObj imgTemp = LikeHelper.mItems.get(item.getSid());
            Log.d("ImageAdapter", "CountLike pos ----------------------------");
            Log.d("ImageAdapter", "CountLike pos: " + position + " count like: " + item.getLike());
            // For a liked image the count is adjusted. For example, with like 5 it shows 6 when
            // the sync status is 2 and 5 otherwise, and with like 0 and another status it shows 1.
            // onCheckedChanged repeats this rule.
            if (imgTemp != null && imgTemp.is_liked()) {
                holder.tgl_favorite.setChecked(imgTemp.is_liked());

                if (imgTemp.getLike_sync_status() == 2) {
                    holder.count_like.setText(String.valueOf(item.getLike() + 1));
                } else {
                    holder.count_like.setText(String.valueOf(item.getLike() == 0 ? item.getLike() + 1 : item.getLike()));
                }
                Log.d("ImageAdapter", "CountLike pos: " + position + " count like: " + item.getLike());
            } else {
                holder.tgl_favorite.setChecked(false);
                holder.count_like.setText(String.valueOf(item.getLike()));
                Log.d("ImageAdapter", "CountLike pos: " + position + " count like: " + item.getLike());
            }

            // Rating text precedence: top first, then the local rate if it is non-zero. When top
            // is 0 and there is no local rate, the vote (or "0") is shown. Locale.US keeps a dot
            // separator, so 3.0 shows as "3.0".
            holder.info_rating.setText(String.valueOf(item.getTop()));
            if (RateHelper.getRate(item.getSid()) != 0) {
                holder.info_rating.setText(String.format(Locale.US, "%.1f", RateHelper.getRate(item.getSid())));
            }
            // A new listener is set on each bind so that the rate dialog opens for the item now
            // bound, not for the item this holder showed before.
            holder.box_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIRateImageListener != null) {
                        mIRateImageListener.openRateDialog(item);
                    }
                }
            });
            if (item.getTop() == 0 && item.getVote() > 0 && RateHelper.getRate(item.getSid()) == 0) {
                holder.info_rating.setText(String.format(Locale.US, "%.1f", item.getVote()));
            } else if (item.getTop() == 0 && item.getVote() == 0 && RateHelper.getRate(item.getSid()) == 0) {
                holder.info_rating.setText("0");
            }
            Log.d("rate", "rate rank " + item.getSid() + " " + RateHelper.getRate(item.getSid()));

            Log.d("mLastPosition", "mLastPosition " + RateHelper.getRate(item.getSid()));
        }

        // Types 1 and 2 first look for <sid>.jpg in pathFavDir. If Picasso fails on that file, it
        // retries from the network URL, and a second failure shows the error view.
        if (type == 2 || type == 1) {
            File file = new File(pathFavDir, item.getSid() + ".jpg");
            if (file.exists()) {
                Picasso.with(getContext())
                        .load(file)
                        .into(holder.image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.GONE);
                                holder.image.setVisibility(View.VISIBLE);
                                holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.image.setVisibility(View.VISIBLE);
                                Picasso.with(getContext())
                                        .load(String.format(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid())))
                                        .into(holder.image, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                holder.preloading.setVisibility(View.GONE);
                                                holder.error.setVisibility(View.GONE);
                                                holder.image.setVisibility(View.VISIBLE);
                                                holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                holder.image.setVisibility(View.GONE);
                                                holder.preloading.setVisibility(View.GONE);
                                                holder.error.setVisibility(View.VISIBLE);
                                            }
                                        });
                            }
                        });

            } else {
                // If the file is missing, the image loads straight from the URL. Success calls
                // reset and failure calls trackError on DomainReserveHelper, as in the other
                // network branch.
                Picasso.with(getContext())
                        .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                        .into(holder.image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.image.setVisibility(View.VISIBLE);
                                holder.box_like.setVisibility(SettingsHelper.isSimplifiedMode(getContext()) ? View.GONE : View.VISIBLE);
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.GONE);
                                DomainReserveHelper.getInstance(getContext()).reset();
                            }

                            @Override
                            public void onError() {
                                holder.image.setVisibility(View.GONE);
                                holder.preloading.setVisibility(View.GONE);
                                holder.error.setVisibility(View.VISIBLE);

                                DomainReserveHelper.getInstance(getContext()).trackError();
                            }
                        });
            }
        } else {

            Log.d("TAG_URL", "URL image " + DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()));
            // For all other types the image loads through the shared PicassoHelper instance at
            // HIGH priority. Success or failure is reported to DomainReserveHelper.
            PicassoHelper.getInstance()
                    .getPicasso()
                    .load(DomainHelper.getUrl(getContext(), FonApplication.imageQuality, item.getSid()))
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            if (type != 2 && type != 1) {
                                // The downloaded marker is shown only after the image has loaded,
                                // based on LoadedImgHelper.isDownloaded for this item.
                                if (LoadedImgHelper.isDownloaded(item)) {
                                    holder.ic_file_downloaded.setVisibility(View.VISIBLE);
                                } else {
                                    holder.ic_file_downloaded.setVisibility(View.GONE);
                                }
                            } else {
                                holder.ic_file_downloaded.setVisibility(View.GONE);
                            }
                            holder.image.setVisibility(View.VISIBLE);
                            if (SettingsHelper.isSimplifiedMode(getContext())) {
                                holder.box_like.setVisibility(View.GONE);
                            } else {
                                holder.box_like.setVisibility(View.VISIBLE);
                            }

                            holder.preloading.setVisibility(View.GONE);
                            holder.error.setVisibility(View.GONE);
                            // Visibility changed inside an async callback, so a relayout and a
                            // redraw are requested for the cell.
                            holder.root_item.requestLayout();
                            holder.root_item.invalidate();

                            DomainReserveHelper.getInstance(getContext()).reset();
                        }

                        @Override
                        public void onError() {
                            holder.image.setVisibility(View.GONE);
                            holder.preloading.setVisibility(View.GONE);
                            holder.error.setVisibility(View.VISIBLE);

                            DomainReserveHelper.getInstance(getContext()).trackError();
                        }
                    });
        }

        // The tag lets the shared listener onCheckedChanged find this holder and its current item.
        // This must be set before the listener is attached.
        holder.tgl_favorite.setTag(holder);
        holder.tgl_favorite.setOnCheckedChangeListener(this);
        // A tap on the larger box is passed to the toggle with performClick. That flips its
        // checked state and so runs onCheckedChanged.
        holder.box_tgl_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.tgl_favorite.performClick();
            }
        });

        // In type 2 the like toggle and count are hidden, and the delete button asks for
        // confirmation before LoadedImgHelper.deleteDownload runs.
        if (type == 2) {
            holder.tgl_favorite.setVisibility(View.GONE);
            holder.count_like.setVisibility(View.GONE);

            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getContext())
                            .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    item.setIs_downloaded(false);
                                    LoadedImgHelper.deleteDownload(getContext(), item, new LoadedImgHelper.IActionListener() {
                                        @Override
                                        public void done() {
                                            // The page index of the deleted item. For example,
                                            // position 230 gives pos 2.
                                            int pos = position / size;
                                            item.setIs_downloaded(false);

                                            // Keep the pages before the current one; the rest get reloaded
                                            HashMap<Integer, HashMap<Integer, ImgObj>> mItemsTemp = new HashMap<>();
                                            for (int i = 0; i <= pos; i++) {
                                                if (pos == i) {
                                                    HashMap<Integer, ImgObj> tempMap = mItems.get(i);
                                                    HashMap sortedMap = new HashMap<Integer, ImgObj>();
                                                    int temp = 0;
                                                    for (Map.Entry<Integer, ImgObj> entry : tempMap.entrySet()) {
                                                        if (entry.getValue() != null && entry.getValue().is_downloaded()) {
                                                            sortedMap.put(temp, entry.getValue());
                                                        }
                                                        temp++;
                                                    }
                                                } else {
                                                    mItemsTemp.put(i, mItems.get(i));
                                                }
                                            }

                                            // After the swap, the current page and every later
                                            // page read as null in bindView, which calls
                                            // loadImages for them.
                                            mItems = mItemsTemp;

                                            notifyDataSetChanged();
                                            // The stored image is removed only after the list has
                                            // been refreshed from the trimmed page map.
                                            LoadedImgHelper.deleteImage(item.getSid());
                                        }
                                    });

                                }
                            })
                            .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setTitle(getContext().getString(R.string.warning))
                            .setMessage(getContext().getString(R.string.dlg_msg_delete_downloaded))
                            .create().show();
                }
            });
        } else if (type == 1 || type == 0 || type == 3 || type == 4) {
            holder.btn_delete.setVisibility(View.GONE);
            holder.tgl_favorite.setVisibility(View.VISIBLE);
            holder.count_like.setVisibility(View.VISIBLE);

            if (needWidthForFullIcons > width_item) {
                RelativeLayout.LayoutParams layoutParamsRate = (RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams();
                // ALIGN_PARENT_END exists only from API 17, so it is guarded. ALIGN_PARENT_RIGHT
                // is always added for older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsRate.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                layoutParamsRate.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsRate.addRule(RelativeLayout.CENTER_VERTICAL);
                RelativeLayout.LayoutParams layoutParamsDwn = (RelativeLayout.LayoutParams) holder.box_count_downloads.getLayoutParams();
                holder.box_count_downloads.setVisibility(View.GONE);

                Log.d("WidthItem", "w > width_item " + needWidthForFullIcons + " " + width_item);
            } else {

                Log.d("WidthItem", "w <= width_item " + needWidthForFullIcons + " " + width_item);
                // When the cell is wide enough, the rating box is centred and the download count
                // is pinned to the right edge.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.box_rate.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout.LayoutParams layoutParamsDwn = (RelativeLayout.LayoutParams) holder.box_count_downloads.getLayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParamsDwn.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                layoutParamsDwn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsDwn.addRule(RelativeLayout.CENTER_VERTICAL);

                holder.box_count_downloads.setVisibility(View.VISIBLE);
            }
        }

        holder.root_item.invalidate();
    }

    @Override
    public void onItemClick(int position, View v) {
        // The item is looked up from the page map. It is null if its page has not loaded.
        ImgObj item = getItemByPosition(position);

        // The page number goes into the request params so the preview can continue from the same
        // page. For example, position 250 with size 100 gives spn 2.
        int page = position / size;

        mReqImages.spn = page;

        Intent i = new Intent(getContext(), PreviewImageActivity.class);
        i.putExtra("position", position);
        i.putExtra("max", max);
        i.putExtra("request_params", mReqImages);
        // Type 1 and type 2 pass on unchanged, types 0 and 3 both pass 0, and any other type adds
        // no "type" extra.
        if (type == 1) {
            i.putExtra("type", 1);
        } else if (type == 2) {
            i.putExtra("type", 2);
        }

        if (type == 3 || type == 0) {
            i.putExtra("type", 0);
        }

        // A static field is given the same map object this adapter uses, so the preview reads the
        // pages already loaded here.
        PreviewImageActivity.mItems = mItems;

        // When a preview listener is set, it launches the intent. Otherwise the adapter's context
        // starts the activity itself.
        if (mIImagePreviewListener != null) {
            mIImagePreviewListener.showImagePreview(i);
        } else {
            getContext().startActivity(i);
        }

        if (mIItemListener != null) {
            mIItemListener.onItemSelected(position);
        }
    }

    @Override
    public int getItemCount() {
        // Returns max rather than the number of loaded items, so the grid shows placeholder cells
        // for pages not fetched yet.
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    /**
     * max is updated even when data is null. A non-zero scrollState stores the page without
     * refreshing the list.
     */
    public void initData(HashMap<Integer, ImgObj> data, int pos, int max, int scrollTo, int scrollState) {
        this.max = max;
        if (data != null) {
            // pos is any position inside the page. For example, pos 230 stores the map under page
            // 2, and an earlier page 2 is replaced. The map's keys must be absolute positions,
            // because lookups use the position itself.
            int page = pos / size;
            mItems.put(page, data);
            // Only when scrollState is 0 is the list refreshed. Otherwise the page is used the
            // next time a cell is bound.
            if (scrollState == 0) {
                notifyDataSetChanged();
            }
        }
    }

    public void initData(HashMap<Integer, ImgObj> data, int pos, int max, int scrollState) {
        // Same as the five-argument overload: max always updates and the page is stored only when
        // data is non-null.
        this.max = max;
        if (data != null) {
            int page = pos / size;
            mItems.put(page, data);
            if (scrollState == 0) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores one page without changing max. It refreshes only when scrollState is 0.
     */
    public void putData(HashMap<Integer, ImgObj> data, int pos, int scrollState) {
        if (data != null) {
            // Replaces any page already stored for this page index.
            int page = pos / size;
            mItems.put(page, data);
            if (scrollState == 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public String getCustomStringForElement(int pos) {
        // The scrollbar's indicator shows the raw adapter position.
        return String.valueOf(pos);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // This only runs for user toggles, because bindView detaches the listener while it sets
        // the checked state. The tag check skips buttons that have no holder.
        if (compoundButton.getTag() != null && compoundButton.getTag() instanceof Holder) {
            Holder holder = (Holder) compoundButton.getTag();

            ImgObj item = holder.item;
            // The model is updated first. Then LikeHelper either records the like and saves the
            // bitmap now shown in the cell, or removes the like and its saved image.
            item.liked(isChecked);
            if (isChecked) {
                LikeHelper.like(getContext(), item);
                LikeHelper.saveImage(holder.image, item.getSid(), getContext());
            } else {
                LikeHelper.unLike(getContext(), item);
                LikeHelper.deleteImage(item.getSid());
            }

            // The count is recomputed from LikeHelper's entry with the same rule as bindView, so
            // the cell stays consistent without a rebind.
            ImgObj imgTemp = LikeHelper.mItems.get(item.getSid());
            if (imgTemp != null && imgTemp.is_liked()) {

                if (imgTemp.getLike_sync_status() == 2) {
                    holder.count_like.setText(String.valueOf(item.getLike() + 1));
                } else {
                    holder.count_like.setText(String.valueOf(item.getLike() == 0 ? item.getLike() + 1 : item.getLike()));
                }

            } else {
                holder.count_like.setText(String.valueOf(item.getLike()));
            }
        }
    }

    public void clear() {
        // Empties the pages without calling notifyDataSetChanged, so the caller has to refresh the
        // list.
        mItems.clear();
    }

    public void setData(HashMap mItems) {
        // Replaces the whole page map with a raw HashMap and does not refresh the list. Its values
        // must be page maps keyed by absolute position.
        this.mItems = mItems;
    }

    public int getSize() {
        // Counts loaded pages, not items.
        return mItems.size();
    }

    public void setIItemListener(IItemListener IItemListener) {
        this.mIItemListener = IItemListener;
    }

    public HashMap<Integer, HashMap<Integer, ImgObj>> getItems() {
        // Returns the live map, so changes made by the caller affect this adapter directly.
        return mItems;
    }

    /**
     * Finds its views once per inflated cell. item is set on each bind so onCheckedChanged can
     * reach the model behind the toggle.
     */
    public static class Holder extends GeneralRecyclerAdapter.ViewHolder {

        ImgObj item;
        Button btn_delete;
        ImageView image;
        TextView text;
        TextView preloading;
        TextView error;
        TextView count_like;
        RelativeLayout root_item;
        RelativeLayout box_like;
        LinearLayout box_count_downloads;
        TextView count_down;
        ImageView ic_rating;
        TextView info_rating;
        LinearLayout box_rate;
        LinearLayout box_favorite;
        LinearLayout box_tgl_favorite;
        ImageView ic_file_downloaded;
        ToggleButton tgl_favorite;

        public Holder(View itemView) {
            super(itemView);

            btn_delete = (Button) itemView.findViewById(R.id.btn_delete);
            image = (ImageView) itemView.findViewById(R.id.image);
            text = (TextView) itemView.findViewById(R.id.text);
            preloading = (TextView) itemView.findViewById(R.id.preloading);
            error = (TextView) itemView.findViewById(R.id.error);
            count_like = (TextView) itemView.findViewById(R.id.count_like);
            root_item = (RelativeLayout) itemView.findViewById(R.id.root_item);
            box_like = (RelativeLayout) itemView.findViewById(R.id.box_like);
            box_count_downloads = (LinearLayout) itemView.findViewById(R.id.box_count_downloads);
            count_down = (TextView) itemView.findViewById(R.id.count_down);
            ic_rating = (ImageView) itemView.findViewById(R.id.ic_rating);
            info_rating = (TextView) itemView.findViewById(R.id.info_rating);
            box_rate = (LinearLayout) itemView.findViewById(R.id.box_rate);
            box_favorite = (LinearLayout) itemView.findViewById(R.id.box_favorite);
            box_tgl_favorite = (LinearLayout) itemView.findViewById(R.id.box_tgl_favorite);
            ic_file_downloaded = (ImageView) itemView.findViewById(R.id.ic_file_downloaded);
            tgl_favorite = (ToggleButton) itemView.findViewById(R.id.tgl_favorite);
        }

        public void setItem(ImgObj item) {
            this.item = item;
        }
    }
}
