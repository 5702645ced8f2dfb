/*
 * Lists specialist assignments with name and attention date and allows one selected row, marked
 * with a check icon. The selected index lives in the adapter. A tap redraws the old and new rows
 * and then passes the tapped item to the ItemListener.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.SpecialistAssign;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;

import java.util.List;

public class ClientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SpecialistAssign> specialistAssigns;
    private ItemListener mListener;
    /**
     * Index of the single checked row; it starts at NO_POSITION, so nothing is checked until a
     * tap.
     */
    private int selectedPosition;


    public ClientsAdapter(List<SpecialistAssign> specialistAssigns, ItemListener listener) {
        this.specialistAssigns = specialistAssigns;
        this.mListener = listener;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_specialist_assign, parent, false);
        return new ViewHolderSpecialist(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialistAssign item = this.specialistAssigns.get(position);
        ViewHolderSpecialist viewHolderSpecialist = (ViewHolderSpecialist) holder;
        viewHolderSpecialist.lblName.setText(item.getName());
        viewHolderSpecialist.txtDateClient.setText(DateUtils.dateForOrderList(item.getAttendantDate()));
        // The check is shown only on the row whose position matches the stored selection, so
        // recycled rows lose a stale check.
        viewHolderSpecialist.imageViewDone.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return specialistAssigns.size();
    }

    private class ViewHolderSpecialist extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView lblName;
        private TextView txtDateClient;
        private ImageView imageViewDone;

        private ViewHolderSpecialist(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            lblName = (TextView) itemView.findViewById(R.id.lblName);
            txtDateClient = (TextView) itemView.findViewById(R.id.lblDateAttention);
            imageViewDone = (ImageView) itemView.findViewById(R.id.img_done);
        }

        @Override
        public void onClick(View view) {
            // With no listener, taps neither change the selection nor call back.
            if (mListener != null) {
                // Taps are ignored while the holder has no adapter position.
                if(getAdapterPosition()==  RecyclerView.NO_POSITION) return;

                // Redraws the previous row first so it hides its check. For example, with row 2
                // selected, tapping row 5 redraws rows 2 and 5, and only row 5 then shows the
                // check.
                notifyItemChanged(selectedPosition);
                selectedPosition=getAdapterPosition();
                notifyItemChanged(selectedPosition);
                mListener.onItemClick(specialistAssigns.get(selectedPosition));
            }
        }
    }
}
