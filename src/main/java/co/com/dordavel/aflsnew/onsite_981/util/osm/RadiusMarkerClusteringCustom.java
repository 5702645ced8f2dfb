package co.com.dordavel.aflsnew.onsite_981.util.osm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import co.com.dordavel.aflsnew.onsite_981.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * Greedy radius clustering. Each pass seeds a cluster with the first unassigned marker and absorbs
 * every other unassigned marker within the radius of that seed, so the result depends on marker
 * order.
 */
public class RadiusMarkerClusteringCustom extends MarkerClusterCustom {

    /**
     * max zoom level for applying clustering (can render all markers below this
     * zoom level)
     */
    protected int mMaxClusteringZoomLevel = 14; // default level

    /**
     * radius in pixels on the screen to apply clustering
     */
    protected int mRadiusInPixels = 100; // default value

    /**
     * radius in meters computed from the pixel radius
     */
    protected double mRadiusInMeters;

    /**
     * anchors for marker icon
     */
    public float mAnchorU = 0.5f;
    public float mAnchorV = 0.5f;

    /**
     * paint to render the number of markers
     */
    protected Paint mTextPaint;

    /**
     * anchors for marker text
     */
    public float mTextAnchorU = 0.5f;
    public float mTextAnchorV = 0.5f;

    /**
     * temporary cloned markers for clustering
     */
    private ArrayList<MarkerLayerOSM> mClonedMarkers;

    public RadiusMarkerClusteringCustom(Context ctx) {
        super();
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(15 * ctx.getResources().getDisplayMetrics().density);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);

        /* set default icon */
        setIcon(((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.ic_cluster)).getBitmap());
    }



    /**
     * return the text paint, to change for example the text size and color
     */
    public Paint getTextPaint() {
        return mTextPaint;
    }

    /**
     * set clustering radius in pixels on the screen
     *
     * @param radiusInPixels
     */
    public void setRadius(int radiusInPixels) {
        mRadiusInPixels = radiusInPixels;
    }

    /**
     * set the max zoom level to apply clustering below that zoom level
     *
     * @param zoom
     */
    public void setMaxClusteringZoomLevel(int zoom) {
        mMaxClusteringZoomLevel = zoom;
    }

    @Override
    public ArrayList<StaticClusterCustom> clusterer(MapView mapView) {
        ArrayList<StaticClusterCustom> clusters = new ArrayList<StaticClusterCustom>();

        /* convert radius from pixels to meters */
        convertRadiusToMeters(mapView);

        /* clustering algorithm */
        mClonedMarkers = new ArrayList<MarkerLayerOSM>(mItems);
        // The loop ends because createCluster always removes its seed from the copy.
        while (!mClonedMarkers.isEmpty()) {
            StaticClusterCustom cluster = createCluster(mClonedMarkers.get(0), mapView);
            clusters.add(cluster);
        }

        return clusters;
    }

    /**
     * Distances are measured from the seed, not from a running center, and the cluster keeps the
     * seed's position.
     */
    private StaticClusterCustom createCluster(MarkerLayerOSM marker, MapView mapView) {
        GeoPoint position = marker.getPosition();
        StaticClusterCustom cluster = new StaticClusterCustom(position);
        cluster.add(marker);
        mClonedMarkers.remove(marker);

        /* if above max zooming level, don't do clustering at all */
        if (mapView.getZoomLevel() > mMaxClusteringZoomLevel)
            return cluster;

        /* loop through clone markers to find close ones */
        Iterator<MarkerLayerOSM> markers = mClonedMarkers.iterator();
        while (markers.hasNext()) {
            MarkerLayerOSM m = markers.next();
            double distance = position.distanceToAsDouble(m.getPosition());
            if (distance <= mRadiusInMeters) {
                cluster.add(m);
                markers.remove();
            }
        }
        return cluster;
    }

    @Override
    public MarkerLayerOSM buildClusterMarker(StaticClusterCustom cluster, MapView mapView) {
        /* create marker */
        MarkerLayerOSM m = new MarkerLayerOSM(mapView);
        m.setPosition(cluster.getPosition());
        // Cluster markers open no info window.
        m.setInfoWindow(null);
        m.setAnchor(mAnchorU, mAnchorV);

        /* draw anchored text */
        float x = mClusterIcon.getWidth();
        float y = mClusterIcon.getHeight();
        Bitmap bitmap = Bitmap.createBitmap((int) (x), (int) (y), mClusterIcon.getConfig());
        Canvas canvas = new Canvas(bitmap);

        /* draw marker background */
        canvas.drawBitmap(mClusterIcon, 0.0f, 0.0f, null);

        /* draw marker text */
        String text = "" + cluster.getSize();
        // ascent is negative, so this sum is usually negative, and subtracting half of it lowers
        // the baseline to center the digits on the anchor. Example: ascent -14 and descent 4 give
        // -10; with a 60 px icon and anchors 0.5 the baseline lands at 30 + 5 = 35.
        int textHeight = (int) (mTextPaint.descent() + mTextPaint.ascent());
        canvas.drawText(text, mTextAnchorU * bitmap.getWidth(), mTextAnchorV * bitmap.getHeight() - textHeight / 2, mTextPaint);
        m.setIcon(new BitmapDrawable(mapView.getContext().getResources(), bitmap));

        return m;
    }

    @Override
    public void renderer(ArrayList<StaticClusterCustom> clusters, Canvas canvas, MapView mapView) {
        /* build the marker for each cluster */
        for (StaticClusterCustom cluster : clusters) {
            // A single-marker cluster shows the original marker with its own icon and info window.
            // Only larger clusters get a generated count icon.
            if (cluster.getSize() == 1) {
                MarkerLayerOSM m = cluster.getItem(0);
                cluster.setMarker(m);
            } else
                cluster.setMarker(buildClusterMarker(cluster, mapView));
        }
    }

    /**
     * Recomputed on every clustering pass, so the radius in meters follows the current zoom and
     * viewport. Example: a 600x800 px view has a 1000 px diagonal; if the visible box spans 5000 m
     * diagonally, 100 px becomes 500 m.
     */
    private void convertRadiusToMeters(MapView mapView) {
        Rect screenRect = mapView.getIntrinsicScreenRect(null);
        int widthInPixels = screenRect.right - screenRect.left;
        int heightInPixels = screenRect.bottom - screenRect.top;

        double screenDiagonalInPixels = Math.sqrt(widthInPixels * widthInPixels + heightInPixels * heightInPixels);
        double screenDiagonalInMeters = mapView.getBoundingBox().getDiagonalLengthInMeters();
        mRadiusInMeters = mRadiusInPixels * (screenDiagonalInMeters / screenDiagonalInPixels);
    }

}
