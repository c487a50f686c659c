/*
 * A callback for a host that starts the image preview with an intent built by the caller.
 */
package ru.pelvaFen.ui.interfaces;

import android.content.Intent;

public interface IImagePreviewListener {
    void showImagePreview(Intent intent);
}
