package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;

import java.util.List;

/**
 * Spinner adapter that shows each list element as text. Elements must be Strings, since both views
 * cast them. Observers are never stored, so changes to the list are not reported to the spinner.
 */
public class AuthenticationSpinnerAdapter implements SpinnerAdapter {

    protected List dataSource;
    protected final Context context;

    /**
     * Costructor por defecto.
     *
     * @param context: Contexto en donde se creara la fuente de datos.
     * @param list:    Lista de datos.
     */
    public AuthenticationSpinnerAdapter(Context context, List list) {
        this.context = context;
        this.dataSource = list;
    }

    /**
     * Establece el tipo de item del adaptador.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Establece la cantidad de los tipos de vistas del adaptador.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return dataSource.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    /**
     * Retorna la cantidad de datos que contiene la lista de origen de datos.
     */
    @Override
    public int getCount() {
        return dataSource.size();
    }

    /**
     * Retorna el item (objeto) en la posicion deseada.
     */
    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    /**
     * Retorna el id del item que esta en el indice (position).
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Establece si los ids de los items son estables independientemente de los cambios que se ejecuen en el dato
     * subyacente.
     */
    @Override
    public boolean hasStableIds() {
        // False because ids are list positions, which change whenever the list changes.
        return false;
    }

    /**
     * Obtiene la vista de los items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;
        View view = convertView;
        // Only the closed view reuses convertView. It inflates just when there is nothing to
        // recycle.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.authentication_list_item, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView = (TextView) view.findViewById(R.id.item);
            view.setTag(new ViewHolder(textView));
        } else {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            textView = viewHolder.authenticationType;
        }

        textView.setText((String) dataSource.get(position));
        return view;
    }

    /**
     * Infla la vista en que cada autenticacion se mostrara.
     *
     * @param position:    Indice del Dropdown view item.
     * @param convertView: vista heredada.
     * @param parent:      padre de la vista.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row is inflated fresh on every call and convertView is ignored.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.authentication_list_item_drop_down, parent, false);
        // Drop-down rows use match-parent height, while the closed view wraps its content.
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) view.findViewById(R.id.item);
        textView.setText((String) dataSource.get(position));
        return view;
    }

    /**
     * Contenedor de la vista de cada autenticacion.
     */
    private static class ViewHolder {
        public final TextView authenticationType;

        private ViewHolder(TextView authenticationType) {
            this.authenticationType = authenticationType;
        }
    }
}
