/*
 * Maps the display's shorter side to one of four thumbnail widths and stores the choice in a
 * global setting that every grid reads.
 */
package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;

/**
 * Picks the thumbnail size for the grids from the display.
 */
public class QualityImage {

    /**
     * Sets FonApplication.imageQuality, the thumbnail width in pixels requested from the server,
     * from the display's shorter side (about a third of it, the grid having three columns), and
     * returns it. For example 1080 gives 360.
     */
    public static int getImageQuality(int minSide) {
        int quality;
        // Each branch takes in everything up to its limit. For example, 600 falls into the 720
        // branch and gives 240, and 1440 goes past 1080 and gives 480.
        if (minSide <= 480) {
            quality = 160;
        } else if (minSide <= 720) {
            quality = 240;
        } else if (minSide <= 1080) {
            quality = 360;
        } else {
            quality = 480;
        }
        FonApplication.imageQuality = quality;
        return quality;
    }
}
