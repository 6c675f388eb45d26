// Stand-in for Google Maps (no registry here serves it): only what MapsActivity calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
