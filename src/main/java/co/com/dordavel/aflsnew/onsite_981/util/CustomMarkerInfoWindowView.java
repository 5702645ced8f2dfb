package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Google Maps info window of a layer point: its title and snippet in the same layout as the OSM
 * InfoWindowLayerOSM.
 */
public class CustomMarkerInfoWindowView implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public CustomMarkerInfoWindowView(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.marker_infowindow_layer, null);
        TextView txtNumberOrder = view.findViewById(R.id.txtNumberOrder);
        TextView txtDateOrder = view.findViewById(R.id.txtDateOrder);
        txtNumberOrder.setText(marker.getTitle());
        txtDateOrder.setText(marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The whole window comes from getInfoWindow.
        return null;
    }
}
