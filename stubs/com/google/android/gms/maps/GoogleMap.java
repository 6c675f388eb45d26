// Stand-in for Google Maps (no registry here serves it): only what MapsActivity calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Keeps the markers, the camera and the listeners. With my-location on, the device's location
 * updates from LocationManager go to the OnMyLocationChangeListener.
 */
public class GoogleMap {
    private final Context context;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private boolean buildingsEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null)
                onMyLocationChangeListener.onMyLocationChange(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Needs a location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
        if (enabled)
            for (String provider : locationManager.getProviders(true))
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Unlike Google Maps, where animateCamera moves the camera over time, this stub sets the
     * position at once, so getCameraPosition returns the target right after the call.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Returns null until animateCamera has run, whereas the real map always reports a camera
     * position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public interface OnMapClickListener {
        void onMapClick(com.google.android.gms.maps.model.LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
