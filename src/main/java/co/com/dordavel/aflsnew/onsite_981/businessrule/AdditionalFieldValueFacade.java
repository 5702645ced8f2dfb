package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.AdditionalFieldValueTable;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalFieldValue;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Filename: AdditionalFieldValueFacade.java
 */
public class AdditionalFieldValueFacade {
    private static final String LOG_TAG = "AdditionalpermissionFacade";

    private List<AdditionalFieldValue> arrAdditionalFieldValue;

    private ContentProviderClient providerClient;

    /**
     * Atributo estatico para el patron Singleton
     */
    private static AdditionalFieldValueFacade _instance;

    /**
     * Constructor de la clase
     */
    private AdditionalFieldValueFacade() {

    }

    /**
     * Metodo que entrega la unica instancia que hay de la clase AdditionalFieldValueFacade para implementar del patron Singleton
     */
    public static AdditionalFieldValueFacade getInstance() {
        // Created on first use; every later call returns the same instance.
        if (_instance == null) {
            _instance = new AdditionalFieldValueFacade();
        }

        return _instance;
    }

    /**
     * Metodo que obtiene la existencia del valor de un campo adicional de acuerdo el identificador de la orden y el identificador del campo
     *
     * @param orderID id de la orden a buscar
     * @param fieldID para identificar el campo adicional
     */
    public boolean existAddValueByOrderIdAndFieldId(long orderID, long fieldID) {
        ContentProviderClient provider = getProvider();

        // A value is identified by the pair of order_id and field_id.
        String whereClause = String.format("%s ==? AND %s ==? ",
                "order_id", "field_id");
        String[] selectionArgs = new String[]{String.valueOf(orderID), String.valueOf(fieldID)};

        Cursor cursor = null;
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null),
                    AdditionalFieldValueTable.getColumns(),
                    whereClause, selectionArgs, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        // False both when no row matches and when the query failed.
        return count > 0;
    }

    /**
     * Metodo que hace un filtro de los campos adicionales de acuerdo el idetificador de la orden y el identificador del campo
     *
     * @param orderID id de la orden a buscar
     * @param fieldID para identificar el campo adicional
     */
    public AdditionalFieldValue getByOrderIdAndFieldId(long orderID, long fieldID) {
        ContentProviderClient provider = getProvider();

        String whereClause = String.format("%s ==? AND %s ==? ", "order_id", "field_id");

        String[] selectionArgs = new String[]{String.valueOf(orderID), String.valueOf(fieldID)};

        Cursor cursor = null;
        AdditionalFieldValue addValue = null;
        try {
            cursor = provider.query(
                    URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null),
                    AdditionalFieldValueTable.getColumns(),
                    whereClause, selectionArgs, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When several rows match, the last one wins; null when none match or the query failed.
        while (cursor != null && cursor.moveToNext()) {
            addValue = createAdditionalFieldValue(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return addValue;
    }

    /**
     * Metodo que obtiene los valores de los campos adicionales de una orden
     *
     * @param orderID id de la orden a buscar
     */
    public List<AdditionalFieldValue> getByOrderId(long orderID) {
        List<AdditionalFieldValue> values = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = getProvider().query(
                    URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null),
                    AdditionalFieldValueTable.getColumns(),
                    String.format("%s ==? ", "order_id"), new String[]{String.valueOf(orderID)}, null
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        while (cursor != null && cursor.moveToNext()) {
            values.add(createAdditionalFieldValue(cursor));
        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    /**
     * Metodo que obtiene en una instancia de tipo AdditionalFieldValue los datos obtenidos de un cursor
     */
    private AdditionalFieldValue createAdditionalFieldValue(Cursor cursor) {
        // Only these four columns are mapped; other table columns are ignored.
        AdditionalFieldValue obj = new AdditionalFieldValue();
        obj.setFieldId(DataBaseHelper.getLong(cursor, "field_id"));
        obj.setFieldType(DataBaseHelper.getLong(cursor, "field_type"));
        obj.setOrderId(DataBaseHelper.getLong(cursor, "order_id"));
        obj.setValue(DataBaseHelper.getString(cursor, "value"));
        return obj;
    }

    /**
     * Metodo que hace el update del valor de un campo adicional
     *
     * @param addVal valor a modificar, buscado por orden y campo
     */
    public void uptate(AdditionalFieldValue addVal) {
        ContentValues values = new ContentValues();

        // Matched on order and field, which are written back unchanged, so only field_type and
        // value change.
        String whereClause = String.format("%s ==? AND %s ==? ",
                "order_id", "field_id");
        String[] selectionArgs = new String[]{String.valueOf(addVal.getOrderId()), String.valueOf(addVal.getFieldId())};
        try {

            values.put("field_id", Long.valueOf(addVal.getFieldId()));
            values.put("field_type", Long.valueOf(addVal.getFieldType()));
            values.put("order_id", Long.valueOf(addVal.getOrderId()));
            values.put("value", addVal.getValue());

            getProvider().update(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null), values, whereClause, selectionArgs);
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metodo que agrega un valor de un campo adicional a la tabla correspondiente en la DB
     *
     * @param addvalue campos adicionales
     */
    public void add(AdditionalFieldValue addvalue) {
        // Inserts without checking for an existing row with the same order and field;
        // existAddValueByOrderIdAndFieldId tells whether a row already exists.
        ContentValues values = new ContentValues();

        values.put("field_id", Long.valueOf(addvalue.getFieldId()));
        values.put("field_type", Long.valueOf(addvalue.getFieldType()));
        values.put("order_id", Long.valueOf(addvalue.getOrderId()));
        values.put("value", addvalue.getValue());

        try {
            getProvider().insert(URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null), values);
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Instancia el objeto de tipo ContentProviderClient desde el cual se pueden consultar datos
     */
    private ContentProviderClient getProvider() {
        // Acquires a client for the WorkOrderProvider authority once, through the
        // application context, and reuses it on later calls.
        if (providerClient == null) {
            providerClient = FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient(
                    "co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider"
            );
        }
        return providerClient;
    }

    /**
     * Metodo para borrar el valor de un campo adicional de una orden especifica
     *
     * @param orderId id de la orden que se tiene el valor del campo
     * @param fieldId id del campo que se quiere borrar
     * @return Cantidad de registros eliminados
     */

    public int deleteField(long orderId, long fieldId) {
        // Stays 0 when nothing matched or the delete failed.
        int rowDeleted = 0;
        String whereClause = String.format("%s == ? AND %s == ?",
                "order_id", "field_id");
        String[] selectionArgs = new String[]{String.valueOf(orderId), String.valueOf(fieldId)};
        try {
            rowDeleted = getProvider().delete(
                    URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null),
                    whereClause,
                    selectionArgs
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowDeleted;
    }

    /**
     * Metodo para borrar el valor de un campo adicional
     */
    public int deleteAdditionalValueByField(long fieldId) {
        // Removes the value of this field for every order, not just one.
        int rowDeleted = 0;
        String whereClause = String.format("%s == ? ", "field_id");
        String[] selectionArgs = new String[]{String.valueOf(fieldId)};
        try {
            rowDeleted = getProvider().delete(
                    URIBuilder.getInstance().createURI("AFLS_ADDITIONAL_FIELD_VALUE", null),
                    whereClause,
                    selectionArgs
            );
        } catch (RemoteException rEx) {
            rEx.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowDeleted;
    }

}
