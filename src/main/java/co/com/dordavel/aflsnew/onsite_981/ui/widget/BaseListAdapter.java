package co.com.dordavel.aflsnew.onsite_981.ui.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list: count, items and ids come from the list, subclasses only build
 * the rows in getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List<?> dataSource;

    public BaseListAdapter(Context context, List<?> dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    public List<?> getDataSource() {
        return dataSource;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
