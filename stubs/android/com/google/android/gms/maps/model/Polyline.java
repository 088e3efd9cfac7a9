// Stand-in for the Google Maps Android API (play-services-maps), which is not served for android.support
// apps here, with only the members this app calls. Nothing is drawn: the map keeps what it is given.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line GoogleMap.addPolyline put on the map.
 */
public final class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
