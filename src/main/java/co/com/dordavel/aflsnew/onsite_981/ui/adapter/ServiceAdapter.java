/*
 * Shows services in a RecyclerView with single selection, reusing the client search cell: only the
 * name is set, the code label is hidden, and a done icon marks the selected row. A tap moves the
 * selection and rebinds the previous and new rows. It then passes the Service to the ItemListener.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.Service;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Service> services;
    private ItemListener mListener;
    /**
     * Index of the selected row, NO_POSITION until the first handled tap, so no row starts
     * checked.
     */
    private int selectedPosition;

    public ServiceAdapter(final List<Service> services, final ItemListener mListener) {
        this.services = services;
        this.mListener = mListener;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_client, parent, false);
        return new ViewHolderService(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Service service = services.get(position);
        ViewHolderService viewHolderService = (ViewHolderService) holder;
        viewHolderService.txtNameClient.setText(service.getName());
        // The shared cell's code label has no service value to show, so it is hidden on every
        // bind.
        viewHolderService.txtTitleCNameCodeClient.setVisibility(View.GONE);

        // Every bind sets the icon either way, so recycled rows never keep a stale check.
        if (selectedPosition == position) {
            viewHolderService.imageViewDone.setVisibility(View.VISIBLE);
        } else {
            viewHolderService.imageViewDone.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    private class ViewHolderService extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtTitleCNameCodeClient;
        private TextView txtNameClient;
        private ImageView imageViewDone;

        private ViewHolderService(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtTitleCNameCodeClient = itemView.findViewById(R.id.lblTitleNameCod);
            txtNameClient = itemView.findViewById(R.id.txtNameClient);
            imageViewDone = itemView.findViewById(R.id.imgNewClient);
        }

        @Override
        public void onClick(final View v) {
            // A null listener leaves taps without effect, selection included.
            if (mListener != null) {
                // Taps on a holder without an adapter position cannot be mapped to a service and
                // are dropped.
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The previous row is refreshed before the field changes and the new row after, so
                // the icon moves from one to the other.
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                notifyItemChanged(selectedPosition);
                mListener.onItemClick(services.get(selectedPosition));
            }
        }
    }
}
