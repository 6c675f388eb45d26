package com.pelvovel.pdr.model;

/**
 * Plain holder for one load reading of a cable. DbData stores the phase as its ordinal, so the
 * order of PhaseType's constants must stay R, S, T, N.
 */
public class RecordModel {
    public enum PhaseType { R, S, T, N }

    String id;
    String cableId;
    PhaseType phaseType;
    float current;
    float voltage;
    float frequency;
    long insertDate;

    public RecordModel(String id, String cableId, PhaseType phaseType, float current, float voltage, float frequency, long insertDate) {
        this.id = id;
        this.cableId = cableId;
        this.phaseType = phaseType;
        this.current = current;
        this.voltage = voltage;
        this.frequency = frequency;
        this.insertDate = insertDate;
    }

    // region getters

    public String getId() {
        return id;
    }

    public PhaseType getPhaseType() {
        return phaseType;
    }

    public float getCurrent() {
        return current;
    }

    public float getVoltage() {
        return voltage;
    }

    public float getFrequency() {
        return frequency;
    }

    public long getInsertDate() {
        return insertDate;
    }

    // endregion
}
