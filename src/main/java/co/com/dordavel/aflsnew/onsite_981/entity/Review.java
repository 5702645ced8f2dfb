/*
 * Review models a comment-like record tied to another entity by entityId and entityType, with
 * author, version, creation date, a sync flag, substate, transition and reason ids, two 0/1 flags,
 * and nested Relation and Change lists. It is read from org.json objects by convertFrom and
 * convertListFrom, and written back by toJSON or as a Gson tree by toGSON, with each nested item
 * converted by its own methods. Android moves it between components through a Parcel, using the
 * protected constructor and writeToParcel, which must keep the same field order.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Review implements IJSONSerializer, IJSONDeserializer, Parcelable {

    /**
     * Tag for the debug message logged when convertFrom fails; toString also prints it.
     */
    private final String LOG_TAG = "REVIEWS";

    /**
     * Obligatorio para Parcelable
     */
    public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
        // Delegates to the protected constructor, which reads fields in the exact order
        // writeToParcel wrote them.
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        // Returns an array of nulls of the requested size, as the Parcelable contract expects.
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    /**
     * Attributes from comment
     */
    private long id;
    private String author;
    private int version;
    private String comment;
    private Date creationDate;
    private long entityId;
    private String entityType;
    /**
     * Integer flag; convertFrom sets it to 1 when the JSON has no Synchronize value.
     */
    private int synchronize;
    private List<Relation> relations;
    private List<Change> changes;
    private long substateId;
    private long transitionId;
    private long reasonsId;
    /**
     * Both flags are stored as 0 or 1 but exchanged as JSON booleans: reading true gives 1, and
     * writing maps only 1 to true, so a stored 2 would go out as false.
     */
    private int isClient;
    private int isPublic;

    /**
     * Starts with empty lists so that toJSON and toGSON, which loop over both lists, work on a
     * fresh instance.
     */
    public Review() {
        relations = new LinkedList<>();
        changes = new LinkedList<>();
    }

    /**
     * Read order is id, author, version, comment, date, entity fields, synchronize, the two flags,
     * both lists, then the three ids; this differs from field declaration order and must match
     * writeToParcel step for step.
     */
    protected Review(Parcel in) {
        id = in.readLong();
        author = in.readString();
        version = in.readInt();
        comment = in.readString();
        long tmpCreationDate = in.readLong();
        // A stored -1 stands for a null creation date, mirroring writeToParcel.
        creationDate = tmpCreationDate != -1 ? new Date(tmpCreationDate) : null;
        entityId = in.readLong();
        entityType = in.readString();
        synchronize = in.readInt();
        isClient = in.readInt();
        isPublic = in.readInt();
        // A leading 0x01 byte means the list was present; any other value restores null. Lists
        // read here are ArrayLists, whereas the other constructors create LinkedLists.
        if (in.readByte() == 0x01) {
            relations = new ArrayList<>();
            in.readList(relations, Relation.class.getClassLoader());
        } else {
            relations = null;
        }
        if (in.readByte() == 0x01) {
            changes = new ArrayList<>();
            in.readList(changes, Change.class.getClassLoader());
        } else {
            changes = null;
        }
        substateId = in.readLong();
        transitionId = in.readLong();
        reasonsId = in.readLong();
    }

    /**
     * Leaves comment null and both flags at 0; calling this() first gives empty relation and
     * change lists.
     */
    public Review(String author, int version, Date creationDate, long entityId, String entityType, int synchronize, long substateId, long transitionId, long reasonsId) {
        this();
        this.author = author;
        this.version = version;
        this.creationDate = creationDate;
        this.entityId = entityId;
        this.entityType = entityType;
        this.synchronize = synchronize;
        this.substateId = substateId;
        this.transitionId = transitionId;
        this.reasonsId = reasonsId;
        this.isClient =0;
        this.isPublic =0;
    }

    /**
     * Leaves substate, transition and reason ids at 0, which toJSON and toGSON send as null.
     */
    public Review(String author, int version, String comment, Date creationDate, long entityId, String entityType,
                  int synchronize, int isClient, int publicComment) {
        this();
        this.author = author;
        this.version = version;
        this.comment = comment;
        this.creationDate = creationDate;
        this.entityId = entityId;
        this.entityType = entityType;
        this.synchronize = synchronize;
        this.isClient = isClient;
        this.isPublic = publicComment;
    }

    public long getSubstateId() {
        return substateId;
    }

    public void setSubstateId(long substateId) {
        this.substateId = substateId;
    }

    public long getTransitionId() {
        return transitionId;
    }

    public void setTransitionId(long transitionId) {
        this.transitionId = transitionId;
    }

    public long getReasonsId() {
        return reasonsId;
    }

    public void setReasonsId(long reasonsId) {
        this.reasonsId = reasonsId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    /**
     * Accepts null, but toJSON and toGSON iterate this list, so it must hold a list before either
     * is called.
     */
    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }

    public int getSynchronize() {
        return synchronize;
    }

    public void setSynchronize(int synchronize) {
        this.synchronize = synchronize;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public void setChanges(List<Change> changes) {
        this.changes = changes;
    }

    public int getIsClient() {
        return isClient;
    }

    public void setIsClient(int isClient) {
        this.isClient = isClient;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Convierte un objeto {@link JSONObject} en un {@link Review}
     *
     * @param object
     */
    @Override
    public void convertFrom(JSONObject object) throws JSONException {
        // Absent keys and JSON null take defaults: 0 for ids and Version, an empty string for
        // text, a null date, empty lists, and 1 for Synchronize. A JSONException stops reading at
        // the failing key and is rethrown, so callers drop the half-read review. Setters before it
        // have already run, and later fields keep their previous values.
        try {
            setId(!object.isNull("Id") ? object.getLong("Id") : 0);
            setAuthor(!object.isNull("Author") ? object.getString("Author") : "");
            setComment(!object.isNull("Comment") ? object.getString("Comment") : "");
            // The date text is parsed by JSONUtils.getDateFromJson; an absent or null Created
            // value leaves the date null.
            setCreationDate(!object.isNull("Created") ? JSONUtils.getDateFromJson(object.getString("Created")) : null);
            setEntityId(!object.isNull("EntityId") ? object.getLong("EntityId") : 0);
            setEntityType(!object.isNull("EntityType") ? object.getString("EntityType") : "");
            setSynchronize(!object.isNull("Synchronize") ? object.getInt("Synchronize") : 1);
            setVersion(!object.isNull("Version") ? object.getInt("Version") : 0);
            setSubstateId(!object.isNull("SubStateId") ? object.getLong("SubStateId") : 0);
            setTransitionId(!object.isNull("TransitionId") ? object.getLong("TransitionId") : 0);
            setReasonsId(!object.isNull("ReasonId") ? object.getLong("ReasonId") : 0);
            // Unlike the scalar keys, a bad nested Relation or Change does not abort here:
            // convertRelations and convertChanges skip it.
            setRelations(
                    !object.isNull("Relations") ? convertRelations(object.getJSONArray("Relations")) : new ArrayList<>());
            setChanges(
                    !object.isNull("Changes") ? convertChanges(object.getJSONArray("Changes")) : new ArrayList<>());
            // The value must be a JSON boolean; true becomes 1, while false or absent becomes 0.
            setIsClient(!object.isNull("IsClient") && object.getBoolean("IsClient") ? 1 : 0);
            setIsPublic(!object.isNull("IsPublic") && object.getBoolean("IsPublic") ? 1 : 0);

        } catch (JSONException e) {
            Log.d(LOG_TAG, "Error inesperado al tratar de leer datos desde JSON");
            // Rethrowing lets convertListFrom stop its loop instead of adding a partly filled
            // review.
            throw e;
        }
    }

    /**
     * Convierte un arreglo de objetos {@link JSONObject} a un arreglo de {@link Review}
     *
     * @param object
     * @param ssId
     * @return
     */
    public List<Review> convertListFrom(JSONObject object, long ssId) {
        // An empty list is returned for a null object. If any element fails, the loop stops and
        // the reviews read so far are returned; for example, with three elements and a bad second
        // one, the list holds only the first.
        List<Review> reviews = new ArrayList<>();
        if (object != null) {
            try {
                // A missing or non-array "d" key throws here and yields the empty list.
                JSONArray reviewsArray = object.getJSONArray("d");
                int length = reviewsArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject reviewObj = reviewsArray.getJSONObject(i);
                    Review review = new Review();
                    review.convertFrom(reviewObj);
                    reviews.add(review);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reviews;
    }

    /**
     * Each element has its own try, so a failing element is logged and skipped while the rest are
     * kept; with three items and a bad second one, two Relations are returned.
     */
    private List<Relation> convertRelations(JSONArray array) {
        List<Relation> relations = new LinkedList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Relation relation = new Relation();
            try {
                relation.convertFrom(array.getJSONObject(i));
                relations.add(relation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return relations;
    }

    /**
     * Same per-element skipping as convertRelations, applied to Change items.
     */
    private List<Change> convertChanges(JSONArray array) {
        List<Change> changes = new LinkedList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            Change change = new Change();
            try {
                change.convertFrom(array.getJSONObject(i));
                changes.add(change);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return changes;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONArray listRelations = new JSONArray(), listChanges = new JSONArray();
        JSONObject object = new JSONObject();

        object.put("Id", id);
        object.put("Author", author);
        object.put("Version", version);
        object.put("Comment", comment);
        // The date is turned into text by JSONUtils.getJsonFromDate, the counterpart of the parser
        // used in convertFrom.
        object.put("Created", JSONUtils.getJsonFromDate(creationDate));
        object.put("EntityId", entityId);
        object.put("EntityType", entityType);
        object.put("Synchronize", synchronize);
        // org.json removes a key whose value is null, so an id of 0 is simply omitted; convertFrom
        // treats the absent key as 0 again, so 0 survives a round trip.
        object.put("SubStateId", substateId == 0 ? null : substateId);
        object.put("TransitionId", transitionId == 0 ? null : transitionId);
        object.put("ReasonId", reasonsId == 0 ? null : reasonsId);
        object.put("IsClient", isClient == 1);
        object.put("IsPublic", isPublic == 1);

        // Each Relation serializes itself; the arrays are always present in the output, empty when
        // the lists are empty.
        for (Relation relation : relations) {
            listRelations.put(relation.toJSON());
        }
        object.put("Relations", listRelations);

        for (Change change : changes) {
            listChanges.put(change.toJSON());
        }
        object.put("Changes", listChanges);

        return object;
    }

    @Override
    public JsonObject toGSON() {
        JsonArray jsonArray = new JsonArray(), jsonArrayChanges = new JsonArray();
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("Id", id);
        jsonObject.addProperty("Author", author);
        jsonObject.addProperty("Version", version);
        jsonObject.addProperty("Comment", comment);
        jsonObject.addProperty("Created", JSONUtils.getJsonFromDate(creationDate));
        jsonObject.addProperty("EntityId", entityId);
        jsonObject.addProperty("EntityType",entityType);
        jsonObject.addProperty("Synchronize",synchronize);
        // Gson's addProperty stores a null Number as JsonNull, so here an id of 0 appears as an
        // explicit null key, unlike toJSON where the key is dropped.
        jsonObject.addProperty("SubStateId", substateId == 0 ? null : substateId);
        jsonObject.addProperty("TransitionId", transitionId == 0 ? null : transitionId);
        jsonObject.addProperty("ReasonId", reasonsId == 0 ? null : reasonsId);
        jsonObject.addProperty("IsClient", isClient == 1);
        jsonObject.addProperty("IsPublic", isPublic == 1);

        for (Relation relation : relations) {
            jsonArray.add(relation.toGSON());
        }
        jsonObject.add("Relations", jsonArray);

        for (Change change : changes) {
            jsonArrayChanges.add(change.toGSON());
        }

        jsonObject.add("Changes",jsonArrayChanges);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Prints every field, including the nested lists through their own toString.
        return "Review{" +
                "LOG_TAG='" + LOG_TAG + '\'' +
                ", id=" + id +
                ", author='" + author + '\'' +
                ", version=" + version +
                ", comment='" + comment + '\'' +
                ", creationDate=" + creationDate +
                ", entityId=" + entityId +
                ", entityType='" + entityType + '\'' +
                ", synchronize=" + synchronize +
                ", relations=" + relations +
                ", changes=" + changes +
                ", subStateId=" + substateId +
                ", transitionId=" + transitionId +
                ", ReasonId=" + reasonsId +
                ", isClient=" + isClient +
                ", isPublic=" + isPublic +
                '}';
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout; any change must be repeated in the Parcel
        // constructor.
        dest.writeLong(id);
        dest.writeString(author);
        dest.writeInt(version);
        dest.writeString(comment);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(creationDate != null ? creationDate.getTime() : -1);
        dest.writeLong(entityId);
        dest.writeString(entityType);
        dest.writeInt(synchronize);
        dest.writeInt(isClient);
        dest.writeInt(isPublic);
        // A presence byte precedes each list so that a null list can be told apart from an empty
        // one when reading.
        if (relations == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(relations);
        }
        if (changes == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(changes);
        }
        // The three ids are written last, matching the final three reads in the Parcel
        // constructor.
        dest.writeLong(substateId);
        dest.writeLong(transitionId);
        dest.writeLong(reasonsId);
    }
}
