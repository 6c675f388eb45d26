/*
 * Carries one feeder's values from DbData to the screens. The constructor sets the fields and
 * callers read them through getters. tedadCable is a float, so a count of 2 reads back as 2.0, as
 * FeedersTest expects.
 */
package com.pelvovel.pdr.model;

/**
 * Plain holder for one LV feeder of a post.
 */
public class FeederModel {
    String id;
    String postId;
    String name;
    String code;
    String address;
    float tedadCable;

    public FeederModel(String id, String postId, String name, String code, String address, float tedadCable) {
        this.id = id;
        this.postId = postId;
        this.name = name;
        this.code = code;
        this.address = address;
        this.tedadCable = tedadCable;
    }

    // region getters

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public float getTedadCable() {
        return tedadCable;
    }

    // endregion
}
