/*
 * Holds a full work order and converts it both ways. convertFrom fills the fields from an org.json
 * object with a fallback for each key. toGSON builds a Gson object with the same keys, and toJSON
 * reparses that text into org.json. toGSON branches on createWorkOrder: a new order carries the
 * creation data set through the setters, while an existing order pulls its survey answers,
 * additional-field values and products from the singleton stores by its id. Dates travel as text
 * through JSONUtils in both directions, and getNewVersion derives the next value of change.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFieldValueFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyanswers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full work order, one row of AFLS_WORKORDERS. convertFrom reads the FullSync "Entity" object and
 * toGSON/toJSON write the same keys back, plus the order's survey answers ("SurveyAnswers"),
 * additional-field values ("AdditionalValues") and parts ("Products"); the specialist id travels as
 * "Attendant":{"Id"} and the state as "State":{"Id","Name"}. calendarEventID and sync are local only.
 */
public class WorkOrder implements IJSONSerializer, IJSONDeserializer {

    /**
     * Besides being sent as "Id", this is the key toGSON uses to fetch the order's survey answers,
     * additional-field values and products. It must be set before serialising an existing order.
     */
    private long id;
    private String ticketID;
    private String subject;
    private String description;
    private String address;
    private String addressDestination;
    private double latitudDestination;
    private double longitudDestination;
    private String addressDetail;
    private double latitude;
    private double longitude;
    private long clientId;
    private String clientName;
    private String clientCompany;
    private String contactName;
    private String contactEmail;
    private String contactPhone;
    /**
     * Version counter read from and written back as "Change"; getNewVersion derives the next value
     * from it.
     */
    private int change;
    private long modelId;
    private String numberUnique;
    private long serviceId;
    private String serviceName;
    private long idSpecialist;
    /**
     * Null until convertFrom sees a non-null "State" or setState runs.
     */
    private State state;
    private long subStateId;
    private String subStateName;
    private long workFlowId;
    private String actions;
    private String descriptions;
    /**
     * These flags are held as ints, as the server sends them. optInt gives 0 when a flag is
     * absent, and toGSON writes the stored int back unchanged.
     */
    private int isInitial;
    private int isEnd;
    private long position;
    private long referenceAppId;
    private int isEmergency;
    private int priority;
    private long hasSignature;
    private int relationshipQty;
    private int relationshipsOpenQty;
    private String ciId;
    private String ciName;
    private Date creationDate;
    private Date changeDate;
    private Date changeStateDate;
    private Date startDate;
    private Date endDate;
    private Date tentativeAttentionStartDate;
    private Date tentativeAttentionEndDate;
    private Date schedulerAttentionStartDate;
    private Date schedulerAttentionEndDate;
    private long calendarEventID;
    private long sync;

    // Creation-only data, written by toGSON when createWorkOrder is true.
    private Provider provider;
    private String assignmentType;
    private Zone zone;
    private DataUser dataUser;
    private Date tentativeTravelStartDate;
    private SpecialistAssign specialistAssign;
    private Service service;
    /**
     * False by default, so toGSON takes the existing-order branch unless this is set to true.
     */
    private boolean createWorkOrder;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public void setAddressDestination(String addressDestination) {
        this.addressDestination = addressDestination;
    }

    public double getLatitudDestination() {
        return latitudDestination;
    }

    public void setLatitudDestination(double latitudDestination) {
        this.latitudDestination = latitudDestination;
    }

    public double getLongitudDestination() {
        return longitudDestination;
    }

    public void setLongitudDestination(double longitudDestination) {
        this.longitudDestination = longitudDestination;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCompany() {
        return clientCompany;
    }

    public void setClientCompany(String clientCompany) {
        this.clientCompany = clientCompany;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getNumberUnique() {
        return numberUnique;
    }

    public void setNumberUnique(String numberUnique) {
        this.numberUnique = numberUnique;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getIdSpecialist() {
        return idSpecialist;
    }

    public void setIdSpecialist(long idSpecialist) {
        this.idSpecialist = idSpecialist;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public long getSubStateId() {
        return subStateId;
    }

    public void setSubStateId(long subStateId) {
        this.subStateId = subStateId;
    }

    public String getSubStateName() {
        return subStateName;
    }

    public void setSubStateName(String subStateName) {
        this.subStateName = subStateName;
    }

    public long getWorkFlowId() {
        return workFlowId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public int getIsInitial() {
        return isInitial;
    }

    public void setIsInitial(int isInitial) {
        this.isInitial = isInitial;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getReferenceAppId() {
        return referenceAppId;
    }

    public void setReferenceAppId(long referenceAppId) {
        this.referenceAppId = referenceAppId;
    }

    public int getIsEmergency() {
        return isEmergency;
    }

    public void setIsEmergency(int isEmergency) {
        this.isEmergency = isEmergency;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getHasSignature() {
        return hasSignature;
    }

    public void setHasSignature(long hasSignature) {
        this.hasSignature = hasSignature;
    }

    public int getRelationshipQty() {
        return relationshipQty;
    }

    public void setRelationshipQty(int relationshipQty) {
        this.relationshipQty = relationshipQty;
    }

    public int getRelationshipsOpenQty() {
        return relationshipsOpenQty;
    }

    public void setRelationshipsOpenQty(int relationshipsOpenQty) {
        this.relationshipsOpenQty = relationshipsOpenQty;
    }

    public String getCiId() {
        return ciId;
    }

    public void setCiId(String ciId) {
        this.ciId = ciId;
    }

    public String getCiName() {
        return ciName;
    }

    public void setCiName(String ciName) {
        this.ciName = ciName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public Date getChangeStateDate() {
        return changeStateDate;
    }

    public void setChangeStateDate(Date changeStateDate) {
        this.changeStateDate = changeStateDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getTentativeAttentionStartDate() {
        return tentativeAttentionStartDate;
    }

    public void setTentativeAttentionStartDate(Date tentativeAttentionStartDate) {
        this.tentativeAttentionStartDate = tentativeAttentionStartDate;
    }

    public Date getTentativeAttentionEndDate() {
        return tentativeAttentionEndDate;
    }

    public void setTentativeAttentionEndDate(Date tentativeAttentionEndDate) {
        this.tentativeAttentionEndDate = tentativeAttentionEndDate;
    }

    public Date getSchedulerAttentionStartDate() {
        return schedulerAttentionStartDate;
    }

    public void setSchedulerAttentionStartDate(Date schedulerAttentionStartDate) {
        this.schedulerAttentionStartDate = schedulerAttentionStartDate;
    }

    public Date getSchedulerAttentionEndDate() {
        return schedulerAttentionEndDate;
    }

    public void setSchedulerAttentionEndDate(Date schedulerAttentionEndDate) {
        this.schedulerAttentionEndDate = schedulerAttentionEndDate;
    }

    public long getCalendarEventID() {
        return calendarEventID;
    }

    public void setCalendarEventID(long calendarEventID) {
        this.calendarEventID = calendarEventID;
    }

    public long getSync() {
        return sync;
    }

    public void setSync(long sync) {
        this.sync = sync;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public void setDataUser(DataUser dataUser) {
        this.dataUser = dataUser;
    }

    public void setTentativeTravelStartDate(Date tentativeTravelStartDate) {
        this.tentativeTravelStartDate = tentativeTravelStartDate;
    }

    public void setSpecialistAssign(SpecialistAssign specialistAssign) {
        this.specialistAssign = specialistAssign;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setCreateWorkOrder(boolean createWorkOrder) {
        this.createWorkOrder = createWorkOrder;
    }
    /**
     * The version stored after a local change: one above the current one.
     */
    public int getNewVersion() {
        // For example, change 4 gives 5; the field itself is not updated. At Integer.MAX_VALUE the
        // sum wraps to a negative number.
        return change + 1;
    }

    /**
     * Only "Id" is required. Missing or null text gives "" (or null for the optional texts
     * AddressDestination, AddressDetail, NumberUnique, SubStateName, Actions, Descriptions, CiId,
     * CiName), numbers 0 and dates null. A null "Attendant" gives specialist id 0 and a null
     * "State" leaves the state unset.
     */
    @Override
    public void convertFrom(JSONObject json) throws JSONException {
        // getLong throws JSONException on a missing, null or non-numeric "Id". As the first step,
        // it fails before anything has been set.
        setId(json.getLong("Id"));
        setTicketID(text(json, "TicketID", ""));
        setSubject(text(json, "Subject", ""));
        setDescription(text(json, "Description", ""));
        setAddress(text(json, "Address", ""));
        // With the null fallback, an absent value goes back out as JSON null from toGSON instead
        // of as an empty string.
        setAddressDestination(text(json, "AddressDestination", null));
        // optDouble gives 0 for a missing, null or non-numeric value, so an absent coordinate
        // reads as 0.0.
        setLatitudDestination(json.optDouble("LatitudDestination", 0));
        setLongitudDestination(json.optDouble("LongitudDestination", 0));
        setAddressDetail(text(json, "AddressDetail", null));
        setLatitude(json.optDouble("Latitude", 0));
        setLongitude(json.optDouble("Longitude", 0));
        // optLong likewise gives 0 when the key is absent.
        setClientId(json.optLong("ClientId"));
        setClientName(text(json, "ClientName", ""));
        setClientCompany(text(json, "ClientCompany", ""));
        setContactName(text(json, "ContactName", ""));
        setContactEmail(text(json, "ContactEmail", ""));
        setContactPhone(text(json, "ContactPhone", ""));
        setChange(json.optInt("Change"));
        setModelId(json.optLong("ModelId"));
        setNumberUnique(text(json, "NumberUnique", null));
        setServiceId(json.optLong("ServiceId"));
        setServiceName(text(json, "ServiceName", ""));
        // When present, "Attendant" must be an object or getJSONObject throws. Only its "Id" is
        // kept, with 0 when that is absent.
        setIdSpecialist(!json.isNull("Attendant") ? json.getJSONObject("Attendant").optLong("Id") : 0);
        // With a null or missing "State" the current state is kept, not cleared, so a reused
        // instance keeps its earlier state.
        if (!json.isNull("State")) {
            JSONObject jsonState = json.getJSONObject("State");
            // A missing "Id" gives 0 and a missing "Name" gives "".
            setState(new State(jsonState.optLong("Id"), text(jsonState, "Name", "")));
        }
        setSubStateId(json.optLong("SubStateId"));
        setSubStateName(text(json, "SubStateName", null));
        setWorkFlowId(json.optLong("WorkFlowId"));
        setActions(text(json, "Actions", null));
        setDescriptions(text(json, "Descriptions", null));
        setIsInitial(json.optInt("IsInitial"));
        setIsEnd(json.optInt("IsEnd"));
        setPosition(json.optLong("Position"));
        setReferenceAppId(json.optLong("ReferenceAppId"));
        setIsEmergency(json.optInt("IsEmergency"));
        setPriority(json.optInt("Priority"));
        setHasSignature(json.optLong("HasSignature"));
        setRelationshipQty(json.optInt("RelationshipQty"));
        setRelationshipsOpenQty(json.optInt("RelationshipsOpenQty"));
        setCiId(text(json, "CiId", null));
        setCiName(text(json, "CiName", null));
        // Dates come last. Each one is parsed from its JSON text by JSONUtils.getDateFromJson, and
        // every field above is already set by the time the first one is parsed.
        setCreationDate(date(json, "CreationDate"));
        setChangeDate(date(json, "ChangeDate"));
        setChangeStateDate(date(json, "ChangeStateDate"));
        setStartDate(date(json, "StartDate"));
        setEndDate(date(json, "EndDate"));
        setTentativeAttentionStartDate(date(json, "TentativeAttentionStartDate"));
        setTentativeAttentionEndDate(date(json, "TentativeAttentionEndDate"));
        setSchedulerAttentionStartDate(date(json, "SchedulerAttentionStartDate"));
        setSchedulerAttentionEndDate(date(json, "SchedulerAttentionEndDate"));
    }

    private static String text(JSONObject json, String key, String fallback) throws JSONException {
        // isNull covers both missing keys and JSON null. getString turns other values into text,
        // so 123 becomes "123".
        return !json.isNull(key) ? json.getString(key) : fallback;
    }

    private static Date date(JSONObject json, String key) throws JSONException {
        // Same rule as text, but a present value is handed to JSONUtils.getDateFromJson.
        return !json.isNull(key) ? JSONUtils.getDateFromJson(json.getString(key)) : null;
    }

    /**
     * Same keys as convertFrom. Null values become JSON null, which the request body leaves out.
     * For a new order (createWorkOrder) the creation data is added and "Attendant" carries the
     * whole chosen specialist.
     */
    @Override
    public JsonObject toGSON() {
        // Keys are added in convertFrom's order; a later add with the same key replaces the
        // earlier value.
        JsonObject json = new JsonObject();
        json.addProperty("Id", id);
        json.addProperty("TicketID", ticketID);
        json.addProperty("Subject", subject);
        json.addProperty("Description", description);
        json.addProperty("Address", address);
        json.addProperty("AddressDestination", addressDestination);
        json.addProperty("LatitudDestination", latitudDestination);
        json.addProperty("LongitudDestination", longitudDestination);
        json.addProperty("AddressDetail", addressDetail);
        json.addProperty("Latitude", latitude);
        json.addProperty("Longitude", longitude);
        json.addProperty("ClientId", clientId);
        json.addProperty("ClientName", clientName);
        json.addProperty("ClientCompany", clientCompany);
        json.addProperty("ContactName", contactName);
        json.addProperty("ContactEmail", contactEmail);
        json.addProperty("ContactPhone", contactPhone);
        // Sends change as it stands; getNewVersion is not applied here.
        json.addProperty("Change", change);
        json.addProperty("ModelId", modelId);
        json.addProperty("NumberUnique", numberUnique);
        json.addProperty("ServiceId", serviceId);
        json.addProperty("ServiceName", serviceName);
        // Attendant always goes out as {"Id": idSpecialist}, with 0 when no specialist was read;
        // in the creation branch it may be replaced below.
        JsonObject attendant = new JsonObject();
        attendant.addProperty("Id", idSpecialist);
        json.add("Attendant", attendant);
        // Without a state the key is omitted rather than sent as null.
        if (state != null) {
            JsonObject jsonState = new JsonObject();
            jsonState.addProperty("Id", state.getId());
            jsonState.addProperty("Name", state.getName());
            json.add("State", jsonState);
        }
        json.addProperty("SubStateId", subStateId);
        json.addProperty("SubStateName", subStateName);
        json.addProperty("WorkFlowId", workFlowId);
        json.addProperty("Actions", actions);
        json.addProperty("Descriptions", descriptions);
        json.addProperty("IsInitial", isInitial);
        json.addProperty("IsEnd", isEnd);
        json.addProperty("Position", position);
        json.addProperty("ReferenceAppId", referenceAppId);
        json.addProperty("IsEmergency", isEmergency);
        json.addProperty("Priority", priority);
        json.addProperty("HasSignature", hasSignature);
        json.addProperty("RelationshipQty", relationshipQty);
        json.addProperty("RelationshipsOpenQty", relationshipsOpenQty);
        json.addProperty("CiId", ciId);
        json.addProperty("CiName", ciName);
        // jsonDate turns each date into the text form that convertFrom parses back; a null date is
        // sent as JSON null.
        json.addProperty("CreationDate", jsonDate(creationDate));
        json.addProperty("ChangeDate", jsonDate(changeDate));
        json.addProperty("ChangeStateDate", jsonDate(changeStateDate));
        json.addProperty("StartDate", jsonDate(startDate));
        json.addProperty("EndDate", jsonDate(endDate));
        json.addProperty("TentativeAttentionStartDate", jsonDate(tentativeAttentionStartDate));
        json.addProperty("TentativeAttentionEndDate", jsonDate(tentativeAttentionEndDate));
        json.addProperty("SchedulerAttentionStartDate", jsonDate(schedulerAttentionStartDate));
        json.addProperty("SchedulerAttentionEndDate", jsonDate(schedulerAttentionEndDate));
        // Exactly one of the two branches runs: creation data for a new order, or the order's
        // stored child records for an existing one.
        if (createWorkOrder) {
            json.addProperty("AssignmentType", assignmentType);
            json.addProperty("TentativeTravelStartDate", jsonDate(tentativeTravelStartDate));
            // Gson's add stores JsonNull for a null value, so Provider, Zone and Service are
            // always present in a new order's body, possibly as null.
            json.add("Provider", provider != null ? provider.toGSON() : null);
            json.add("Zone", zone != null ? zone.toGSON() : null);
            json.add("Service", service != null ? service.toGSON() : null);
            if (specialistAssign != null) {
                // Replaces the plain {"Id"} attendant written above; without a chosen specialist,
                // that one stays.
                json.add("Attendant", specialistAssign.toGSON());
            }
            if (dataUser != null) {
                // Same keys DataUser.deserialize reads.
                JsonObject client = new JsonObject();
                // The user's id goes as the client "Id", and its specialist phone and email
                // getters fill "Phone" and "Email".
                client.addProperty("Id", dataUser.getId());
                client.addProperty("Name", dataUser.getUserName());
                client.addProperty("Phone", dataUser.getPhoneSpecialist());
                client.addProperty("Email", dataUser.getEmailSpecialist());
                client.addProperty("UniqueReference", dataUser.getCodigo());
                client.addProperty("Address", dataUser.getAddress());
                client.addProperty("AddlAddressInfo", dataUser.getDetailAddress());
                client.addProperty("Latitude", dataUser.getLatitud());
                client.addProperty("Longitude", dataUser.getLongitud());
                // Sent alongside the flat ClientId and ClientName written above; without a
                // dataUser, only those flat keys describe the client.
                json.add("Client", client);
            }
        } else {
            // The answers given to the order's survey (SurveyActivity) go up with the order.
            JsonArray answers = new JsonArray();
            // Answers are looked up by the order id; when there are none, an empty array is still
            // sent under "SurveyAnswers".
            for (Surveyanswer answer : Surveyanswers.getInstance().getByTokenId(id)) {
                answers.add(answer.toGSON());
            }
            json.add("SurveyAnswers", answers);
            // Its additional-field values, in the shape FullSync sends them down, and its parts.
            JsonArray values = new JsonArray();
            for (AdditionalFieldValue fieldValue : AdditionalFieldValueFacade.getInstance().getByOrderId(id)) {
                JsonObject value = new JsonObject();
                // Each entry becomes {FieldId, Value, Id}, where "Id" carries the chosen option's
                // id rather than the value row's own id.
                value.addProperty("FieldId", fieldValue.getFieldId());
                value.addProperty("Value", fieldValue.getValue());
                value.addProperty("Id", fieldValue.getOptionId());
                values.add(value);
            }
            json.add("AdditionalValues", values);
            JsonArray products = new JsonArray();
            // Products are likewise fetched by order id and serialised by their own toGSON.
            for (WorkOrdersProduct product : WorkOrdersProducts.getInstance().getWorkOrdersProductByOrderId(id)) {
                products.add(product.toGSON());
            }
            json.add("Products", products);
        }
        // Each call builds a new object and queries the stores again, so the result reflects their
        // contents at call time.
        return json;
    }

    private static String jsonDate(Date date) {
        // Null in gives null out, so addProperty writes JSON null.
        return date != null ? JSONUtils.getJsonFromDate(date) : null;
    }

    /**
     * org.json form of toGSON.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        // Serialises toGSON to text and reparses it, so it takes the same branch and runs the same
        // store lookups. JSON nulls come back as JSONObject.NULL.
        return new JSONObject(toGSON().toString());
    }
}
