/*
 * Forwards location work to the Locations singleton. Callers can record a position for a user and
 * order with its accuracy and a description, read the last location, and test whether coordinates
 * are near the client. setObserver registers a java.util.Observer on that same singleton.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;

import java.util.Observer;

public class LocationsFacade {
    private Locations locations;

    public LocationsFacade() {
        this.locations = Locations.getInstance();
    }

    /**
     * Returns the long produced by Locations.add for the new record.
     */
    public long add(long userId, long orderId, float accuracy, String description) {
        return locations.add(userId,orderId,accuracy,description);
    }

    public Location getLastLocation(){
        return locations.getLastLocation();
    }

    public boolean isNearClient(double latitude, double longitude) {
        return locations.isNearClient(latitude,longitude);
    }

    public void setObserver(Observer observer) {
        Locations.getInstance().addObserver(observer);
    }
}
