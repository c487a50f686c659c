/*
 * The base for the paged image grids. onCreateView builds the grid, swipe-refresh, warning box,
 * LoadedBox and scroll bar. onViewCreated then has the subclass build its adapter and load the
 * current page, in that order. While the grid scrolls, the adapter calls loadImages with a
 * position, which is turned into a 100-item page number and passed to loadNext only once per page.
 * mPending is the record of requested pages, and it is cleared on pull to refresh.
 */
package ru.pelvaFen.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.HashSet;
import java.util.Set;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.LoadedBox;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;

/**
 * A paged image grid (100 items a page) with pull to refresh, the warning box, the load / empty /
 * error boxes and the scroll bar. Subclasses build the adapter and fetch the pages.
 */
public abstract class AbstractGridFragment extends Fragment implements LoadImagesListener,
        SwipeRefreshLayout.OnRefreshListener, LoadedBox.IErrorListener {

    protected RecyclerView mRecyclerView;
    protected GridLayoutManager layoutManager;
    protected View mWarningBox;
    protected LoadedBox mLoadedBox;
    protected DragScrollBar mMaterialScrollBar;
    protected boolean needShowBar = true;
    /** Pages asked for through loadImages and not yet delivered by loadData. */
    protected Set<Integer> mPending = new HashSet<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    protected abstract void setupAdapterWithViewPager();

    public abstract void loadData(int page);

    public abstract void loadNext(int page);

    /** Loads the page the grid shows now. */
    protected abstract void trackUp();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The column count comes from resources, so it can differ by screen size or orientation.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.count_column));
        mRecyclerView.setLayoutManager(layoutManager);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mWarningBox = view.findViewById(R.id.warning_box);
        mLoadedBox = new LoadedBox(view, this);
        mMaterialScrollBar = (DragScrollBar) view.findViewById(R.id.scroll_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before trackUp so that the loaded page has somewhere to go.
        setupAdapterWithViewPager();
        trackUp();
    }

    /**
     * Asks once for the page holding this position.
     */
    @Override
    public void loadImages(int position) {
        // Integer division maps a position to its page. Positions 0 to 99 are page 0, 100 is page
        // 1, and 250 is page 2.
        int page = position / 100;
        // Set.add returns false when the page is already in the set, so repeated binds while
        // scrolling never request the same page twice.
        if (mPending.add(page)) {
            loadNext(page);
        }
    }

    /**
     * The pages are fetched anew, so none stays pending.
     */
    @Override
    public void onRefresh() {
        mPending.clear();
        // The spinner stays on until a subclass calls refreshDone.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    protected void refreshDone() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
