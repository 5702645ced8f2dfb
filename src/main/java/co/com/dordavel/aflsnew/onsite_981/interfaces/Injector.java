/*
 * Contract with one method that receives the object to bind into.
 */
package co.com.dordavel.aflsnew.onsite_981.interfaces;

public interface Injector {

    void inject(Object bindElement);
}
