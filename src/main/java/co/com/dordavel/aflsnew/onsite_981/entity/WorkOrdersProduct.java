/*
 * Models a spare part attached to a work order: convertFrom reads the server's JSON, toJSON and
 * toGSON build the same nested shape for sending back, and the Parcelable methods move the object
 * between Android components. The server keeps product details (measure, name, Sku, type) in a
 * nested Product object, which is flattened here into fields. On read, quantity and work order id
 * are copied into both a current and an initial field, and only the current ones change when
 * setQuantity or setIdWorkOrder is called later. Parcel writes and reads follow one fixed field
 * order.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Repuestos de las ordenes de trabajo
 */
public class WorkOrdersProduct implements IJSONSerializer, IJSONDeserializer, Parcelable {
    private static final String LOG_TAG = "WorkOrdersProduct";
    /**
     * Local id; it is not read from or written to JSON and is kept only through the parcel.
     */
    private long id;
    /**
     * Server-side id of this part row, read from and written to the outer Id key.
     */
    private long idServer;
    private long idProduct;
    private String nameProduct;
    private int quantityInitial;
    private int quantity;
    private String productType;
    private String serialNumber;
    private String measure;
    private long idWorkOrderInitial;
    private long idWorkOrder;
    private String sku;
    /**
     * Carried through the parcel and settable, but not part of either JSON form.
     */
    private int stockProductQtyAvailable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdServer() {
        return idServer;
    }

    public void setIdServer(long idServer) {
        this.idServer = idServer;
    }

    public void setStockProductQtyAvailable(int stockProductQtyAvailable) {
        this.stockProductQtyAvailable = stockProductQtyAvailable;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(long idProduct) {
        this.idProduct = idProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public int getQuantityInitial() {
        return quantityInitial;
    }

    public void setQuantityInitial(int quantityInitial) {
        this.quantityInitial = quantityInitial;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public long getIdWorkOrderInitial() {
        return idWorkOrderInitial;
    }

    public void setIdWorkOrderInitial(long idWorkOrderInitial) {
        this.idWorkOrderInitial = idWorkOrderInitial;
    }

    public long getIdWorkOrder() {
        return idWorkOrder;
    }

    public void setIdWorkOrder(long idWorkOrder) {
        this.idWorkOrder = idWorkOrder;
    }

    public WorkOrdersProduct() {

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Two objects: json holds the nested Product fields and jsonFinal the outer part row that
        // embeds it.
        JSONObject jsonFinal = new JSONObject();
        JSONObject json = new JSONObject();

        try {
            json.put("Id", this.getIdProduct());
            json.put("MeasureName", this.getMeasure());
            json.put("Name", this.getNameProduct());
            json.put("Sku", this.getSku());

            // Product type is kept as text; only a value equal to 0 (case-insensitive) is sent as
            // type 0, and any other value, such as 1 or 2, is sent as 1.
            if (this.getProductType().equalsIgnoreCase("0")) {
                json.put("TypeProduct", 0);
            } else {
                json.put("TypeProduct", 1);
            }

            jsonFinal.put("Id", this.getIdServer());
            jsonFinal.putOpt("Product", json);
            jsonFinal.put("ProductId", this.getIdProduct());
            jsonFinal.put("Quantity", this.getQuantity());

            // An absent serial is sent as JSONObject.NULL so that the key is still present,
            // holding a JSON null.
            if (this.getSerialNumber() == null) {
                jsonFinal.put("SerialNum", JSONObject.NULL);
            } else {
                jsonFinal.put("SerialNum", this.getSerialNumber());
            }

            // The work order id goes out under WorkId, while convertFrom reads it from
            // IdWorkOrder.
            jsonFinal.put("WorkId", this.getIdWorkOrder());

        } catch (JSONException e) {
            // A JSONException is only logged here, so a partly filled jsonFinal is returned rather
            // than an error.
            Log.d(LOG_TAG, "Error desconocido en la creación del representación JSON de WorkOrderProductsJson");
        }

        return jsonFinal;
    }

    @Override
    public void convertFrom(JSONObject json) throws JSONException
    {
        Log.d("jsonProductos", String.valueOf(json.toString()));

        try
        {
            // A missing or mistyped key throws, is logged below and rethrown, so callers drop the
            // half-read part. The log line above prints the whole incoming object.
            this.setIdServer(json.getInt("Id"));
            this.setIdProduct(json.getInt("ProductId"));
            // Quantity fills both the current and the initial quantity; a server Quantity of 3
            // sets both to 3.
            this.setQuantity(json.getInt("Quantity"));
            this.setQuantityInitial(json.getInt("Quantity"));
            // getString gives the text null for a JSON null, so the contains check turns that into
            // a Java null; any serial whose text includes null is handled the same way.
            this.setSerialNumber(json.getString("SerialNum").contains("null") ? null : json.getString("SerialNum"));
            this.setIdWorkOrder(json.getLong("IdWorkOrder"));
            this.setIdWorkOrderInitial(json.getLong("IdWorkOrder"));
            // Product holds the catalogue fields; Sku gets the same null-text handling as the
            // serial, and TypeProduct is kept in its string form, so a numeric 0 becomes the text
            // 0 that toJSON and toGSON test for.
            JSONObject product = json.getJSONObject("Product");

            if (product != null)
            {
                this.setMeasure(product.getString("MeasureName"));
                this.setNameProduct(product.getString("Name"));
                this.setSku(product.getString("Sku").contains("null") ? null : product.getString("Sku"));
                this.setProductType(product.getString("TypeProduct"));
            }
        }
        catch (JSONException e)
        {
            Log.d("SPAREPART", "Error inesperado al tratar de leer datos desde JSON de repuesto");
            throw e;
        }
    }


    /**
     * Builds the same shape as toJSON with Gson types; Gson stores the null passed for SerialNum,
     * and any null string given to addProperty, as a JSON null.
     */
    @Override
    public JsonObject toGSON() {
        JsonObject jsonFinal = new JsonObject();
        JsonObject json = new JsonObject();

        json.addProperty("Id", this.getIdProduct());
        json.addProperty("MeasureName", this.getMeasure());
        json.addProperty("Name", this.getNameProduct());
        json.addProperty("Sku", this.getSku());

        if (this.getProductType().equalsIgnoreCase("0")) {
            json.addProperty("TypeProduct",0);
        } else {
            json.addProperty("TypeProduct",1);
        }

        jsonFinal.addProperty("Id", this.getIdServer());
        jsonFinal.add("Product", json);
        jsonFinal.addProperty("ProductId", this.getIdProduct());
        jsonFinal.addProperty("Quantity", this.getQuantity());

        if (this.getSerialNumber() == null) {
            jsonFinal.add("SerialNum",null);
        } else {
            jsonFinal.addProperty("SerialNum", this.getSerialNumber());
        }

        jsonFinal.addProperty("WorkId", this.getIdWorkOrder());

        return jsonFinal;
    }

    /**
     * Reads in the same order writeToParcel writes; each int and long read must match its write
     * call too, or every later field shifts.
     */
    protected WorkOrdersProduct(Parcel in) {
        id = in.readLong();
        idServer = in.readLong();
        idProduct = in.readLong();
        nameProduct = in.readString();
        quantityInitial = in.readInt();
        quantity = in.readInt();
        productType = in.readString();
        serialNumber = in.readString();
        measure = in.readString();
        idWorkOrderInitial = in.readLong();
        idWorkOrder = in.readLong();
        sku = in.readString();
        stockProductQtyAvailable = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(idServer);
        dest.writeLong(idProduct);
        dest.writeString(nameProduct);
        dest.writeInt(quantityInitial);
        dest.writeInt(quantity);
        dest.writeString(productType);
        dest.writeString(serialNumber);
        dest.writeString(measure);
        dest.writeLong(idWorkOrderInitial);
        dest.writeLong(idWorkOrder);
        dest.writeString(sku);
        dest.writeInt(stockProductQtyAvailable);
    }

    public static final Parcelable.Creator<WorkOrdersProduct> CREATOR = new Parcelable.Creator<WorkOrdersProduct>() {
        @Override
        public WorkOrdersProduct createFromParcel(Parcel in) {
            return new WorkOrdersProduct(in);
        }

        @Override
        public WorkOrdersProduct[] newArray(int size) {
            return new WorkOrdersProduct[size];
        }
    };
}
