package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Role allowed on an additional field for one status (AFLS_ROL). Same data as {@link Permission};
 * this subclass only adds the constructor argument order and the fieldId accessor names its
 * callers use.
 */
public class Rol extends Permission {

	public Rol() {
	}

	public Rol(int id, String name, int statusId, int fieldId) {
		super(id, name, fieldId, statusId);
	}

	public long getFieldId() {
		return getFielId();
	}

	public void setFieldId(long fieldId) {
		setFielId(fieldId);
	}
}
