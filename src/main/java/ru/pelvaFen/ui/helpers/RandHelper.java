/*
 * Shared, static storage for the random list's loaded items and its total count.
 */
package ru.pelvaFen.ui.helpers;

import java.util.HashMap;

import ru.pelvaFen.db.entities.ImgObj;

/**
 * Pages of the random list (top 3) kept between its screens, and its total.
 */
public class RandHelper {

    public static int max;
    /**
     * The map is static, so every screen in the process sees the same map, and it is empty again
     * after the process restarts.
     */
    public static HashMap<Integer, HashMap<Integer, ImgObj>> mItems = new HashMap<>();
}
