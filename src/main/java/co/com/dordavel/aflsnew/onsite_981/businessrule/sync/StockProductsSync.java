/*
 * Writes a server batch of stock products into the local StockProducts store. saveStockDatabase
 * first converts every JSON element into a StockProduct stamped with the current date, then stores
 * each one. On the first sync a product is simply added. Afterwards it updates a record matched by
 * id and SKU (product type 0) or by id and serial (other types), and is added when none matches. A
 * product with zero available quantity is deleted right after being stored, and once the batch is
 * done searchStockProductsOld runs on the store.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StockProductsSync {
    private StockProducts stockProductsBR = StockProducts.getInstance();

    /**
     * Holds the parsed batch of the current call and is replaced on every call.
     */
    private List<StockProduct> listSaveStockProducts;

    public StockProductsSync() {
        super();
    }

    public void saveStockDatabase(JSONArray stockProductJson) throws JSONException {

        Log.d("stockProductJson ", String.valueOf(stockProductJson));

        listSaveStockProducts = new ArrayList<>();
        stockProductsBR = StockProducts.getInstance();
        // Read once per call, so the whole batch follows the same branch.
        boolean validationFirstSync = LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).getFirstSync();

        // A null array stores nothing and skips searchStockProductsOld.
        if (stockProductJson != null) {

            // The whole batch is parsed before any write, so a JSONException from a non-object
            // element leaves the store untouched for this batch.
            for (int i = 0; i < stockProductJson.length(); i++) {

                StockProduct stockProduct = new StockProduct();
                stockProduct.convertFrom(stockProductJson.getJSONObject(i));
                // Each product gets its own Date taken at parse time.
                stockProduct.setTodayDate(new Date());
                listSaveStockProducts.add(stockProduct);

            }

            for (StockProduct stockProduct : listSaveStockProducts) {
                boolean existProduct;

                // The first sync adds without any existence check.
                if (validationFirstSync) {
                    stockProductsBR.add(stockProduct);
                } else {
                    // Type 0 products are matched by SKU with the flag true and updated through
                    // updateProduct; others are matched by serial with false and updated through
                    // updateProductUnits.
                    if (stockProduct.getProductType() == 0) {
                        existProduct = stockProductsBR.checkIsfExist(stockProduct.getIdStockProduct(), stockProduct.getProductSku(), true);
                        Log.d("EXISTPRODUCTQUANTITY", String.valueOf(existProduct));
                        if (existProduct) {
                            stockProductsBR.updateProduct(stockProduct);
                        } else {
                            stockProductsBR.add(stockProduct);
                        }
                    } else {
                        existProduct = stockProductsBR.checkIsfExist(stockProduct.getIdStockProduct(), stockProduct.getProductSerial(), false);
                        Log.d("EXISTPRODUCTUNIT", String.valueOf(existProduct));
                        if (existProduct) {
                            stockProductsBR.updateProductUnits(stockProduct);
                        } else {
                            stockProductsBR.add(stockProduct);
                        }
                    }
                }


                Log.d("cantidad disponible", String.valueOf(stockProduct.getStockProductQtyAvailable()));

                // Deletion follows the store step, so a product arriving with quantity 0 is added
                // or updated and then removed. Type 0 is deleted by id with a null serial; other
                // types are deleted by id plus serial.
                if ((stockProduct.getStockProductQtyAvailable() == 0)) {

                    if (stockProduct.getProductType() == 0) {
                        stockProductsBR.deleteStockById(stockProduct.getIdStockProduct(), null, true);
                    } else {
                        stockProductsBR.deleteStockById(stockProduct.getIdStockProduct(), stockProduct.getProductSerial(), false);
                    }
                }
            }
            // Runs once after the whole batch has been written and pruned.
            stockProductsBR.searchStockProductsOld();
        }
    }
}
