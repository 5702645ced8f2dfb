/*
 * Callback that receives the item that was clicked.
 */
package co.com.dordavel.aflsnew.onsite_981.interfaces;

public interface ItemListener {

    void onItemClick(Object item);

}
