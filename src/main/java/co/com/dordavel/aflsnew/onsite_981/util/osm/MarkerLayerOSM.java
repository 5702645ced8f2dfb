package co.com.dordavel.aflsnew.onsite_981.util.osm;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * OSM marker of a map layer point. Its click listener receives the MarkerLayerOSM itself.
 */
public class MarkerLayerOSM extends Marker {

    public MarkerLayerOSM(MapView mapView) {
        super(mapView);
    }

    /**
     * Taps on this marker go to the given listener.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        super.setOnMarkerClickListener((marker, mapView) -> onMarkerClickListener.onMarkerClick(this, mapView));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(MarkerLayerOSM markerLayerOSM, MapView mapView);
    }
}
