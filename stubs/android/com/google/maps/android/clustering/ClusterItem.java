// Stand-in for the Google Maps Android API utility library (android-maps-utils), which is not served for
// android.support apps here, with only the members this app calls. Items are not grouped: each gets a marker.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
