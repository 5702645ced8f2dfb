/*
 * Shows quick answer names in a RecyclerView and reports a tapped row to an
 * IRecyclerViewClickListener, passing the clicked view and the row's layout position. The listener
 * must look up the answer itself. Each holder registers itself as the click listener once, when it
 * is created.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.QuickAnswer;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IRecyclerViewClickListener;

import java.util.List;

public class QuickAnswerAdapter extends RecyclerView.Adapter<QuickAnswerAdapter.ViewHolder> {

    private List<QuickAnswer> dataSource;
    private IRecyclerViewClickListener itemListener;

    public QuickAnswerAdapter(List<QuickAnswer> quickAnswerList, IRecyclerViewClickListener itemListener) {

        this.dataSource = quickAnswerList;
        this.itemListener = itemListener;

    }

    @Override
    public QuickAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_answer, parent, false);
        return new QuickAnswerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuickAnswerAdapter.ViewHolder holder, int position) {
        /**.
         *  get quickAnswer by position
         */
        QuickAnswer quickAnswer = dataSource.get(position);
        /**.
         * Show data on listview
         */
        holder.txt_name.setText(quickAnswer.getNameQuickAnswer());
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txt_name;

        public ViewHolder(View itemView) {
            super(itemView);

            txt_name = (TextView) itemView.findViewById(R.id.txt_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position from the last layout, which can differ from the
            // adapter position while updates are pending. itemListener must not be null, since it
            // is called without a check.
            itemListener.onItemClckListener(v, this.getLayoutPosition());
        }
    }

}
