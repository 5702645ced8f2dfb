package co.com.dordavel.aflsnew.onsite_981.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.com.dordavel.aflsnew.onsite_981.util.ItemClusterLayer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Google Maps renderer of layer points: each point is drawn with the icon file of its layer,
 * scaled to 80x80 pixels, as on the OSM map.
 */
public class LayerClusterRender extends DefaultClusterRenderer<ItemClusterLayer> {

    public LayerClusterRender(Context context, GoogleMap map, ClusterManager<ItemClusterLayer> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ItemClusterLayer item, MarkerOptions markerOptions) {
        // Sets title and snippet.
        super.onBeforeClusterItemRendered(item, markerOptions);
        // If the icon file cannot be decoded, the marker keeps the default icon.
        Bitmap bitmapIconMarker = BitmapFactory.decodeFile(item.getPathIcon());
        if (bitmapIconMarker != null) {
            Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmapIconMarker, 80, 80, false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapScale));
        }
    }
}
