package co.com.dordavel.aflsnew.onsite_981.interfaces;

import android.view.View;

/**
 * Click callback for list items, given the view and its dataset index.
 */
public interface IRecyclerViewClickListener {

    /*
     * Fires on Item click listener to every viewHolder
     * @parameter view View calling it (viewHolder view)
     * @parameter position index of the item on the dataset list
    */
    void onItemClckListener(View view, int position);
}
