/*
 * Wraps a WorkOrder parsed from server JSON and adds relation data in two stages. convertFrom
 * loads a relationship list entry, and convertDetailFrom loads the full record with its four child
 * lists. Both go through readOrder to fill the wrapped order and the attendant name. Most getters
 * just delegate to the wrapped order. Parceling sends the order as its JSON string and the other
 * fields in a fixed sequence, which the Parcel constructor reads back in the same sequence.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;

import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A work order related to the one on screen, fetched online. It is a {@link WorkOrder} (same JSON
 * keys) plus the relation type, the attendant's name and, once convertDetailFrom ran, the order's
 * reviews, attachments, additional fields and products. Observers are notified when the detail
 * arrives.
 */
public class WorkOrderRelation extends Observable implements Parcelable {

    /**
     * Created here and not reassigned in this class; readOrder and the Parcel constructor fill it
     * in place through convertFrom, so the delegating getters never dereference null.
     */
    private WorkOrder workOrder = new WorkOrder();
    /**
     * Null when the JSON has no "Attendant" object or its "Name" is JSON null.
     */
    private String attendantName;
    /** 0 none, 1 succession, 2 link. */
    private int relationTypeId;
    /**
     * The four lists start empty, so their getters return empty lists for an entry loaded only by
     * convertFrom. convertDetailFrom replaces them with new lists, so a list a caller got from a
     * getter earlier keeps its old contents.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private ArrayList<AdditionalField> additionalFields = new ArrayList<>();
    private ArrayList<WorkOrdersProduct> products = new ArrayList<>();

    public WorkOrderRelation() {
    }

    /**
     * The work order travels as its JSON form. Read order must match writeToParcel.
     */
    protected WorkOrderRelation(Parcel in) {
        try {
            // A JSONException is wrapped as unchecked because createFromParcel cannot declare
            // checked exceptions.
            workOrder.convertFrom(new JSONObject(in.readString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        attendantName = in.readString();
        relationTypeId = in.readInt();
        // readList appends to the list it is given; these are the empty lists from the field
        // initializers, which run before this constructor body.
        in.readList(reviews, Review.class.getClassLoader());
        in.readList(attachments, Attachment.class.getClassLoader());
        in.readList(additionalFields, AdditionalField.class.getClassLoader());
        in.readList(products, WorkOrdersProduct.class.getClassLoader());
    }

    /**
     * Parcelable requires a public static field with exactly this name to rebuild instances from a
     * Parcel.
     */
    public static final Creator<WorkOrderRelation> CREATOR = new Creator<WorkOrderRelation>() {
        @Override
        public WorkOrderRelation createFromParcel(Parcel in) {
            return new WorkOrderRelation(in);
        }

        @Override
        public WorkOrderRelation[] newArray(int size) {
            return new WorkOrderRelation[size];
        }
    };

    /**
     * Reads an element of "GetRelationshipsResult": the WorkOrder keys plus "RelationTypeId" and
     * "Attendant":{"Id","Name"}.
     */
    public void convertFrom(JSONObject json) throws JSONException {
        // Only the order, attendant and relation type are set here; the four lists stay as they
        // were.
        readOrder(json);
        // optInt yields 0, the "none" value, when the key is missing or not numeric.
        relationTypeId = json.optInt("RelationTypeId");
    }

    /**
     * Reads "GetWorkOrderByIdResult": the WorkOrder keys plus the arrays "Reviews", "Attachments",
     * "AdditionalFields" and "Products" (each may be missing), then notifies the observers.
     */
    public void convertDetailFrom(JSONObject json) throws JSONException {
        readOrder(json);
        // Reset before filling, so a repeated call does not add entries to the previous ones.
        reviews = new ArrayList<>();
        attachments = new ArrayList<>();
        additionalFields = new ArrayList<>();
        products = new ArrayList<>();
        JSONArray array = json.optJSONArray("Reviews");
        // The null test in the loop condition turns a missing or non-array key into an empty list
        // instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            Review review = new Review();
            review.convertFrom(array.getJSONObject(i));
            reviews.add(review);
        }
        array = json.optJSONArray("Attachments");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonAttachment = array.getJSONObject(i);
            // As in the FullSync reply, the attachment is tied to this order.
            jsonAttachment.put("WorkOrderId", getId());
            Attachment attachment = new Attachment();
            attachment.convertFrom(jsonAttachment);
            attachments.add(attachment);
        }
        array = json.optJSONArray("AdditionalFields");
        for (int i = 0; array != null && i < array.length(); i++) {
            AdditionalField additionalField = new AdditionalField();
            // A ServerException drops only that field, after printing its stack trace, and the
            // loop goes on. A JSONException here, or from any other array, propagates, and
            // observers are not notified.
            try {
                additionalField.convertFrom(array.getJSONObject(i));
                additionalFields.add(additionalField);
            } catch (ServerException e) {
                e.printStackTrace();
            }
        }
        array = json.optJSONArray("Products");
        for (int i = 0; array != null && i < array.length(); i++) {
            WorkOrdersProduct product = new WorkOrdersProduct();
            product.convertFrom(array.getJSONObject(i));
            products.add(product);
        }
        // Without setChanged, Observable.notifyObservers does nothing; observers run synchronously
        // on the calling thread after every list is set.
        setChanged();
        notifyObservers();
    }

    private void readOrder(JSONObject json) throws JSONException {
        workOrder.convertFrom(json);
        JSONObject attendant = json.optJSONObject("Attendant");
        // Example: {"Attendant":{"Id":5,"Name":null}} gives null, as does a reply without
        // "Attendant"; getString is only reached for a present, non-null name.
        attendantName = attendant != null && !attendant.isNull("Name") ? attendant.getString("Name") : null;
    }

    public WorkOrder getWorkOrder() {
        return workOrder;
    }

    public long getId() {
        return workOrder.getId();
    }

    public String getSubject() {
        return workOrder.getSubject();
    }

    public String getDescription() {
        return workOrder.getDescription();
    }

    public String getTicketID() {
        return workOrder.getTicketID();
    }

    public String getServiceName() {
        return workOrder.getServiceName();
    }

    public String getClientName() {
        return workOrder.getClientName();
    }

    public String getClientCompany() {
        return workOrder.getClientCompany();
    }

    /** Never null: the relation list appends it to the client's name unless it is empty. */
    public String getNumberUnique() {
        return workOrder.getNumberUnique() == null ? "" : workOrder.getNumberUnique();
    }

    public String getContactName() {
        return workOrder.getContactName();
    }

    public String getContactPhone() {
        return workOrder.getContactPhone();
    }

    public String getContactEmail() {
        return workOrder.getContactEmail();
    }

    public String getAddress() {
        return workOrder.getAddress();
    }

    public String getAddressDetail() {
        return workOrder.getAddressDetail();
    }

    public String getAddressDestination() {
        return workOrder.getAddressDestination();
    }

    public double getLatitud() {
        return workOrder.getLatitude();
    }

    public double getLongitud() {
        return workOrder.getLongitude();
    }

    public double getLatitudDestination() {
        return workOrder.getLatitudDestination();
    }

    public double getLongitudDestination() {
        return workOrder.getLongitudDestination();
    }

    public State getState() {
        return workOrder.getState();
    }

    public int getRelationshipsOpenQty() {
        return workOrder.getRelationshipsOpenQty();
    }

    public int getIsEmergency() {
        return workOrder.getIsEmergency();
    }

    public int getPriority() {
        return workOrder.getPriority();
    }

    public Date getCreationDate() {
        return workOrder.getCreationDate();
    }

    public Date getEndDate() {
        return workOrder.getEndDate();
    }

    public Date getTentativeAttentionStartDate() {
        return workOrder.getTentativeAttentionStartDate();
    }

    public Date getTentativeAttentionEndDate() {
        return workOrder.getTentativeAttentionEndDate();
    }

    public Date getSchedulerAttentionStartDate() {
        return workOrder.getSchedulerAttentionStartDate();
    }

    public String getAttendantName() {
        return attendantName;
    }

    public int getRelationTypeId() {
        return relationTypeId;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public List<AdditionalField> getAdditionalFields() {
        return additionalFields;
    }

    public List<WorkOrdersProduct> getProducts() {
        return products;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor feeds this string to WorkOrder.convertFrom, so a round trip keeps
        // only what toGSON writes under keys that convertFrom reads.
        dest.writeString(workOrder.toGSON().toString());
        dest.writeString(attendantName);
        dest.writeInt(relationTypeId);
        // writeList writes each element through Parcel.writeValue, so elements must be of a type
        // Parcel supports, such as Parcelable, or writing throws at runtime.
        dest.writeList(reviews);
        dest.writeList(attachments);
        dest.writeList(additionalFields);
        dest.writeList(products);
    }
}
