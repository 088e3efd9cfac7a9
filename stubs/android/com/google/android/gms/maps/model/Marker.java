// Stand-in for the Google Maps Android API (play-services-maps), which is not served for android.support
// apps here, with only the members this app calls. Nothing is drawn: the map keeps what it is given.
package com.google.android.gms.maps.model;

/**
 * A marker GoogleMap.addMarker put on the map.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
