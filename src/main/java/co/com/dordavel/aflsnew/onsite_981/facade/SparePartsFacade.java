/*
 * Forwards spare part work to the SpareParts singleton, fetched once in the constructor. Parts can
 * be added, updated, counted and listed per order with or without paging. list() with no arguments
 * gives today's parts, not every stored part. setObserver registers a java.util.Observer on the
 * shared singleton.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.SpareParts;
import co.com.dordavel.aflsnew.onsite_981.entity.SparePart;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IDataArrayLoader;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Observer;

public class SparePartsFacade implements IDataArrayLoader<SparePart> {
    private SpareParts spareparts;

    public SparePartsFacade() {
        spareparts = SpareParts.getInstance();
    }


    /**
     * A URISyntaxException raised while adding passes straight to the caller.
     */
    public long add(SparePart sp) throws URISyntaxException {
        return spareparts.add(sp);
    }

    @Override
    public List<SparePart> list() {
        // Same result as getTodaySpareParts, so a caller asking for all parts gets only today's.
        return getTodaySpareParts();
    }

    @Override
    public List<SparePart> list(long orderId) {
        return spareparts.list(orderId);
    }

    @Override
    public List<SparePart> list(long orderId, int offset, int limit) {
        return spareparts.list(orderId, offset, limit);
    }

    @Override
    public List<SparePart> list(int offset, int limit) {
        return null;
    }

    public int update(SparePart sp) {
        return spareparts.update(sp);
    }

    public void setObserver(Observer observer) {
        SpareParts.getInstance().addObserver(observer);
    }

    public int count(long orderId) {
        return spareparts.count(orderId);
    }

    public List<SparePart> getTodaySpareParts(){
        return spareparts.getTodaySpareParts();
    }

}
