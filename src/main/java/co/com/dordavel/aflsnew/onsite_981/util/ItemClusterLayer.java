package co.com.dordavel.aflsnew.onsite_981.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Point of a map layer as a Google Maps cluster item; pathIcon is the file of its marker icon.
 */
public class ItemClusterLayer implements ClusterItem {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final String pathIcon;

    public ItemClusterLayer(double latitude, double longitude, String title, String snippet, String pathIcon) {
        this.position = new LatLng(latitude, longitude);
        this.title = title;
        this.snippet = snippet;
        this.pathIcon = pathIcon;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public String getPathIcon() {
        return pathIcon;
    }
}
