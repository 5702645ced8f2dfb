/*
 * Lists the tasks of one work order and opens the detail screen for a tapped task. init reads the
 * work order id from the Intent and loads its tasks through WorkOrderTaskFacade, updateCurrentask
 * picks the current task, and loadAdapter builds a new WorkOrderTaskAdapter from the list, the
 * specialist id and that task id. Tapping a task starts DetailWorkOrderTaskActivity for a result.
 * A RESULT_OK from it, or a WorkOrders notification while this screen is current, reloads the list
 * and rebuilds the adapter.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity.task;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.task.WorkOrderTaskAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ListWorkOrderTaskActivity extends AppCompatActivity implements WorkOrderTaskAdapter.OnClickListener, Observer {

    private RecyclerView listWorkTaskRecicler;
    private WorkOrderTaskFacade workOrderTaskFacade;

    /**
     * Tasks of the work order in facade order; updateCurrentask depends on that order.
     */
    private List<WorkOrderTask> listWorkOrderTask;
    private long idWorkOrder;
    private long idUser;
    /**
     * First task without an end date, the last task when all have ended, or 0 for an empty list;
     * passed to both the adapter and the detail screen.
     */
    private long idCurrentTask;

    /**
     * Request code for the detail screen; onActivityResult reacts to the result code regardless of
     * it.
     */
    public static final int REQUEST_WORKORDER_TASK = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FieldServiceApplication.setCurrentActivity(this);

        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");

        setContentView(R.layout.activity_list_work_task);

        setToolbar();
        init();
        loadAdapter();
    }

    /**
     * Builds a new adapter each call instead of refreshing the old one, so every reload re-renders
     * with the latest list and current task id.
     */
    private void loadAdapter() {
        WorkOrderTaskAdapter workOrderTaskAdapter = new WorkOrderTaskAdapter(listWorkOrderTask, this, idUser, idCurrentTask);
        workOrderTaskAdapter.setOnClickListener(this);
        workOrderTaskAdapter.notifyDataSetChanged();
        listWorkTaskRecicler.setAdapter(workOrderTaskAdapter);
    }

    private void init() {

        new WorkOrdersFacade().setObserver(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        workOrderTaskFacade = WorkOrderTaskFacade.getInstance();
        listWorkTaskRecicler = (RecyclerView) findViewById(R.id.listWorkOrderTasks);
        listWorkTaskRecicler.setItemAnimator(new DefaultItemAnimator());
        listWorkTaskRecicler.setLayoutManager(layoutManager);

        idUser = DataUsers.getInstance().getIdSpecialist();

        if (getIntent().getExtras() != null) {

            // A missing "idWorkOrder" extra reads as 0, which loadTask treats as no work order.
            idWorkOrder = getIntent().getLongExtra("idWorkOrder", 0);
            loadTask();
        }
    }

    /**
     * Id 0 gives an empty list and leaves idCurrentTask as it was; otherwise the list is read and
     * the current task recomputed.
     */
    private void loadTask() {
        if (idWorkOrder == 0) {
            listWorkOrderTask = new ArrayList<>();
        } else {
            listWorkOrderTask = workOrderTaskFacade.getAllTaskByOrderId(idWorkOrder);
            updateCurrentask();
        }
    }

    /**
     * Walks the list in order and stops at the first task with no end date. Example: tasks 11
     * (ended), 12 (open), 13 (open) give 12 with i = 1. If all have ended, i reaches the size and
     * the fallback below applies; an empty list leaves 0.
     */
    private void updateCurrentask() {
        idCurrentTask = 0;
        int i = 0;

        for (WorkOrderTask workOrderTask : listWorkOrderTask) {
            if (workOrderTask.getAttentionEndDate() == null) {
                idCurrentTask = workOrderTask.getTaskId();
                break;
            }
            i++;
        }

        // All tasks finished: the last one stays the current task
        if ((i == listWorkOrderTask.size()) && idCurrentTask == 0 && !listWorkOrderTask.isEmpty()) {
            idCurrentTask = listWorkOrderTask.get(listWorkOrderTask.size() - 1).getTaskId();
        }
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarTaskList);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        int colorImage = SharedPreferencesEditor.getInt("colorImage");

        if (colorImage == 0) {
            colorImage = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorImage);
        }
    }

    /**
     * Extras keys must match those read in the detail screen's loadData.
     */
    @Override
    public void showTask(WorkOrderTask workOrderTask) {

        Intent intent = new Intent(this, DetailWorkOrderTaskActivity.class);
        intent.putExtra("workOrderTask", workOrderTask);
        intent.putExtra("CurrenTask", idCurrentTask);
        startActivityForResult(intent, REQUEST_WORKORDER_TASK);
    }

    /**
     * Up finishes without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK is sent by the detail screen after an edit. The request code is not
        // checked. The current task is recomputed because finishing a task moves it to the next
        // one.
        if (resultCode == RESULT_OK) {
            listWorkOrderTask = workOrderTaskFacade.getAllTaskByOrderId(idWorkOrder);
            updateCurrentask();
            loadAdapter();
        }
    }

    /**
     * Re-registers as current activity so update and the online message target this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    /**
     * Removes this activity from the WorkOrders observers before destruction.
     */
    @Override
    protected void onDestroy() {
        WorkOrders.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Reloads only while this screen is the current activity; while the detail screen is on top,
     * changes reach this list later through onActivityResult. The work runs on the UI thread
     * because it rebuilds the adapter.
     */
    @Override
    public void update(Observable observable, Object o) {

        Thread thread = new Thread(() -> runOnUiThread(() -> {
            if ((observable instanceof WorkOrders) && (FieldServiceApplication.getCurrentActivity() != null) &&
                    (FieldServiceApplication.getCurrentActivity() instanceof ListWorkOrderTaskActivity)) {

                loadTask();
                loadAdapter();
            }
        }));

        thread.start();
    }
}
