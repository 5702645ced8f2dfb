/*
 * Maps the integer levels 0, 1 and 2 onto three priority constants. The lookup scans every
 * constant and falls back to PRIORITY_HIGH, so an unknown level such as 5 or -1 yields the highest
 * priority.
 */
package co.com.dordavel.aflsnew.onsite_981.object;

public enum MobileSettingsLevel {

	PRIORITY_HIGH(0), PRIORITY_MEDIUM(1), PRIORITY_LOW(2);

	private final int level;

	private MobileSettingsLevel(int level) {
		this.level = level;
	}

	public static MobileSettingsLevel getPrioritySettingsByLevel(int level) {
		for (MobileSettingsLevel prioritySettings : MobileSettingsLevel.values()) {
			if (level == prioritySettings.getLevel()) {
				return prioritySettings;
			}
		}
		return PRIORITY_HIGH;
	}

	public int getLevel() {
		return level;
	}
}
