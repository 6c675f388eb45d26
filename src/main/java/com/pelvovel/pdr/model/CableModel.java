package com.pelvovel.pdr.model;

/**
 * Plain holder for one cable of a feeder. sectorId is the section type id, read by callers as
 * getSectionId.
 */
public class CableModel {
    String id;
    String feederId;
    String name;
    int cableMaterial;
    int sectorId;
    String sectorName;

    public CableModel(String id, String feederId, String name, int cableMaterial, int sectorId, String sectorName) {
        this.id = id;
        this.feederId = feederId;
        this.name = name;
        this.cableMaterial = cableMaterial;
        this.sectorId = sectorId;
        this.sectorName = sectorName;
    }

    // region getters

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCableMaterial() {
        return cableMaterial;
    }

    public int getSectionId() {
        return sectorId;
    }

    // endregion
}
