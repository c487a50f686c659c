// Stand-in for the MaterialScrollBar library (not served by any registry): the drag scroll bar of a
// list, here a plain view that can be hidden and shown.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DragScrollBar extends View {
    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBarHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
}
