package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for recycled view
 */
public abstract class GeneralRecyclerAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    /**
     * Adapter over a list of items whose rows are inflated from one layout and bound by subclasses
     * through bindView.
     */
    private Context context;
    private LayoutInflater mInflater;
    protected ArrayList<T> mItems;

    /**
     * Initialization adapter
     *
     * @param context Context
     */
    public GeneralRecyclerAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mItems = new ArrayList<T>();
    }

    /**
     * Initialization adapter
     *
     * @param context Context
     * @param items   Data
     */
    public GeneralRecyclerAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The given list is kept as is, so later setData and addData calls change the caller's
        // list too.
        this.mItems = items;
    }


    /**
     * Size of data array
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Create holder object
     *
     * @param parent   ViewGroup
     * @param viewType Type View
     * @return Object holder
     */
    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(getLayout(), parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return createHolder(parent, viewType, v);
    }

    /**
     * Called to display the data at the specified position
     *
     * @param holder   Object holder
     * @param position Position
     */
    @Override
    public void onBindViewHolder(E holder, int position) {
        // Positions past the held items are bound with a null item, so a subclass can report more
        // rows than it holds and fill them on demand.
        if (position >= mItems.size()) {
            bindView(holder, null, position);
        } else {
            bindView(holder, mItems.get(position), position);
        }
    }

    /**
     * Set data in adapter
     *
     * @param data Data
     */
    public void setData(List<T> data) {
        // A null argument leaves the adapter empty and still refreshes it.
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Append data to tape adapter
     *
     * @param data data
     */
    public void addData(List<T> data) {
        // A null list is ignored and no refresh is sent.
        if (data != null) {
            mItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Append data to tape adapter
     *
     * @param item Item
     */
    public void addData(T item) {
        // Null items are never added.
        if (item != null) {
            mItems.add(item);
            notifyDataSetChanged();
        }
    }

    public T getItemByPosition(int position) {
        // Positions at or past the end return null instead of throwing.
        if (position < mItems.size()) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    public Context getContext() {
        return context;
    }

    public int getSize() {
        return mItems.size();
    }

    /**
     * Get layout id
     */
    public abstract int getLayout();

    /**
     * Binding data to view
     *
     * @param holder   holder
     * @param item     data
     * @param position position
     */
    protected abstract void bindView(E holder, T item, int position);

    /**
     * Create holder object
     *
     * @param parent   View group
     * @param viewType Type view
     * @param v        The view
     */
    protected abstract E createHolder(ViewGroup parent, int viewType, View v);

    /**
     * RecyclerView need the interface for handling click events.
     */
    public interface ClickListener {
        void onItemClick(int position, View v);
    }


    /**
     * Class holder
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * While null, clicks on the row are ignored.
         */
        private ClickListener mClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // Reports the row's position in the current layout, which can differ from
                        // its adapter position while changes are pending.
                        mClickListener.onItemClick(getLayoutPosition(), v);
                    }
                }
            });
        }

        public void setClickListener(ClickListener clickListener) {
            this.mClickListener = clickListener;
        }

    }

}
