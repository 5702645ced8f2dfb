/*
 * Keeps the device's stock records in the AFLS_STOCK_PRODUCTS table and tells registered
 * Observable listeners when a product is inserted. Inserts, sku/serial updates and the quantity
 * lookup go through a content provider client that is acquired per call and released afterwards.
 * The other reads, the deletes and the raw updates open a DataBaseHelper database per call and
 * close it before returning. Every row read is turned into a StockProduct by createStockProduct.
 * Daily state lives in today_date: allProductsToday picks rows with receipts stamped today, and
 * searchStockProductsOld blanks the date of rows stamped earlier.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.database.StockProductTable;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.object.URIBuilder;
import co.com.dordavel.aflsnew.onsite_981.provider.DataBaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Clase que contiene la logica de negocio para la entidad {@link StockProduct
 * }
 */
public class StockProducts extends Observable {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller and every
     * observer shares this one object.
     */
    private static StockProducts _instance;
    private final static String LOG_TAG = "StockProducts";

    private StockProducts() {
        //Constructor de la clase
    }

    /**
     * Observers must be added to the object returned here, because add notifies on this shared
     * instance and on no other.
     */
    public static StockProducts getInstance() {
        if (_instance == null) {
            _instance = new StockProducts();
        }

        return _instance;
    }

    /**
     * Maps each column name from StockProductTable.getColumns() to itself, so the query builder's
     * projection map passes every column through unchanged.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();

        final String[] columnsProducts = StockProductTable.getColumns();

        for (String string : columnsProducts) {
            map.put(string, string);
        }

        return map;
    }

    /**
     * Almacena un producto en la base de datos
     *
     * @param product
     * @return id del registro insertado, 0 si no se pudo insertar
     */
    public long add(StockProduct product) {
        // Keys must match the table's column names exactly, since the provider inserts the values
        // under these keys.
        final ContentValues newProduct = new ContentValues();

        newProduct.put("stock_product_id", product.getIdStockProduct());
        newProduct.put("stock_product_name", product.getNameStockProduct());
        newProduct.put("stock_product_qty_available", product.getStockProductQtyAvailable());
        newProduct.put("product_type", product.getProductType());
        newProduct.put("product_serial_num", product.getProductSerial());
        newProduct.put("product_measure", product.getProductMeasure());
        newProduct.put("TodayIssuesQuantity", product.getTodayIssuesQuantity());
        newProduct.put("TodayReceiptsQuantity", product.getTodayReceiptsQuantity());
        newProduct.put("product_sku", product.getProductSku());

        // The date is stored as text in a 24-hour, zero-padded pattern, and the day-range queries
        // below compare today_date as text.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        newProduct.put("today_date", dt.format(product.getTodayDate()));

        Uri result = null;
        ContentProviderClient client = null;

        // Any exception is logged and swallowed, which leaves result null. A null client from
        // getProvider makes insert throw, and the generic catch absorbs that too.
        try {
            client = this.getProvider();
            result = client.insert(URIBuilder.getInstance().createURI("AFLS_STOCK_PRODUCTS", null), newProduct);
        } catch (RemoteException ex) {
            Log.d("StockProducts", "error al insertar un StockProduct ");
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Releasing in finally frees the client whether or not the insert succeeded.
            if (client != null) {
                client.release();
            }
        }

        // The new row id is read from the last segment of the returned URI. For example, a URI
        // ending in /42 gives 42. A failed insert leaves 0.
        long idStockProduct = 0;
        if (result != null) {
            idStockProduct = Long.valueOf(result.getLastPathSegment());
        }
        
        newProduct.put("id", idStockProduct);

        // Observers are notified on every call, including a failed insert, and receive the id as
        // the argument, which is 0 in that case.
        triggerObservers(idStockProduct);
        return idStockProduct;
    }

    /**
     * Looks up the provider by its authority string. acquireContentProviderClient returns null
     * when no provider is registered under that authority, and every caller must release the
     * client it receives.
     */
    private ContentProviderClient getProvider() {
        ContentProviderClient provider_client;
        provider_client = FieldServiceApplication.getContext().getApplicationContext().getContentResolver().acquireContentProviderClient("co.com.dordavel.aflsnew.onsite_981.provider.WorkOrderProvider");

        return provider_client;
    }

    /**
     * Despierta los observadores
     */
    public void triggerObservers() {
        // setChanged must come first, because Observable only notifies after the changed flag is
        // set and clears the flag once it has notified.
        setChanged();
        notifyObservers();
    }

    /**
     * Despierta los observadores
     *
     * @param idStockProduct id del producto que se envia a los observadores
     */
    public void triggerObservers(long idStockProduct) {
        setChanged();
        notifyObservers(idStockProduct);
    }

    /**
     * Builds today's bounds from the device clock, 00:00:00 to 23:59:59, and returns the rows that
     * have receipts today.
     */
    public List<StockProduct> allProductsToday() {
        final List<StockProduct> mListProducts = new LinkedList<StockProduct>();

        Calendar calendario = Calendar.getInstance();
        calendario.setTime(new Date());
        calendario.set(Calendar.HOUR_OF_DAY, 00);
        calendario.set(Calendar.MINUTE, 00);
        calendario.set(Calendar.SECOND, 00);

        Date starTime = calendario.getTime();

        // The same Calendar is moved to the end of the day only after starTime has been taken, so
        // both bounds fall on the same day.
        calendario.set(Calendar.HOUR_OF_DAY, 23);
        calendario.set(Calendar.MINUTE, 59);
        calendario.set(Calendar.SECOND, 59);

        Date stopTime = calendario.getTime();

        Cursor cursor = null;
        final SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("AFLS_STOCK_PRODUCTS" + " AS p ");

        querybuilder.setProjectionMap(buildColumnMap());
        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        // The bounds are inserted as double-quoted literals formatted with the application's date
        // format, so the match depends on today_date being stored in a text form that sorts the
        // same way.
        final String queryTodayProduct = " SELECT * FROM " + "AFLS_STOCK_PRODUCTS" + 
                                         " WHERE " + "TodayReceiptsQuantity" + " > 0" + " AND "
                + "today_date" + " >= " + "\"" + FieldServiceApplication.getDateFormat().format(starTime) + "\"" + " AND "
                + "today_date" + " <= " + "\"" + FieldServiceApplication.getDateFormat().format(stopTime) + "\"";

        cursor = database.rawQuery(queryTodayProduct, null);

        // Each row is mapped through createStockProduct. The cursor and the database are both
        // closed before the list is returned, and the list is empty when nothing matches.
        while (cursor != null && cursor.moveToNext()) {
            mListProducts.add(createStockProduct(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }

        database.close();
        return mListProducts;

    }
    
    /**
     * Counts rows with the given product id that also match value, either by sku when isSkuProduct
     * is true or by serial otherwise. Returns true when at least one row matches.
     */
    public boolean checkIsfExist(long stockProductId,String value,boolean isSkuProduct) {
       
    
    String nameField =  (isSkuProduct) ? " AND " + "product_sku" + " = ?" : " AND " + "product_serial_num" + " = ?";

    final DataBaseHelper dbHelper = new DataBaseHelper();
    final SQLiteDatabase database = dbHelper.getReadableDatabase();
    final String queryProduct = " SELECT Count(" + "stock_product_id" + ") " + "FROM " + "AFLS_STOCK_PRODUCTS" + 
            " WHERE " + "stock_product_id" + " = ?" + nameField;
    Log.d("QUERYPRODUCTO ", queryProduct);
    // The arguments bind positionally: the product id fills the first placeholder and value fills
    // the one added by nameField.
    Cursor cursor = database.rawQuery(queryProduct, new String[]{String.valueOf(stockProductId), String.valueOf(value)});
    
    int matchCount = 0;

    // COUNT always yields exactly one row, so this loop reads the count once.
    while (cursor != null && cursor.moveToNext()) { 
      
            matchCount = cursor.getInt(0);
      
    }

    boolean existProduct = matchCount > 0 ? true : false;    
    
    if (cursor != null) {
        cursor.close();
    }

        database.close();

        return existProduct;
    }
    
     /**
      * Returns an in-stock row (quantity above 0) for the product id, narrowed by sku or by
      * serial. Returns null when no row matches.
      */
     public StockProduct getStockProductByIdProductoAndSerialSku(long stockProductId, String value, boolean isSkuProduct) {
        Cursor cursor = null;

        String nameField = "";
        String[] parameters = null;
        if (isSkuProduct) {
            nameField = " AND " + "product_sku" + " = ?";
            parameters = new String[]{String.valueOf(value)};
        } else {
            // When a serial lookup gets a null value, no filter and no arguments are added, so any
            // in-stock row for the id can match.
            if (value != null) {
                nameField = " AND " + "product_serial_num" + " = ?";
                parameters = new String[]{value};
            }
        }

        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String queryStock = " SELECT * FROM " + "AFLS_STOCK_PRODUCTS"
                + " WHERE " + "stock_product_qty_available" + " > 0" + " AND "
                + "stock_product_id" + " = " + stockProductId + nameField;
        Log.d("QUERYPRODUCTO ", queryStock);

        StockProduct stockProduct = null;

        cursor = database.rawQuery(queryStock, parameters);

        // If several rows match, each later row overwrites the earlier one, so the last row read
        // is returned.
        while (cursor != null && cursor.moveToNext()) {

            stockProduct = createStockProduct(cursor);
        }

        if (cursor != null) {
            cursor.close();
        }

        database.close();
        return stockProduct;
    }

    /**
     * Reads every field by column name through DataBaseHelper, so the column names here must stay
     * in step with the table.
     */
    private StockProduct createStockProduct(Cursor cursor) {

        StockProduct tempStockProduct = new StockProduct();

        tempStockProduct.setId(DataBaseHelper.getLong(cursor, "id"));

        tempStockProduct.setIdStockProduct(DataBaseHelper.getLong(cursor, "stock_product_id"));

        tempStockProduct.setNameStockProduct(DataBaseHelper.getString(cursor, "stock_product_name"));

        tempStockProduct.setStockProductQtyAvailable(DataBaseHelper.getInt(cursor, "stock_product_qty_available"));

        tempStockProduct.setProductType(DataBaseHelper.getInt(cursor, "product_type"));

        tempStockProduct.setProductSerial(DataBaseHelper.getString(cursor, "product_serial_num"));

        tempStockProduct.setProductMeasure(DataBaseHelper.getString(cursor, "product_measure"));

        tempStockProduct.setTodayIssuesQuantity(DataBaseHelper.getInt(cursor, "TodayIssuesQuantity"));

        tempStockProduct.setTodayReceiptsQuantity(DataBaseHelper.getInt(cursor, "TodayReceiptsQuantity"));

        tempStockProduct.setProductSku(DataBaseHelper.getString(cursor, "product_sku"));

        // A today_date that fails to parse is only logged, and the product is returned without a
        // date being set.
        try {
            String date1 = DataBaseHelper.getString(cursor, "today_date");
            Date fecha1 = FieldServiceApplication.getDateFormat().parse(date1);
            tempStockProduct.setTodayDate(fecha1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return tempStockProduct;
    }
    
    
    /**
     * Retorna la cantidad disponible del producto por IdProducto
     * @param idProduct id del stockProduct
     * @return Cantidad disponible del ultimo registro encontrado, 0 si no hay ninguno.
     */
    public int getQuantityTotalStock (long idProduct)
    {
        // Queries through the provider for rows with this product id and returns the value of the
        // last row read, or 0 when there are no rows or the query fails.
        Cursor cursor = null;
        String condition = "stock_product_id == ?";
        String parameters[] = {String.valueOf(idProduct)};
        
        Uri uriToProvider = URIBuilder.getInstance().createURI("AFLS_STOCK_PRODUCTS", null);
        ContentProviderClient client = null;
                    
        try
        {
            client = this.getProvider();
            cursor = client.query(uriToProvider, StockProductTable.getColumns(), condition, parameters, null);
        }
        catch(RemoteException ex)
        {
            Log.d("STOCKPRODUCTS", "Error al obtener los STOCKS");
            ex.printStackTrace();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        int stockAvailable = 0;
        
        while(cursor != null && cursor.moveToNext())
        {
            // Reads the fourth column of the projection by index, so the order of
            // StockProductTable.getColumns() determines which value is returned.
            stockAvailable = cursor.getInt(3);
        }
        
        if(cursor != null)
        {
            cursor.close();
        }
        // The client is released only after the cursor is closed, and only when one was acquired.
        if (client != null) {
            client.release();
        }
        return stockAvailable;
    }

    /**
     * Deletes the product's rows. When isQuantityOrPercentage is true, every row with the id is
     * removed regardless of serial. Otherwise a non-null serial narrows the delete to that serial.
     */
    public void deleteStockById(long idProduct, String productSerial, boolean isQuantityOrPercentage) {

        String nameField = "";
        if (productSerial != null) {
            nameField = " AND " + "product_serial_num" + " = ?";
        }

        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String queryStockDelete = "";
        // Starts empty so that the argument count matches the placeholders: zero unless the serial
        // clause with its single "?" is added.
        Object[] parameters = new Object[0];
        if (isQuantityOrPercentage) {
            queryStockDelete = " DELETE FROM " + "AFLS_STOCK_PRODUCTS"
                    + " WHERE " + "stock_product_id" + " = " + idProduct;

        } else {

            queryStockDelete = " DELETE FROM " + "AFLS_STOCK_PRODUCTS"
                    + " WHERE " + "stock_product_id" + " = " + idProduct + nameField;
            if (productSerial != null) {
                parameters = new Object[]{productSerial};
            }

        }

        Log.d("DELETEQuery ", queryStockDelete);

        database.execSQL(queryStockDelete, parameters);

        database.close();
    }
    
        /**
         * Collects the rows dated before today's midnight and then blanks each row's today_date
         * through updateDate.
         */
        public void searchStockProductsOld(){
        List<StockProduct> oldStockProducts = new ArrayList<>();
        Cursor cursor = null;
        
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(new Date());
        calendario.set(Calendar.HOUR_OF_DAY, 00);
        calendario.set(Calendar.MINUTE, 00);
        calendario.set(Calendar.SECOND, 00);

        Date starTime = calendario.getTime();
 
        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String queryStockOld = "SELECT * " + 
        "FROM " + "AFLS_STOCK_PRODUCTS" +  " WHERE " + "today_date" + " < " + "\"" + FieldServiceApplication.getDateFormat().format(starTime) + "\"" ;

        
        // Every stale row is read in full first, and only then updated, so the updates never run
        // while this cursor is open.
        cursor = database.rawQuery(queryStockOld, null);
        
        while (cursor != null && cursor.moveToNext())
        {
            oldStockProducts.add(createStockProduct(cursor));
        }
        
        if(cursor != null)
        {
            cursor.close(); 
        }
        
        Log.d("Taamaño de la lista OldProdcuts", String.valueOf(oldStockProducts.size()));
        
        
        for (StockProduct stockProduct : oldStockProducts) {
            // Each call opens and closes its own database through a new DataBaseHelper, while this
            // method's database stays open until the loop ends.
            updateDate(stockProduct.getId());
        }
        
        database.close();
    }
    
     /**
      * Sets today_date to empty text for the row whose local id matches, and leaves every other
      * column as it is.
      */
     public void updateDate(long valueFieldId) {

        String updateQuery = "";
        
      
        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        updateQuery = "UPDATE " + "AFLS_STOCK_PRODUCTS" + 
                      " SET " + "today_date" + " = " + "''" + 
                      " WHERE " + "id" + " = " + "\"" + valueFieldId + "\"";

        database.execSQL(updateQuery);

        database.close();
    }
     
    /**
     * Writes quantity, today's issues and receipts, and the date to the rows that match both the
     * product id and the sku. Returns the number of rows changed, or 0 when the update fails.
     */
    public int updateProduct(StockProduct product) {
        
        String condition = "stock_product_id == ? AND product_sku == ?";
        
        // The two values bind in order: the product id first, then the sku.
        String parameters[] = {String.valueOf(product.getIdStockProduct()),product.getProductSku()};

        final ContentValues updateProduct = new ContentValues();

        updateProduct.put("stock_product_qty_available", product.getStockProductQtyAvailable());
        updateProduct.put("TodayIssuesQuantity", product.getTodayIssuesQuantity());
        updateProduct.put("TodayReceiptsQuantity", product.getTodayReceiptsQuantity());
        
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        
        updateProduct.put("today_date", dt.format(product.getTodayDate()));

        int result = 0;
        ContentProviderClient client = null;

        try {
            client = this.getProvider();
            result = client.update(URIBuilder.getInstance().createURI("AFLS_STOCK_PRODUCTS", null), updateProduct,condition,parameters);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (client != null) {
                client.release();
            }
        }
        Log.d("rowUpdate", String.valueOf(result));
        return result;
    }
    
      /**
       * Does the same as updateProduct but matches by serial instead of sku, for products tracked
       * by serial number.
       */
      public int updateProductUnits(StockProduct product) {
        
        String condition = "stock_product_id == ? AND product_serial_num == ?";
        
        String parameters[] = {String.valueOf(product.getIdStockProduct()),product.getProductSerial()};

        final ContentValues updateProduct = new ContentValues();

        updateProduct.put("stock_product_qty_available", product.getStockProductQtyAvailable());
        updateProduct.put("TodayIssuesQuantity", product.getTodayIssuesQuantity());
        updateProduct.put("TodayReceiptsQuantity", product.getTodayReceiptsQuantity());
        
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        updateProduct.put("today_date", dt.format(product.getTodayDate()));

        int result = 0;
        ContentProviderClient client = null;

        try {
            client = this.getProvider();
            result = client.update(URIBuilder.getInstance().createURI("AFLS_STOCK_PRODUCTS", null), updateProduct,condition,parameters);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (client != null) {
                client.release();
            }
        }
        Log.d("rowUpdate", String.valueOf(result));
        return result;
    }
    
    /**
     * Returns every row with quantity above 0, with no other filter, mapped through
     * createStockProduct.
     */
    public List<StockProduct> listAllStock (){
        List<StockProduct> listaStockAviableProducts = new ArrayList<>();
         Cursor cursor = null;
 
        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String queryStockAviable = "SELECT * " + 
        "FROM " + "AFLS_STOCK_PRODUCTS" +  " WHERE " + "stock_product_qty_available" + " > 0 ";

        
        cursor = database.rawQuery(queryStockAviable, null);
        
        while (cursor != null && cursor.moveToNext())
        {
            listaStockAviableProducts.add(createStockProduct(cursor));
        }
        
        if(cursor != null)
        {
            cursor.close(); 
        }
        
        database.close();
        return listaStockAviableProducts;
        
    }
    /**
     * Returns the in-stock rows minus those already chosen in listStockProduct. A type-0 product
     * is excluded by id; a type-1 product is excluded only for its own serial.
     */
    public List<StockProduct> getListStockAvailable(HashMap<String, StockProduct> listStockProduct) {
        List<StockProduct> listaStockAviableProducts = new ArrayList<>();
        Cursor cursor = null;
        String condicion = "";
        List<String> parameters = new ArrayList<>();

        // Excluye los productos ya seleccionados (por id, o por id y serial)
        for (Map.Entry<String, StockProduct> entry : listStockProduct.entrySet()) {
            StockProduct product = entry.getValue();
            if (product.getProductType() == 0) {
                // For example, a type-0 product with id 7 and a type-1 product with id 9 and
                // serial S1 give " AND (stock_product_id != 7) AND (stock_product_id != 9 OR
                // product_serial_num != ?)", bound with ["S1"].
                condicion = condicion.concat(" AND (stock_product_id != " + product.getIdStockProduct());
            } else if (product.getProductType() == 1) {
                condicion = condicion.concat(" AND (stock_product_id != ").concat(product.getIdStockProduct() + " OR product_serial_num != ").concat("?");
                // Serial arguments are appended in the same map iteration that writes their
                // placeholders, which keeps each placeholder paired with its value.
                parameters.add(String.valueOf(product.getProductSerial()));
            }
            condicion = condicion.concat(")");
        }     
        
    
        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String queryStockAviable = "SELECT * "+
                "FROM " + "AFLS_STOCK_PRODUCTS" + " STOCK WHERE " + "stock_product_qty_available" + " > 0 " + condicion;

        Log.d("queryAll",queryStockAviable);         

        cursor = database.rawQuery(queryStockAviable, parameters.toArray(new String[0]));

        while (cursor != null && cursor.moveToNext()) {
            listaStockAviableProducts.add(createStockProduct(cursor));
        }

        if (cursor != null) {
            cursor.close();
        }
       
        database.close();
        return listaStockAviableProducts;

    }    
           
     /**
      * Subtracts quantity from the current stock and writes the result back. For example, a stock
      * of 10 and a quantity of 3 give 7. The result is written as computed, with no lower bound.
      */
     public void updateQuantityProduct(long valueFieldId,String productSerial,int quantity){
         String nameField = "";
         Object[] parameters = new Object[0];

         // The current stock comes from getQuantityTotalStock, which matches by product id only,
         // even when the update below is narrowed by serial.
         int quantityAvailable = getQuantityTotalStock(valueFieldId)- quantity; //Cantidad total menos el inventario que se dio de salida  
         
         Log.d("QuantityAvailable",String.valueOf(quantityAvailable));
        
         if (productSerial != null) {
            nameField = " AND (" + "product_serial_num" + " == ?)";
            parameters = new Object[]{productSerial};
        }    
         

        final DataBaseHelper dbHelper = new DataBaseHelper();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();

        String updateQuery = "";

        updateQuery = "UPDATE " + "AFLS_STOCK_PRODUCTS" 
                      + " SET " + "stock_product_qty_available" + " = " + quantityAvailable
                      + " WHERE " + "stock_product_id" + " = " + valueFieldId;
        
        
        // The serial clause is appended only when a serial was given, which is also the only case
        // where parameters holds a value.
        if(!nameField.isEmpty()){
             updateQuery = updateQuery.concat(nameField);
        }
              
        Log.d("StockProducts",updateQuery);         
         
        database.execSQL(updateQuery, parameters);
        database.close();
     }    
     
     
}
