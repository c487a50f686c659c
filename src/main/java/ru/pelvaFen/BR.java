/*
 * Fixed ids that DataBinderMapper.convertBrIdToString turns back into names.
 */
package ru.pelvaFen;

/**
 * Ids of the bindable variables of the app's layouts, as the data-binding tool numbers them.
 */
public class BR {
    public static final int _all = 0;
    public static final int settings = 1;
}
