/*
 * Holds one stored work order's list and map fields as plain mutable properties, set through
 * setters and read through getters with no validation or logic. Every field keeps its Java
 * default, 0 or null, until its setter runs.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import java.util.Date;

/**
 * Light row of a stored work order for the order list and map. startDate holds the tentative
 * attention start and rescheduleStartDate the scheduler start. latitude/longitude are boxed
 * because callers compare them with equals.
 */
public class WorkOrderSummary {

    /**
     * Defaults to 0 until set; nothing here checks that an id was assigned.
     */
    private long id;
    private String ticket;
    private String address;
    private String addressDestination;
    private String addressDetail;
    private String contact;
    private String client;
    private String company;
    /**
     * Unlike WorkOrderRelation.getNumberUnique, the getter here returns null when nothing was set,
     * so callers that append it must check for null.
     */
    private String numberUnique;
    private String serviceName;
    private String title;
    private String description;
    private String subStateName;
    private String actions;
    private String descriptions;
    /**
     * Primitive, so an unset end coordinate reads as 0.0, while the boxed start coordinates stay
     * null.
     */
    private double endLatitude;
    private double endLongitude;
    /**
     * Double.equals differs from ==: Double.valueOf(0.0).equals(-0.0) is false and a NaN equals
     * itself, while 0.0 == -0.0 is true and NaN == NaN is false.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Stored as ints rather than booleans and copied as given, with no range check.
     */
    private int isEmergency;
    private int priority;
    private int isInitial;
    private int isEnd;
    private long hasSignature;
    private long subStateId;
    private long workFlowId;
    /**
     * Long like the ids and defaulting to 0, which cannot be told apart from an explicit 0.
     */
    private long position;
    private long referenceAppId;
    private State status;
    /**
     * The Date fields may be null; getters return the stored instance, so mutating a returned Date
     * also changes this row.
     */
    private Date startDate;
    private Date endDate;
    private Date rescheduleStartDate;
    private Date changeStateDate;
    private Date creationDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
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

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getNumberUnique() {
        return numberUnique;
    }

    public void setNumberUnique(String numberUnique) {
        this.numberUnique = numberUnique;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubStateName(String subStateName) {
        this.subStateName = subStateName;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    /**
     * Returns null if setLatitude was never called; unboxing that into a double throws
     * NullPointerException.
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * Takes a primitive and autoboxes it, so after any call the field is non-null, and null cannot
     * be passed back in to clear it.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Same as getLatitude: null until setLongitude runs.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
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

    public void setIsInitial(int isInitial) {
        this.isInitial = isInitial;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }

    public void setHasSignature(long hasSignature) {
        this.hasSignature = hasSignature;
    }

    public void setSubStateId(long subStateId) {
        this.subStateId = subStateId;
    }

    public void setWorkFlowId(long workFlowId) {
        this.workFlowId = workFlowId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setReferenceAppId(long referenceAppId) {
        this.referenceAppId = referenceAppId;
    }

    public State getStatus() {
        return status;
    }

    /**
     * Accepts null; getStatus then returns null, and callers reading the state from it must handle
     * that.
     */
    public void setStatus(State status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the reference without copying, so the caller's Date and this row share one object.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setRescheduleStartDate(Date rescheduleStartDate) {
        this.rescheduleStartDate = rescheduleStartDate;
    }

    public Date getChangeStateDate() {
        return changeStateDate;
    }

    public void setChangeStateDate(Date changeStateDate) {
        this.changeStateDate = changeStateDate;
    }

    /**
     * Null when no creation date was set; the summary does not fall back to another date.
     */
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
