/*
 * Shows one image per pager page and acts on the current one: favorite, unfavorite, download,
 * original download, set as wallpaper, or open its colour list. getItem maps a position to an
 * ImgObj from the static mItems or mItemsArray. A position whose page is missing shows an empty
 * view and triggers loadPage, whose answer fills mItems and rebuilds every page. Downloads run in
 * an AsyncTask and report back by toast. The buttons follow the current item through updateButtons
 * on each page change and page arrival.
 */
package ru.pelvaFen.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.databinding.ActivityPreviewImageBinding;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.StorageHelper;
import ru.pelvaFen.helpers.WallpaperHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.InstallImageHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.sd.DocFIle;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.settings.DomainHelper;
import ru.pelvaFen.ui.utils.DisplayUtils;

/**
 * Full-screen pages of a list. Type 0 (the default) pages through mItems, the paged map of the
 * grid, and fetches missing pages with the list's request; types 1 (favorites) and 2
 * (downloaded) page through mItemsArray.
 */
public class PreviewImageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PreviewImageActivity";
    /**
     * Keyed by page index (position / 100), and each inner map by absolute position, so position
     * 250 lives at mItems.get(2).get(250).
     */
    public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();
    public static ArrayList<ImgObj> mItemsArray = new ArrayList<>();

    private ActivityPreviewImageBinding mBinding;
    private int type;
    /**
     * Size of the whole type 0 list, taken from the intent; it is the page count even before any
     * page is loaded.
     */
    private int max;
    /**
     * Null when the intent carries no request; loadPage then never fetches.
     */
    private ReqImages mReqImages;
    /**
     * Pages requested and not failed, so a page is asked for only once however many empty views
     * want it.
     */
    private Set<Integer> mPending = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_preview_image);
        setupToolbar(mBinding.toolbar);

        type = getIntent().getIntExtra("type", 0);
        max = getIntent().getIntExtra("max", 0);
        mReqImages = (ReqImages) getIntent().getSerializableExtra("request_params");

        mBinding.pager.setAdapter(new ImagePagerAdapter());
        mBinding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        mBinding.pager.setCurrentItem(getIntent().getIntExtra("position", 0));

        mBinding.addFavorite.setOnClickListener(this);
        mBinding.deleteFavorite.setOnClickListener(this);
        mBinding.download.setOnClickListener(this);
        mBinding.originalDownload.setOnClickListener(this);
        mBinding.icSetWallpaper.setOnClickListener(this);
        mBinding.iconColor.setOnClickListener(this);
        // Called once directly, so the buttons match the first page shown without a page change.
        updateButtons();
    }

    private ImgObj getItem(int position) {
        if (type == 1 || type == 2) {
            return mItemsArray.get(position);
        }
        // Integer division finds the page; a missing page or entry gives null, which callers treat
        // as not yet loaded.
        HashMap<Integer, ImgObj> page = mItems.get(position / 100);
        return page == null ? null : page.get(position);
    }

    /**
     * Shows add or delete favorite as the current image is liked or not.
     */
    private void updateButtons() {
        ImgObj item = getItem(mBinding.pager.getCurrentItem());
        // A null item, from a page not yet loaded, shows the add button and hides the colour
        // swatch.
        boolean liked = item != null && LikeHelper.isLiked(item.getSid());
        mBinding.addFavorite.setVisibility(liked ? View.GONE : View.VISIBLE);
        mBinding.deleteFavorite.setVisibility(liked ? View.VISIBLE : View.GONE);
        boolean hasColor = item != null && item.getColor() != null;
        mBinding.iconColor.setVisibility(hasColor ? View.VISIBLE : View.GONE);
        if (hasColor) {
            mBinding.iconColor.setBackgroundColor(Color.parseColor(item.getColor()));
        }
    }

    @Override
    public void onClick(View v) {
        int position = mBinding.pager.getCurrentItem();
        ImgObj item = getItem(position);
        // The buttons do nothing until the current page's item has loaded.
        if (item == null) {
            return;
        }
        if (v == mBinding.addFavorite) {
            item.liked(true);
            LikeHelper.like(this, item);
            // The page view is found by the position tag set in instantiateItem, so the image
            // saved is the one on screen.
            LikeHelper.saveImage((ImageView) mBinding.pager.findViewWithTag(position), item.getSid(), this);
            updateButtons();
        } else if (v == mBinding.deleteFavorite) {
            item.liked(false);
            LikeHelper.unLike(this, item);
            LikeHelper.deleteImage(item.getSid());
            updateButtons();
        } else if (v == mBinding.iconColor) {
            // The list of images of this colour opens in the main screen.
            startActivity(new Intent(this, MainActivity.class).putExtra("color", item.getColor()));
        } else {
            // Both download buttons and the wallpaper icon end here; the two flags tell which was
            // pressed.
            download(item, v == mBinding.originalDownload, v == mBinding.icSetWallpaper);
        }
    }

    /**
     * Saves the full image as <sid>.jpg in the downloaded folder (a wallpaper already downloaded
     * is set from its file), records it, and sets it as the wallpaper when asked.
     */
    private void download(final ImgObj item, final boolean original, final boolean setWallpaper) {
        mBinding.progressBar.setVisibility(View.VISIBLE);
        // Read on the main thread before the task starts; it gives the w and h of the request.
        final Point size = DisplayUtils.getRealDisplaySize(this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    IFile dir = PathHelper.getDownloadedFolder(FonApplication.getInstance());
                    String name = item.getSid() + ".jpg";
                    DocumentFile file = dir.getFile(name);
                    // Downloads unless only a wallpaper is wanted and its file already exists:
                    // tapping download twice fetches twice, while set-wallpaper reuses an earlier
                    // file.
                    if (!setWallpaper || file == null || !file.exists()) {
                        Response response = new InstallImageHelper().downloadImageSync(FonApplication.getInstance(),
                                item.getSid(), "down", size.x, size.y, original);
                        // A plain folder is written as a file, a tree folder through its new entry.
                        OutputStream out = dir instanceof SimpleFile
                                ? new FileOutputStream(new File(((SimpleFile) dir).getCurrentDir(), name))
                                : getContentResolver().openOutputStream(((DocFIle) dir).getCurrentDir().createFile("image/*", name).getUri());
                        StorageHelper.copyStream(response.getBody().in(), out);
                        out.close();
                        // Looked up again, so a tree folder yields the entry just written rather
                        // than the earlier null.
                        file = dir.getFile(name);
                    }
                    // A plain download succeeds here; a wallpaper request succeeds only if
                    // WallpaperHelper reports true.
                    return !setWallpaper || WallpaperHelper.setWallpaper(FonApplication.getInstance(), file, item.getCrop());
                } catch (Exception e) {
                    Log.e(TAG, "download " + item.getSid() + ": " + e.getMessage());
                    // Any failure, in the network or the file, ends as false and shows the error
                    // toast.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                mBinding.progressBar.setVisibility(View.GONE);
                if (done) {
                    // Only a successful task is recorded, including a wallpaper set from an
                    // existing file.
                    LoadedImgHelper.downloaded(PreviewImageActivity.this, item);
                }
                Toast.makeText(PreviewImageActivity.this, !done ? R.string.txt_error
                        : setWallpaper ? R.string.msg_wallpaper_set : R.string.msg_downloaded, Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Fetches a page of the list that the grid has not loaded yet.
     */
    private void loadPage(final int page) {
        // add returns false for a page already pending, so duplicate requests are dropped here.
        if (mReqImages == null || !mPending.add(page)) {
            return;
        }
        // Replays the stored request with spn set to page * 100 and "0" for the last three
        // arguments, so page 3 asks from 300.
        HttpHelper.getInstance().getHttpService().getImages(RequestHelper.getSearchData(this, mReqImages.tip,
                mReqImages.top, mReqImages.sch, page * 100, mReqImages.rzr, mReqImages.color, mReqImages.nrzr, "0", "0", "0"),
                new Callback<ImagesRes>() {
                    @Override
                    public void success(ImagesRes imagesRes, Response response) {
                        if (imagesRes == null || imagesRes.getId() == null) {
                            return;
                        }
                        HashMap<Integer, ImgObj> items = new HashMap<>();
                        for (int i = 0; i < imagesRes.getId().length; i++) {
                            // Entries go under absolute positions, so index 5 of page 3 lands at
                            // 305, matching getItem.
                            items.put(page * 100 + i, imagesRes.getId()[i]);
                        }
                        mItems.put(page, items);
                        // Together with POSITION_NONE this rebuilds every page, so the empty views
                        // of this page now load their images.
                        mBinding.pager.getAdapter().notifyDataSetChanged();
                        updateButtons();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Clearing the mark lets the next empty view of this page ask again.
                        mPending.remove(page);
                    }
                });
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Type 0 counts max rather than the loaded entries, so unloaded positions exist as
            // empty pages.
            return type == 1 || type == 2 ? mItemsArray.size() : max;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PreviewImageActivity.this);
            // The tag lets onClick find this view when saving a favorite.
            image.setTag(position);
            ImgObj item = getItem(position);
            if (item == null) {
                // The view stays empty; the page rebuild after loading fills it.
                loadPage(position / 100);
            } else {
                Picasso.with(PreviewImageActivity.this)
                        .load(DomainHelper.getUrl(PreviewImageActivity.this, FonApplication.imageQuality, item.getSid()))
                        .into(image);
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt after a fetched page arrives. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
