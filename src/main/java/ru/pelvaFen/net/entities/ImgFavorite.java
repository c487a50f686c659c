/*
 * Gson model of a favorites sync entry, a plain bean with getters and setters.
 */
package ru.pelvaFen.net.entities;

import com.google.gson.annotations.Expose;

/**
 * One entry of the favorites sync: an image id and its action, "add" or "del".
 */
public class ImgFavorite {

    @Expose
    private String id;
    @Expose
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
