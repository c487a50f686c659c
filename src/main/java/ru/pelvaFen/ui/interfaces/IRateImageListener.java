/*
 * A callback that asks the host to open the rating dialog for an image.
 */
package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.db.entities.ImgObj;

public interface IRateImageListener {
    void openRateDialog(ImgObj image);
}
