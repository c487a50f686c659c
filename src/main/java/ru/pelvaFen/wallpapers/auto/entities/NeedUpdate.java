/*
 * Holds a parsed response, a name and an integer version, readable only through getters.
 */
package ru.pelvaFen.wallpapers.auto.entities;

/**
 * Answer of the update check: the current version code and package name of the app.
 */
public class NeedUpdate {

    private String name;
    private int ver;

    public String getName() {
        return name;
    }

    public int getVer() {
        return ver;
    }
}
