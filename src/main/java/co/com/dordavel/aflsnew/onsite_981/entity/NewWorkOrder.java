/*
 * Assembles the request body for creating a work order from collaborators set beforehand through
 * the setters. toGSON puts the specialist's credentials from DataUsers at the top level and nests
 * a WorkOrder built by createWorkOrder. createWorkOrder fills that WorkOrder from provider, zone,
 * dataUser, specialistAssign, service and description, sets it to the open state and flags it as a
 * creation. Only the Gson path produces a body.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.States;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWorkOrder implements IJSONSerializer {

	private String userName;
	private String passsword;
	private String description;
	
	/**
	 * Replaced by a fresh WorkOrder on each toGSON call, so it holds the last one built.
	 */
	private WorkOrder workOrder;
	private SpecialistAssign specialistAssign;
	private Provider provider;
	private Zone zone;
	private DataUser dataUser;
	private Service service;
	
	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Zone getZone() {
		return zone;
	}

	public void setZone(Zone zone) {
		this.zone = zone;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}
	
	public DataUser getDataUser() {
		return dataUser;
	}

	public void setDataUser(DataUser dataUser) {
		this.dataUser = dataUser;
	}

	public SpecialistAssign getSpecialistAssign() {
		return specialistAssign;
	}

	public void setSpecialistAssign(SpecialistAssign specialistAssign) {
		this.specialistAssign = specialistAssign;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		return null;
	}

	@Override
	public JsonObject toGSON() {

		JsonObject body = new JsonObject();

		// Credentials come from the DataUsers specialist, while the dataUser field goes into the
		// work order. With no specialist, the body is sent without Username and Password.
		DataUser specialist = DataUsers.getInstance().getSpecialist();

		if (specialist != null) {
			body.addProperty("Username", specialist.getUserName());
			body.addProperty("Password", specialist.getPassword());
		}

		body.add("workOrder", createWorkOrder().toGSON());

		return body;
	}


	/**
	 * specialistAssign must be set before this runs, because its dates are read without a null
	 * check. The other collaborators may be null and are passed through as they are.
	 */
	private WorkOrder createWorkOrder() {
		workOrder = new WorkOrder();

		// The open state is looked up by its localized resource name, so States must already hold
		// a state with that exact name.
		State openState = States.getInstance().getByName(FieldServiceApplication.getAppContext().getString(R.string.open));
		workOrder.setState(openState);
		workOrder.setProvider(provider);
		
		workOrder.setAssignmentType("1");
		workOrder.setZone(zone);
		workOrder.setDataUser(dataUser);
		workOrder.setTentativeAttentionStartDate(specialistAssign.getAttendantDate());
		// The end date is fixed at the epoch instant for every new order, whatever the assignment
		// dates are.
		workOrder.setTentativeAttentionEndDate(new Date(0));
		workOrder.setTentativeTravelStartDate(specialistAssign.getTravelStartDate());
		workOrder.setDescription(description);
		workOrder.setSpecialistAssign(specialistAssign);
		workOrder.setService(service);
		workOrder.setCreateWorkOrder(true);
				
		// Validaciones sobre informacion de cliente
		if(dataUser!=null){		
			// Values that are null, empty or the "..." placeholder are skipped, so the matching
			// work order field is not set here.
			if(dataUser.getDetailAddress() != null && !dataUser.getDetailAddress().isEmpty() &&
					!dataUser.getDetailAddress().equals("...")) {
				workOrder.setAddressDetail(dataUser.getDetailAddress());
			}
			
			if(dataUser.getPhoneSpecialist() != null && !dataUser.getPhoneSpecialist().isEmpty() && 
					!dataUser.getPhoneSpecialist().equals("...")) {
				workOrder.setContactPhone(dataUser.getPhoneSpecialist());
			}
			
			if(dataUser.getEmailSpecialist() != null && !dataUser.getEmailSpecialist().isEmpty() && 
					!dataUser.getEmailSpecialist().equals("...")) {
				workOrder.setContactEmail(dataUser.getEmailSpecialist());
			}
		}

		return workOrder;
	}
}
