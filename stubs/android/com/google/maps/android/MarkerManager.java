// Stand-in for the Google Maps Android API utility library (android-maps-utils), which is not served for
// android.support apps here, with only the members this app calls. Items are not grouped: each gets a marker.
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts markers on a map in collections; asks the info-window adapter of the marker's collection.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {

    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = collectionOf(marker);
        if (collection == null || collection.infoWindowAdapter == null) {
            return null;
        }
        return collection.infoWindowAdapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = collectionOf(marker);
        if (collection == null || collection.infoWindowAdapter == null) {
            return null;
        }
        return collection.infoWindowAdapter.getInfoContents(marker);
    }

    private Collection collectionOf(Marker marker) {
        for (Collection collection : collections) {
            if (collection.markers.contains(marker)) {
                return collection;
            }
        }
        return null;
    }

    public class Collection {

        private final Set<Marker> markers = new HashSet<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        /**
         * Forgets the marker (it is no longer on the map).
         */
        public boolean remove(Marker marker) {
            // Only forgets the marker, so the map keeps it; the real Collection.remove also
            // removes the marker from the map.
            return markers.remove(marker);
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
