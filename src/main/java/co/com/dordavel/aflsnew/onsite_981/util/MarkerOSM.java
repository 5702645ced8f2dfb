/*
 * Extends the osmdroid map marker with two plain reference slots, a work order summary and an
 * inventory location, so code holding the marker can read back the domain object it was placed
 * for.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Marker de OSM que puede tener una orden y una localización asociadas
 */
public class MarkerOSM extends Marker {

    /**
     * Both slots start null and are set independently, so a marker may carry either, both or
     * neither.
     */
    private WorkOrderSummary workOrderSummary;
    private InventoryLocation inventoryLocation;

    public MarkerOSM(MapView mapView) {
        super(mapView);
    }


    public WorkOrderSummary getWorkOrderSummary() {
        return workOrderSummary;
    }

    public void setWorkOrderSummary(WorkOrderSummary workOrderSummary) {
        this.workOrderSummary = workOrderSummary;
    }

    public InventoryLocation getInventoryLocation() {
        return inventoryLocation;
    }

    public void setInventoryLocation(InventoryLocation inventoryLocation) {
        this.inventoryLocation = inventoryLocation;
    }
}
