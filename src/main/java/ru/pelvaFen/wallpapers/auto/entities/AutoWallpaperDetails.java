/*
 * ActiveAndroid model of one table row. It holds where auto-wallpaper pictures come from and how
 * long each one stays, as a count and a unit, plus the seek bar position. The field initializers
 * apply only to rows created in code; the getters and setters just read and write the columns.
 */
package ru.pelvaFen.wallpapers.auto.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The auto-wallpaper settings, one row. New rows start at 5 minutes (seek bar position 4) from the
 * downloaded source, the defaults WallController uses when no row exists.
 */
@Table(name = "auto_wallpaper_details")
public class AutoWallpaperDetails extends Model {

    /** 0 - favorite, 1 - downloaded, 2 - custom directory */
    @Column(name = "source")
    private int source = 1;

    /** Path or content URI of the custom directory. */
    @Column(name = "source_dir")
    public String sourceDir;

    /**
     * Number of units in the interval. With the default unit 0 (minutes), the default 5 means 5
     * minutes, which is 300 seconds.
     */
    @Column(name = "count")
    private int count = 5;

    /** Unit of count: 0 - minutes, 1 - hours, 2 - days */
    @Column(name = "value")
    private int value;

    /** Seek bar position of the interval. */
    @Column(name = "position")
    private int position = 4;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The position is stored apart from count and value; setting one never updates the others.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
