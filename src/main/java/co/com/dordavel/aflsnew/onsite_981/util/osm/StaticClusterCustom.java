package co.com.dordavel.aflsnew.onsite_981.util.osm;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * A group of markers with a display position and the marker built to represent them.
 */
public class StaticClusterCustom {

    protected final ArrayList<MarkerLayerOSM> mItems;
    /**
     * Set at construction; adding markers does not move it.
     */
    protected GeoPoint mCenter;
    /**
     * Stays null until the renderer assigns it.
     */
    protected MarkerLayerOSM mMarker;

    public StaticClusterCustom(GeoPoint center) {
        mItems = new ArrayList<MarkerLayerOSM>();
        mCenter = center;
    }

    /**
     * change the position of the cluster
     *
     * @param pt
     */
    public void setPosition(GeoPoint pt) {
        mCenter = pt;
    }

    /**
     * get the position of the cluster
     */
    public GeoPoint getPosition() {
        return mCenter;
    }

    /**
     * number of markers in the cluster
     */
    public int getSize() {
        return mItems.size();
    }

    /**
     * get one marker from the cluster
     *
     * @param index
     */
    public MarkerLayerOSM getItem(int index) {
        // Index 0 is the first marker added, which the clusterer uses as the seed.
        return mItems.get(index);
    }

    /**
     * add marker to the cluster
     *
     * @param marker
     */
    public boolean add(MarkerLayerOSM marker) {
        return mItems.add(marker);
    }

    /**
     * set the actual built marker, that will be displayed on the map for
     * example
     *
     * @param marker
     */
    public void setMarker(MarkerLayerOSM marker) {
        mMarker = marker;
    }

    /**
     * get the actual marker representing the cluster on the screen
     */
    public MarkerLayerOSM getMarker() {
        return mMarker;
    }

}
