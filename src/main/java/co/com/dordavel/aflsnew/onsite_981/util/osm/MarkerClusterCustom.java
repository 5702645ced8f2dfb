/*
 * Abstract osmdroid overlay that groups markers into clusters, draws one marker for each cluster
 * and routes touch events to those markers. Subclasses supply clusterer, renderer and
 * buildClusterMarker. On each draw, draw calls clusterer and then renderer, but only when the
 * map's zoom level differs from the cached mLastZoomLevel and the map is not animating. It draws
 * the stored clusters on every frame. invalidate resets the cached zoom so the next draw
 * reclusters, and the touch handlers walk the clusters last-drawn first.
 */
package co.com.dordavel.aflsnew.onsite_981.util.osm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public abstract class MarkerClusterCustom
        extends Overlay {

    /**
     * Sentinel stored in mLastZoomLevel. It differs from any non-negative zoom level, so storing
     * it makes the next draw recompute the clusters.
     */
    protected static final int FORCE_CLUSTERING = -1;


    /**
     * Markers added through add are only regrouped at the next reclustering. add does not call
     * invalidate, so a new item stays hidden until the zoom changes or invalidate is called.
     */
    protected ArrayList<MarkerLayerOSM> mItems = new ArrayList<MarkerLayerOSM>();

    protected Bitmap mClusterIcon;

    protected String mName;
    protected String mDescription;

    protected Point mPoint = new Point();

    /**
     * Result of the last clusterer call. It is drawn every frame and searched by the touch
     * handlers, and it stays empty until the first clustering.
     */
    protected ArrayList<StaticClusterCustom> mClusters = new ArrayList<StaticClusterCustom>();

    /**
     * Starts at FORCE_CLUSTERING so that the first draw made while the map is not animating always
     * builds the clusters.
     */
    protected int mLastZoomLevel = FORCE_CLUSTERING;

    public MarkerClusterCustom() {
    }

    /**
     * Set/Get this overlay name.
     */
    public void setName(final String s) {
        mName = s;
    }

    public String getName() {
        return mName;
    }

    /**
     * Set/Get this overlay description.
     */
    public void setDescription(final String s) {
        mDescription = s;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setIcon(final Bitmap b) {
        mClusterIcon = b;
    }


    public void add(final MarkerLayerOSM item) {
        mItems.add(item);
    }

    /**
     * Call this after changing mItems at the same zoom level; otherwise draw keeps showing the old
     * clusters.
     */
    public void invalidate() {
        mLastZoomLevel = FORCE_CLUSTERING;
    }


    public MarkerLayerOSM getItem(final int position) {
        return mItems.get(position);
    }


    public ArrayList<MarkerLayerOSM> getItems() {
        return mItems;
    }


    public abstract ArrayList<StaticClusterCustom> clusterer(MapView mapView);

    public abstract void renderer(ArrayList<StaticClusterCustom> clusters, Canvas canvas, MapView mapView);

    public abstract MarkerLayerOSM buildClusterMarker(StaticClusterCustom cluster, MapView mapView);


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, so clusters are computed and markers are drawn at most once
        // per frame.
        if (shadow) {
            return;
        }

        final int zoomLevel = mapView.getZoomLevel();



        /* compute new positions for items/clusters */
        if (zoomLevel != mLastZoomLevel) {
            // While a zoom animation runs, the clusters from the previous level are kept and
            // drawn. For example, going from zoom 12 to 13 reclusters only once the animation
            // ends, and mLastZoomLevel stays at 12 until then.
            if (!mapView.isAnimating()) { /* we clusterer/render only when not zooming */
                mClusters = clusterer(mapView);
                renderer(mClusters, canvas, mapView);
                mLastZoomLevel = zoomLevel;

                /* force InfoWindow to close as Markers are regenerated*/
                for (StaticClusterCustom cluster : mClusters) {
                    for (MarkerLayerOSM m : cluster.mItems) {
                        m.closeInfoWindow();
                    }
                }
            }
        }

        // This runs even when reclustering was skipped, so the previous clusters stay visible
        // during animation.
        for (StaticClusterCustom staticCluster : mClusters) {
            staticCluster.getMarker().draw(canvas, mapView.getProjection());
        }
    }

    /**
     * Gives a reverse view over mClusters. Its remove deletes the entry from mClusters itself.
     */
    public Iterable<StaticClusterCustom> reversedClusters() {
        return new Iterable<StaticClusterCustom>() {
            public Iterator<StaticClusterCustom> iterator() {
                final ListIterator<StaticClusterCustom> i = mClusters.listIterator(mClusters.size());
                return new Iterator<StaticClusterCustom>() {
                    public boolean hasNext() {
                        return i.hasPrevious();
                    }

                    public StaticClusterCustom next() {
                        return i.previous();
                    }

                    public void remove() {
                        i.remove();
                    }
                };
            }
        };
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        /* do in reverse order so top most marker order get priority (last drawn) */
        for (StaticClusterCustom cluster : reversedClusters()) {
            if (cluster.getMarker().onSingleTapConfirmed(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {
        // Long presses and raw touch events use the same top-most-first order. The first cluster
        // marker that returns true consumes the event, and markers drawn beneath it never see it.
        for (StaticClusterCustom cluster : reversedClusters()) {
            if (cluster.getMarker().onLongPress(e, mapView)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        for (StaticClusterCustom cluster : reversedClusters()) {
            if (cluster.getMarker().onTouchEvent(event, mapView)) {
                return true;
            }
        }
        return false;
    }


}
