/*
 * Shows a list of options as single-choice rows, each with a title and a checkbox, and remembers
 * the chosen option's id and text. A row is checked when its option id equals optionSelected.
 * Ticking any box makes that option the selection and redraws the list, which unchecks the others.
 * Callers read the result through getOptionSelected and getOptionValue.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Option;

import java.util.List;

public class VisitTypeAdapter extends BaseAdapter {

    private Context           context;
    private List<Option>      datasource;
    private long              optionSelected;
    /**
     * Set only while binding the selected option's row or on a tap, so it stays null until one of
     * these has happened.
     */
    private String            optionValue;

    public VisitTypeAdapter(Context context, List<Option> datasource, long optionSelected) {
        this.context = context;
        this.datasource = datasource;
        this.optionSelected = optionSelected;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    @Override
    public Object getItem(int i) {
        return datasource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no listener from
        // an earlier bind is attached to it.
        View row = LayoutInflater.from(context).inflate(R.layout.additional_field_cell_visit_type, parent, false);

        TextView title = (TextView) row.findViewById(R.id.title);
        CheckBox check = (CheckBox) row.findViewById(R.id.check);

        final Option option = datasource.get(position);
        title.setText(option.getValue());

        if (option.getId() == optionSelected) {
            check.setChecked(true);
            optionValue = option.getValue();
        } else {
            check.setChecked(false);
        }

        // Attached after setChecked, so setting the initial state does not fire it. The new
        // checked state is ignored: tapping a box that is already checked still selects that
        // option, and the redraw checks it again.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                optionSelected = option.getId();
                optionValue = option.getValue();
                notifyDataSetChanged();
            }
        });

        return row;
    }

    public long getOptionSelected() {
        return optionSelected;
    }

    public String getOptionValue() {
        return optionValue;
    }
}
