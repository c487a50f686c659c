/*
 * Tints a compound button's check mark with a single color, through the support library's compat
 * call so it also works on older platforms.
 */
package ru.pelvaFen.utils;

import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.widget.CompoundButton;

public class DrawableHelper {

    /**
     * Tints the check mark of a check box or switch.
     */
    public static void setTint(CompoundButton button, int color) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
    }
}
