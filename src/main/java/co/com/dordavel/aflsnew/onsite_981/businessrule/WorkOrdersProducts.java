/*
 * Stores and reads work-order product rows in the AFLS_WORKORDER_PRODUCTS table along two paths.
 * Inserts, single-table queries, updates and deletes go through one cached ContentProviderClient
 * for the work order provider. Joins, counts and some deletes open their own SQLiteDatabase from a
 * new DataBaseHelper and close it before returning. The class is a lazily created singleton
 * extending Observable: add, deleteAll and updateIdWorkOrder notify registered observers after
 * writing, and add also passes the work order id. Exceptions from provider calls are printed and
 * swallowed, so callers get 0, false or an empty list instead.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.WorkOrderProductTable;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WorkOrdersProducts extends Observable {
    private static final String LOG_TAG = "WorkOrdersProducts";
    /**
     * Created on the first getInstance call and then shared by every caller, setObserver included,
     * so observers and the cached provider client live on this one object.
     */
    private static WorkOrdersProducts _instance = null;

    private WorkOrdersProducts() {

    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static WorkOrdersProducts getInstance() {
        if (_instance == null) {
            _instance = new WorkOrdersProducts();
        }
        return _instance;
    }

    /**
     * Builds an identity projection map in which each WorkOrderProductTable column name is keyed
     * to itself.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String column : WorkOrderProductTable.getColumns()) {
            map.put(column, column);
        }
        return map;
    }

    /**
     * Adds {@link WorkOrdersProduct} and retrieve its id
     *
     * @param workOrdersProduct the {@link WorkOrdersProduct} to add
     * @return id WorkOrdersProducts
     */

    public long add(WorkOrdersProduct workOrdersProduct) {
        // The keys must match the table's column names, because the provider inserts these values
        // as given.
        ContentValues values = new ContentValues();
        values.put("id_server", workOrdersProduct.getIdServer());
        values.put("product_id", workOrdersProduct.getIdProduct());
        values.put("product_name", workOrdersProduct.getNameProduct());
        values.put("product_quantity_initial", workOrdersProduct.getQuantityInitial());
        values.put("product_quantity", workOrdersProduct.getQuantity());
        values.put("product_type", workOrdersProduct.getProductType());
        values.put("product_serial_num", workOrdersProduct.getSerialNumber());
        values.put("product_measure", workOrdersProduct.getMeasure());
        values.put("work_id_initial", workOrdersProduct.getIdWorkOrderInitial());
        values.put("work_id", workOrdersProduct.getIdWorkOrder());
        values.put("product_sku", workOrdersProduct.getSku());
        Uri retrieveId = null;
        try {
            retrieveId = getProvider().insert(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), values);
        } catch (RemoteException e) {
            Log.d(LOG_TAG, "error al insertar un repuesto ");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or throwing insert leaves retrieveId null and yields id 0. Otherwise the new
        // row id is the Uri's last path segment, so a Uri ending in /42 gives 42.
        long id = retrieveId != null ? Long.valueOf(retrieveId.getLastPathSegment()) : 0;
        // The id is written back so the caller's object carries its local row id, or 0 on failure.
        workOrdersProduct.setId(id);
        // Observers are notified even when the insert failed, with the work order id as the
        // argument.
        triggerObservers(workOrdersProduct.getIdWorkOrder());
        return id;
    }


    /**
     * Checks if a WorkOrdersProduct with the given server id exists
     *
     * @param id = server id of the WorkOrdersProduct
     * @return boolean found
     */
    public boolean checkIfExists(long id) {
        boolean found = false;
        // Matches on id_server, the server-side id, not on the local id column.
        String where = String.format("%s == ?", "id_server");
        String[] whereArgs = {String.valueOf(id)};

        int quantity = 0;
        ContentProviderClient client = getProvider();
        Cursor resultSet = null;
        try {
            resultSet = client.query(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), WorkOrderProductTable.getColumns(), where, whereArgs, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A query that threw leaves the cursor null, so the count stays 0 and the result is false.
        if (resultSet != null) {
            quantity = resultSet.getCount();
            resultSet.close();
        }

        // Any count of one or more counts as found, so duplicate server ids still give true.
        if (quantity > 0) {
            found = true;
        }

        return found;
    }

    /**
     * Removes {@link WorkOrdersProduct}
     *
     * @param idWorkOrder to delete WorkOrdersProducts
     * @return the number of deleted WorkOrdersProducts
     */
    public int deleteAll(long idWorkOrder) {
        int quantity = 0;
        // Every row of the work order is deleted, whatever its id_server.
        String where = String.format("%s == ?", "work_id");
        String[] whereArgs = {String.valueOf(idWorkOrder)};
        try {
            quantity = getProvider().delete(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Observers are notified with no argument, whether or not anything was deleted.
        triggerObservers();
        return quantity;
    }

    /**
     * One client serves every provider-based method; it is acquired lazily in getProvider.
     */
    private ContentProviderClient providerClient = null;

    /**
     * Synchronized so that concurrent first calls acquire only one client and every caller sees
     * the same cached instance.
     */
    private synchronized ContentProviderClient getProvider() {
        if (providerClient == null) {
            ContentResolver contentResolver = FieldServiceApplication.getContext().getApplicationContext().getContentResolver();
            // The client for the work order provider authority is acquired once and then reused.
            providerClient = contentResolver.acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");
        }
        return providerClient;
    }

    public void triggerObservers() {
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag afterwards, so each notification needs its own setChanged.
        setChanged();
        notifyObservers();
    }

    public void triggerObservers(long workOrderId) {
        setChanged();
        // The work order id is autoboxed to a Long and handed to each observer's update call.
        notifyObservers(workOrderId);
    }

    /**
     * Obtain all WorkOrdersProducts from the workOrder
     *
     * @param idWorkOrder
     * @return List<WorkOrdersProduct>
     */
    public List<WorkOrdersProduct> getWorkOrdersProductByOrderId(long idWorkOrder) {
        List<WorkOrdersProduct> workOrdersProductList = new LinkedList<WorkOrdersProduct>();

        // Selects every row whose work_id equals the given work order, in provider order.
        String selection = String.format("%s == ?", "work_id");

        String[] selectionArgs = {String.valueOf(idWorkOrder)};

        ContentProviderClient client = getProvider();
        Cursor cursor = null;
        try {
            cursor = client.query(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), WorkOrderProductTable.getColumns(), selection, selectionArgs, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the query threw, the cursor is null and the method returns an empty list instead of
        // failing.
        while (cursor != null && cursor.moveToNext()) {
            // Columns are read by name, so the projection's column order does not matter here;
            // stock availability is not read.
            WorkOrdersProduct workOrdersProduct = createWorkOrderProductFromCursor(cursor);
            workOrdersProductList.add(workOrdersProduct);
        }

        if (cursor != null) {
            cursor.close();
        }
        return workOrdersProductList;
    }

    /**
     * Create {@link WorkOrdersProduct} from a row of the today's products query,
     * reading the columns by position
     *
     * @param cursor to get data
     * @return WorkOrdersProduct
     */
    private WorkOrdersProduct createWorkOrderProduct(Cursor cursor) {
        // Positions 0 to 12 follow the column order of the inner SELECTs in
        // getTodayWorkOrdersProducts. Position 11 is the summed quantity for type 0 rows, and 12
        // is the product_quantity_stock subquery. Reordering that SELECT breaks this mapping.
        WorkOrdersProduct workOrdersProduct = new WorkOrdersProduct();
        workOrdersProduct.setId(cursor.getLong(0));
        workOrdersProduct.setIdServer(cursor.getLong(1));
        workOrdersProduct.setIdProduct(cursor.getLong(2));
        workOrdersProduct.setNameProduct(cursor.getString(3));
        workOrdersProduct.setProductType(cursor.getString(4));
        workOrdersProduct.setSerialNumber(cursor.getString(5));
        workOrdersProduct.setMeasure(cursor.getString(6));
        workOrdersProduct.setQuantityInitial(cursor.getInt(7));
        workOrdersProduct.setIdWorkOrderInitial(cursor.getLong(8));
        workOrdersProduct.setIdWorkOrder(cursor.getLong(9));
        workOrdersProduct.setSku(cursor.getString(10));
        workOrdersProduct.setQuantity(cursor.getInt(11));
        workOrdersProduct.setStockProductQtyAvailable(cursor.getInt(12));
        return workOrdersProduct;
    }

    /**
     * Create {@link WorkOrdersProduct} from a {@link Cursor}, reading the columns by name
     *
     * @param cursor to get data
     * @return WorkOrdersProduct
     */
    private WorkOrdersProduct createWorkOrderProductFromCursor(Cursor cursor) {
        WorkOrdersProduct workOrdersProduct = new WorkOrdersProduct();
        // Unlike createWorkOrderProduct, this never sets stock availability; it depends only on
        // the column names, not their positions.
        workOrdersProduct.setId(DataBaseHelper.getLong(cursor, "id"));
        workOrdersProduct.setIdServer(DataBaseHelper.getLong(cursor, "id_server"));
        workOrdersProduct.setIdProduct(DataBaseHelper.getLong(cursor, "product_id"));
        workOrdersProduct.setNameProduct(DataBaseHelper.getString(cursor, "product_name"));
        workOrdersProduct.setQuantityInitial(DataBaseHelper.getInt(cursor, "product_quantity_initial"));
        workOrdersProduct.setQuantity(DataBaseHelper.getInt(cursor, "product_quantity"));
        workOrdersProduct.setProductType(DataBaseHelper.getString(cursor, "product_type"));
        workOrdersProduct.setSerialNumber(DataBaseHelper.getString(cursor, "product_serial_num"));
        workOrdersProduct.setMeasure(DataBaseHelper.getString(cursor, "product_measure"));
        workOrdersProduct.setIdWorkOrderInitial(DataBaseHelper.getLong(cursor, "work_id_initial"));
        workOrdersProduct.setIdWorkOrder(DataBaseHelper.getLong(cursor, "work_id"));
        workOrdersProduct.setSku(DataBaseHelper.getString(cursor, "product_sku"));

        return workOrdersProduct;
    }

    public List<WorkOrdersProduct> getTodayWorkOrdersProducts() {
        List<WorkOrdersProduct> workOrdersProductList = new LinkedList<WorkOrdersProduct>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Start of the current day at 00:00:00; milliseconds are not reset.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Date startDate = calendar.getTime();

        // The same Calendar is reused, so the end bound is 23:59:59 on the same day. A call at
        // 14:30 gives a window from 00:00:00 to 23:59:59 of that date.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date endDate = calendar.getTime();

        // A direct database handle is opened here because the query joins AFLS_WORKORDERS and
        // AFLS_STOCK_PRODUCTS, which the single-table provider URI does not cover.
        DataBaseHelper mDatabaseHelper = new DataBaseHelper();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        // Serialized products (type 1) one per row, non-serialized ones (type 0) summed per product
        Cursor cursor = null;
        try {
            // Both branches keep only work orders whose state_id is neither 4 nor 5 and whose
            // tentative start and end both fall inside today's window, compared against the
            // formatted date strings. Stock is summed over rows matching both product id and
            // serial. In the type 0 branch, three units of product 7 on each of two work orders
            // give one row with quantity 6. The remaining columns of that row come from some row
            // of the group. UNION drops identical rows, and the outer ORDER BY lists type 1 first,
            // then sorts by name.
            cursor = db.rawQuery(" SELECT * FROM ( " +
                    "SELECT id,id_server,product_id,product_name,product_type,product_serial_num,product_measure,product_quantity_initial,work_id_initial,work_id,product_sku,product_quantity, " +
                    " (SELECT SUM(stock_product_qty_available) FROM AFLS_STOCK_PRODUCTS STOCK WHERE STOCK.stock_product_id= AFLS_WORKORDER_PRODUCTS.product_id " +
                    " AND STOCK.product_serial_num= AFLS_WORKORDER_PRODUCTS.product_serial_num) product_quantity_stock " +
                    " FROM AFLS_WORKORDER_PRODUCTS WHERE product_type == 1 AND work_id IN" +
                    " (SELECT work_id FROM AFLS_WORKORDERS WHERE state_id != 4 " +
                    " AND state_id != 5 AND work_tentative_attention_start_date >= \"" + FieldServiceApplication.getDateFormat().format(startDate) + "\" AND work_tentative_attention_end_date <= \"" +
                    FieldServiceApplication.getDateFormat().format(endDate) + "\" ) " +
                    " UNION SELECT id,id_server,product_id,product_name,product_type,product_serial_num,product_measure,product_quantity_initial,work_id_initial,work_id,product_sku, " +
                    " SUM(product_quantity) product_quantity, " +
                    " (SELECT SUM(stock_product_qty_available) FROM AFLS_STOCK_PRODUCTS STOCK WHERE STOCK.stock_product_id= AFLS_WORKORDER_PRODUCTS.product_id" +
                    " AND STOCK.product_serial_num= AFLS_WORKORDER_PRODUCTS.product_serial_num) product_quantity_stock" +
                    " FROM AFLS_WORKORDER_PRODUCTS WHERE product_type == 0 AND work_id IN" +
                    " (SELECT work_id FROM AFLS_WORKORDERS WHERE state_id != 4" +
                    " AND state_id != 5 AND work_tentative_attention_start_date >= \"" + FieldServiceApplication.getDateFormat().format(startDate) + "\" AND work_tentative_attention_end_date <= \"" +
                    FieldServiceApplication.getDateFormat().format(endDate) + "\" ) " +
                    " GROUP BY product_id,product_name,product_type,product_serial_num,product_measure " +
                    "  ) " +

                    "ORDER BY product_type DESC, product_name", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A query that failed leaves the cursor null, so the result is an empty list.
        while (cursor != null && cursor.moveToNext()) {
            WorkOrdersProduct workOrdersProduct = createWorkOrderProduct(cursor);
            workOrdersProductList.add(workOrdersProduct);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Closed after the cursor because this handle was opened just for this call.
        db.close();

        return workOrdersProductList;
    }


    public boolean checkIsAssigned(String serialNumber) {
        boolean isAssigned;
        DataBaseHelper mDatabaseHelper = new DataBaseHelper();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = null;

        int resultCount = 0;

        // Counts rows with this serial across all work orders, including rows whose work_id is 0.
        String query = " SELECT Count(id) FROM AFLS_WORKORDER_PRODUCTS WHERE product_serial_num = ?";
        Log.d("QUERYWORKORDEREXIST ", query);

        // A null serial becomes the text "null" through String.valueOf, so it matches only rows
        // holding that literal text.
        cursor = db.rawQuery(query, new String[]{String.valueOf(serialNumber)});

        while (cursor != null && cursor.moveToNext()) {
            resultCount = cursor.getInt(0);
        }

        // A serial on any number of rows counts as assigned.
        isAssigned = resultCount > 0;

        if (cursor != null) cursor.close();

        db.close();
        return isAssigned;
    }

    public long getIdWorkOrderAssigned(String serialNumber) {

        long idWorkOrder = 0;
        DataBaseHelper mDatabaseHelper = new DataBaseHelper();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = null;

        // Selects the row's own id column, not work_id, and only from rows attached to a work
        // order (work_id > 0).
        String query = " SELECT id FROM AFLS_WORKORDER_PRODUCTS WHERE product_serial_num = ? AND work_id > 0";
        Log.d("QUERYWORKORDEREXIST ", query);

        cursor = db.rawQuery(query, new String[]{String.valueOf(serialNumber)});

        // When several rows match, the last one read wins; with no match the result stays 0.
        while (cursor != null && cursor.moveToNext()) {

            // Read as an int, then widened to long.
            idWorkOrder = cursor.getInt(0);
            Log.d("resultCount", String.valueOf(idWorkOrder));
        }

        if (cursor != null) cursor.close();

        db.close();
        return idWorkOrder;
    }

    public int updateWorkOrderProduct(WorkOrdersProduct workOrdersProduct) {
        Log.d("getIdServer()", String.valueOf(workOrdersProduct.getIdServer()));

        int quantity = 0;
        // Matches by id_server, so every local row sharing that server id is updated, and only its
        // quantity and serial change. No observers are notified.
        String where = String.format("%s == ? ", "id_server");
        String[] whereArgs = {String.valueOf(workOrdersProduct.getIdServer())};
        ContentValues values = new ContentValues();
        values.put("product_quantity", workOrdersProduct.getQuantity());
        values.put("product_serial_num", workOrdersProduct.getSerialNumber());

        try {
            quantity = getProvider().update(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), values, where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    public int updateQuantityWorkOrderProduct(long id, long quantity) {

        int rowsQuantity = 0;
        // Matches by the local row id and changes only the quantity, without notifying observers.
        String where = String.format("%s == ? ", "id");
        String[] whereArgs = {String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("product_quantity", quantity);

        try {
            rowsQuantity = getProvider().update(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), values, where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsQuantity;
    }

    public int updateIdWorkOrder(long id, long idWorkOrder, long idProduct, String serielNumber) {
        int rowsUpdated = 0;
        String where;
        String[] whereArgs;
        // An id of 0 means the local row is unknown, so rows are matched by work order, product
        // and serial. For example, (0, 12, 7, "SN1") updates every row of work 12 with product 7
        // and serial SN1. A call with id 55 updates only row 55 and ignores the other arguments.
        if (id == 0) {
            where = String.format("%s == ? AND %s == ?  AND %s == ? ",
                    "work_id", "product_id", "product_serial_num");
            whereArgs = new String[]{String.valueOf(idWorkOrder), String.valueOf(idProduct), serielNumber};
        } else {
            where = String.format("%s == ? ", "id");
            whereArgs = new String[]{String.valueOf(id)};
        }

        ContentValues values = new ContentValues();
        // Matching rows are detached: work_id becomes 0 and the serial is cleared.
        values.put("work_id", 0);
        values.putNull("product_serial_num");

        try {
            rowsUpdated = getProvider().update(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), values, where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Observers are notified after the update, with no argument.
        triggerObservers();

        Log.d("rowsUpdated ", String.valueOf(rowsUpdated));
        return rowsUpdated;
    }

    /**
     * Clears the serial number of a WorkOrderProduct
     *
     * @param id WorkOrderProduct
     * @return the number of updated rows
     */
    public int unassignedWorkOrderProduct(long id) {
        int rowsUpdated = 0;

        String where = String.format("%s == ? ", "id");

        String[] whereArgs = {String.valueOf(id)};

        ContentValues values = new ContentValues();
        // Only the serial is cleared; the row keeps its work_id, and no observers are notified.
        values.putNull("product_serial_num");

        try {
            rowsUpdated = getProvider().update(URIBuilder.getInstance().createURI("AFLS_WORKORDER_PRODUCTS", null), values, where, whereArgs);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowsUpdated;
    }

    /**
     * Obtain the WorkOrdersProduct of a work order and product where product serial IS NULL
     *
     * @param productId
     * @param workId
     * @return WorkOrdersProduct
     */

    public WorkOrdersProduct getWorkOrderWithSerialNull(long productId, long workId) {

        WorkOrdersProduct workOrdersProduct = null;

        DataBaseHelper mDatabaseHelper = new DataBaseHelper();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        Cursor cursor = null;

        // Both ids are numbers concatenated into the SQL. IS NULL is needed because comparing with
        // = NULL never matches in SQL.
        String query = " SELECT * FROM AFLS_WORKORDER_PRODUCTS WHERE work_id == " + workId + " AND product_id == " + productId + " AND (product_serial_num IS NULL)";

        cursor = db.rawQuery(query, null);

        // When several rows match, the last one read is returned; with none, the result is null.
        while (cursor != null && cursor.moveToNext()) {
            workOrdersProduct = createWorkOrderProductFromCursor(cursor);
        }

        if (cursor != null) cursor.close();

        db.close();

        return workOrdersProduct;
    }

    public boolean deleteWorkOrdersProductById(long workId) {

        DataBaseHelper mDatabaseHelper = new DataBaseHelper();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        boolean results = false;
        // Deletes by work order, not by row id, and only rows whose id_server is -1. The result is
        // true when at least one row was removed, and no observers are notified.
        results = db.delete("AFLS_WORKORDER_PRODUCTS", " work_id = " + workId + "  AND id_server = -1 ", null) > 0;
        db.close();

        return results;
    }

    public void setObserver(Observer o) {

        // getInstance is static, so this registers on the shared singleton, the same object whose
        // triggerObservers calls reach the observer.
        this.getInstance().addObserver(o);

    }


}
