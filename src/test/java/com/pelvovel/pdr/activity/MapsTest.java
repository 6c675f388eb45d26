/*
 * Robolectric tests of MapsActivity on the stub Google Maps classes. Posts written through DbData
 * are expected to appear as markers keyed in postHash; a marker tap opens PostActivity with job 1
 * and the post id, while a map tap or the add button opens it with job 0 and coordinates. Location
 * is granted in @Before and the map is always opened through the MainActivity button, whose intent
 * then builds MapsActivity. The location shadow feeds fixes and the last known location that the
 * add button and camera tests depend on.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Shadow of the app's LocationManager, taken after the grant, used to push fixes and to preset
     * the last known location.
     */
    private ShadowLocationManager locations;

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Only id, name ("p" + id) and coordinates carry meaning; the other columns are filled with
     * empty strings and zeros. Closing the db before the activity starts means it reads committed
     * rows.
     */
    private static void post(String id, double lat, double lng) {
        DbData db = new DbData(RuntimeEnvironment.getApplication());
        db.insertPost(id, "", "p" + id, "", "", "", "", 0, 0, "", 0, 0, 0, 0f, 0, false, 0, lat, lng, 0);
        db.close();
    }

    /** Opens the map the way MainActivity does and lets the fragment hand the map over. */
    private static MapsActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_main_map).performClick();
        // Takes the intent MainActivity started so MapsActivity receives exactly the extras the
        // real path gives it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // Idling the main looper lets the map callback run, which is when markers are expected to
        // be added.
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    /**
     * The -1 default makes a missing job extra fail the check; in these tests 0 means a new post
     * and 1 an existing one.
     */
    private static Intent started(MapsActivity maps, int job) {
        Intent intent = shadowOf(maps).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(job, intent.getIntExtra("job", -1));
        return intent;
    }

    /**
     * Exact double comparison is enough because the same literals go in through post() and come
     * back in the marker; returns null if no marker matches.
     */
    private static Marker markerAt(MapsActivity maps, double lat) {
        for (Marker m : maps.postHash.keySet())
            if (m.getPosition().latitude == lat) return m;
        return null;
    }

    @Test
    public void markersForStoredPostsAndTapOpensPost() {
        post("a", 35.1, 51.1);
        post("b", 36.2, 52.2);
        MapsActivity maps = open();
        assertEquals(2, maps.postHash.size());
        assertEquals(51.1, markerAt(maps, 35.1).getPosition().longitude, 0);
        Marker b = markerAt(maps, 36.2);
        assertEquals(52.2, b.getPosition().longitude, 0);

        maps.onMarkerClick(b);
        assertEquals("b", started(maps, 1).getStringExtra("id"));
    }

    @Test
    public void withoutLocationPermissionStoredPostsStillGetMarkers() {
        // Revokes the permission granted in @Before, so this run shows markers can be built
        // without location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        post("a", 35.1, 51.1);
        assertEquals(1, open().postHash.size());
    }

    @Test
    public void mapTapOpensNewPostAtThatPoint() {
        MapsActivity maps = open();
        maps.onMapClick(new LatLng(34.5, 50.5));
        Intent intent = started(maps, 0);
        assertEquals(34.5, intent.getDoubleExtra("lat", 0), 0);
        assertEquals(50.5, intent.getDoubleExtra("lng", 0), 0);
    }

    @Test
    public void addButtonWaitsForLocationThenOpensNewPostThere() {
        MapsActivity maps = open();
        maps.findViewById(R.id.fab_maps_add).performClick();
        // No fix has arrived yet, so the add button is expected to start nothing.
        assertNull(shadowOf(maps).getNextStartedActivity());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.3);
        here.setLongitude(49.9);
        // The stub map registers its LocationListener with LocationManager when my-location is on,
        // so this fix reaches the activity's OnMyLocationChangeListener once the main looper
        // idles.
        locations.simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        maps.findViewById(R.id.fab_maps_add).performClick();
        Intent intent = started(maps, 0);
        assertEquals(33.3, intent.getDoubleExtra("lat", 0), 0);
        assertEquals(49.9, intent.getDoubleExtra("lng", 0), 0);
    }

    @Test
    public void savedPostGetsItsMarker() {
        post("a", 35.1, 51.1);
        MapsActivity maps = open();
        maps.onMapClick(new LatLng(37.7, 53.3));
        Intent intent = started(maps, 0);
        // Post c is inserted after the tap, standing in for what PostActivity would save, then a
        // RESULT_OK result is delivered. Expecting 2 markers (a and c) rather than 3 shows the old
        // markers are replaced on reload, not added again.
        post("c", 37.7, 53.3);
        shadowOf(maps).receiveResult(intent, Activity.RESULT_OK, new Intent());
        assertEquals(2, maps.postHash.size());
        assertEquals(53.3, markerAt(maps, 37.7).getPosition().longitude, 0);
    }

    @Test
    public void cameraGoesToLastKnownLocation() {
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(32.6);
        last.setLongitude(51.6);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        MapsActivity maps = open();
        // A one-element array lets the lambda store the map it is handed; the callback runs when
        // the looper idles.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng target = map[0].getCameraPosition().target;
        // The stub's animateCamera sets the position at once, so the target can be read without
        // waiting for an animation.
        assertEquals(32.6, target.latitude, 0);
        assertEquals(51.6, target.longitude, 0);
    }
}
