/*
 * Contract for loading lists of T: all at once, by offset and limit, by id, or by offset and limit
 * with an order type.
 */
package co.com.dordavel.aflsnew.onsite_981.interfaces;

import java.util.List;

public interface IDataArrayLoader<T> {

    public List<T> list();

    public List<T> list(int offset, int limit);

    public List<T> list(long id);

    public List<T> list(long offSet, int limit, int orderType);

}
