/*
 * Base RecyclerView adapter that keeps items in pages. The outer map key is position / size, and
 * each inner map holds that page's items keyed by their absolute position. onBindViewHolder and
 * getItemByPosition look up the page and then the position, and return null when either is
 * missing, so subclasses must handle null items. Subclasses supply the layout, the holder and the
 * binding, and they also set getItemCount.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class WeakRecyclerAdapter<I, T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {


    private Context context;
    protected HashMap<I, HashMap<I, T>> mItems;

    /**
     * Page length shared by every adapter, because it is static. For example, position 250 falls
     * on page 2.
     */
    public static int size = 100;
    private LayoutInflater mInflater;

    public WeakRecyclerAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = new HashMap<>();
    }

    public WeakRecyclerAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = new HashMap<>();
    }

    @Override
    public E onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(getLayout(), parent, false);
        // Setting a listener also makes the inflated view clickable. Any listener set on it later
        // replaces this empty one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return createHolder(parent, viewType, view);
    }

    @Override
    public void onBindViewHolder(E holder, final int position) {
        int page = position / size;
        // The inner map is read with the absolute position, not with position % size.
        bindView(holder, mItems.get(page) == null ? null : mItems.get(page).get(position), position);
    }

    protected abstract void bindView(E holder, T item, int position);

    protected abstract E createHolder(ViewGroup parent, int viewType, View view);

    public abstract int getLayout();

    protected interface ClickListener {
        void onItemClick(int position, View v);
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        private ClickListener mClickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // Reports the position in the current layout at the moment of the click.
                        mClickListener.onItemClick(getLayoutPosition(), v);
                    }
                }
            });
        }

        public void setClickListener(ClickListener mClickListener) {
            this.mClickListener = mClickListener;
        }
    }

    /**
     * Stores the page only when data is non-null, then refreshes the whole list.
     */
    public void setData(int pos, I page, HashMap<I, T> data) {
        if (data != null) {
            mItems.put(page, data);
            notifyDataSetChanged();
        }
    }

    public T getItemByPosition(int position) {
        int page = position / size;
        return mItems.get(page) == null ? null : mItems.get(page).get(position);
    }

    public Context getContext() {
        return context;
    }
}
