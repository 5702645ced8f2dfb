/*
 * Plain data holder for a spare part on a work order. change and idWorkOrder have getters only, so
 * nothing in this class assigns them.
 */
package co.com.dordavel.aflsnew.onsite_981.entity;

/**
 * Spare part used on a work order (AFLS_SPAREPARTS).
 */
public class SparePart {

	/**
	 * Boxed Long, so it may be null; toString then prints "null".
	 */
	private Long id;
	private String name;
	private int quantity;
	private String measure;
	private int change;
	private long idWorkOrder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public int getChange() {
		return change;
	}

	public long getIdWorkOrder() {
		return idWorkOrder;
	}

	@Override
	public String toString() {
		return "SparePart [id=" + id + ", name=" + name + ", quantity=" + quantity + ", measure="
				+ measure + ", change=" + change + ", idWorkOrder=" + idWorkOrder + "]";
	}
}
