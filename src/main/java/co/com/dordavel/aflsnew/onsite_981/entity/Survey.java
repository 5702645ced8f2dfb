/*
 * Holds one survey's identifiers, flags and text fields, and converts it to and from JSON objects
 * with PascalCase keys, in org.json form (toJSON, convertFrom) and Gson form (toGSON). The three
 * flags are stored as ints and written as booleans, where any nonzero value means true; they are
 * read back as 1 or 0. toJSON and toGSON emit the same keys in the same order, so a key change
 * must be made in both. The question list is reached only through its getter and setter; no
 * conversion method reads or writes it.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONDeserializer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IJSONSerializer;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Survey implements IJSONSerializer, IJSONDeserializer{

	/**
	 * These are plain ints with no range checks. For isactive, isanswered and
	 * isdefaultsatisfactionlevel, only zero versus nonzero matters on output.
	 */
	private int surveyid, applicationid, categoryid, companyid, conceptid,
	createdby, projectid, modifiedby, satisfactionlevel, status,isactive,
	isanswered, isdefaultsatisfactionlevel;
	/**
	 * Dates are kept as the unparsed strings received; no format is checked.
	 */
	private String startdate, title, creationdate, deactivationreason, description, enddate, exitpage, name, observations;
	
	/**
	 * Stays null unless setListSurveyQuestion is called, because neither constructor fills it.
	 */
	private ArrayList<Surveyquestion> listSurveyQuestion;
	
	/**
	 * Leaves every int at 0 and every string and the question list at null. DeactivationReason,
	 * ExitPage and Observations must therefore be set before toJSON or toGSON runs.
	 */
	public Survey() {
		
	}
	
	/**
	 * Parameter order differs from field order: the three flag ints come last, after observations.
	 * Positional callers must follow this list, not the field declarations.
	 */
	public Survey(int surveyid, int applicationid, int categoryid,
			int companyid, int conceptid, int createdby, int projectid,
			int modifiedby, int satisfactionlevel, int status, String startdate,
			String title, String creationdate, String deactivationreason,
			String description, String enddate, String exitpage, String name,
			String observations, int isactive, int isanswered,
			int isdefaultsatisfactionlevel) {
		super();
		this.surveyid = surveyid;
		this.applicationid = applicationid;
		this.categoryid = categoryid;
		this.companyid = companyid;
		this.conceptid = conceptid;
		this.createdby = createdby;
		this.projectid = projectid;
		this.modifiedby = modifiedby;
		this.satisfactionlevel = satisfactionlevel;
		this.status = status;
		this.startdate = startdate;
		this.title = title;
		this.creationdate = creationdate;
		this.deactivationreason = deactivationreason;
		this.description = description;
		this.enddate = enddate;
		this.exitpage = exitpage;
		this.name = name;
		this.observations = observations;
		this.isactive = isactive;
		this.isanswered = isanswered;
		this.isdefaultsatisfactionlevel = isdefaultsatisfactionlevel;
	}
	
	public int getSurveyid() {
		return surveyid;
	}


	public void setSurveyid(int surveyid) {
		this.surveyid = surveyid;
	}


	public int getApplicationid() {
		return applicationid;
	}


	public void setApplicationid(int applicationid) {
		this.applicationid = applicationid;
	}


	public int getCategoryid() {
		return categoryid;
	}


	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}


	public int getCompanyid() {
		return companyid;
	}


	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}


	public int getConceptid() {
		return conceptid;
	}


	public void setConceptid(int conceptid) {
		this.conceptid = conceptid;
	}


	public int getCreatedby() {
		return createdby;
	}


	public void setCreatedby(int createdby) {
		this.createdby = createdby;
	}


	public int getProjectid() {
		return projectid;
	}


	public void setProjectid(int projectid) {
		this.projectid = projectid;
	}


	public int getModifiedby() {
		return modifiedby;
	}


	public void setModifiedby(int modifiedby) {
		this.modifiedby = modifiedby;
	}


	public int getSatisfactionlevel() {
		return satisfactionlevel;
	}


	public void setSatisfactionlevel(int satisfactionlevel) {
		this.satisfactionlevel = satisfactionlevel;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getStartdate() {
		return startdate;
	}


	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}


	
	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getCreationdate() {
		return creationdate;
	}


	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}


	public String getDeactivationreason() {
		return deactivationreason;
	}


	public void setDeactivationreason(String deactivationreason) {
		this.deactivationreason = deactivationreason;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getEnddate() {
		return enddate;
	}


	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}


	public String getExitpage() {
		return exitpage;
	}


	public void setExitpage(String exitpage) {
		this.exitpage = exitpage;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getObservations() {
		return observations;
	}


	public void setObservations(String observations) {
		this.observations = observations;
	}


	public int getIsactive() {
		return isactive;
	}


	public void setIsactive(int isactive) {
		this.isactive = isactive;
	}


	public int getIsanswered() {
		return isanswered;
	}


	public void setIsanswered(int isanswered) {
		this.isanswered = isanswered;
	}


	public int getIsdefaultsatisfactionlevel() {
		return isdefaultsatisfactionlevel;
	}


	public void setIsdefaultsatisfactionlevel(int isdefaultsatisfactionlevel) {
		this.isdefaultsatisfactionlevel = isdefaultsatisfactionlevel;
	}


	/**
	 * Returns the held list itself, so a caller's changes to it show through this object.
	 */
	public ArrayList<Surveyquestion> getListSurveyQuestion() {
		return listSurveyQuestion;
	}


	public void setListSurveyQuestion(ArrayList<Surveyquestion> listSurveyQuestion) {
		this.listSurveyQuestion = listSurveyQuestion;
	}


	/**
	 * Writes surveyid under "Id" and every other scalar except StartDate and EndDate.
	 * DeactivationReason, ExitPage and Observations are dereferenced, so they must be non-null.
	 * The literal text "null" in any case, e.g. "NULL", is written as "". A null Description,
	 * Name, Title or CreationDate is passed to put, which leaves that key out.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("Id", this.getSurveyid()); 
		obj.put("ModifiedBy", this.getModifiedby());
		obj.put("ApplicationId", this.getApplicationid());
		obj.put("CategoryId", this.getCategoryid());
		obj.put("CompanyId", this.getCompanyid());
		obj.put("ConceptId", this.getConceptid());
		obj.put("CreatedBy", this.getCreatedby());
		obj.put("ProjectId", this.getProjectid());
		obj.put("DeactivationReason", this.getDeactivationreason().equalsIgnoreCase("null") ? "" : this.getDeactivationreason());
		obj.put("Description", this.getDescription());
		obj.put("ExitPage", this.getExitpage().equalsIgnoreCase("null") ? "" : this.getExitpage());
		obj.put("Name", this.getName());
		obj.put("Observations", this.getObservations().equalsIgnoreCase("null") ? "" : this.getObservations());
		// Any nonzero value becomes true, so 2 or -1 serialize as true and come back from
		// convertFrom as 1.
		obj.put("IsActive", this.getIsactive()==0 ? false : true);
		obj.put("IsAnswered", this.getIsanswered()==0 ? false : true);
		obj.put("IsDefaultSatisfactionLevel", this.getIsdefaultsatisfactionlevel()==0 ? false : true);
		obj.put("SatisfactionLevel", this.getSatisfactionlevel());
		obj.put("Status", this.getStatus());
		obj.put("Title", this.getTitle());
		obj.put("CreationDate", this.getCreationdate());
		return obj;
	}

	/**
	 * Numeric keys use optInt, so a missing or non-numeric value becomes 0 without an error.
	 * String keys use getString when present; an absent string key is stored as an empty string.
	 */
	@Override
	public void convertFrom(JSONObject json) {
		// Setters run in this order. If getString inside stringOrEmpty throws, the remaining
		// setters are skipped: earlier fields keep their new values and later fields keep their
		// previous ones.
		try {
			this.setSurveyid(json.optInt("Id"));
			this.setApplicationid(json.optInt("ApplicationId"));
			this.setCategoryid(json.optInt("CategoryId"));
			this.setCompanyid(json.optInt("CompanyId"));
			this.setConceptid(json.optInt("ConceptId"));
			this.setCreatedby(json.optInt("CreatedBy"));
			this.setProjectid(json.optInt("ProjectId"));
			this.setModifiedby(json.optInt("ModifiedBy"));
			this.setSatisfactionlevel(json.optInt("SatisfactionLevel"));
			this.setStatus(json.optInt("Status")); 
			// StartDate is the first string read; a missing string key does not skip the ones
			// after it.
			this.setStartdate(stringOrEmpty(json, "StartDate"));  
			this.setTitle(stringOrEmpty(json, "Title")); 
			this.setCreationdate(stringOrEmpty(json, "CreationDate"));	
			this.setDeactivationreason(stringOrEmpty(json, "DeactivationReason")); 
			this.setDescription(stringOrEmpty(json, "Description")); 
			this.setEnddate(stringOrEmpty(json, "EndDate")); 
			this.setExitpage(stringOrEmpty(json, "ExitPage"));  
			this.setName(stringOrEmpty(json, "Name"));   
			this.setObservations(stringOrEmpty(json, "Observations")); 
			// optBoolean yields false for an absent key, so a missing flag is stored as 0.
			this.setIsactive(json.optBoolean("IsActive") ? 1 : 0);
			this.setIsanswered(json.optBoolean("IsAnswered") ? 1 : 0);		
			this.setIsdefaultsatisfactionlevel(json.optBoolean("IsDefaultSatisfactionLevel") ? 1 : 0);	
			
		} catch (JSONException e) {
			// The exception is only printed, so callers get no signal that the object was only
			// partly filled.
			e.printStackTrace();
		}	
	}

	/**
	 * Checks has first, so an absent key yields "" instead of the JSONException getString raises
	 * for a missing key. A present key is still read with getString and can throw.
	 */
	private static String stringOrEmpty(JSONObject json, String key) throws JSONException {
		return json.has(key) ? json.getString(key) : "";
	}

	/**
	 * Lists every scalar field but not the question list.
	 */
	@Override
	public String toString() {
		return "Survey [" +", surveyid="
				+ surveyid + ", applicationid=" + applicationid
				+ ", categoryid=" + categoryid + ", companyid=" + companyid
				+ ", conceptid=" + conceptid + ", createdby=" + createdby
				+ ", projectid=" + projectid + ", modifiedby=" + modifiedby
				+ ", satisfactionlevel=" + satisfactionlevel + ", status="
				+ status + ", startdate=" + startdate + ", title=" + title
				+ ", creationdate=" + creationdate + ", deactivationreason="
				+ deactivationreason + ", description=" + description
				+ ", enddate=" + enddate + ", exitpage=" + exitpage
				+ ", name=" + name + ", observations=" + observations
				+ ", isactive=" + isactive + ", isanswered=" + isanswered
				+ ", isdefaultsatisfactionlevel=" + isdefaultsatisfactionlevel
				+ "]";
	}

	/**
	 * Gson counterpart of toJSON, with the same keys, the same "null"-text replacement and the
	 * same non-null requirement on DeactivationReason, ExitPage and Observations. The flags go in
	 * as JSON booleans.
	 */
	@Override
	public JsonObject toGSON() {
		JsonObject obj = new JsonObject();
		obj.addProperty("Id",this.getSurveyid());
		obj.addProperty("ModifiedBy", this.getModifiedby());
		obj.addProperty("ApplicationId", this.getApplicationid());
		obj.addProperty("CategoryId", this.getCategoryid());
		obj.addProperty("CompanyId", this.getCompanyid());
		obj.addProperty("ConceptId", this.getConceptid());
		obj.addProperty("CreatedBy", this.getCreatedby());
		obj.addProperty("ProjectId",  this.getProjectid());
		obj.addProperty("DeactivationReason",this.getDeactivationreason().equalsIgnoreCase("null") ? "" : this.getDeactivationreason());
		obj.addProperty("Description", this.getDescription());
		obj.addProperty("ExitPage", this.getExitpage().equalsIgnoreCase("null") ? "" : this.getExitpage());
		obj.addProperty("Name", this.getName());
		obj.addProperty("Observations",this.getObservations().equalsIgnoreCase("null") ? "" : this.getObservations());
		obj.addProperty("IsActive", this.getIsactive()==0 ? false : true);
		obj.addProperty("IsAnswered", this.getIsanswered()==0 ? false : true);
		obj.addProperty("IsDefaultSatisfactionLevel", this.getIsdefaultsatisfactionlevel()==0 ? false : true);
		obj.addProperty("SatisfactionLevel",this.getSatisfactionlevel());
		obj.addProperty("Status",this.getStatus());
		obj.addProperty("Title", this.getTitle());
		obj.addProperty("CreationDate", this.getCreationdate());
		return obj;
	}
	
	
}
