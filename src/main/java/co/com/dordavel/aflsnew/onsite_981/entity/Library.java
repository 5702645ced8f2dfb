/*
 * Plain holder of a record id and four flags that record whether surveys, additional fields,
 * workflow and settings have been synchronized. It carries no logic: each setter changes only its
 * own field, and every flag starts false until it is set.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

public class Library {
	
	private long id;
	private boolean isSurveySync;
	private boolean isAdditionalFieldsSync;
	private boolean isWorkFlowSync;
	private boolean isSettingsSync;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isSurveySync() {
		return isSurveySync;
	}
	public void setSurveySync(boolean isSurveySync) {
		this.isSurveySync = isSurveySync;
	}
	public boolean isAdditionalFieldsSync() {
		return isAdditionalFieldsSync;
	}
	public void setAdditionalFieldsSync(boolean isAdditionalFieldsSync) {
		this.isAdditionalFieldsSync = isAdditionalFieldsSync;
	}
	public boolean isWorkFlowSync() {
		return isWorkFlowSync;
	}
	public void setWorkFlowSync(boolean isWorkFlowSync) {
		this.isWorkFlowSync = isWorkFlowSync;
	}
	public boolean isSettingsSync() {
		return isSettingsSync;
	}
	public void setSettingsSync(boolean isSettingsSync) {
		this.isSettingsSync = isSettingsSync;
	}
}
