package com.pelvovel.pdr.model;

/**
 * Plain holder for a cable section type, from the sync's SatheMaghtaType list.
 */
public class SectionModel {
    int id;
    String name;

    public SectionModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    // region getters

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    // endregion
}
