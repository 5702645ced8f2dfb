/*
 * Fills an osmdroid info window with a marker's title and snippet, and makes the window's custom
 * view clickable. When the view is tapped, the marker's GeoPoint is turned into a LatLng and
 * passed to the registered OnClick callback, so a listener must be set before the user taps.
 */
package co.com.dordavel.aflsnew.onsite_981.util.osm;

import android.widget.RelativeLayout;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;

import com.google.android.gms.maps.model.LatLng;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class InfoWindowLayerOSM extends InfoWindow {


    private OnClick onClickListener;

    public InfoWindowLayerOSM(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }


    @Override
    public void onOpen(Object o) {
        // The argument is cast without a check, so this window works only when it is opened by a
        // MarkerLayerOSM.
        MarkerLayerOSM marker = (MarkerLayerOSM) o;
        RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.custom_marker_view);
        TextView txtNumberOrder = (TextView) rl.findViewById(R.id.txtNumberOrder);
        TextView txtDateOrder = (TextView) rl.findViewById(R.id.txtDateOrder);

        txtNumberOrder.setText(marker.getTitle());
        txtDateOrder.setText(marker.getSnippet());
        // The listener is read when the tap happens rather than when the window opens, so a
        // listener set after opening still gets the call.
        rl.setOnClickListener(view -> {
            org.osmdroid.util.GeoPoint geoPoint = marker.getPosition();
            // This converts osmdroid's GeoPoint into the Google Maps LatLng type that OnClick
            // expects, keeping the same latitude and longitude.
            LatLng latLng = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
            onClickListener.openNavigation(latLng);
        });

    }

    @Override
    public void onClose() {

    }

    public OnClick getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClick onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClick {
        void openNavigation(LatLng latLng);

    }
}
