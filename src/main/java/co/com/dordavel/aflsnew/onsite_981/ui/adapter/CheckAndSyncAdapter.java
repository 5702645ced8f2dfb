/*
 * Shows one row per sync step, each with a title, a progress spinner while loading, a result icon
 * when a resource id is set, and an optional done or failed label. Binding gives each CheckAndSync
 * item the ProgressBar of its current row, so code holding the item can toggle the spinner
 * directly. When a Library is given, rows 0 to 3 show its workflow, additional fields, survey and
 * settings sync flags once loading has ended.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.CheckAndSync;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

import java.util.List;

public class CheckAndSyncAdapter extends RecyclerView.Adapter<CheckAndSyncAdapter.ViewHolderCheckAndSync>{

    private List<CheckAndSync> listCheckAndSync;
    /**
     * Activity used to load drawables, text and colors while binding.
     */
    private AppCompatActivity context;
    /**
     * Source of the per-step sync results; when it is null the sync label is not touched.
     */
    private Library library;

    public CheckAndSyncAdapter(List<CheckAndSync> listCheckAndSync, AppCompatActivity context, Library library) {
        this.listCheckAndSync = listCheckAndSync;
        this.context = context;
        this.library = library;
    }

    @Override
    public ViewHolderCheckAndSync onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cell_check_and_sync, parent, false);
        return new ViewHolderCheckAndSync(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderCheckAndSync holder, int position) {
        CheckAndSync item = listCheckAndSync.get(position);
        holder.lblName.setText(item.getTitle());
        // Links the item to this row's spinner. After recycling, the item refers to whichever row
        // last bound it.
        item.setProgressBar(holder.progressBar);
        // Three exclusive states: loading shows the spinner and moves the title to its right; a
        // non-zero resource id shows that icon; otherwise both are hidden.
        if(item.isLoading()){
            holder.imageViewDone.setVisibility(View.GONE);
            item.getProgressBar().setVisibility(View.VISIBLE);
            AppUtils.setLayoutRightOf(holder.lblName, R.id.progressBar);
        }else if(item.getIdResource()!=0){
            item.getProgressBar().setVisibility(View.GONE);
            holder.imageViewDone.setVisibility(View.VISIBLE);
            holder.imageViewDone.setImageDrawable(ContextCompat.getDrawable(context, item.getIdResource()));
        }else {
            holder.imageViewDone.setVisibility(View.GONE);
            item.getProgressBar().setVisibility(View.GONE);
        }
        // Only positions 0 to 3 change the label text, and only when not loading. Other rows, and
        // rows still loading, keep the text left by the layout or by an earlier bind.
        if(library != null){
            holder.lblSync.setVisibility(View.VISIBLE);
            // Row 0 shows workflow sync: green "done" text when it succeeded, red "failed" text
            // when it did not.
            if(position == 0 && !item.isLoading()){
                if(library.isWorkFlowSync()){
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_done));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.green_rgb));
                } else {
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_failed));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.color_red));
                }
            }
            // Row 1 shows the additional-fields sync result.
            if(position == 1 && !item.isLoading()){
                if(library.isAdditionalFieldsSync()){
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_done));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.green_rgb));
                } else {
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_failed));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.color_red));
                }
            }
            // Row 2 shows the survey sync result.
            if(position == 2 && !item.isLoading()){
                if(library.isSurveySync()){
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_done));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.green_rgb));
                } else {
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_failed));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.color_red));
                }
            }
            // Row 3 shows the settings sync result.
            if(position == 3 && !item.isLoading()){
                if(library.isSettingsSync()){
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_done));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.green_rgb));
                } else {
                    holder.lblSync.setText(context.getResources().getText(R.string.title_sync_failed));
                    holder.lblSync.setTextColor( ContextCompat.getColor(context, R.color.color_red));
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return listCheckAndSync.size();
    }

    /**
     * Looks up the row's four views once so binding does not search for them again.
     */
    public class ViewHolderCheckAndSync extends RecyclerView.ViewHolder{

        private TextView lblName;
        private ImageView imageViewDone;
        private ProgressBar progressBar;
        private TextView lblSync;

        private ViewHolderCheckAndSync(View itemView) {
            super(itemView);
            lblName = (TextView) itemView.findViewById(R.id.txtName);
            imageViewDone = (ImageView) itemView.findViewById(R.id.imageSync);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            lblSync = (TextView) itemView.findViewById(R.id.txtSync);

        }
    }
}
