// Stand-in for Google Maps (no registry here serves it): only what MapsActivity calls.
package com.google.android.gms.maps.model;

/** An image for a marker, named by its drawable resource. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
