/*
 * Shows a form of order fields in a RecyclerView and keeps the typed values in the field objects
 * until they are saved. The constructor flattens general and additional fields into one list, with
 * a header row before each non-empty group. When isStateEnd is set, two signature rows come before
 * that list, so adapter positions are shifted by two through realPosition. Binding fills each row
 * by field type, and text watchers copy edits back only into the focused row's field, which is
 * tracked in the shared positionSelected. Date and option rows pass taps to the OnClickListener,
 * updateValues and updateOption write new values into the list, and validateAddField and saveField
 * check and store it.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFieldValueFacade;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalFieldValue;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.AdditionalFieldsActivity;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The item list is the flattened datasource, optionally preceded by two signature rows. Row kinds
 * are told apart by the positive field type ids and the negative CELL_ sentinels.
 */
public class AdditionalFieldsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for string resources and drawables. validateAddField casts it to
     * AdditionalFieldsActivity, so it must be that activity when validation runs.
     */
    private Context context;
    /**
     * Holds the flattened rows in this order: optional general header, general fields, optional
     * additional header, additional fields. Indexes into it are datasource indexes, which differ
     * from adapter positions by two when isStateEnd is set.
     */
    private List<AdditionalField> datasource;

    /**
     * Field type ids as returned by getTypeId(); onCreateViewHolder picks a layout and holder
     * class for each one.
     */
    private final static int TYPE_TEXT = 1;
    private final static int TYPE_NUMERICAL=2;
    private final static int TYPE_DATE = 3;
    private final static int TYPE_OPTIONS = 4;
    private final static int TYPE_PARAGRAPH = 5;

    /**
     * Negative view types for rows that are not editable fields, kept below zero so they never
     * match a positive field type. The first two exist only as adapter rows; the last two are
     * stored in datasource as header rows.
     */
    private final static int CELL_TITLE_SIGNED=-1;
    private final static int CELL_CONTEND_SIGNED=-2;
    private final static int CELL_TITLE_GENERAL_FIELD= -3;
    private final static int CELL_TITLE_ADDIONAL_FIELD=-4;

    /**
     * Adapter position of the field row that currently has focus, or -1 when none has it. Each
     * row's focus listener sets it, and the text watchers read it, so only the focused row writes
     * its text back.
     */
    private int positionSelected;

    /**
     * When true, every field row moves down by two adapter positions to make room for the
     * signature title at position 0 and the signature cell at position 1.
     */
    private boolean isStateEnd;
    /**
     * Decides whether the signature cell is bound with the check icon; it is fixed at
     * construction.
     */
    private boolean existsSignature;
    /**
     * Receives taps on date, option and signature rows. It is called without a null check, so it
     * must be set through setOnClickListener before those rows can be tapped.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener{

        /**
         * rowSelected is a datasource index, the same index updateOption takes. idOptionPick is 0
         * when the field has no parsable option id yet.
         */
        void changeToOptions(boolean isEditable, long fieldId,  int rowSelected, long idOptionPick, String labelDisplay);

        /**
         * value is the field's stored string, not the reformatted text shown in the row.
         */
        void showDatePicker(boolean isEditable, long fieldId, String value);

        /**
         * Fired by a tap anywhere on the signature cell.
         */
        void changeToSigned();
    }

    /**
     * Both lists must be non-null, because their sizes are read directly. positionSelected starts
     * at -1 because no row has focus yet.
     */
    public AdditionalFieldsAdapter(Context context, List<AdditionalField> generalFields, List<AdditionalField> datasource, boolean existsSignature, boolean isStateEnd){

        this.context = context;

        this.datasource = genereteDatasource(generalFields,datasource);
        this.existsSignature=existsSignature;
        this.isStateEnd=isStateEnd;

        this.positionSelected=-1;
    }

    /**
     * Writes value into every field whose id matches, so duplicate ids all change. It then rebinds
     * every row, which replaces the watchers and listeners captured at the previous bind.
     */
    public void updateValues( long fieldId, String value){
        for (AdditionalField field: this.datasource){
            if(field.getId() == fieldId){
                field.setValue(value);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Example: two general fields and one additional field give [general header, g1, g2,
     * additional header, a1], five rows. An empty group adds neither its header nor any row.
     */
    private List<AdditionalField> genereteDatasource( List<AdditionalField> generalFields, List<AdditionalField> datasource){

        List<AdditionalField> fields = new ArrayList<>();

        if (generalFields.size()>0){
            fields.add(createFieldTitle(true));
            fields.addAll(generalFields);
        }

        if (datasource.size()>0){
            fields.add(createFieldTitle(false));
            fields.addAll(datasource);
        }

        return fields;
    }

    /**
     * Header rows are ordinary AdditionalField objects built from a negative sentinel.
     * getItemViewType, validateAddField and saveField compare getTypeId() against those same
     * sentinels to treat the row as a header. The title text set here is not read when binding,
     * which uses its own string resources.
     */
    private AdditionalField createFieldTitle(boolean general){

        String title;
        int value;

        if (general){
            value=CELL_TITLE_GENERAL_FIELD;
            title=this.context.getString(R.string.title_add_fields_generals);
        }else{
            value=CELL_TITLE_ADDIONAL_FIELD;
            title=this.context.getString(R.string.additional_fields_title_lower_case);
        }
        return new AdditionalField(value,title,value);
    }

    /**
     * Must stay in step with getItemCount and realPosition. Example: with isStateEnd and five
     * datasource rows, positions 0 and 1 are the signature title and cell, and position 4 reads
     * the type at datasource index 2.
     */
    @Override
    public int getItemViewType(int position){
        if(isStateEnd){
            // With an empty datasource only positions 0 and 1 exist, so no field type is read.
            if(datasource.size()==0){
                if(position==0){
                    return CELL_TITLE_SIGNED;
                }else{
                    return CELL_CONTEND_SIGNED;
                }
            }else{
                if(position==0){
                    return CELL_TITLE_SIGNED;
                }else if(position==1){
                    return CELL_CONTEND_SIGNED;
                }else{
                    return getAdditionalFieldType(position-2);
                }
            }
        }else{
            return getAdditionalFieldType(position);
        }
    }

    /**
     * With isStateEnd the count is the datasource size plus the two signature rows, which is 2 for
     * an empty list. Otherwise it is just the datasource size.
     */
    @Override
    public int getItemCount() {
        if(this.isStateEnd){
            if(datasource.size()==0) {
                return 2;
            }else{
                return datasource.size()+2;
            }
        }else{
            return datasource.size();
        }
    }

    /**
     * Converts an adapter position to a datasource index by removing the two signature rows when
     * isStateEnd is set. For those two rows it returns the negative sentinels instead; their
     * holders are bound without indexing datasource. Example: position 5 with isStateEnd gives
     * index 3.
     */
    private int realPosition(int position){
        if(isStateEnd) {
            if (datasource.size() == 0) {
                if (position == 0) {
                    return CELL_TITLE_SIGNED;
                } else {
                    return CELL_CONTEND_SIGNED;
                }
            } else {
                if (position == 0) {
                    return CELL_TITLE_SIGNED;
                } else if(position == 1){
                    return CELL_CONTEND_SIGNED;
                }else{
                    return position-2;
                }
            }
        }else{
            return position;
        }
    }

    /**
     * Reads the type at a datasource index, so callers must pass an index that is already shifted.
     */
    private int getAdditionalFieldType(int position){
        return datasource.get(position).getTypeId();
    }

    /**
     * Both header sentinels inflate the same layout but get different holder classes, so binding
     * can give them different titles.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result=null;

        View view;

        switch (viewType){
            case TYPE_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_field_cell_single_text, parent, false);
                result = new AddFielHolderText(view);
                break;
            case TYPE_NUMERICAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.addtional_field_cell_numeric_text, parent, false);
                result = new AddFielHolderNumeric(view);
                break;
            case TYPE_DATE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_field_cell_data_piker, parent, false);
                result = new AddFielHolderDate(view);
                break;
            case TYPE_OPTIONS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_field_cell_options, parent, false);
                result = new AddFielHolderOptions(view);
                break;
            case TYPE_PARAGRAPH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.additional_field_cell_multiple_text, parent, false);
                result = new AddFielHolderParragraf(view);
                break;
            case CELL_TITLE_SIGNED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_job_status, parent, false);
                result = new TitleCell(view);
                break;
            case CELL_CONTEND_SIGNED:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.signature_cell_layout, parent, false);
                result  = new Signed(view);
                break;
            case CELL_TITLE_GENERAL_FIELD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_addittional_fields, parent, false);
                result = new TitleCellGeneralField(view);
                break;
            case CELL_TITLE_ADDIONAL_FIELD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_addittional_fields, parent, false);
                result = new TitleCellField(view);
                break;
        }
        return result;
    }

    /**
     * Dispatches on holder class rather than on view type. Header and signature branches set only
     * fixed content, while field branches read datasource at the shifted index. The watchers and
     * lambdas created here capture position and realPosition as they are at this bind, so they
     * stay correct only until the next rebind replaces them.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This is negative for the two signature rows; those branches never index datasource with
        // it.
        int realPosition=realPosition(position);

        if(holder instanceof  TitleCell){
            ((TitleCell)holder).title.setText(this.context.getString(R.string.title_section_detail_upper));
        }else if (holder instanceof Signed){
            // Without a signature the image is left as the layout defines it.
            if (existsSignature){
                ((Signed)holder).imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_check_confirm));
            }
        } else if (holder instanceof TitleCellField){
            ((TitleCellField)holder).title.setText(this.context.getString(R.string.additional_fields_service_title));
        } else if (holder instanceof TitleCellGeneralField){
            ((TitleCellGeneralField)holder).title.setText(this.context.getString(R.string.additional_fields_general_title));
        } else if (holder instanceof AddFielHolderText) {

            // The old watcher is removed before setText. Otherwise, loading this value would fire
            // a watcher that a recycled holder still carries for another row, and that watcher
            // could write this text into the wrong field.
            final AdditionalField field = datasource.get(realPosition);

            ((AddFielHolderText) holder).contentText.setInputType(InputType.TYPE_CLASS_TEXT);
            ((AddFielHolderText) holder).contentText.setSingleLine(true);
            ((AddFielHolderText) holder).contentText.setMaxLines(1);
            ((AddFielHolderText) holder).contentText.removeTextChangedListener(((AddFielHolderText) holder).watcher);
            ((AddFielHolderText) holder).contentText.setText(field.getValue());

            // An empty value gets a placeholder hint. EditText shows a hint only while its text is
            // empty.
            if(((AddFielHolderText) holder).contentText.getText().toString().isEmpty()){
                ((AddFielHolderText) holder).contentText.setHint("...");
            }

            // Required fields get an asterisk after the label, so "Serial" becomes "Serial *".
            // validateAddField enforces the same flag.
            if(field.isRequired()){
                String label=field.getLabel()+" *";
                ((AddFielHolderText) holder).label.setText(label);
            }else{
                String label=field.getLabel();
                ((AddFielHolderText) holder).label.setText(label);
            }

            // Help text is shown only when it is non-null and non-empty. Otherwise the view is
            // GONE, so it takes no space.
            if(field.getHelpMessage()!=null && !"".equals(field.getHelpMessage())){
                ((AddFielHolderText) holder).help.setVisibility(View.VISIBLE);
                ((AddFielHolderText) holder).help.setText(field.getHelpMessage());
            }else{
                ((AddFielHolderText) holder).help.setVisibility(View.GONE);
            }

            ((AddFielHolderText)holder).watcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The field is written only while this row holds positionSelected, that is,
                    // while it has focus, so changes on an unfocused row are ignored. The whole
                    // current text is stored, not the change.
                    if(position == positionSelected){
                        if(datasource.get(realPosition) != null){
                            datasource.get(realPosition).setValue(String.valueOf(editable));
                        }
                    }
                }
            };
            ((AddFielHolderText)holder).contentText.addTextChangedListener(((AddFielHolderText)holder).watcher);

            ((AddFielHolderText)holder).contentText.setOnFocusChangeListener(( v, hasFocus)->{
                // positionSelected is shared by all rows: gaining focus claims it for this
                // position, and losing focus resets it to -1.
                if(hasFocus){
                    positionSelected = position;
                }else{
                    positionSelected = -1;
                }
            });

            // Caps single-line text at 50 characters; setFilters replaces any earlier filters on a
            // recycled view.
            if(field.getTypeId() == TYPE_TEXT){
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(50);
                ((AddFielHolderText)holder).contentText.setFilters(filterArray);
            }

            ((AddFielHolderText)holder).contentText.setEnabled(field.isEditable());

        }else if (holder instanceof AddFielHolderNumeric){
            // Same flow as the single-line text row, but with digits-only input. The old watcher
            // is removed before setText for the same reason as in the text branch.
            final AdditionalField field = datasource.get(realPosition);
            ((AddFielHolderNumeric)holder).contentText.setInputType(InputType.TYPE_CLASS_NUMBER);
            ((AddFielHolderNumeric)holder).contentText.removeTextChangedListener(((AddFielHolderNumeric)holder).watcher);
            ((AddFielHolderNumeric)holder).contentText.setText(field.getValue());

            if(((AddFielHolderNumeric)holder).contentText.getText().toString().isEmpty()){
                ((AddFielHolderNumeric) holder).contentText.setHint("...");
            }

            if(field.isRequired()){
                String label=field.getLabel()+" *";
                ((AddFielHolderNumeric) holder).label.setText(label);
            }else{
                String label=field.getLabel();
                ((AddFielHolderNumeric) holder).label.setText(label);
            }

            if(field.getHelpMessage()!=null && !"".equals(field.getHelpMessage())){
                ((AddFielHolderNumeric) holder).help.setVisibility(View.VISIBLE);
                ((AddFielHolderNumeric) holder).help.setText(field.getHelpMessage());
            }else{
                ((AddFielHolderNumeric) holder).help.setVisibility(View.GONE);
            }

            ((AddFielHolderNumeric)holder).watcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same focus gate as the text row; the digits are kept as the field's string
                    // value.
                    if(position == positionSelected){
                        if(datasource.get(realPosition) != null){
                            datasource.get(realPosition).setValue(String.valueOf(editable));
                        }
                    }
                }
            };
            ((AddFielHolderNumeric)holder).contentText.addTextChangedListener(((AddFielHolderNumeric)holder).watcher);

            ((AddFielHolderNumeric)holder).contentText.setOnFocusChangeListener(( v, hasFocus)->{
                if(hasFocus){
                    positionSelected = position;
                }else{
                    positionSelected = -1;
                }
            });

            // Caps numeric input at 9 characters, so the largest value that can be entered is
            // 999999999.
            if(field.getTypeId() == TYPE_NUMERICAL){
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(9);
                ((AddFielHolderNumeric)holder).contentText.setFilters(filterArray);
            }

            ((AddFielHolderNumeric)holder).contentText.setEnabled(field.isEditable());
        }else if(holder instanceof AddFielHolderDate){
            // Date rows are not typed into. TYPE_NULL and setFocusable(false) keep the keyboard
            // away, and taps go to the click listener instead.
            final AdditionalField field = datasource.get(realPosition);
            ((AddFielHolderDate)holder).contentText.setInputType(InputType.TYPE_NULL);
            ((AddFielHolderDate)holder).contentText.setFocusable(false);
            ((AddFielHolderDate)holder).contentText.setEnabled(true);

            // Stays empty when the field has no value, so the hint shows instead.
            String dateText="";

            // The stored value is parsed with DateUtils and shown with the pattern from
            // R.string.date_format_additional. Only the displayed text changes; the field keeps
            // its stored string. getValue() must be non-null here, since isEmpty() is called on
            // it.
            if(!field.getValue().isEmpty()){
                Date date = DateUtils.getDateShortFromStringLocaleEs(field.getValue());
                dateText = DateFormat.format(this.context.getString(R.string.date_format_additional), date).toString();
            }

            ((AddFielHolderDate)holder).contentText.setText(dateText);

            if(((AddFielHolderDate)holder).contentText.getText().toString().isEmpty()){
                ((AddFielHolderDate) holder).contentText.setHint("...");
            }

            if(field.isRequired()){
                String label=field.getLabel()+" *";
                ((AddFielHolderDate) holder).label.setText(label);
            }else{
                String label=field.getLabel();
                ((AddFielHolderDate) holder).label.setText(label);
            }

            if(field.getHelpMessage()!=null && !"".equals(field.getHelpMessage())){
                ((AddFielHolderDate) holder).help.setVisibility(View.VISIBLE);
                ((AddFielHolderDate) holder).help.setText(field.getHelpMessage());
            }else{
                ((AddFielHolderDate) holder).help.setVisibility(View.GONE);
            }

            ((AddFielHolderDate)holder).contentText.setOnClickListener(view -> {
                // Passes the stored value rather than the displayed text, along with the field id
                // the picker result can be matched to.
                onClickListener.showDatePicker(field.isEditable(),field.getId(),field.getValue());
            });

            ((AddFielHolderDate)holder).contentText.setOnFocusChangeListener(( v, hasFocus)->{

                if(hasFocus){
                    positionSelected = position;
                }else{
                    positionSelected = -1;
                }

            });

            ((AddFielHolderDate)holder).contentText.setEnabled(field.isEditable());

        }else if (holder instanceof AddFielHolderOptions){

            // Shows getValueOption(), the picked option's label, while getValue() holds the option
            // id as a string. updateOption sets both together.
            final AdditionalField field = datasource.get(realPosition);
            ((AddFielHolderOptions)holder).contentText.setInputType(InputType.TYPE_NULL);
            ((AddFielHolderOptions)holder).contentText.setFocusable(false);
            ((AddFielHolderOptions)holder).contentText.setEnabled(true);
            ((AddFielHolderOptions)holder).contentText.setText(field.getValueOption());

            if(((AddFielHolderOptions)holder).contentText.getText().toString().isEmpty()){
                ((AddFielHolderOptions)holder).contentText.setHint("...");
            }

            // Includes the asterisk for required fields; this exact text is also passed to
            // changeToOptions.
            String labelToDisplay;

            if(field.isRequired()){
                labelToDisplay =field.getLabel()+" *";
                ((AddFielHolderOptions) holder).label.setText(labelToDisplay);
            }else{
                labelToDisplay=field.getLabel();
                ((AddFielHolderOptions) holder).label.setText(labelToDisplay);
            }

            if(field.getHelpMessage()!=null && !"".equals(field.getHelpMessage())){
                ((AddFielHolderOptions) holder).help.setVisibility(View.VISIBLE);
                ((AddFielHolderOptions) holder).help.setText(field.getHelpMessage());
            }else{
                ((AddFielHolderOptions) holder).help.setVisibility(View.GONE);
            }

            // A lambda can capture only effectively final locals, and labelToDisplay is assigned
            // in two branches, so it is copied here.
            String finalLabelToDisplay = labelToDisplay;
            ((AddFielHolderOptions)holder).contentText.setOnClickListener(view -> {
                // Turns the stored id back into a number: "12" gives 12, and an empty value gives
                // 0.
                long idOptionPick = getOptionId(field.getValue());
                // realPosition, not the adapter position, is sent here because updateOption
                // indexes datasource with it.
                onClickListener.changeToOptions(field.isEditable(),field.getId(),realPosition, idOptionPick, finalLabelToDisplay);
            });

            ((AddFielHolderOptions)holder).contentText.setOnFocusChangeListener(( v, hasFocus)->{

                if(hasFocus){
                    positionSelected = position;
                }else{
                    positionSelected = -1;
                }

            });

            ((AddFielHolderOptions)holder).contentText.setEnabled(field.isEditable());

        }else if(holder instanceof AddFielHolderParragraf){
            // Multi-line text row: wrapping is on and up to three lines are visible. Its watcher
            // handling matches the single-line text row.
            final AdditionalField field = datasource.get(realPosition);

           ((AddFielHolderParragraf)holder).contentText.setInputType(InputType.TYPE_CLASS_TEXT);
            ((AddFielHolderParragraf)holder).contentText.setHorizontallyScrolling(false);
            ((AddFielHolderParragraf)holder).contentText.setSingleLine(false);
            ((AddFielHolderParragraf)holder).contentText.setMaxLines(3);
            ((AddFielHolderParragraf)holder).contentText.removeTextChangedListener(((AddFielHolderParragraf)holder).watcher);
            ((AddFielHolderParragraf)holder).contentText.setText(field.getValue());

            if(((AddFielHolderParragraf)holder).contentText.getText().toString().isEmpty()){
                ((AddFielHolderParragraf)holder).contentText.setHint("...");
            }

            if(field.isRequired()){
                String label=field.getLabel()+" *";
                ((AddFielHolderParragraf) holder).label.setText(label);
            }else{
                String label=field.getLabel();
                ((AddFielHolderParragraf) holder).label.setText(label);
            }

            if(field.getHelpMessage()!=null && !"".equals(field.getHelpMessage())){
                ((AddFielHolderParragraf) holder).help.setVisibility(View.VISIBLE);
                ((AddFielHolderParragraf) holder).help.setText(field.getHelpMessage());
            }else{
                ((AddFielHolderParragraf) holder).help.setVisibility(View.GONE);
            }

            ((AddFielHolderParragraf)holder).watcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same focus gate as the other text rows: only the focused paragraph row
                    // writes back.
                    if(position == positionSelected){
                        if(datasource.get(realPosition) != null){
                            datasource.get(realPosition).setValue(String.valueOf(editable));
                        }
                    }
                }
            };
            ((AddFielHolderParragraf)holder).contentText.addTextChangedListener(((AddFielHolderParragraf)holder).watcher);

            ((AddFielHolderParragraf)holder).contentText.setOnFocusChangeListener(( v, hasFocus)->{

                if(hasFocus){
                    positionSelected = position;
                }else{
                    positionSelected = -1;
                }

            });

            // Caps paragraph text at 500 characters.
            if(field.getTypeId() == TYPE_PARAGRAPH){
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(500);
                ((AddFielHolderParragraf)holder).contentText.setFilters(filterArray);
            }

            ((AddFielHolderParragraf)holder).contentText.setEnabled(field.isEditable());

        }
    }

    /**
     * Returns 0 for null or empty values and for text that is not a whole number, and logs the
     * parse error in the last case. Example: "7" gives 7, and "x" gives 0.
     */
    private long getOptionId(String value){
        long idPrevios = 0;

        if(value==null || "".equals(value)){
            return idPrevios;
        }

        try{
            idPrevios = Long.valueOf(value);
        } catch(NumberFormatException e){
            Log.d("Error de casteo",e.getMessage());
        }

        return idPrevios;
    }

    /**
     * index is a datasource index, as sent in changeToOptions. An option of 0 clears the value to
     * "", so validateAddField treats the field as unanswered and saveField deletes or skips it.
     * Example: option 7 with label "Yes" stores "7" and "Yes".
     */
    public void updateOption(long option, String labelPick, int index){

        String valueOption= (option==0) ? "" : String.valueOf(option);

        this.datasource.get(index).setValue(String.valueOf(valueOption));
        this.datasource.get(index).setValueOption(String.valueOf(labelPick));
        // Rebinds all rows so the option row shows the new label and its click lambda captures the
        // new id.
        this.notifyDataSetChanged();
    }

    /**
     * Stops at the first required field in list order whose value is exactly the empty string, and
     * shows one alert naming its label, such as 'Serial' followed by the mandatory message. Header
     * rows are skipped by their sentinel type. Returns true when no such field exists, including
     * for an empty list.
     */
    public boolean validateAddField(){
        boolean valid=true;
        String message="";
        for(AdditionalField field: this.datasource){
            if (field.getTypeId()==CELL_TITLE_GENERAL_FIELD) continue;
            if(field.getTypeId()==CELL_TITLE_ADDIONAL_FIELD) continue;
            if (field.isRequired()){
                if("".equals(field.getValue())){
                    message=field.getLabel();
                    valid=false;
                    break;
                }
            }
        }

        if(!valid){
            String messageTemp="'"+message+"' "+this.context.getResources().getString(R.string.lbl_mandatory_adittional);
            // The cast requires context to be an AdditionalFieldsActivity.
            NotificationsManager.getInstance().createInAppMessageOverlay((AdditionalFieldsActivity)this.context,messageTemp, AppMsg.STYLE_ALERT);
        }
        return valid;
    }

    /**
     * True whenever either constructor list was non-empty, because header rows count toward the
     * size.
     */
    public boolean existField(){
        return this.datasource.size()>0;
    }

    /**
     * Syncs every non-header field with the stored values for orderId. An existing stored value is
     * deleted if the field is now empty and updated otherwise. A missing value is added only when
     * the field has one, and an empty field with nothing stored is left alone. Each field costs
     * one existence query plus at most one write.
     */
    public void saveField(long orderId){
        for (AdditionalField field: this.datasource){
            if(field.getTypeId()==CELL_TITLE_GENERAL_FIELD) continue;
            if(field.getTypeId()==CELL_TITLE_ADDIONAL_FIELD) continue;
            AdditionalFieldValue fieldValue=new AdditionalFieldValue();
            fieldValue.setFieldId(field.getId());
            fieldValue.setValue(field.getValue());
            fieldValue.setOrderId(orderId);
            fieldValue.setFieldType(field.getTypeId());
            boolean exist=AdditionalFieldValueFacade.getInstance().existAddValueByOrderIdAndFieldId(orderId,field.getId());
            if (exist){
                if ("".equals(field.getValue())){
                    AdditionalFieldValueFacade.getInstance().deleteField(orderId,field.getId());
                }else{
                    AdditionalFieldValueFacade.getInstance().uptate(fieldValue);
                }
            }else{
                if (!"".equals(field.getValue())){
                    AdditionalFieldValueFacade.getInstance().add(fieldValue);
                }
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Holder for the signature section title. Its layout params force full width with wrapped
     * height.
     */
    private static class TitleCell extends RecyclerView.ViewHolder{

        private TextView title;

        private TitleCell(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title_cell);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

    }

    /**
     * Holder for the additional-fields header. It reads the same view id as the general header
     * holder; the two differ only in the title that onBindViewHolder sets.
     */
    private static class TitleCellField extends RecyclerView.ViewHolder{

        private TextView title;

        private TitleCellField(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title_cell_addittional);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

    }

    private static class TitleCellGeneralField extends RecyclerView.ViewHolder{

        private TextView title;

        private TitleCellGeneralField(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title_cell_addittional);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Not static, so its click handler can reach the adapter's onClickListener. The whole cell is
     * the click target.
     */
    private class Signed extends RecyclerView.ViewHolder{

        private ImageView imageView;

        private Signed(View view) {
            super(view);
            imageView=(ImageView)view.findViewById(R.id.image_signature_confirm);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(view1 -> {
                onClickListener.changeToSigned();
            });
        }

    }

    /**
     * watcher keeps the listener attached by the last bind, so the next bind can remove it before
     * calling setText.
     */
    private static class AddFielHolderText extends RecyclerView.ViewHolder {
        private EditText contentText;
        private TextView label;
        private TextView help;
        private TextWatcher watcher;
        private AddFielHolderText(View view) {
            super(view);
            contentText = (EditText) view.findViewById(R.id.content);
            label = (TextView) view.findViewById(R.id.textInput);
            help = (TextView) view.findViewById(R.id.helpText);

        }
    }

    private static class AddFielHolderNumeric extends RecyclerView.ViewHolder {
        private EditText contentText;
        private TextView label;
        private TextView help;
        private TextWatcher watcher;
        private AddFielHolderNumeric(View view) {
            super(view);
            contentText = (EditText) view.findViewById(R.id.content);
            label = (TextView) view.findViewById(R.id.textInput);
            help = (TextView) view.findViewById(R.id.helpText);

        }
    }

    /**
     * Has no watcher field: date text is set only by binding and never typed.
     */
    private static class AddFielHolderDate extends RecyclerView.ViewHolder {
        private EditText contentText;
        private TextView label;
        private RelativeLayout layout;
        private TextView help;
        private AddFielHolderDate(View view) {
            super(view);
            contentText = (EditText) view.findViewById(R.id.content);
            label = (TextView) view.findViewById(R.id.textInput);
            layout = (RelativeLayout)view.findViewById(R.id.layoutContainer);
            help = (TextView) view.findViewById(R.id.helpText);

        }
    }

    /**
     * Has no watcher field: the option label is set only by binding and updateOption, never typed.
     */
    private static class AddFielHolderOptions extends RecyclerView.ViewHolder {
        private EditText contentText;
        private TextView label;
        private TextView help;
        private AddFielHolderOptions(View view) {
            super(view);
            contentText = (EditText) view.findViewById(R.id.content);
            label = (TextView) view.findViewById(R.id.textInput);
            help = (TextView) view.findViewById(R.id.helpText);

        }
    }

    private static class AddFielHolderParragraf extends RecyclerView.ViewHolder {
        private EditText contentText;
        private TextView label;
        private TextView help;
        private TextWatcher watcher;
        private AddFielHolderParragraf(View view) {
            super(view);
            contentText = (EditText) view.findViewById(R.id.content);
            label = (TextView) view.findViewById(R.id.textInput);
            help = (TextView) view.findViewById(R.id.helpText);

        }
    }
}
