/*
 * Binds a list of work-order tasks into RecyclerView rows. Each row shows the task's order and
 * description, a user icon when the task's attendant matches the given user, and a status icon.
 * The user id and the current task id are fixed at construction and decide, row by row, the user
 * icon, whether a started task shows a lock icon or none, and whether the text is bold. Row taps
 * go to the OnClickListener given to setOnClickListener, which has to be set before any row is
 * tapped.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;

import java.util.List;

public class WorkOrderTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<WorkOrderTask> datasource;
    private Context context;
    private OnClickListener onClickListener;
    /**
     * Compared with each task's attendant id to choose whether the user icon shows.
     */
    private long idUser;
    /**
     * The task with this id is singled out: no status icon while it is in BEGIN, and bold black
     * text while its attention end date is null.
     */
    private long idCurrentTask;


    public WorkOrderTaskAdapter(List<WorkOrderTask> datasource, Context context, long idUser, long idCurrentTask) {
        this.datasource = datasource;
        this.context = context;
        this.idUser = idUser;
        this.idCurrentTask = idCurrentTask;
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_workorder_task, parent, false);
        return new WorkOrderTaskHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WorkOrderTask workOrderTask = datasource.get(position);
        WorkOrderTaskHolder taskHolder = (WorkOrderTaskHolder) holder;

        taskHolder.attendant.setText( workOrderTask.getOrder() + " " + workOrderTask.getDescription());

        // INVISIBLE rather than GONE keeps the icon's space, so descriptions stay lined up across
        // rows.
        if(workOrderTask.getTaskAttendantId() == idUser)
            taskHolder.iconUser.setVisibility(View.VISIBLE);
        else
            taskHolder.iconUser.setVisibility(View.INVISIBLE);

        // Made visible first because a recycled holder may still carry the INVISIBLE set for the
        // current task's BEGIN row.
        taskHolder.iconState.setVisibility(View.VISIBLE);
        switch (workOrderTask.getTaskStatus() ) {
            case COMPLETE:
                taskHolder.iconState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_done_task));
                taskHolder.attendant.setTextColor(context.getResources().getColor(R.color.color_A2A2A2));
                break;

            // A BEGIN task other than the current one gets the lock icon, and the current one gets
            // no icon.
            case BEGIN:
                if(workOrderTask.getTaskId() == idCurrentTask)
                    taskHolder.iconState.setVisibility(View.INVISIBLE);
                else
                    taskHolder.iconState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_locked_task));

                taskHolder.attendant.setTextColor(Color.BLACK);
                break;

            case IN_PROGRESS:
                taskHolder.iconState.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_processing_task));
                taskHolder.attendant.setTextColor(Color.BLACK);
                break;
        }

        // Runs after the switch so it overrides the status colour. For example, a COMPLETE row
        // that is the current task with no end date ends up black and bold, not grey.
        if(workOrderTask.getTaskId() == idCurrentTask && workOrderTask.getAttentionEndDate() == null) {
            taskHolder.attendant.setTextColor(Color.BLACK);
            taskHolder.attendant.setTypeface(null, Typeface.BOLD);
        } else {
            // The typeface is reset on purpose because holders are reused and may still be bold
            // from an earlier row.
            taskHolder.attendant.setTypeface(null, Typeface.NORMAL);
        }

        // The listener is attached again on every bind so it captures this row's task, not the one
        // the recycled holder showed before.
        taskHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.showTask(workOrderTask);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.datasource.size();
    }


    /**
     * Looks up the row's views once, when the row is inflated, so that binds only set values.
     */
    class WorkOrderTaskHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;

        private ImageView iconUser;
        private TextView attendant;
        private ImageView iconState;

        public WorkOrderTaskHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.layoutContainerTask);
            this.iconUser = itemView.findViewById(R.id.iconUser);
            this.attendant = itemView.findViewById(R.id.attendant);
            this.iconState = itemView.findViewById(R.id.iconState);
        }
    }

    public interface OnClickListener {
        public void showTask(WorkOrderTask workOrderTask);
    }
}
