/*
 * Base RecyclerView adapter over an ArrayList of items that leaves the row layout, holder creation
 * and binding to subclasses. RecyclerView calls onCreateViewHolder, which inflates getLayout() and
 * hands the view to createHolder. It then calls onBindViewHolder, which looks up the item by
 * position and passes it to bindView. Subclasses read and change mItems directly and notify
 * RecyclerView themselves.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbstractDownloadAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {
    public static int size = 100;
    protected ArrayList<T> mItems;
    private LayoutInflater mInflater;
    private Context context;

    public abstract int getLayout();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference are seen by the adapter.
     */
    public AbstractDownloadAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public AbstractDownloadAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
    }

    protected abstract void bindView(E holder, T item, int pos);

    protected abstract E createHolder(ViewGroup parent, int viewType, View itemView );

    @Override public int getItemCount() {
        return mItems.size();
    }

    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent so the layout params fit it, but with attachToRoot false, since
        // RecyclerView attaches the view itself.
        View itemView = mInflater.inflate(getLayout(), parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return createHolder(parent, viewType, itemView);
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        T entry = mItems.get(position);
        bindView(holder, entry, position);
    }

    public T getItemByPosition(int index) {
        return mItems.get(index);
    }

    public Context getContext() {
        return context;
    }


    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private ClickListener mClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("onClick", "onClick  " + getLayoutPosition());
                    // Reports the position from the latest layout pass; the listener is optional,
                    // and clicks do nothing until one is set.
                    if (mClickListener != null) mClickListener.onItemClick(getLayoutPosition(), v);
                }
            });
        }

        public void setClickListener(ClickListener clickListener) {
            mClickListener = clickListener;
        }
    }

    protected interface ClickListener {
        void onItemClick(int position, View v);
    }
}
