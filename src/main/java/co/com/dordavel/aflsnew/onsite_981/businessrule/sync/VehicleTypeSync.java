/*
 * Turns one server vehicle-type JSON object into stored VehicleType rows, one per transit mode,
 * replacing all stored types, and compares two vehicle-type lists regardless of order.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import co.com.dordavel.aflsnew.onsite_981.businessrule.VehicleTypes;
import co.com.dordavel.aflsnew.onsite_981.entity.VehicleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleTypeSync
{
    private VehicleTypes vehicleTypeBR;

    public VehicleTypeSync()
    {
        vehicleTypeBR = VehicleTypes.getInstance();
    }

    /**
     * Despite its name, this always replaces the stored vehicle types. A missing Id, TransportMode
     * or TransitModes throws JSONException before deleteAll, leaving the store untouched.
     */
    public void checkIfExist(JSONObject obj) throws JSONException
    {
        vehicleTypeBR = VehicleTypes.getInstance();
        int idVehicleType = obj.getInt("Id");
        String transportMode = obj.getString("TransportMode");
        VehicleType vehicleType = null;
        List<VehicleType> vehicleTypeList = new ArrayList<>();
        JSONArray transitModes = obj.getJSONArray("TransitModes");

        // Example: TransitModes ["Bus","Train"] gives two rows with the same Id and TransportMode;
        // an empty array or one whose first element is "" gives one row with null transit modes.
        if (transitModes != null && transitModes.length() > 0 && !transitModes.get(0).equals(""))
        {
            for (int i = 0; i < transitModes.length(); i++)
            {
                vehicleType = new VehicleType();
                vehicleType.setTransitModes(transitModes.get(i).toString());
                vehicleType.setTransportMode(transportMode);
                vehicleType.setIdVehicleType(idVehicleType);
                vehicleTypeList.add(vehicleType);
            }
        }
        else
        {
            vehicleType = new VehicleType();
            vehicleType.setTransportMode(transportMode);
            vehicleType.setIdVehicleType(idVehicleType);
            vehicleType.setTransitModes(null);
            vehicleTypeList.add(vehicleType);
        }

        // Every stored type is deleted first, so afterwards the store holds only the rows built
        // from this object.
        vehicleTypeBR.deleteAll();
        for (VehicleType vehicleType1 : vehicleTypeList)
        {
            vehicleTypeBR.add(vehicleType1);
        }
    }

    /**
     * Works on sorted copies, so the inputs are left in their order and element order does not
     * matter; sorting relies on VehicleType being Comparable. Two lists are equal when, pair by
     * pair, transport mode, id and transit modes match, with null transit modes equal only to
     * null.
     */
    public boolean equalArrayLists(List<VehicleType> list1, List<VehicleType> list2) {
        boolean equal = true;
        VehicleType tempTypeLocalList, tempTypeServerList;

        //si las dos listas son nulas
        if (list1 == null && list2 == null) {
            return true;
        }

        //si alguna lista es nula o los tamaños difieren
        if ((list1 == null && list2 != null) || (list1 != null && list2 == null) || list1.size() != list2.size()) {
            return false;
        }

        //ordenando listas
        List<VehicleType> arraysCopy1 = new ArrayList<>(list1);
        List<VehicleType> arraysCopy2 = new ArrayList<>(list2);
        Collections.sort(arraysCopy1);
        Collections.sort(arraysCopy2);

        //compara listas
        for (int i = 0; i < arraysCopy1.size(); ++i) {
            equal = true;
            tempTypeLocalList = arraysCopy1.get(i);
            tempTypeServerList = arraysCopy2.get(i);
            String localTransitModes = tempTypeLocalList.getTransitModes();
            String serverTransitModes = tempTypeServerList.getTransitModes();
            if (!tempTypeLocalList.getTransportMode().equals(tempTypeServerList.getTransportMode()) ||
                    tempTypeLocalList.getIdVehicleType() != (tempTypeServerList.getIdVehicleType()) ||
                    (localTransitModes == null ? serverTransitModes != null : !localTransitModes.equals(serverTransitModes))) {
                equal = false;
                break;
            }
        }
        return equal;
    }
}
