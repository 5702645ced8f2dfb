/*
 * Builds the fifteen rows of a list that describes one related work order, and picks each row's
 * builder by its position. The rows are a summary card, section titles, the job subject, the
 * appointment dates, the time left to attend, the contact rows, a grid of spare parts, and count
 * rows for notes and attachments. Every row is inflated fresh from workOrder, and convertView is
 * never reused. The time and orderTime fields carry state between calls: updateTimeAttentionOrder
 * must fill them before the running-time row reads them. Tapping the parts row starts
 * InventoryDetailActivity with the order's products as extras.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderRelation;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.InventoryDetailActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of adaptar for work order Detail
 *
 */
public class RelationWorkDetailAdapter extends BaseAdapter {
    /**
     * Extra key under which gotoInventary puts the product list for InventoryDetailActivity.
     */
    public static final String ORDER_INVENTARY_KEY = "inventary_key";
    /**
     * Extra key for a boolean flag that gotoInventary always sets to true on the intent it starts.
     */
    public static final String IS_ORDER_RELATION = "is_order_relation";
    protected final Context context;
    protected WorkOrderRelation workOrder;
    private String orderTime;
    /**
     * Seconds left in the tentative attention window after the elapsed attention is taken off, as
     * set by updateTimeAttentionOrder. A value of zero or less turns the running-time text red
     * when a tentative start date exists.
     */
    private int time;
    /**
     * Colour packed as an int. It tints the count suffix in the parts, notes and attachments
     * titles.
     */
    private int colorBranding;

    /**
     * Reads the branding colour from shared preferences once, when the adapter is built, so a
     * later change to the preference does not reach an adapter that already exists.
     */
    public RelationWorkDetailAdapter(Context context, WorkOrderRelation workOrder) {
        this.context = context;
        this.workOrder = workOrder;
        this.colorBranding = SharedPreferencesEditor.getInt("colorImage");

        // A stored value of 0 is taken to mean no branding colour was saved, so the app's green
        // resource is used instead.
        if (this.colorBranding == 0) {
            this.colorBranding = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb);
        }
    }

    /**
     * Returns the cell for the given position
     *
     * @param position position element of list
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each position maps to one fixed kind of row, and getCount returns 15, so only positions
        // 0 to 14 arrive here. Positions 1, 3, 6 and 10 are section titles. Positions 7, 8 and 9
        // are contact name, phone and email, in that order. Any other position falls through to
        // null.
        switch (position) {
            case 0:
                return obteinCellCurrent(parent);
            case 1:
                return obteinsSeccionTitle(position, parent);
            case 2:
                return obteinCellJobInformation(parent);
            case 3:
                return obteinsSeccionTitle(position, parent);
            case 4:
                return obteinCellJobAtentionDay(parent);
            case 5:
                // Recomputes time and orderTime every time the row is bound, because the
                // running-time row only reads those two fields. For an open order that has
                // started, the elapsed part uses the current clock, so each rebind shows a fresh
                // value.
                updateTimeAttentionOrder();
                return obteinCellJobAtentionRunning(parent);
            case 6:
                return obteinsSeccionTitle(position, parent);
            case 7:
                return obteinCellContact(parent, false, false, true);
            case 8:
                return obteinCellContact(parent, true, false, false);
            case 9:
                return obteinCellContact(parent, false, true, false);
            case 10:
                return obteinsSeccionTitle(position, parent);
            case 11:
                return obteinsCellParts(parent);
            case 12:
            case 13:
            case 14:
                // Positions 12 to 14 share one layout. obteinsCellDetail picks their text by
                // position.
                return obteinsCellDetail(position, parent);
        }
        return null;
    }

    /**
     * Obtein the cell for information order
     *
     * @param collectionView
     * @return
     */
    private View obteinCellCurrent(ViewGroup collectionView) {
        // Inflates against the list but does not attach the view, so the ListView can add it
        // itself. Every builder below does the same.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.cell_work_order_relation, collectionView, false);
        TextView txtClient = cell.findViewById(R.id.txtClient);
        TextView txtTime = cell.findViewById(R.id.txtTime);
        TextView txtAddress = cell.findViewById(R.id.txtAddress);
        TextView txtCompany = cell.findViewById(R.id.txtCompany);
        TextView txtWorkType = cell.findViewById(R.id.txtWorkType);
        TextView txtAsigned = cell.findViewById(R.id.txtAsigned);
        TextView txtRelationType = cell.findViewById(R.id.txtRelationType);
        ImageView imgRelationType = cell.findViewById(R.id.img_RelationType);
        ImageView warning = cell.findViewById(R.id.img_logoWarning);

        ImageView statusImageView = cell.findViewById(R.id.img_logoStatus);
        ImageView priorityImageView = cell.findViewById(R.id.img_logoPriority);
        TextView creationDate = cell.findViewById(R.id.txtCreationDate);
        TextView lblDestination = cell.findViewById(R.id.lblDestination);
        TextView lblOrigin = cell.findViewById(R.id.lblOrigin);
        TextView txtDirectionDestination = cell.findViewById(R.id.txtDirectionDestination);
        Button btnViewRoute = cell.findViewById(R.id.btnViewRoute);

        txtClient.setText(workOrder.getClientName());
        // The formatted tentative start is shown only when it is not empty. A null date and an
        // empty format both fall back to the not-available text.
        if (workOrder.getTentativeAttentionStartDate() != null) {
            if (!DateUtils.dateForOrderList(workOrder.getTentativeAttentionStartDate()).isEmpty()) {
                txtTime.setText(DateUtils.dateForOrderList(workOrder.getTentativeAttentionStartDate()));
            } else {
                txtTime.setText(context.getResources().getString(R.string.not_available));
            }
        } else {
            txtTime.setText(context.getResources().getString(R.string.not_available));
        }
        txtAddress.setText(workOrder.getAddress());
        // The address detail line is hidden when it is null or empty, so an empty line never takes
        // up space.
        if (workOrder.getAddressDetail() == null) {
            txtCompany.setVisibility(View.GONE);
        } else if (workOrder.getAddressDetail().isEmpty()) {
            txtCompany.setVisibility(View.GONE);
        } else {
            txtCompany.setVisibility(View.VISIBLE);
            txtCompany.setText(workOrder.getAddressDetail());
        }

        // Joins the service name and ticket number, for example "Repair - N. 42".
        txtWorkType.setText(workOrder.getServiceName() + " - N. " + workOrder.getTicketID());
        // A null or empty attendant name counts as unassigned. Otherwise the name follows the
        // assigned-to label.
        if (workOrder.getAttendantName() == null) {
            txtAsigned.setText(context.getString(R.string.title_unassigned));
        } else if (workOrder.getAttendantName().isEmpty()) {
            txtAsigned.setText(context.getString(R.string.title_unassigned));
        } else {
            txtAsigned.setText(context.getString(R.string.title_assigned_to) + " " + workOrder.getAttendantName());
        }

        // A route has origin and destination views only when the destination address is set.
        // Without one, those views are hidden and the address gets new margins, so the card keeps
        // its shape.
        if ((workOrder.getAddressDestination() != null) && !workOrder.getAddressDestination().isEmpty()) {
            lblOrigin.setVisibility(View.VISIBLE);
            lblDestination.setVisibility(View.VISIBLE);
            txtDirectionDestination.setVisibility(View.VISIBLE);

            // Rounded white background for the route button. The drawable is passed through
            // AppUtils.changeColorImage before it is used.
            final GradientDrawable btnViewRouteRoundDrawable = new GradientDrawable();
            btnViewRouteRoundDrawable.setColor(ContextCompat.getColor(this.context, R.color.White));
            btnViewRouteRoundDrawable.setCornerRadius(10.0f);
            GradientDrawable btnViewRouteChangeDrawable = AppUtils.changeColorImage(btnViewRouteRoundDrawable);
            btnViewRoute.setBackground(btnViewRouteChangeDrawable);
            btnViewRoute.setVisibility(View.VISIBLE);
            btnViewRoute.setTextColor(ContextCompat.getColor(this.context, R.color.green_rgb));

            txtDirectionDestination.setText(workOrder.getAddressDestination());
        } else {
            lblOrigin.setVisibility(View.GONE);
            lblDestination.setVisibility(View.GONE);
            txtDirectionDestination.setVisibility(View.GONE);
            btnViewRoute.setVisibility(View.GONE);
            // Sets margins of 16, 5 and 5 dp, plus 0, converted to pixels for this screen's
            // density.
            AppUtils.setMargins(txtAddress, AppUtils.getPixelsFromDPs(this.context, 16),
                    AppUtils.getPixelsFromDPs(this.context, 5),
                    AppUtils.getPixelsFromDPs(this.context, 5),
                    0);
        }
        // The click listener is attached only when the button was made visible just above, which
        // means only when a destination address exists.
        if (btnViewRoute.getVisibility() == View.VISIBLE) {
            btnViewRoute.setOnClickListener((view) -> {
                // Origin and destination are read from the order's coordinates when the button is
                // tapped, not when the row is built.
                LatLng origin = new LatLng(workOrder.getLatitud(), workOrder.getLongitud());
                LatLng destination = new LatLng(workOrder.getLatitudDestination(), workOrder.getLongitudDestination());
                AppUtils.openMaps(this.context, origin, destination, null);
            });
        }

        // getImage reads the state's name, so the order must have a non-null state for this row to
        // build.
        statusImageView.setImageResource(getImage(workOrder.getState()));

        Log.d("RELACIONES", "Relation type" + workOrder.getRelationTypeId());
        warning.setImageResource(R.drawable.warning);
        // The warning icon starts invisible, not gone, so it keeps its space. It is shown only in
        // the succession case below.
        warning.setVisibility(View.INVISIBLE);

        creationDate.setText(AppUtils.ucFirstCharacter(DateUtils.getSimpleDateFormat().
                format(workOrder.getCreationDate())));

        // Relation type 0 hides the relation icon and label, 1 marks succession and 2 marks a
        // link. Any other id leaves those views as the layout inflated them.
        switch (workOrder.getRelationTypeId()) {
            case 0:
                imgRelationType.setVisibility(View.INVISIBLE);
                txtRelationType.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imgRelationType.setImageResource(R.drawable.relationsucesion);
                txtRelationType.setText(context.getString(R.string.title_relation_by_succession));
                // For a succession relation, the warning is shown only while the order is not
                // closed or cancelled and at least one related order is still open.
                if (!WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName()) && workOrder.getRelationshipsOpenQty() > 0) {
                    warning.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                imgRelationType.setImageResource(R.drawable.relationvinculo);
                txtRelationType.setText(context.getString(R.string.title_relation_by_link));
                break;
        }
        // An emergency flag of 1 or a priority of 1 shows the emergency icon, and a priority of 2
        // shows the priority icon. Any other value removes the icon from the layout.
        if ((workOrder.getIsEmergency() == 1) || (workOrder.getPriority() == 1)) {
            priorityImageView.setImageResource(R.drawable.ic_emergency);
        } else if (workOrder.getPriority() == 2) {
            priorityImageView.setImageResource(R.drawable.ic_priority);
        } else {
            priorityImageView.setVisibility(View.GONE);
        }
        return cell;
    }

    /**
     * Obtein the cell for title secction
     *
     * @param position
     * @param collectionView
     * @return
     */
    private View obteinsSeccionTitle(int position, ViewGroup collectionView) {
        // One header layout serves all four titles. The position passed in picks the string.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.header_list, collectionView, false);
        // Header rows are given list-level layout params that fill the parent in both directions.
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        TextView txtTitle = cell.findViewById(R.id.txt_title_other);

        Log.d("obteinsSeccionTitle->", "position" + position);
        // Only positions 1, 3, 6 and 10 set a title. Any other position returns the header with
        // the layout's own text.
        switch (position) {
            case 3:
                txtTitle.setText(context.getString(R.string.title_APPOINTMENT_INFORMATION));
                break;
            case 6:
                txtTitle.setText(context.getString(R.string.title_section_contact));
                break;
            case 10:
                txtTitle.setText(context.getString(R.string.title_section_detail_upper));
                break;
            case 1:
                txtTitle.setText(this.context.getString(R.string.title_section_job_information));
                break;
        }
        return cell;
    }

    /**
     * Obtain the cell for job information
     *
     * @param collectionView
     * @return
     */
    private View obteinCellJobInformation(ViewGroup collectionView) {
        // Shows the order subject as the title and the description under it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.fragment_order_detail_job_information_cell, collectionView, false);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView txtTitleJobInformation = cell.findViewById(R.id.txt_title_jobInformation);
        TextView txtDescriptionJobInformation = cell.findViewById(R.id.txt_description_job_information);
        // Caps the description at four lines and ends it with an ellipsis, so a long description
        // does not stretch the row.
        txtDescriptionJobInformation.setMaxLines(4);
        txtDescriptionJobInformation.setEllipsize(TextUtils.TruncateAt.END);

        txtTitleJobInformation.setText(workOrder.getSubject());
        txtDescriptionJobInformation.setText(workOrder.getDescription());
        return cell;
    }

    /**
     * Obtein cell for attention order
     *
     * @param collectionView
     * @return
     */
    private View obteinCellJobAtentionRunning(ViewGroup collectionView) {
        // Reads the time and orderTime fields only. getView calls updateTimeAttentionOrder first,
        // so their values match the current order.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.list_item_2, collectionView, false);
        TextView lblTimeRunning = cell.findViewById(R.id.text_title);
        TextView lblTitleTimeRunning = cell.findViewById(R.id.text_subtitle);
        // Time left shows in black. When no time is left it turns red if a tentative start exists,
        // and stays black if there is no tentative date to measure against.
        if (time > 0) {
            lblTimeRunning.setTextColor(Color.BLACK);
        } else {
            if (workOrder.getTentativeAttentionStartDate() != null) {
                lblTimeRunning.setTextColor(Color.RED);
            } else {
                lblTimeRunning.setTextColor(Color.BLACK);
            }
        }
        lblTimeRunning.setText(orderTime);
        lblTitleTimeRunning.setText(context.getString(R.string.title_running_time));
        return cell;
    }

    /**
     * Obtein cell for attention date
     *
     * @param collectionView
     * @return
     */
    private View obteinCellJobAtentionDay(ViewGroup collectionView) {
        // Shows a single appointment date, or both the original date and the rescheduled one.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.text_view_simple_list_1, collectionView, false);
        TextView lblDateAttentionOrigin = cell.findViewById(R.id.titleDateOrigin);
        TextView lblDateAttentionTitleOrigin = cell.findViewById(R.id.subtitleDateOrigin);
        TextView lblDateAttentionNew = cell.findViewById(R.id.titleNewDate);
        TextView lblDateAttentionTitleNew = cell.findViewById(R.id.subtitleNewDate);
        ImageView imageNewDate = cell.findViewById(R.id.imageSeparador);
        RelativeLayout layotConteinerDate = cell.findViewById(R.id.detail_hour);

        lblDateAttentionTitleOrigin.setText(context.getString(R.string.appointment_date));
        // When the tentative and scheduled starts are not both set and different, only the
        // tentative date is shown, in black, and the views for a new date are hidden.
        if (!validScheduler(workOrder.getTentativeAttentionStartDate(), workOrder.getSchedulerAttentionStartDate())) {
            lblDateAttentionNew.setVisibility(View.GONE);
            lblDateAttentionTitleNew.setVisibility(View.GONE);
            imageNewDate.setVisibility(View.GONE);

            lblDateAttentionOrigin.setText(getTextForDate(workOrder.getTentativeAttentionStartDate()));
            lblDateAttentionOrigin.setTextColor(Color.BLACK);
            lblDateAttentionTitleOrigin.setTextColor(ContextCompat.getColor(context, R.color.color_b4b4b4));
        } else {
            // In the rescheduled case the tentative start is shown as the new date in black. The
            // scheduled start is shown as the original date and greyed out.
            lblDateAttentionNew.setText(getTextForDate(workOrder.getTentativeAttentionStartDate()));
            lblDateAttentionTitleNew.setText(context.getString(R.string.rescheduled_date));

            lblDateAttentionOrigin.setText(getTextForDate(workOrder.getSchedulerAttentionStartDate()));
            lblDateAttentionOrigin.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            lblDateAttentionTitleOrigin.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            lblDateAttentionNew.setTextColor(Color.BLACK);
            lblDateAttentionTitleNew.setTextColor(ContextCompat.getColor(context, R.color.color_b4b4b4));
        }
        // The hour container is hidden in both branches, so only the date labels above are
        // visible.
        layotConteinerDate.setVisibility(View.GONE);
        return cell;
    }

    /**
     * Obtein cell for contact information
     *
     * @param collectionView
     * @return
     */
    private View obteinCellContact(ViewGroup collectionView, boolean isPhoneNumber, boolean isEmail, boolean isContactName) {
        // The three flags are checked in order: phone, then email, then name, and the first true
        // flag wins. If all three are false, the row keeps the layout's defaults.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.fragment_order_detail_title_icon, collectionView, false);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = cell.findViewById(R.id.txt_title);
        ImageView imgLogo = cell.findViewById(R.id.img_logo_telephone);
        // A null or empty phone or email shows the not-available text, but the icon is still set.
        if (isPhoneNumber) {
            if ((workOrder.getContactPhone() != null) && !workOrder.getContactPhone().isEmpty()) {
                txtTitle.setText(workOrder.getContactPhone());
            } else {
                txtTitle.setText(context.getResources().getString(R.string.not_available));
            }
            imgLogo.setImageResource(R.drawable.ic_phone);
        } else if (isEmail) {
            if ((workOrder.getContactEmail() != null) && !workOrder.getContactEmail().isEmpty()) {
                txtTitle.setText(workOrder.getContactEmail());
            } else {
                txtTitle.setText(context.getResources().getString(R.string.not_available));
            }
            imgLogo.setImageResource(R.drawable.ic_mail);
        } else if (isContactName) {
            // The contact name is shown as it stands, in black, with no check for empty. A
            // transparent image clears the icon.
            txtTitle.setText(workOrder.getContactName());
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            imgLogo.setImageResource(android.R.color.transparent);
        }
        return cell;
    }

    /**
     * Obtein the cell for company and reviews
     *
     * @param position
     * @param collectionView
     * @return
     */
    private View obteinsCellDetail(int position, ViewGroup collectionView) {
        // Builds the notes, attachments and additional-fields rows. The parts table in this shared
        // layout is made invisible, so it keeps its space but shows nothing.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.fragment_order_detail_title_subject, collectionView, false);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = cell.findViewById(R.id.txt_title);
        TableLayout tblSpareParts = cell.findViewById(R.id.tblParts);
        tblSpareParts.setVisibility(View.INVISIBLE);

        // getView sends only positions 12, 13 and 14 here.
        switch (position) {
            case 11:
                txtTitle.setText(workOrder.getClientCompany());
                break;

            case 12:
                // The note count comes from the size of the reviews list, so getReviews must not
                // return null.
                String templateReviews = "(" + workOrder.getReviews().size() + ")";
                String labelReviews = context.getString(R.string.title_section_notes);

                txtTitle.setText(labelReviews + ' ' + templateReviews, TextView.BufferType.SPANNABLE);
                Spannable spannableReviews = (Spannable) txtTitle.getText();
                // The span starts at the space after the label and runs to the end of the text.
                // For the label "Notes" with 3 reviews, the text is "Notes (3)", and the span
                // covers 5 to 9, so " (3)" takes the branding colour.
                int indexStartReviews = labelReviews.length();
                // The +1 accounts for the space character placed between the label and the count.
                int indexEndReviews = indexStartReviews + templateReviews.length() + 1;
                spannableReviews.setSpan(new ForegroundColorSpan(colorBranding), indexStartReviews, indexEndReviews, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;

            case 13:
                // Builds the attachment count the same way as the note count, from the size of the
                // attachments list.
                String templateAttachments = "(" + workOrder.getAttachments().size() + ")";
                String labelAttachments = context.getString(R.string.title_section_attachment);

                txtTitle.setText(labelAttachments + ' ' + templateAttachments, TextView.BufferType.SPANNABLE);
                Spannable spannableAttachments = (Spannable) txtTitle.getText();
                int indexStartAttachments = labelAttachments.length();
                int indexEndAttachments = indexStartAttachments + templateAttachments.length() + 1;
                spannableAttachments.setSpan(new ForegroundColorSpan(colorBranding), indexStartAttachments, indexEndAttachments, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 14:
                String labelAdditionalFields = context.getString(R.string.additional_fields_title_lower_case);
                // The additional-fields label is wrapped in an HTML font tag that forces black,
                // and it gets no count suffix.
                txtTitle.setText(Html.fromHtml("<font color=#000>" + labelAdditionalFields + "</font>"));
                break;

        }
        // On tablets the title is set to a fixed 16 dp size.
        if (AppUtils.isTablet(context)) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        }
        return cell;
    }


    /**
     * Obtein the cell for spare parts
     *
     * @param collectionView
     * @return
     */
    private View obteinsCellParts(ViewGroup collectionView) {
        // Builds the spare-parts row: a title with the product count, then a table with two
        // product names in each row.
        LayoutInflater inflater = LayoutInflater.from(context);
        View cell = inflater.inflate(R.layout.fragment_order_detail_title_subject, collectionView, false);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        TextView txtTitle = cell.findViewById(R.id.txt_title);
        TableLayout tblSpareParts = cell.findViewById(R.id.tblParts);
        // A weight sum of 2 makes room for two products in each table row.
        tblSpareParts.setWeightSum(2);
        RelativeLayout sparePartsCell = cell.findViewById(R.id.sparePartsCell);

        // The count suffix is built the same way as in the notes row, so the same span arithmetic
        // applies to it.
        String template = "(" + workOrder.getProducts().size() + ")";
        String label = this.context.getString(R.string.title_section_spare_parts);

        txtTitle.setText(label + ' ' + template, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) txtTitle.getText();
        // The span covers the space and the count. For a label of 11 characters and 4 products, "
        // (4)" spans 11 to 15.
        int indexStart = label.length();
        int indexEnd = indexStart + template.length() + 1;
        spannable.setSpan(new ForegroundColorSpan(colorBranding), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (AppUtils.isTablet(this.context)) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        }

        // Two products per row
        int counter = 0;
        // Trace with 5 products. The first row holds 0 and 1, the second holds 2 and 3, and the
        // last holds 4 alone. With no products the table stays empty, and one product gives a
        // single row with one name.
        while (counter < workOrder.getProducts().size()) {
            TableRow tableRow = new TableRow(this.context);
            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

            // The first row adds the second product only when one exists. The counter moves past
            // it here, and the step at the end of the loop moves on to the next pair.
            if (counter == 0) {
                tableRow.addView(getView(counter, workOrder.getProducts()));
                if (workOrder.getProducts().size() > 1) {
                    counter++;
                    tableRow.addView(getView(counter, workOrder.getProducts()));
                }
            } else {
                // Later rows take a pair while a next product exists. Otherwise the last odd
                // product goes into a row by itself.
                if ((counter + 1) < workOrder.getProducts().size()) {
                    tableRow.addView(getView(counter, workOrder.getProducts()));
                    tableRow.addView(getView(counter + 1, workOrder.getProducts()));
                    // Added to the step at the end of the loop, this moves the counter two ahead
                    // after a pair.
                    counter = counter + 1;
                } else {
                    tableRow.addView(getView(counter, workOrder.getProducts()));
                }
            }
            // Each row is attached to the table as soon as it is filled, so the rows appear in
            // product order.
            tblSpareParts.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            counter++;
        }

        // The whole parts row is clickable. gotoInventary does nothing when there are no products.
        sparePartsCell.setOnClickListener((view) -> gotoInventary());

        return cell;
    }

    /**
     * Builds the bulleted text view for one product
     *
     * @param position
     * @return
     */
    private View getView(int position, List<WorkOrdersProduct> products) {
        // This getView overload builds one product cell. It is not the adapter's own getView.
        final LayoutInflater inflate;
        inflate = LayoutInflater.from(this.context);
        // Inflated with no parent. The cell gets its layout params when it is added to the table
        // row.
        final TextView tv = (TextView) inflate.inflate(R.layout.item_order_detail_gridview, null, false);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        Drawable img = ContextCompat.getDrawable(this.context, R.drawable.ic_bullet);
        Drawable bullet = AppUtils.changeColorImage(img);
        // The bullet is set as a start-side compound drawable only on API 17 and above, because
        // that call needs API 17. On older devices the name shows without a bullet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(bullet, null, null, null);
        }
        tv.setGravity(Gravity.LEFT);
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        if (AppUtils.isTablet(this.context)) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        }

        // position must be within the product list. The parts loop only passes indexes below the
        // list's size.
        tv.setText(products.get(position).getNameProduct());

        return tv;
    }

    private void gotoInventary() {
        // The activity opens only when there is at least one product.
        if (!workOrder.getProducts().isEmpty()) {

            Intent intent = new Intent(this.context, InventoryDetailActivity.class);
            final Bundle bundle = new Bundle();
            // The product list is cast to ArrayList so it can go into the bundle. That cast throws
            // ClassCastException if getProducts returns any other List type.
            bundle.putParcelableArrayList(ORDER_INVENTARY_KEY, (ArrayList<? extends Parcelable>) workOrder.getProducts());
            intent.putExtras(bundle);
            // Set directly on the intent, next to the bundle that holds the products.
            intent.putExtra(IS_ORDER_RELATION, true);
            this.context.startActivity(intent);
        }
    }

    @Override
    public int getCount() {
        // Fixed to match the fifteen positions that getView handles.
        return 15;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Seconds elapsed between two dates, 0 when either is missing
     *
     * @param startTime
     * @param endTime
     * @return
     */
    private static int secondDiff(final Date startTime,
                                  final Date endTime) {
        if (startTime != null && endTime != null) {
            // Each time is cut to whole seconds before subtracting, so the result can be off by
            // one. For 10:00:00.900 to 10:00:01.100 it gives 1, not 0. The result is negative when
            // endTime is earlier, and the int cast wraps for spans over about 68 years.
            long diff = endTime.getTime() / 1000 - startTime.getTime() / 1000;
            return (int) diff;
        } else {
            return 0;
        }
    }

    /**
     * @param dateOrigin
     * @param dateNew
     * @return true when both dates exist and differ
     */
    private boolean validScheduler(Date dateOrigin, Date dateNew) {
        // compareTo is 0 for equal instants, so two identical dates count as not rescheduled.
        if ((dateOrigin != null) && (dateNew != null) && (dateOrigin.compareTo(dateNew) != 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param date
     * @return
     */
    private String getTextForDate(Date date) {
        String clockDate;
        StringBuilder sb;

        // A null date shows the not-available text.
        if (date != null) {
            // Dates that fall today use a separate format string. Other dates use the general
            // format.
            if (DateUtils.isForToday(date)) {
                clockDate = DateFormat.
                        format(context.getString(R.string.date_format_atention_today), date).toString();
            } else {
                clockDate = DateFormat.
                        format(context.getString(R.string.date_format_atention_AM), date).toString();
                // Upper-cases only the first character of the general format's output. The format
                // for today is left as it is.
                clockDate = clockDate.substring(0, 1).toUpperCase() + clockDate.substring(1);
            }

            // Normalize the AM/PM markers
            return clockDate.replace("p. m.", "PM").replace("a. m.", "AM");
        } else {
            return context.getString(R.string.not_available);
        }
    }

    /**
     * @param state
     * @return
     */
    private int getImage(State state) {
        // Closed or cancelled orders get the closed icon, and every other state gets the open
        // icon.
        return (WorkFlowUtils.validateStateOrderCloseCancel(state.getName())) ?
                R.drawable.ic_close : R.drawable.ic_open;
    }

    /**
     * Update time seconds to attention this order
     */
    private void updateTimeAttentionOrder() {
        // Obteign de time rest order
        int timeOff = 0;
        Date actual = null;
        // Elapsed attention is counted only for orders that are closed or cancelled, or that have
        // a start date. For any other order it stays 0, so the whole tentative window counts as
        // time left.
        if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())
                || workOrder.getWorkOrder().getStartDate() != null) {
            // A closed or cancelled order measures up to its end date. Any other order measures up
            // to now.
            if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) {
                actual = workOrder.getEndDate();
            } else {
                actual = new Date();
            }
            // The elapsed part runs from the work order's start date to the chosen end point.
            if (workOrder.getWorkOrder().getStartDate() != null) {
                timeOff = secondDiff(workOrder.getWorkOrder().getStartDate(), actual);
            } else {
                timeOff = secondDiff(actual, actual);
            }
        }

        // Rest time with time total
        time = secondDiff(workOrder.getTentativeAttentionStartDate(), workOrder.getTentativeAttentionEndDate());
        // Time left is the length of the tentative window minus the elapsed attention. For a 7200
        // s window with 1800 s elapsed, the result is 5400 s.
        time = time - timeOff;

        // Calculate time
        if (time > 0) {
            // Seconds become whole minutes, and any leftover seconds are dropped. 5400 s gives 90
            // minutes.
            int minutos = time / 60;
            int horas = 0;
            // Hours are split off only from 60 minutes up. 90 minutes gives 1 hour and 30 minutes,
            // shown as "1 h 30 m".
            if (minutos >= 60) {
                horas = minutos / 60;
                minutos = minutos % 60;
            }
            // A positive time under 60 seconds gives "0 h 0 m", with no leading space.
            orderTime = horas + " h " + minutos + " m";
        } else {
            // When no time is left, the text is fixed at zero with a leading space. The
            // running-time row then shows it in red if a tentative start exists.
            orderTime = " 0 h 0 m";
        }
    }
}
