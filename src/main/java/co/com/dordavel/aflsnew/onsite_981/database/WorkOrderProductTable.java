/*
 * Describes the table of products attached to work orders. createTableWorkOrderProducts turns the
 * twelve name constants into a create-table statement. getColumns returns all twelve names in the
 * same order, including the auto-numbered local id. The work_id column has the same name as the
 * work orders table's key, and work_id_initial is a separate integer column beside it.
 */
package co.com.dordavel.aflsnew.onsite_981.database;

public class WorkOrderProductTable {
    public static final String TABLE_NAME = "AFLS_WORKORDER_PRODUCTS";
    public static final String ID = "id";
    public static final String ID_SERVER = "id_server";
    public static final String COL_PRODUCT_ID = "product_id";
    public static final String COL_PRODUCT_NAME = "product_name";
    public static final String COL_PRODUCT_QUANTITY_INITIAL = "product_quantity_initial";
    public static final String COL_PRODUCT_QUANTITY = "product_quantity";
    public static final String COL_PRODUCT_TYPE = "product_type";
    public static final String COL_PRODUCT_SERIAL_NUMBER = "product_serial_num";
    public static final String COL_PRODUCT_MEASURE = "product_measure";
    public static final String COL_WORKORDER_ID_INITIAL = "work_id_initial";
    /**
     * Two constants share this line, and product_sku is the last column in both the create
     * statement and getColumns.
     */
    public static final String COL_WORK_ID = "work_id";public static final String COL_PRODUCT_SKU = "product_sku";

    /**
     * Each %s takes the type of its fragment by position, so a new column needs its fragment and
     * its argument added at the same index. Apart from the auto-numbered id, product_name is the
     * only column declared not null, so an insert without it fails.
     */
    public static String createTableWorkOrderProducts() {
        return String.format("create table " + TABLE_NAME + " ("
                        + "%s integer primary key autoincrement , "
                        + "%s integer , "
                        + "%s integer , "
                        + "%s text not null,"
                        + "%s integer ,"
                        + "%s integer ,"
                        + "%s integer ,"
                        + "%s text ,"
                        + "%s text ,"
                        + "%s integer ,"
                        + "%s integer ,"
                        + "%s text )",
                ID,
                ID_SERVER,
                COL_PRODUCT_ID,
                COL_PRODUCT_NAME,
                COL_PRODUCT_QUANTITY_INITIAL,
                COL_PRODUCT_QUANTITY,
                COL_PRODUCT_TYPE,
                COL_PRODUCT_SERIAL_NUMBER,
                COL_PRODUCT_MEASURE,
                COL_WORKORDER_ID_INITIAL,
                COL_WORK_ID,
                COL_PRODUCT_SKU
        );
    }

    public static String[] getColumns() {
        return new String[]{
                ID,
                ID_SERVER,
                COL_PRODUCT_ID,
                COL_PRODUCT_NAME,
                COL_PRODUCT_QUANTITY_INITIAL,
                COL_PRODUCT_QUANTITY,
                COL_PRODUCT_TYPE,
                COL_PRODUCT_SERIAL_NUMBER,
                COL_PRODUCT_MEASURE,
                COL_WORKORDER_ID_INITIAL,
                COL_WORK_ID,
                COL_PRODUCT_SKU
        };
    }
}
