/*
 * Turns a layout id plus its inflated root view into the matching binding object, and maps tag
 * strings and variable ids back to layout ids and names. getDataBinder checks the root's tag
 * before it builds anything, so a view from another layout fails loudly instead of binding the
 * wrong fields. getLayoutId is the reverse lookup over the same tag strings.
 */
package android.databinding;

import android.view.View;

import ru.pelvaFen.BR;
import ru.pelvaFen.R;
import ru.pelvaFen.databinding.ActivityPreviewImageBindingImpl;
import ru.pelvaFen.databinding.ActivityPreviewImageLeftBindingImpl;

/**
 * Maps the app's binding layouts to their binding classes, as the data-binding tool generates it
 * for DataBindingUtil.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_preview_image) {
            // The tag must match exactly; a view with a null tag fails the equals check and
            // reaches the throw.
            if ("layout/activity_preview_image_0".equals(view.getTag())) {
                return new ActivityPreviewImageBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_preview_image is invalid. Received: " + view.getTag());
        }
        if (layoutId == R.layout.activity_preview_image_left) {
            if ("layout/activity_preview_image_left_0".equals(view.getTag())) {
                return new ActivityPreviewImageLeftBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_preview_image_left is invalid. Received: " + view.getTag());
        }
        // Any layout not listed here gives null, and the caller decides what that means.
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * 0 means no known layout, both for a null tag and for an unknown one.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if ("layout/activity_preview_image_0".equals(tag)) {
            return R.layout.activity_preview_image;
        }
        if ("layout/activity_preview_image_left_0".equals(tag)) {
            return R.layout.activity_preview_image_left;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        if (id == BR._all) {
            return "_all";
        }
        if (id == BR.settings) {
            return "settings";
        }
        return null;
    }
}
