/*
 * A callback for choosing a section from a list of sections.
 */
package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.net.entities.Section;

public interface SectionListener {
    void sectionSelect(Section section);
}
