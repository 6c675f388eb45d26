package com.pelvovel.pdr.model;

/**
 * Plain holder for a post capacity type, from the sync's GhodratType list; the name is a number such as "400".
 */
public class CapacityModel {
    int id;
    String name;

    public CapacityModel(int id, String name) {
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
