// Stand-in for the MaterialScrollBar library (not served by any registry): an adapter that gives the
// scroll bar's indicator its text for an element.
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
