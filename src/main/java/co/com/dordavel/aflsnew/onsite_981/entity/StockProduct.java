/*
 * Holds a stock snapshot for one product: available quantity, type, serial, measure, SKU, and
 * today's issue and receipt counts, filled from an org.json object by convertFrom. convertFrom
 * catches JSONException itself and only logs it, so a bad key stops reading at that point and the
 * caller receives no error. The id and todayDate fields are never set by convertFrom, only through
 * their setters. toJSON and toGSON return null.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StockProduct implements IJSONSerializer, IJSONDeserializer, Serializable {

    /**
     * Not read from JSON and set only through setId; todayDate is handled the same way.
     */
    private long id;
    private Date todayDate;
    /**
     * Filled from ProductId, and kept separate from id above.
     */
    private long idStockProduct;
    private String nameStockProduct;
    /**
     * Read from the TotalQuantity key.
     */
    private int stockProductQtyAvailable;
    private int productType;
    private String productSerial;
    private String productMeasure;
    private int todayIssuesQuantity;
    private int todayReceiptsQuantity;
    private String productSku;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getTodayDate() {
        return todayDate;
    }

    public void setTodayDate(Date todayDate) {
        this.todayDate = todayDate;
    }

    public long getIdStockProduct() {
        return idStockProduct;
    }

    public void setIdStockProduct(long idStockProduct) {
        this.idStockProduct = idStockProduct;
    }

    public String getNameStockProduct() {
        return nameStockProduct;
    }

    public void setNameStockProduct(String nameStockProduct) {
        this.nameStockProduct = nameStockProduct;
    }

    public int getStockProductQtyAvailable() {
        return stockProductQtyAvailable;
    }

    public void setStockProductQtyAvailable(int stockProductQtyAvailable) {
        this.stockProductQtyAvailable = stockProductQtyAvailable;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getProductSerial() {
        return productSerial;
    }

    public void setProductSerial(String productSerial) {
        this.productSerial = productSerial;
    }

    public String getProductMeasure() {
        return productMeasure;
    }

    public void setProductMeasure(String productMeasure) {
        this.productMeasure = productMeasure;
    }

    public int getTodayIssuesQuantity() {
        return todayIssuesQuantity;
    }

    public void setTodayIssuesQuantity(int todayIssuesQuantity) {
        this.todayIssuesQuantity = todayIssuesQuantity;
    }

    public int getTodayReceiptsQuantity() {
        return todayReceiptsQuantity;
    }

    public void setTodayReceiptsQuantity(int todayReceiptsQuantity) {
        this.todayReceiptsQuantity = todayReceiptsQuantity;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }


    @Override
    public void convertFrom(JSONObject jsonObject) {
        // Logs the full incoming JSON at debug level before any key is read.
        Log.d("jsonStock", String.valueOf(jsonObject.toString()));
        try {
            // Keys are read in order, and the first missing or unconvertible key skips the rest.
            // For example, a missing ProductType leaves the product id, name and quantity set and
            // every later field at its previous value.
            setIdStockProduct(jsonObject.getLong("ProductId"));
            setNameStockProduct(jsonObject.getString("ProductName"));
            setStockProductQtyAvailable(jsonObject.getInt("TotalQuantity"));
            setProductType(jsonObject.getInt("ProductType"));
            // Any SerialNum whose text contains "null" is stored as a Java null. Otherwise the
            // string is read a second time and stored.
            setProductSerial(jsonObject.getString("SerialNum").contains("null") ? null : jsonObject.getString("SerialNum"));
            setProductMeasure(jsonObject.getString("ProductMeasure"));
            setTodayIssuesQuantity(jsonObject.getInt("TodayIssuesQuantity"));
            setTodayReceiptsQuantity(jsonObject.getInt("TodayReceiptsQuantity"));
            // ProductSku gets the same substring test as SerialNum.
            setProductSku(jsonObject.getString("ProductSku").contains("null") ? null : jsonObject.getString("ProductSku"));
        } catch (JSONException e) {
            // The exception is swallowed after logging, so the method returns normally after a
            // partial read.
            Log.d("StockProduct", "Error inesperado al tratar de leer datos desde JSON de StockProduct");
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public JsonObject toGSON() {
        return null;
    }
}
