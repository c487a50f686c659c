/*
 * Gson model of an images page; getId returns the array itself, so callers share it.
 */
package ru.pelvaFen.net.responses;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * A page of images: id holds the page, max the size of the whole list, app the package name the
 * server knows the app by, name the list title (colour lists) and warning an optional notice.
 */
public class ImagesRes extends BaseResponse {

    /**
     * Public as well as returned by getId; PreviewImageActivity stores its entries under page *
     * 100 + index.
     */
    public ImgObj[] id;
    private int max;
    private String app;
    private String name;
    private Warning warning;

    public ImgObj[] getId() {
        return id;
    }

    public int getMax() {
        return max;
    }

    public String getApp() {
        return app;
    }

    public String getName() {
        return name;
    }

    public Warning getWarning() {
        return warning;
    }
}
