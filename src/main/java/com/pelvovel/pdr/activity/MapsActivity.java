/*
 * Shows the posts stored in the local database as map markers and opens PostActivity to add a post
 * or view one. Posts are read in onCreate and drawn once the map is ready, and each marker is
 * stored in postHash against its post so a tap can find it. A tap on the map, or on the add button
 * once a location fix exists, starts a new post with request code 101. A RESULT_OK for that code
 * reloads all posts and redraws every marker.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.helper.LazyLog;
import com.pelvovel.pdr.model.PostModel;

import java.util.ArrayList;
import java.util.HashMap;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    private GoogleMap mMap;
    DbData dbData;
    boolean firstTime = true;
    /**
     * Keys are the marker objects the map returned, so the map must be cleared whenever this map
     * is cleared, or taps on old markers would still find posts.
     */
    HashMap<Marker, PostModel> postHash = new HashMap<>();
    ArrayList<PostModel> postArray = new ArrayList<>();
    /**
     * Stays null until the my-location layer reports a fix. Until then the add button does
     * nothing.
     */
    LatLng currentLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        dbData = new DbData(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // onMapReady draws from postArray, so the posts are loaded here, on the same thread, as
        // the screen is created.
        postArray = dbData.getAllPosts();
        FloatingActionButton fab = findViewById(R.id.fab_maps_add);
        fab.setOnClickListener(v -> {
            if (currentLocation != null) {
                Intent intent = new Intent(MapsActivity.this, PostActivity.class);
                intent.putExtra("lat", currentLocation.latitude);
                intent.putExtra("lng", currentLocation.longitude);
                // job 0 asks PostActivity for a new post at these coordinates. Marker taps send
                // job 1 with the post id instead.
                intent.putExtra("job", 0);
                startActivityForResult(intent, 101);
            }
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LazyLog.d("navid", "on map ready");
        // Only the my-location layer needs a location permission; posts and taps work without it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setBuildingsEnabled(true);

        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerClickListener(this);
        if (mMap != null) {
            // These updates come from the my-location layer, which is only turned on when a
            // location permission is granted, so without one currentLocation stays null.
            mMap.setOnMyLocationChangeListener(location -> currentLocation = new LatLng(location.getLatitude(), location.getLongitude()));
        }
        // The icon is loaded once and shared by all markers in the loop.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
        for (PostModel item : postArray) {
            LatLng postLocation = new LatLng(item.getLat(), item.getLng());
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(postLocation)
                    .icon(bitmap);
            Marker marker = mMap.addMarker(markerOptions);
            postHash.put(marker, item);
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to providers that are enabled; the result is null when
        // none is.
        String provider = locationManager.getBestProvider(new Criteria(), true);

        // move the camera to the last known location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;

        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Zoom level 17 shows about street level around the last known fix.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom
                    (new LatLng(latitude, longitude), 17);

            mMap.animateCamera(center);
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        Intent intent = new Intent(MapsActivity.this, PostActivity.class);
        intent.putExtra("lat", latLng.latitude);
        intent.putExtra("lng", latLng.longitude);
        intent.putExtra("job", 0);
        startActivityForResult(intent, 101);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        PostModel postModel = postHash.get(marker);
        if (postModel != null) {
            Intent intent = new Intent(MapsActivity.this, PostActivity.class);
            intent.putExtra("lat", postModel.getLat());
            intent.putExtra("lng", postModel.getLng());
            intent.putExtra("job", 1);
            intent.putExtra("id", postModel.getId());
            startActivity(intent);
        }
        // Returning true consumes the tap, so the map does not run its default marker behaviour of
        // opening an info window and centring the camera.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                // A cancelled or failed PostActivity leaves the markers as they are. The mMap
                // check skips the redraw when the map has not been delivered yet.
                if (resultCode == Activity.RESULT_OK && mMap != null) {
                    postArray = dbData.getAllPosts();
                    // clear removes every marker, so postHash is emptied too before being rebuilt
                    // from the fresh list.
                    mMap.clear();
                    postHash.clear();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
                    for (PostModel item : postArray) {
                        LatLng postLocation = new LatLng(item.getLat(), item.getLng());
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(postLocation)
                                .icon(bitmap);
                        Marker marker = mMap.addMarker(markerOptions);
                        postHash.put(marker, item);
                    }
                }
                break;
        }
    }
}
