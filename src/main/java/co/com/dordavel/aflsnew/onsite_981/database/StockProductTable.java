/*
 * Names the stock products table and its eleven columns, builds the SQLite create statement for
 * them, and returns the same names in create order through getColumns. Each row gets its own
 * autoincrement id, separate from the stock product id column, so the same product id may appear
 * in several rows.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class StockProductTable {

    public static final String TABLE_NAME = "AFLS_STOCK_PRODUCTS";
    public static final String COL_ID = "id";
    public static final String COL_STOCK_PRODUCT_ID = "stock_product_id";
    public static final String COL_STOCK_PRODUCT_NAME = "stock_product_name";
    public static final String COL_STOCK_PRODUCT_QTY_AVAILABLE = "stock_product_qty_available";
    public static final String COL_STOCK_PRODUCT_TYPE = "product_type";
    public static final String COL_STOCK_PRODUCT_SERIAL_NUMBER = "product_serial_num";
    public static final String COL_STOCK_PRODUCT_MEASURE = "product_measure";
    /**
     * Stored under the mixed-case name TodayIssuesQuantity. SQLite matches column names without
     * regard to case.
     */
    public static final String COL_TODAY_ISSUES_QUANTITY = "TodayIssuesQuantity";
    public static final String COL_TODAY_RECEIPTS_QUANTITY = "TodayReceiptsQuantity";
    public static final String COL_PRODUCT_SKU = "product_sku";
    /**
     * Declared with type date, which SQLite treats with numeric affinity rather than as a distinct
     * date type.
     */
    public static final String COL_TODAY_DATE = "today_date";

    /**
     * Create a table to store stock products
     *
     * @return The SQL statement that creates the stock products table
     */
    public static String createTableStringStockProducts() {
        // Only the product name is not null; every other column besides the key accepts null. The
        // table name is joined into the pattern before formatting, which works because it holds no
        // percent sign.
        return String.format("create table " + TABLE_NAME + " (" +
                        "%s integer primary key autoincrement " +
                        ", %s integer " +
                        ", %s text  not null" +
                        ",%s integer " +
                        ",%s integer " +
                        ",%s text " +
                        ",%s text " +
                        ",%s integer " +
                        ",%s integer " +
                        ",%s text " +
                        ",%s date )",
                COL_ID,
                COL_STOCK_PRODUCT_ID,
                COL_STOCK_PRODUCT_NAME,
                COL_STOCK_PRODUCT_QTY_AVAILABLE,
                COL_STOCK_PRODUCT_TYPE,
                COL_STOCK_PRODUCT_SERIAL_NUMBER,
                COL_STOCK_PRODUCT_MEASURE,
                COL_TODAY_ISSUES_QUANTITY,
                COL_TODAY_RECEIPTS_QUANTITY,
                COL_PRODUCT_SKU,
                COL_TODAY_DATE
        );
    }

    public static String [] getColumns(){
        return new String[]{
                COL_ID,
                COL_STOCK_PRODUCT_ID,
                COL_STOCK_PRODUCT_NAME,
                COL_STOCK_PRODUCT_QTY_AVAILABLE,
                COL_STOCK_PRODUCT_TYPE,
                COL_STOCK_PRODUCT_SERIAL_NUMBER,
                COL_STOCK_PRODUCT_MEASURE,
                COL_TODAY_ISSUES_QUANTITY,
                COL_TODAY_RECEIPTS_QUANTITY,
                COL_PRODUCT_SKU,
                COL_TODAY_DATE
        };
    }
}
