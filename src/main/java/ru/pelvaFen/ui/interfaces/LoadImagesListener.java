/*
 * A contract that image grids call to request more items and to report that an image was deleted.
 */
package ru.pelvaFen.ui.interfaces;

/**
 * Host of an image list: loads the page holding a position and hears of deleted images.
 */
public interface LoadImagesListener {
    void loadImages(int position);

    void deleteImage();
}
