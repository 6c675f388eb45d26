package com.pelvovel.pdr.model;

/**
 * Plain holder for one substation, from the sync's Station list.
 */
public class StationModel {
    int id;
    String name;
    String code;

    public StationModel(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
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
