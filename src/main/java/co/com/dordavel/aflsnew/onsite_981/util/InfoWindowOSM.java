package co.com.dordavel.aflsnew.onsite_981.util;

import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

import java.text.DateFormat;

/**
 * OSM info window of a MarkerOSM: shows its work order (ticket and start date) or its inventory
 * location (name and address); a tap on the window opens that order or location.
 */
public class InfoWindowOSM extends InfoWindow {

    private OnClick onClickListener;

    public InfoWindowOSM(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onOpen(Object o) {
        // The window must be opened for a MarkerOSM. The layout must contain txtNumberOrder and
        // txtDateOrder.
        MarkerOSM marker = (MarkerOSM) o;
        TextView txtNumberOrder = mView.findViewById(R.id.txtNumberOrder);
        TextView txtDateOrder = mView.findViewById(R.id.txtDateOrder);

        WorkOrderSummary workOrderSummary = marker.getWorkOrderSummary();
        InventoryLocation inventoryLocation = marker.getInventoryLocation();
        if (workOrderSummary != null) {
            txtNumberOrder.setText("No. " + workOrderSummary.getTicket());
            txtDateOrder.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(workOrderSummary.getStartDate()));
        } else if (inventoryLocation != null) {
            txtNumberOrder.setText(inventoryLocation.getName());
            txtDateOrder.setText(inventoryLocation.getAddress());
        }
        mView.setOnClickListener(view -> {
            if (workOrderSummary != null) {
                onClickListener.changeToDetail(workOrderSummary.getId());
            } else if (inventoryLocation != null) {
                onClickListener.changeDetailInventory(inventoryLocation);
            }
        });
    }

    @Override
    public void onClose() {

    }

    public void setOnClickListener(OnClick onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClick {
        void changeToDetail(long workOrderId);

        void changeDetailInventory(InventoryLocation inventoryLocation);
    }
}
