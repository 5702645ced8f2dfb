/*
 * Shows work orders related to another order in a RecyclerView. Position 0 is a header row with a
 * fixed title, and every later position n shows datasource element n - 1. getItemViewType picks
 * the cell type from the position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills either the title or the order details: client, tentative start date,
 * creation date, company, service and ticket, assignee, status icon, relation type, warning and
 * priority icon. Taps on an order row go to one OnClickListener kept in a static field, which
 * receives the datasource index.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderRelation;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import java.util.List;

public class WorkOrdersRelationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context   context;
    private List<WorkOrderRelation>   datasource;

    private static final int CELLTYPETITLE = 0;
    private static final int CELLTYPEORDER = 1;
    /**
     * Static, so the listener last set through any instance of this adapter receives taps from the
     * rows of every instance.
     */
    private static OnClickListener onClickListener;

    /**
     * Receives the index into the datasource list, already shifted past the header.
     */
    public interface OnClickListener {
        void showDetail(int position);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        WorkOrdersRelationAdapter.onClickListener = onClickListener;
    }

    /**
     * The caller's list reference is kept, so later changes the caller makes to it show up once
     * the adapter is notified.
     */
    public WorkOrdersRelationAdapter(Context context, List<WorkOrderRelation> datasource) {
        this.context = context;
        this.datasource = datasource;
        Log.d("RELACIONES", "Cosntructor de CELDas"+this.datasource.size());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // Only the two view types from getItemViewType reach this switch; any other value would
        // return null.
        switch (viewType) {
            case CELLTYPEORDER:
                view = LayoutInflater.from(context).inflate(R.layout.cell_work_order_relation, parent, false);
                viewHolder = new WorkOrderRelationCell(view);
                break;

            case CELLTYPETITLE:
                view = LayoutInflater.from(context).inflate(R.layout.header_list, parent, false);
                viewHolder = new TitleListCell(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cell type decides the branch: the header needs only its title, and an order row maps
        // position 1 to datasource index 0, position 2 to index 1, and so on.
        if (holder instanceof TitleListCell) {
            ((TitleListCell) holder).title.setText(context.getString(R.string.title_jobs_related));
        } else if (holder instanceof WorkOrderRelationCell) {
            WorkOrderRelation order = datasource.get(position - 1);
            WorkOrderRelationCell cell = (WorkOrderRelationCell) holder;
            cell.txtClient.setText(getClient(order.getClientName(), order.getNumberUnique()));


            // A null date and a date that dateForOrderList formats as empty both fall back to the
            // not_available text.
            if (order.getTentativeAttentionStartDate() != null && !DateUtils.dateForOrderList(order.getTentativeAttentionStartDate()).isEmpty()) {
                cell.txtDateOrder.setText(DateUtils.dateForOrderList(order.getTentativeAttentionStartDate()));
            } else {
                cell.txtDateOrder.setText(context.getResources().getString(R.string.not_available));
            }

            String createdDate = DateUtils.getSimpleDateFormat().format(order.getCreationDate());
            cell.txtCreationDate.setText(AppUtils.ucFirstCharacter(createdDate));

            // Null and empty company names hide the field; visibility is set in every branch
            // because a recycled cell may still carry it from a previous order.
            if (order.getClientCompany() == null) {
                cell.txtCompany.setVisibility(View.GONE);
            } else if (order.getClientCompany().isEmpty()) {
                cell.txtCompany.setVisibility(View.GONE);
            } else {
                cell.txtCompany.setVisibility(View.VISIBLE);
                cell.txtCompany.setText(order.getClientCompany());
            }

            // For service "Repair" and ticket 42 this reads "Repair - N. 42".
            cell.txtOrderType.setText(order.getServiceName() + " - N. " + order.getTicketID());

            // A null or empty attendant reads as unassigned; otherwise the assigned-to label is
            // followed by the name.
            if (order.getAttendantName() == null) {
                cell.txtSpecialist.setText(context.getString(R.string.title_unassigned));
            } else if (order.getAttendantName().isEmpty()) {
                cell.txtSpecialist.setText(context.getString(R.string.title_unassigned));
            } else {
                cell.txtSpecialist.setText(context.getString(R.string.title_assigned_to) + " " + order.getAttendantName());
            }

            // The address labels, address fields and route button are always hidden in these rows.
            cell.lblAddressDestination.setVisibility(View.GONE);
            cell.lblAddress.setVisibility(View.GONE);
            cell.txtAddressDestination.setVisibility(View.GONE);
            cell.btnViewRoute.setVisibility(View.GONE);
            cell.txtAddress.setVisibility(View.GONE);

            cell.imgClockStatus.setImageResource(getImage(order.getState()));


            // Values other than 0, 1 and 2 leave the relation icon and text as the recycled cell
            // last set them.
            switch (order.getRelationTypeId()) {
                case 2://Relation by link
                    cell.imgRelationType.setVisibility(View.VISIBLE);
                    cell.txtRelationType.setVisibility(View.VISIBLE);
                    cell.imgRelationType.setImageResource(R.drawable.relationvinculo);
                    cell.txtRelationType.setText(context.getString(R.string.title_relation_by_link));
                    break;
                case 1://Relation Succession
                    cell.imgRelationType.setVisibility(View.VISIBLE);
                    cell.txtRelationType.setVisibility(View.VISIBLE);
                    cell.imgRelationType.setImageResource(R.drawable.relationsucesion);
                    cell.txtRelationType.setText(context.getString(R.string.title_relation_by_succession));
                    break;
                case 0://No relation type, the icon is not shown
                    cell.imgRelationType.setVisibility(View.INVISIBLE);
                    cell.txtRelationType.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // The warning starts hidden on every bind, so a recycled cell does not keep one from
            // another order.
            cell.imgWarning.setImageResource(R.drawable.warning);
            cell.imgWarning.setVisibility(View.INVISIBLE);

            Log.d("RELACIONES", "Relation type"+order.getRelationTypeId());

            // The warning appears only when all three hold: relation type is 1,
            // validateStateOrderCloseCancel rejects the state name, and getRelationshipsOpenQty is
            // above 0.
            if (order.getRelationTypeId() == 1 && !WorkFlowUtils.validateStateOrderCloseCancel(order.getState().getName()))//Solo para el tipo succession
            {
                if (order.getRelationshipsOpenQty() > 0) {
                    cell.imgWarning.setVisibility(View.VISIBLE);
                }
            }

            // Visibility is restored before the checks because the last branch sets it to GONE on
            // cells that may be recycled. An emergency flag of 1 or priority 1 gives the emergency
            // icon, and priority 2 gives the priority icon.
            cell.imgPriority.setVisibility(View.VISIBLE);
            if (order.getIsEmergency() == 1 || order.getPriority() == 1) {
                cell.imgPriority.setImageResource(R.drawable.ic_emergency);
            } else if (order.getPriority() == 2) {
                cell.imgPriority.setImageResource(R.drawable.ic_priority);
            } else {
                cell.imgPriority.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends the unique number in brackets unless it is empty: "Client" with "123" gives "Client
     * (123)", and with "" just "Client".
     */
    private String getClient(String clientName, String numberUnique) {
        StringBuilder client = new StringBuilder();
        client.append(clientName);
        if (!numberUnique.isEmpty()) {
            client.append(" (");
            client.append(numberUnique);
            client.append(")");
        }
        return client.toString();
    }

    /**
     * One more than the list size to make room for the header, so an empty list still shows the
     * header.
     */
    @Override
    public int getItemCount() {
        Log.d("RELACIONES", "getItemCount de CELDas"+(datasource.size() + 1));
        return datasource.size() + 1;
    }

    /**
     * States whose name validateStateOrderCloseCancel accepts get ic_close; all others get
     * ic_open.
     */
    private int getImage(State state) {
        return WorkFlowUtils.validateStateOrderCloseCancel(state.getName()) ? R.drawable.ic_close : R.drawable.ic_open;
    }

    /**
     * Only swaps the list reference; rows change once one of the adapter's notify methods is
     * called.
     */
    public void update(List<WorkOrderRelation> datasource){
        this.datasource = datasource;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CELLTYPETITLE;
        } else {
            return CELLTYPEORDER;
        }
    }

    /**
     * Header cell holding the single title text view.
     */
    public static class TitleListCell extends RecyclerView.ViewHolder {
        private TextView title;

        public TitleListCell(View v) {
            super(v);
            this.title = (TextView) v.findViewById(R.id.txt_title_other);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Order row cell; it holds every view the bind step fills and handles taps on the whole row
     * itself.
     */
    public static class WorkOrderRelationCell extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtClient;
        private TextView txtDateOrder;
        private TextView txtAddress;
        private TextView txtAddressDestination;
        private TextView lblAddress;
        private TextView lblAddressDestination;
        private TextView txtCompany;
        private TextView txtOrderType;
        private TextView txtSpecialist;
        private TextView txtRelationType;

        private ImageView imgRelationType;
        private ImageView imgWarning;
        private ImageView imgPriority;
        private ImageView imgClockStatus;
        private TextView txtCreationDate;
        private Button btnViewRoute;

        public WorkOrderRelationCell(final View v) {
            super(v);

            this.txtClient = (TextView) v.findViewById(R.id.txtClient);
            this.txtDateOrder = (TextView) v.findViewById(R.id.txtTime);
            this.txtAddress = (TextView) v.findViewById(R.id.txtAddress);
            this.txtAddressDestination = (TextView) v.findViewById(R.id.txtDirectionDestination);
            this.lblAddress = (TextView) v.findViewById(R.id.lblOrigin);
            this.lblAddressDestination = (TextView) v.findViewById(R.id.lblDestination);
            this.txtCompany = (TextView) v.findViewById(R.id.txtCompany);
            this.txtOrderType = (TextView) v.findViewById(R.id.txtWorkType);
            this.txtSpecialist = (TextView) v.findViewById(R.id.txtAsigned);
            this.txtRelationType =(TextView)v.findViewById(R.id.txtRelationType);

            this.imgRelationType = (ImageView) v.findViewById(R.id.img_RelationType);
            this.imgWarning = (ImageView) v.findViewById(R.id.img_logoWarning);
            this.imgPriority = (ImageView) v.findViewById(R.id.img_logoPriority);
            this.imgClockStatus = (ImageView) v.findViewById(R.id.img_logoStatus);
            this.txtCreationDate = (TextView) v.findViewById(R.id.txtCreationDate);
            this.btnViewRoute = (Button) v.findViewById(R.id.btnViewRoute);

            // Only order rows get a click listener; the header has none, so taps on it reach no
            // listener.
            v.setOnClickListener(this);

            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onClick(View view) {
            Log.d("RELACIONES", "position --> " + getPosition());
            // getPosition gives the adapter position, which counts the header; subtracting one
            // turns it into the datasource index that showDetail expects, so the first order, at
            // position 1, reports 0.
            int position = getPosition();
            position--;
            onClickListener.showDetail(position);
        }
    }
}
