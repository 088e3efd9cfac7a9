// Stand-in for the Google Maps Android API utility library (android-maps-utils), which is not served for
// android.support apps here, with only the members this app calls. Items are not grouped: each gets a marker
// when the manager clusters (cluster() or a camera move), not when it is added.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the items, shows each as a marker on the map when it clusters and hands marker clicks to the
 * item listeners.
 * Used on the main thread.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {

        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {

        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markerCollection;
    /** The items in the order they came, and at the same index the marker showing each. */
    private final List<T> items = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> onClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.markerManager = new MarkerManager(map);
        this.markerCollection = markerManager.newCollection();
    }

    public void addItem(T item) {
        items.add(item);
        markers.add(null);
    }

    /**
     * Draws the items: each whose marker is not on the map (new, or gone with GoogleMap.clear) gets
     * one.
     */
    public void cluster() {
        // Runs at once on the caller's thread; the real cluster() works out the clusters on a
        // background task and draws them later.
        for (int i = 0; i < items.size(); i++) {
            if (!map.getMarkers().contains(markers.get(i))) {
                showItem(i);
            }
        }
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        onClusterItemInfoWindowClickListener = listener;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markerCollection;
    }

    /**
     * The map is drawn again after a camera move.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Every move redraws here; the real manager reclusters only when the zoom level has
        // changed since the last camera move.
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemOfMarker.get(marker);
        if (item == null || onClusterItemClickListener == null) {
            return false;
        }
        return onClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = itemOfMarker.get(marker);
        if (item != null && onClusterItemInfoWindowClickListener != null) {
            onClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    /** For tests: the items added. */
    public Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    private void showItem(int index) {
        T item = items.get(index);
        Marker old = markers.get(index);
        if (old != null) {
            itemOfMarker.remove(old);
            markerCollection.remove(old);
        }
        Marker marker = markerCollection.addMarker(new MarkerOptions()
                .position(item.getPosition())
                .title(item.getTitle())
                .snippet(item.getSnippet()));
        markers.set(index, marker);
        itemOfMarker.put(marker, item);
    }
}
