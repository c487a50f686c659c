/*
 * Shows a paged grid of wallpapers fetched from a remote service, using search parameters that the
 * factory methods pack into the fragment arguments and onCreate reads back.
 * setupAdapterWithViewPager binds a WeakImagesAdapter to the recycler. loadData then fetches a
 * page, initialises the adapter and switches mLoadedBox between loading, result, empty and error
 * states, while loadNext only appends further pages. Every failed request, from either path, is
 * retried through loadData after five seconds by mHandler. The fragment reads and writes static
 * state shared with MainActivity (mPos, mWarning) and Constants.PACKAGE, and reacts to EventBus
 * events between onResume and onDestroyView.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.LoadedBox;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.PicassoHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.net.entities.ReqImages;
import ru.pelvaFen.net.responses.ImagesRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.adapters.WeakImagesAdapter;
import ru.pelvaFen.ui.dialogs.RateDialogFragment;
import ru.pelvaFen.ui.events.ClearData;
import ru.pelvaFen.ui.events.SimplifiedEvent;
import ru.pelvaFen.ui.events.TabChangedMessageEvent;
import ru.pelvaFen.ui.events.UpdateRandEvent;
import ru.pelvaFen.ui.helpers.QualityImage;
import ru.pelvaFen.ui.helpers.RandHelper;
import ru.pelvaFen.ui.interfaces.IImagePreviewListener;
import ru.pelvaFen.ui.interfaces.IRateImageListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;
import ru.pelvaFen.ui.utils.DisplayUtils;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.utils.Constants;

/**
 * Acts as its own adapter's load and rate listener, and as the listener of the rate dialogs it
 * opens, so request and dialog callbacks all come back into this fragment.
 */
public class ImageGridFragment extends AbstractGridFragment
        implements LoadImagesListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadedBox.IErrorListener, IRateImageListener, RateDialogFragment.RateListener {

    public static final String TAG = "ImageGridFragment";
    protected WeakImagesAdapter mAdapter;
    /**
     * The request parameters are read from the arguments in onCreate and handed unchanged to
     * ReqImages and RequestHelper.getSearchData, except spn, which every load overwrites with the
     * page offset.
     */
    protected int type;
    protected String tip;
    protected int top;
    protected String sch;
    protected int spn;
    protected String rzr;
    protected String color;
    protected int nrzr;
    protected String size;
    protected String sort;
    protected String rate;
    /**
     * When present, this image is pinned as the first item of the first page (see loadData).
     */
    protected ImgObj sid;
    protected IImagePreviewListener mImagePreviewListener;

    /**
     * Static, so it is shared by every instance; once one fragment with a pinned image has opened
     * item 0, it becomes false and nothing in this class sets it back to true.
     */
    public static boolean isBestWallpaper = true;

    protected boolean isRandStart = false;

    /**
     * Holds the last selected adapter position, or -1 for none; onResume refreshes that item and
     * resets the value to -1.
     */
    private int mLastPosition = -1;



    /**
     * Each factory stores its values under the same keys that onCreate reads, so a key renamed
     * here must also be renamed there.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, int nrzr, String size, String sort, String rate){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("tip", tip);
        bundle.putInt("top", top);
        bundle.putString("sch", sch);
        bundle.putInt("spn", spn);
        bundle.putString("rzr", rzr);
        bundle.putString("color", color);
        bundle.putInt("nrzr", nrzr);
        bundle.putString("size", size);
        bundle.putString("sort", sort);
        bundle.putString("rate", rate);

        ImageGridFragment fr = new ImageGridFragment();
        fr.setArguments(bundle);

        return fr;
    }

    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, int nrzr, String size, String sort, String rate, ImgObj sid){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("tip", tip);
        bundle.putInt("top", top);
        bundle.putString("sch", sch);
        bundle.putInt("spn", spn);
        bundle.putString("rzr", rzr);
        bundle.putString("color", color);
        bundle.putInt("nrzr", nrzr);
        bundle.putString("size", size);
        bundle.putString("sort", sort);
        bundle.putString("rate", rate);
        bundle.putParcelable("sid", sid);

        ImageGridFragment fr = new ImageGridFragment();
        fr.setArguments(bundle);

        return fr;
    }

    /**
     * This variant stores no nrzr and no sid, so onCreate reads nrzr as 0 and sid as null.
     */
    public static Fragment getInstance(int type, String tip, int top, String sch, int spn, String rzr, String color, String size, String sort, String rate){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("tip", tip);
        bundle.putInt("top", top);
        bundle.putString("sch", sch);
        bundle.putInt("spn", spn);
        bundle.putString("rzr", rzr);
        bundle.putString("color", color);
        bundle.putString("size", size);
        bundle.putString("sort", sort);
        bundle.putString("rate", rate);

        ImageGridFragment fr = new ImageGridFragment();
        fr.setArguments(bundle);

        return fr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement IImagePreviewListener leaves the listener null, and
            // that null is passed straight to the adapter.
            mImagePreviewListener = (IImagePreviewListener) context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            type = getArguments().getInt("type");
            tip = getArguments().getString("tip");
            // When the key is missing, top and spn default to 0. The factories never write
            // is_rand_start, so it stays false unless the caller adds it, and top == 3 forces it
            // to true.
            top = getArguments().getInt("top", 0);
            sch = getArguments().getString("sch");
            spn = getArguments().getInt("spn", 0);
            rzr = getArguments().getString("rzr");
            color = getArguments().getString("color");
            nrzr = getArguments().getInt("nrzr");
            size = getArguments().getString("size");
            sort = getArguments().getString("sort");
            rate = getArguments().getString("rate");
            sid = getArguments().getParcelable("sid");
            isRandStart = getArguments().getBoolean("is_rand_start", false);
            if(top == 3){
                isRandStart = true;
            }
        }

        // Looks up the liked flag locally by the image's sid, so the pinned image shows its
        // current like state before any server data arrives.
        if(sid != null){
            sid.setIs_liked(LikeHelper.isLiked(sid.getSid()));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_rand_start", isRandStart);
    }




    @Override
    protected void setupAdapterWithViewPager() {
        // Without an activity this returns before mAdapter is created, so the methods below that
        // use the adapter assume this method has already run with an activity.
        if(getActivity() == null){
            return;
        }

        ReqImages rq = new ReqImages(tip,top,sch,spn,rzr,color,nrzr);
        Point displaySize = DisplayUtils.getRealDisplaySize(getActivity());
        // Passes the shorter side of the real display, e.g. 1080 on a 1080×1920 screen. The
        // adapter is then built with FonApplication.imageQuality.
        QualityImage.getImageQuality(Math.min(displaySize.x,displaySize.y));

        mAdapter = new WeakImagesAdapter(getActivity(), this, rq, type, FonApplication.imageQuality, mImagePreviewListener, this);

        // Records the selected position so that onResume can redraw that cell after returning from
        // a preview.
        mAdapter.setIItemListener(new WeakImagesAdapter.IItemListener() {
            @Override
            public void onItemSelected(int position) {
                mLastPosition = position;
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // This scroll listener only logs state changes and does not trigger any paging.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("Scroll", "onScrollStateChanged "+newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void loadNext(final int pos) {
        // A random-tab grid (top 3) fetches further pages only while MainActivity reports tab 3 as
        // current.
        if((top == 3) && MainActivity.mPos != 3){
            return;
        }

        // Offset of the first item on the requested page: with a page size of 20, pos 3 gives 60.
        // The field is overwritten by each call.
        spn = pos * WeakImagesAdapter.size;

        final Map<String,String> res = RequestHelper.getSearchData(getContext(),tip,top,sch,spn,rzr,color,nrzr,size,sort,rate);
        HttpHelper.getInstance().getHttpService().getImages(res, new retrofit.Callback<ImagesRes>() {
            @Override
            public void success(ImagesRes imagesRes, Response response) {
                Log.d("TESTCACHEREQ", "SUCCESS");
                // A callback that arrives after detach ends here before any getResources call.
                if(getContext() == null) {
                    return;
                }
                int spn = pos * WeakImagesAdapter.size; // this page's offset: a later call may have moved the field
                // A response is usable only when it is non-null, has an empty getMass and a
                // non-null id array. Anything else only updates the warning box.
                boolean values = imagesRes != null
                        ? TextUtils.isEmpty(imagesRes.getMass()) && imagesRes.id != null : false;

                // The warning box is hidden first and shown again only in portrait, when the
                // response carries a warning.
                mWarningBox.setVisibility(View.GONE);
                if (imagesRes != null) {
                    MainActivity.mWarning = imagesRes.getWarning();
                    if (imagesRes.getWarning() == null) {
                        mWarningBox.setVisibility(View.GONE);
                    } else {
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            imagesRes.getWarning().updateUI(getActivity(), mWarningBox);
                        }
                    }
                }
                if (values) {
                    int id = 0;
                    HashMap<Integer, ImgObj> items = new HashMap<>();
                    // Keys are absolute adapter positions: with offset 60, the results get keys
                    // 60, 61, 62 and so on, so putData can place the page wherever it falls.
                    for (ImgObj it : Arrays.asList(imagesRes.getId())) {
                        items.put(spn + id, it);
                        id++;
                    }
                    mAdapter.putData(items, spn ,mRecyclerView.getScrollState());

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TESTCACHEREQ", "FAIL");
                // The retry goes through loadData, not loadNext, so a failed later page is later
                // refetched through the first-load path.
                sendLoadWithDelayed(pos);
            }
        });
    }

    @Override
    protected void trackUp() {
        // The page of the first visible item is reloaded: with a page size of 20, item 45 is on
        // page 2.
        int pos = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        int page = pos/WeakImagesAdapter.size;
        Log.d(TAG, "loadData start trackUp " + page);

        if(top == 3) {
            if(MainActivity.mPos == 3) {
                loadData(page);
            }
        }else{
            loadData(page);
        }
    }

    private boolean isForcedLoad;

    @Override
    public void loadData(final int pos) {
        Log.d(TAG, "loadData start load: " + MainActivity.mPos);
        // The scrollbar is hidden for the duration of the request and shown again only after a
        // usable response when needShowBar is set.
        mMaterialScrollBar.setVisibility(View.GONE);
        mMaterialScrollBar.setScrollBarHidden(true);

        // Only a first-page load puts mLoadedBox into its loading state, so a later page does not
        // cover items already on screen.
        if(pos == 0) {
            mLoadedBox.load();
        }else{
            if(needShowBar) {
            }
        }

        spn = pos * WeakImagesAdapter.size;
        final Map<String,String> res = RequestHelper.getSearchData(getContext(),tip,top,sch,spn,rzr,color,nrzr,size,sort,rate);
        HttpHelper.getInstance().getHttpService().getImages(res,new retrofit.Callback<ImagesRes>() {

            @Override
            public void success(ImagesRes imagesRes, Response response) {
                // A callback that arrives after detach ends here before any getResources call.
                if(getContext() == null) {
                    return;
                }
                int spn = pos * WeakImagesAdapter.size; // this page's offset: a later call may have moved the field
                // A non-empty getApp in the response overwrites the global Constants.PACKAGE for
                // the rest of the app.
                if(imagesRes != null && !TextUtils.isEmpty(imagesRes.getApp())){
                    Constants.PACKAGE = imagesRes.getApp();
                }

                boolean values = imagesRes != null
                        ? TextUtils.isEmpty(imagesRes.getMass()) && imagesRes.id != null : false;

                if(!values && !needShowBar){
                    mMaterialScrollBar.setVisibility(View.GONE);
                }

                mWarningBox.setVisibility(View.GONE);
                if(imagesRes != null) {
                    MainActivity.mWarning = imagesRes.getWarning();
                    if (imagesRes.getWarning() == null) {
                        mWarningBox.setVisibility(View.GONE);
                    } else {
                        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            imagesRes.getWarning().updateUI(getActivity(), mWarningBox);
                        }
                    }
                }

                Log.d(TAG, "loadData end " + values + " " + pos + " " );

                if(values) {

                    int max = imagesRes.getMax();
                    // The found-count toast appears only for the first page of a sch or color
                    // search, and only while the fragment is added.
                    if ((pos == 0) && (tip.equalsIgnoreCase("sch") || tip.equalsIgnoreCase("color")) && isAdded()) {
                        showToast(String.format(getString(R.string.found_n_wallpapers), max));
                    }
                    int id = 0;
                    HashMap<Integer, ImgObj> items = new HashMap<>();

                    // When a selected image is given, it is pinned at key 0, the first slot of
                    // the first page, and the other results start at 1. If the server also
                    // returns that image on the first page, its copy replaces the pinned one at 0
                    // and is not added again. Only the first match does this. With a response of
                    // [a, sid, b], the keys are 0→sid, 1→a, 2→b. Later pages are keyed as they come.
                    if(sid != null && pos == 0){
                        items.put(spn, sid);
                        id = 1;
                    }

                    boolean isExistsSid = false;
                    for (ImgObj it : Arrays.asList(imagesRes.getId())) {
                        if(sid != null && pos == 0){
                            if(!isExistsSid && sid.getSid().equals(it.getSid())){
                                items.put(spn, it);
                                isExistsSid = true;
                                continue;
                            }
                        }
                        items.put(spn + id, it);
                        id++;
                    }

                    // initData receives the page offset, the server's total and the current first
                    // visible position and scroll state.
                    layoutManager.setSmoothScrollbarEnabled(true);
                    mAdapter.initData(items , spn  , max, layoutManager.findFirstVisibleItemPosition(), mRecyclerView.getScrollState());

                    // Automatically opens the pinned image once per process, because the static
                    // flag is then cleared for every instance.
                    if(sid != null && isBestWallpaper){
                        mAdapter.onItemClick(0, null);
                        isBestWallpaper = false;
                    }

                    // The page leaves the base class's mPending only after a usable response, not
                    // after a failure or an unusable reply.
                    mPending.remove(pos);
                    if(needShowBar) {
                        mMaterialScrollBar.setVisibility(View.VISIBLE);
                        mMaterialScrollBar.setScrollBarHidden(false);
                    }
                }

                // An unusable response is retried unless the fragment is detached or the listing
                // is a sch or color search. For those searches an empty answer is treated as
                // final.
                if (!values) {
                    if(getActivity() == null || tip.equalsIgnoreCase("sch") || tip.equalsIgnoreCase("color")) {

                    }else{
                        sendLoadWithDelayed(pos);
                    }
                }

                // The view state is chosen in this order. A first page with no items gives the
                // empty view, with not_found for searches and txt_empty otherwise. Any items give
                // the result view. Otherwise the error view is shown and a retry is queued. That
                // retry may follow the one queued just above, but sendLoadWithDelayed keeps only
                // the latest.
                if(pos == 0 && mAdapter.getSize() == 0){
                    if(tip.equalsIgnoreCase("sch") || tip.equalsIgnoreCase("color")) {
                        ((TextView) mLoadedBox.getEmptyBox().findViewById(R.id.empty)).setText(R.string.not_found);
                    }else{
                        ((TextView) mLoadedBox.getEmptyBox().findViewById(R.id.empty)).setText(R.string.txt_empty);
                    }
                    mLoadedBox.empty();
                }else if (mAdapter.getSize() > 0) {
                    mLoadedBox.result();
                    if (mMaterialScrollBar != null && needShowBar) {
                        Log.d(TAG, "loadData start loaded2");
                        mMaterialScrollBar.setScrollBarHidden(false);
                    }
                }else if(!values && mAdapter.getSize() == 0){
                    if(!NetworkUtils.isInternetConnection(getContext())) {
                        mLoadedBox.error(getString(R.string.no_connection));
                    } else {
                        mLoadedBox.error(getString(R.string.no_connection));
                    }
                    sendLoadWithDelayed(pos);
                }

                // For color listings the action bar title comes from the response name, or is set
                // to a single space when the name is absent.
                if(getActivity() != null && tip.equalsIgnoreCase("color")){
                    if(imagesRes != null && !TextUtils.isEmpty(imagesRes.getName())) {
                        Log.d("TagSearch", "setActionBarTitle7 ");
                        ((MainActivity) getActivity()).setActionBarTitle(imagesRes.getName());
                    }else{
                        Log.d("TagSearch", "setActionBarTitle8 ");
                        ((MainActivity) getActivity()).setActionBarTitle(" ");
                    }
                }

                // Called on every success path, so the swipe-refresh indicator stops even when
                // nothing was loaded.
                refreshDone();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("TESTCACHEREQ", "FAIL");
                // A failure after detach returns before getString, which needs an attached
                // context.
                if(getContext() == null) {
                    return;
                }

                if(!NetworkUtils.isInternetConnection(getContext())) {
                    mLoadedBox.error(getString(R.string.no_connection));
                }else{
                    mLoadedBox.error(getString(R.string.no_connection));
                }

                sendLoadWithDelayed(pos);

                refreshDone();
            }
        });
    }


    @Override
    public void onRefresh() {
        super.onRefresh();

        Log.d(TAG, "TAG_RAND onRefresh ");
            // Shuts down the Picasso helper before reloading the first page.
            PicassoHelper.getInstance().shutdown();
            loadData(0);

    }

    public void forceLoad(){
        // The adapter's current size is used both as mLastPosition, so onResume will redraw that
        // item, and as the page index passed to loadData.
        mLastPosition = mAdapter.getSize();
        Log.d(TAG, "TAG_RAND onRefresh mLastPosition " + mLastPosition + " all " + mAdapter.getSize() + " max: "+ RandHelper.max) ;
        loadData(mLastPosition);
    }

    public boolean isForcedCalled(){
        return isForcedLoad;
    }

    @Override
    public void openRateDialog(ImgObj image) {
        RateDialogFragment fr = null;
        // The dialog opens in mode 1 when the image already has a vote above zero, and in mode 0
        // otherwise.
        if(image.getVote() > 0){
            fr = RateDialogFragment.getInstance(image, 1);
        }else{
            fr = RateDialogFragment.getInstance(image, 0);
        }

        fr.setRateListener(ImageGridFragment.this);
        fr.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void rated(ImgObj image) {
        // Rebinds the whole list so the new vote shows on whichever cell holds the image.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteImage() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume can run several times while the view exists, so registration is checked to
        // avoid registering twice. onDestroyView undoes it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        if(mLastPosition != -1){
            Log.d("mLastPosition", "mLastPosition " + mLastPosition);
            // Redraws only the cell that was last selected, e.g. to show a like changed while it
            // was open.
            mAdapter.notifyItemChanged(mLastPosition);
            mLastPosition = -1;
        }
    }

    private void sendLoadWithDelayed(int position){
        Log.d(TAG, "Repeat request");

        // Removing any pending message with what == 1 leaves at most one queued retry. A newer
        // failure replaces an older retry, even one for a different page.
        mHandler.removeMessages(1);

        Message msg = mHandler.obtainMessage(1);
        msg.arg1 = position;
        // The page index travels in arg1 and is sent back to loadData after 5000 ms.
        mHandler.sendMessageDelayed(msg, 5*1000);
    }

    public int getCount(){
        // Returns 0 until setupAdapterWithViewPager has created the adapter.
        return mAdapter!= null ? mAdapter.getItemCount() : 0;
    }


    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the fragment. The isAdded check drops retries that fire after the fragment is removed.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(isAdded()) {
                int position = msg.arg1;
                Log.d(TAG, "Repeat request : load Data " + position);
                loadData(position);
            }
        }
    };



    @Override
    public void onPause() {
        super.onPause();
        if(top == 3){
            Log.d("TAG", "ONPAUSE " + mAdapter.getItems());
            mAdapter.getItems();
        }
    }

    public void setCachedData(){
        HashMap items = RandHelper.mItems;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, so no event handler runs against a view being torn down.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabChangedMessageEvent event) {
        // Only the grid whose top matches the selected tab reacts. Every mapped branch loads page
        // 0 when the adapter is empty. For a tab outside 0–3, pos stays -1 and nothing is loaded.
        if(event.tabSelected == top) {
            Log.d("EventBus", "onMessageEvent " + event.tabSelected + " type " + top + " count " + mAdapter.getItemCount());
            int pos = -1;
            if (event.tabSelected == 0) {
                pos = 0;
            } else if (event.tabSelected == 1) {
                pos = 2;
            } else if (event.tabSelected == 2) {
                pos = 1;
            } else if (event.tabSelected == 3) {
                pos = 3;
            }

            if (pos == 0) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (pos == 2) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (pos == 1) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            } else if (pos == 3) {
                if (mAdapter.getItemCount() == 0) {
                    loadData(0);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRandEvent event) {
        // A random update event refreshes the list the same way as a swipe does.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SimplifiedEvent event) {
        Log.d("ImageGridFragment", "SimplifiedEvent");
        // Rebinds every visible cell with the current data.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ClearData event) {
        // The adapter is cleared before the reload, so a first page that returns nothing leads
        // loadData to the empty view rather than leaving old items on screen.
        mAdapter.clear();
        onRefresh();
        Log.d("ClearData", "ClearData received");
    }


}
