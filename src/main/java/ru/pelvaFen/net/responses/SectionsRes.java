/*
 * Carries a list of Section entities, exposed only through a getter with no setter.
 */
package ru.pelvaFen.net.responses;

import java.util.List;

import ru.pelvaFen.net.entities.Section;

public class SectionsRes {

    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }
}
