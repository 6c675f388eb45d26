/*
 * Plain data holder for one post: the constructor sets every field, and each field is then read or
 * replaced through its getter and setter, with no checks or derived values. RequestMaker.sendPost
 * reads these getters to build the post's JSON, renaming several fields on the way, and uses the
 * id to load the feeders beneath the post.
 */
package com.pelvovel.pdr.model;

public class PostModel {
    /**
     * The post's id; sendPost passes it to DbData.getFeeders, so the feeders sent with this post
     * are the ones returned for this value.
     */
    String id;
    String pmGuid;
    String name;
    String code;
    String stationId;
    String stationFeederId;
    String address;
    int ownershipType;
    int madeYear;
    String serial;
    /**
     * capacity, peakType and ownershipType go out under GhodratTypeId, LoggerType and
     * MalekiyatType, so searching the JSON for these field names will not find them.
     */
    int capacity;
    int keyType;
    int current;
    /**
     * Unlike current, which is an int and is sent as Amperaj, this is a float and is sent as
     * AmperajKey.
     */
    float currentKey;
    int peakType;
    /**
     * Read through hasCapacitor() rather than a get-prefixed getter, and sent as HasKhazan.
     */
    boolean hasCapacitor;
    int postType;
    double lat;
    double lng;
    /**
     * Sent unchanged as AndroidInsertDate; the class neither sets nor converts it.
     */
    long androidInsertDate;

    /**
     * The constructor takes all twenty fields by position, and several neighbours share a type
     * (ownershipType and madeYear; capacity, keyType and current; lat and lng), so swapped
     * arguments still compile.
     */
    public PostModel(String id, String pmGuid, String name, String code, String stationId, String stationFeederId,
                     String address, int ownershipType, int madeYear, String serial,
                     int capacity, int keyType, int current, float currentKey, int peakType, boolean hasCapacitor, int postType,
                     double lat, double lng, long androidInsertDate) {
        this.id = id;
        this.pmGuid = pmGuid;
        this.name = name;
        this.code = code;
        this.stationId = stationId;
        this.stationFeederId = stationFeederId;
        this.address = address;
        this.ownershipType = ownershipType;
        this.madeYear = madeYear;
        this.serial = serial;
        this.capacity = capacity;
        this.keyType = keyType;
        this.current = current;
        this.currentKey = currentKey;
        this.peakType = peakType;
        this.hasCapacitor = hasCapacitor;
        this.postType = postType;
        this.lat = lat;
        this.lng = lng;
        this.androidInsertDate = androidInsertDate;
    }

    // region getter and setters

    public String getId() {
        return id;
    }

    /**
     * Changing the id changes which feeders sendPost loads for this post.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPmGuid() {
        return pmGuid;
    }

    public void setPmGuid(String pmGuid) {
        this.pmGuid = pmGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationFeederId() {
        return stationFeederId;
    }

    public void setStationFeederId(String stationFeederId) {
        this.stationFeederId = stationFeederId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getOwnershipType() {
        return ownershipType;
    }

    public void setOwnershipType(int ownershipType) {
        this.ownershipType = ownershipType;
    }

    public int getMadeYear() {
        return madeYear;
    }

    public void setMadeYear(int madeYear) {
        this.madeYear = madeYear;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public float getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(float currentKey) {
        this.currentKey = currentKey;
    }

    public int getPeakType() {
        return peakType;
    }

    public void setPeakType(int peakType) {
        this.peakType = peakType;
    }

    public boolean hasCapacitor() {
        return hasCapacitor;
    }

    public void setHasCapacitor(boolean hasCapacitor) {
        this.hasCapacitor = hasCapacitor;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getAndroidInsertDate() {
        return androidInsertDate;
    }

    public void setAndroidInsertDate(long androidInsertDate) {
        this.androidInsertDate = androidInsertDate;
    }

    // endregion
}
