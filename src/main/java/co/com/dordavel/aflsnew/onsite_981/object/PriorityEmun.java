/*
 * Three priority constants, each carrying a fixed integer code (0, 1 or 2) that getLevelCode
 * returns.
 */
package co.com.dordavel.aflsnew.onsite_981.object;

public enum PriorityEmun {

	PRIORITY_NORMAL(0), PRIORITY_EMERGENCY(1), PRIORITY_PRIORITY(2);

	private final int levelCode;

	private PriorityEmun(int levelValue) {
		this.levelCode = levelValue;
	}

	public int getLevelCode() {
		return levelCode;
	}
}
