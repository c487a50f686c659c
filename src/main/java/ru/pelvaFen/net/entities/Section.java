/*
 * Gson model of one section row. Only select has a setter; every other field is read-only once
 * parsed, and MainActivity picks its actions by type.
 */
package ru.pelvaFen.net.entities;

/**
 * A row of the section list. type: 0 category, 1 favorites, 2 downloaded, 3 new, 4 all. rzr is the
 * section id sent with its list requests, az the alphabetical rank, down its downloads, count its
 * images (new ones for type 3), icon a drawable id or 0.
 */
public class Section {

    private String title;
    private int type;
    private int count;
    private int icon;
    private String rzr;
    private int az;
    private int down;
    /**
     * MainActivity sets it on the section it opens by itself after the sections load.
     */
    private boolean select;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getIcon() {
        return icon;
    }

    public String getRzr() {
        return rzr;
    }

    public int getAz() {
        return az;
    }

    public int getDown() {
        return down;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelection(boolean select) {
        this.select = select;
    }
}
