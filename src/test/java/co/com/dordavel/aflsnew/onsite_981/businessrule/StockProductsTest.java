package co.com.dordavel.aflsnew.onsite_981.businessrule;

import static org.junit.Assert.assertEquals;

import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.StockProductsSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The specialist's stock: it arrives in the FullSync reply ("Stock", StockProductsSync), and
 * closing an order checks it and takes the parts out (AdditionalFieldsActivity.validateInventory /
 * updateQuantityStock → StockProducts).
 */
@RunWith(RobolectricTestRunner.class)
public class StockProductsTest {

    @Before
    public void freshApp() throws Exception {
    }

    @Test
    public void stockFromTheReplyIsReducedByThePartsOfAClosedOrder() throws Exception {
        new StockProductsSync().saveStockDatabase(new JSONArray().put(product(500, "Cable", 10, "CAB-1")));
        StockProducts stock = StockProducts.getInstance();
        assertEquals(10, stock.getQuantityTotalStock(500));

        stock.updateQuantityProduct(500, null, 3);
        assertEquals(7, stock.getQuantityTotalStock(500));

        // The next reply's count replaces the stored one (matched by SKU), it is not added again.
        new StockProductsSync().saveStockDatabase(new JSONArray().put(product(500, "Cable", 12, "CAB-1")));
        assertEquals(12, stock.getQuantityTotalStock(500));
        assertEquals(1, stock.listAllStock().size());
    }

    /** One "Stock" element; type 0 = counted by quantity. */
    private static JSONObject product(long id, String name, int quantity, String sku) throws Exception {
        return new JSONObject().put("ProductId", id).put("ProductName", name).put("TotalQuantity", quantity)
                .put("ProductType", 0).put("SerialNum", JSONObject.NULL).put("ProductMeasure", "m")
                .put("TodayIssuesQuantity", 0).put("TodayReceiptsQuantity", quantity).put("ProductSku", sku);
    }
}
