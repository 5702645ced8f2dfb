/*
 * Shows a list of inventory entries, one line of text each, using the context and data list kept
 * by BaseListAdapter. Each row's text view is looked up once and kept in a ViewHolder tag, so
 * recycled rows only get new text.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.BaseListAdapter;

import java.util.List;

public class InventoryAdapter extends BaseListAdapter {

    /**
     * Costructor por defecto.
     *
     * @param context: Contexto en donde se creara la fuente de datos.
     * @param list:    Lista de datos.
     */
    public InventoryAdapter(Context context, List<String> list) {
        // Passes the context and list to the base class, which keeps them as context and
        // dataSource for getView.
        super(context, list);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtDescription;
        View view = convertView;

        // Only new rows are inflated and given full width; recycled rows reuse the text view
        // stored in their tag.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_list_inventory, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            view.setTag(new ViewHolder(txtDescription));
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            txtDescription = viewHolder.description;
        }

        // Shows the toString() of the entry at this position, which for the String list passed in
        // is the string itself.
        txtDescription.setText(this.dataSource.get(position).toString());
        return view;
    }

    /**
     * Contenedor de items
     */
    private static class ViewHolder {
        public final TextView description;

        private ViewHolder(TextView description) {
            this.description = description;
        }
    }
}
