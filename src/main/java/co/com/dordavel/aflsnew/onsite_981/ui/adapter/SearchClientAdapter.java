/*
 * Shows clients in a RecyclerView with single selection: each row shows the user name and code,
 * and a done icon appears only on the selected row. A tap records that row as selected and rebinds
 * the old and new rows so the icon moves. It then passes the tapped DataUser to the ItemListener.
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
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;

import java.util.List;

public class SearchClientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DataUser> clients;
    private ItemListener mListener;
    /**
     * Adapter position of the selected row; NO_POSITION until the first handled tap, so no row
     * shows the icon at start.
     */
    private int selectedPosition;

    public SearchClientAdapter(final List<DataUser> clients, final ItemListener mListener) {
        this.clients = clients;
        this.mListener = mListener;
        selectedPosition = RecyclerView.NO_POSITION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_client, parent, false);
        return new ViewHolderClient(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final DataUser user = clients.get(position);
        ViewHolderClient viewHolderClient = (ViewHolderClient) holder;
        viewHolderClient.txtNameClient.setText(user.getUserName());
        viewHolderClient.txtTitleCNameCodeClient.setText(user.getCodigo());

        // Every bind sets the icon one way or the other, so a recycled row never keeps a check
        // from its last item.
        if (selectedPosition == position) {
            viewHolderClient.imageViewDone.setVisibility(View.VISIBLE);
        } else {
            viewHolderClient.imageViewDone.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    private class ViewHolderClient extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtTitleCNameCodeClient;
        private TextView txtNameClient;
        private ImageView imageViewDone;

        private ViewHolderClient(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtTitleCNameCodeClient = itemView.findViewById(R.id.lblTitleNameCod);
            txtNameClient = itemView.findViewById(R.id.txtNameClient);
            imageViewDone = itemView.findViewById(R.id.imgNewClient);
        }

        @Override
        public void onClick(final View v) {
            // With a null listener, taps change nothing, not even the selection.
            if (mListener != null) {
                // A holder with no adapter position, such as one being removed, cannot be mapped
                // to a client, so the tap is dropped.
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The old row is refreshed before selectedPosition changes and the new row after,
                // so the icon leaves one row and appears on the other.
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                notifyItemChanged(selectedPosition);
                mListener.onItemClick(clients.get(selectedPosition));
            }
        }
    }

}
