/*
 * A grid of the images kept on this device, either favorites or downloads, depending on the type
 * argument. Each onResume builds a new adapter from the database, so changes made on other screens
 * show up when the user returns. After any load, deleteImage switches the empty view to match the
 * adapter's size, and a tapped cell opens PreviewImageActivity at that position.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.DownloadedAdapter;
import ru.pelvaFen.ui.adapters.FavoriteAdapter;
import ru.pelvaFen.ui.interfaces.IItemListener;
import ru.pelvaFen.ui.interfaces.LoadImagesListener;

/**
 * The favorites (type 1) or downloaded (type 2) list of this device's user, read from the
 * database each time the list is shown.
 */
public class LocalImagesFragment extends Fragment implements LoadImagesListener, IItemListener {

    /**
     * Read from the arguments in onCreateView. Any value other than 1 shows the downloads.
     */
    private int type;
    private RecyclerView mRecyclerView;
    private View mEmpty;

    public static Fragment getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        LocalImagesFragment fr = new LocalImagesFragment();
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_local_images, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.count_column)));
        mEmpty = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume rather than once, so images liked or downloaded
        // elsewhere appear here.
        load();
    }

    private void load() {
        if (type == 1) {
            FavoriteAdapter adapter = new FavoriteAdapter(getActivity(), this, this, FonApplication.imageQuality);
            adapter.initData(ImgObj.getFavoritesImages(), 0, 0, 0);
            mRecyclerView.setAdapter(adapter);
        } else {
            DownloadedAdapter adapter = new DownloadedAdapter(getActivity(), this, FonApplication.imageQuality);
            adapter.initData(ImgObj.getDownloadImages(), 0, 0, 0);
            mRecyclerView.setAdapter(adapter);
        }
        // This is called here only to update the empty view for the new adapter.
        deleteImage();
    }

    /**
     * The whole list is read at once, so a missing row means the list is stale: read it again.
     */
    @Override
    public void loadImages(int position) {
        load();
    }

    @Override
    public void deleteImage() {
        // This needs an adapter to be set. load always sets one before calling it.
        mEmpty.setVisibility(mRecyclerView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemSelected(int position, View v) {
        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
        // The position and the total count go to the preview, so it can page through the same
        // list.
        intent.putExtra("type", 1);
        intent.putExtra("position", position);
        intent.putExtra("max", mRecyclerView.getAdapter().getItemCount());
        startActivity(intent);
    }
}
