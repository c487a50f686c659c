/*
 * ArrayAdapter that reuses row views with the view-holder pattern. Subclasses supply the row
 * layout, a new holder, how to find views into it and how to fill it for an item. getView inflates
 * the layout and sets up a holder only when no view is offered for reuse, storing the holder as
 * the view's tag. Otherwise it reads the holder back from that tag before handler fills it.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class GeneralAdapter<T, E> extends ArrayAdapter<T> {

    public GeneralAdapter(Context context) {
        // Passes -1 as the layout resource, since getView inflates getItemLayout() itself.
        super(context, -1);
        this.context = context;
        this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected abstract int getItemLayout();

    public abstract E getViewHolder();

    public abstract void init(View v, E holder);

    public abstract void handler(int position, T item, E holder);


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        E holder = null;

        if (convertView == null) {
            view = mInflater.inflate(getItemLayout(), null);
            holder = getViewHolder();
            init(view, holder);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (E) view.getTag();
        }



        T item = getItem(position);
        handler(position, item, holder);

        return view;
    }

    public void setData(List<T> items) {
        clear();
        if (items != null) {
            // Turns off per-add notification so the whole batch causes a single refresh at the
            // end; ArrayAdapter's notifyDataSetChanged turns automatic notification back on.
            setNotifyOnChange(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                addAll(items);
            else {
                for (T item : items) add(item);
            }

            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
    }

    private Context context;
    private LayoutInflater mInflater;
}
