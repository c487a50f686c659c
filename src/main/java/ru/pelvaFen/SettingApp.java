package ru.pelvaFen;

/**
 * The type of the preview layouts' "settings" binding variable; the layouts read no member of it.
 */
public class SettingApp {
}
