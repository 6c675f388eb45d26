package com.pelvovel.pdr.model;

/**
 * Plain holder for one MV feeder of a substation; DbData keeps its station id apart.
 */
public class StationFeederModel {
    int id;
    String name;
    String code;

    public StationFeederModel(int id, String name, String code) {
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
