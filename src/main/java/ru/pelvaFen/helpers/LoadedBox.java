/*
 * Finds the three state views and the retry button once, in the constructor, then shows at most
 * one box at a time through show. load, empty and error each make their box visible and hide the
 * other two. result passes null, which matches no box, so all three are hidden. A retry click goes
 * to the listener, and with a null listener the button does nothing.
 */
package ru.pelvaFen.helpers;

import android.view.View;
import android.widget.TextView;

import ru.pelvaFen.R;

/**
 * Drives the state boxes of a list (res/layout/loaded_box.xml): loading, empty, error with a
 * retry button, or none of them once the result is shown.
 */
public class LoadedBox {

    /**
     * Told when the user asks to retry from the error box.
     */
    public interface IErrorListener {
        void onRefresh();
    }

    private View mLoadBox;
    private View mEmptyBox;
    private View mErrorBox;
    private TextView mErrorMessage;

    /**
     * @param root a view holding the included loaded_box layout (or its root)
     */
    public LoadedBox(View root, final IErrorListener listener) {
        mLoadBox = root.findViewById(R.id.box_load);
        mEmptyBox = root.findViewById(R.id.box_empty);
        mErrorBox = root.findViewById(R.id.box_error);
        mErrorMessage = (TextView) root.findViewById(R.id.error_message);
        root.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void load() {
        show(mLoadBox);
    }

    public void empty() {
        show(mEmptyBox);
    }

    public void error(String message) {
        // The text is set before the box is shown, so it never appears with the previous message.
        mErrorMessage.setText(message);
        show(mErrorBox);
    }

    public void result() {
        show(null);
    }

    public View getEmptyBox() {
        return mEmptyBox;
    }

    private void show(View box) {
        mLoadBox.setVisibility(box == mLoadBox ? View.VISIBLE : View.GONE);
        mEmptyBox.setVisibility(box == mEmptyBox ? View.VISIBLE : View.GONE);
        mErrorBox.setVisibility(box == mErrorBox ? View.VISIBLE : View.GONE);
    }
}
