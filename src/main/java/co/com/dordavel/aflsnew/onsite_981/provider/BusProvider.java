/*
 * Hands every caller the same AndroidBus event bus, which is created when the class loads.
 */
package co.com.dordavel.aflsnew.onsite_981.provider;

import com.squareup.otto.Bus;

public final class BusProvider {

	private static final Bus BUS = new AndroidBus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
