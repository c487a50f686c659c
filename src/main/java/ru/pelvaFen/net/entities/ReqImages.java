/*
 * Carries the arguments of one list request as Serializable fields, so it can travel in an Intent
 * extra and be replayed to fetch other pages.
 */
package ru.pelvaFen.net.entities;

import java.io.Serializable;

/**
 * The request of an image list (RequestHelper.getSearchData arguments), passed to the preview.
 */
public class ReqImages implements Serializable {

    public String tip;
    public int top;
    public String sch;
    /**
     * The start offset; PreviewImageActivity replaces it with page * 100 when it fetches a page.
     */
    public int spn;
    public String rzr;
    public String color;
    public int nrzr;

    public ReqImages(String tip, int top, String sch, int spn, String rzr, String color, int nrzr) {
        this.tip = tip;
        this.top = top;
        this.sch = sch;
        this.spn = spn;
        this.rzr = rzr;
        this.color = color;
        this.nrzr = nrzr;
    }
}
