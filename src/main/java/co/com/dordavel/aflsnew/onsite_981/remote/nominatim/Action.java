/*
 * Single-method callback interface that receives one value of type T.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.nominatim;

public interface Action<T> {
    void action(T address);
}
