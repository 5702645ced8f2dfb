/*
 * Shows one work-order task received through the launching Intent and lets its assigned specialist
 * start or finish it through a server call. onCreate sets up the views, reads the task and the
 * current-task id from the extras, and then setData renders the labels, state icon and action
 * button for the task's status. Pressing the button stamps a start or end date, posts the task as
 * JSON, and on success stores the server's version locally, reloads it and re-renders it on the UI
 * thread. hasTaskEdited records a successful update so that leaving the screen returns RESULT_OK
 * to the caller, and notifications from a WorkOrders observable also trigger a reload.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity.task;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.exception.ServerException;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DetailWorkOrderTaskActivity extends AppCompatActivity implements Observer {

    private TextView lblTaskName;
    private TextView lblResponsable;
    private TextView lblResponsableName;
    private TextView lblDate;
    private TextView lblDateValue;
    private TextView lblState;
    private TextView lblStateName;
    private ImageView iconState;
    private ImageView iconUser;
    private TextView lblDateOriginValue;
    private TextView lblNewDateValue;
    private TextView lblTitleDateOrigin;
    private TextView lblTitleNewDate;
    private Button btnTaskChange;

    /**
     * Task on screen; replaced by the stored copy after each successful server update, and by an
     * empty WorkOrderTask when reading the extras throws.
     */
    private WorkOrderTask workOrderTask;
    /**
     * Id passed under "CurrenTask": only the task with this id can get an enabled button, and a
     * not-started task with this id hides the lock icon.
     */
    private long idCurrentTask;
    /**
     * Logged-in specialist; the user icon and action button appear only when this equals the
     * task's attendant id.
     */
    private long specialistId;
    /**
     * Set only in completeUpdate and reset in loadData; back and up return RESULT_OK when it is
     * true and RESULT_CANCELED otherwise.
     */
    private boolean hasTaskEdited;

    private static String TAG = DetailWorkOrderTaskActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);

        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_detail_work_order_task);
        // Order matters: setToolbar and init look up views that exist only after setContentView,
        // and setData reads workOrderTask, which loadData fills.
        setToolbar();
        init();
        loadData();
        setData();
    }

    /**
     * Renders workOrderTask into the views; runs once from onCreate and again from reloadTask
     * after each update, so every view it touches must be set from the task each time.
     */
    private void setData() {

        lblTaskName.setText(workOrderTask.getOrder() + " " + workOrderTask.getDescription());

        lblResponsable.setText(getString(R.string.title_responsable));
        lblResponsableName.setText(workOrderTask.getTaskAttendantName());

        lblDate.setText(getString(R.string.title_estimate_date_and_hour));
        // With no tentative start date, the suspension-points string is shown instead of a
        // formatted date.
        if (workOrderTask.getTentativeAttentionStartDate() != null) {
            lblDateValue.setText(getTextForDate(workOrderTask.getTentativeAttentionStartDate()));
        } else {
            lblDateValue.setText(getString(R.string.title_suspensive_points));
        }

        lblTitleDateOrigin.setText(getString(R.string.title_start_date));
        lblTitleNewDate.setText(getString(R.string.title_end_date));

        lblState.setText(getString(R.string.title_current_state));

        // Each case sets the icon, state text, start/end columns and button label; a status
        // matching none of the three cases leaves those views as they were.
        switch (workOrderTask.getTaskStatus()) {
            case BEGIN:
                // A not-started task that is the current one shows no state icon, and any other
                // not-started task shows the lock icon.
                if (workOrderTask.getTaskId() == idCurrentTask) {
                    iconState.setVisibility(View.INVISIBLE);
                } else {
                    iconState.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked_task));
                }
                lblStateName.setText(getString(R.string.title_without_starting));
                lblDateOriginValue.setText(getString(R.string.title_suspensive_points));
                lblNewDateValue.setText(getString(R.string.title_suspensive_points));
                btnTaskChange.setText(getString(R.string.title_start_task));
                validateAttendant(false);
                break;
            case IN_PROGRESS:
                iconState.setVisibility(View.VISIBLE);
                iconState.setImageDrawable(getResources().getDrawable(R.drawable.ic_processing_task));

                lblStateName.setText(getString(R.string.title_on_going));
                lblDateOriginValue.setText(getTextForDateDetail(workOrderTask.getAttentionStartDate()));
                lblNewDateValue.setText(getString(R.string.title_suspensive_points));
                btnTaskChange.setText(getString(R.string.title_finish_task));
                validateAttendant(false);
                break;
            case COMPLETE:
                iconState.setVisibility(View.VISIBLE);
                iconState.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_task));

                lblStateName.setText(getString(R.string.title_completed));
                lblDateOriginValue.setText(getTextForDateDetail(workOrderTask.getAttentionStartDate()));
                lblNewDateValue.setText(getTextForDateDetail(workOrderTask.getAttentionEndDate()));
                // Passing true hides the button, since a completed task has no further action.
                validateAttendant(true);
                break;
        }
    }

    /**
     * Decides visibility and enabled state of the action button. Only the task's attendant sees
     * the user icon and the button; a true isDisabed hides the button; otherwise it is enabled
     * only when the stored "isConnectedToNetwork" flag is true and this task is the current one.
     * Example: the attendant opens task 12 while task 11 is current, so the button is visible but
     * grey and disabled.
     */
    private void validateAttendant(boolean isDisabed) {
        if (specialistId == workOrderTask.getTaskAttendantId()) {
            iconUser.setVisibility(View.VISIBLE);
            iconUser.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_task));
            if (isDisabed) {
                btnTaskChange.setVisibility(View.GONE);
            } else {
                btnTaskChange.setVisibility(View.VISIBLE);
                if (!SharedPreferencesEditor.getBoolean("isConnectedToNetwork") ||
                        (workOrderTask.getTaskId() != idCurrentTask)) {
                    enabledButton(false);
                } else {
                    enabledButton(true);
                }
            }
        } else {
            iconUser.setVisibility(View.GONE);
            btnTaskChange.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh rounded background on each call. Enabled uses the stored "colorImage", with 0
     * read as unset and replaced by green_rgb; disabled uses a grey fill and a 2-pixel grey
     * stroke. The background and enabled flag are applied through runOnUiThread, which runs them
     * at once on the UI thread and posts them from any other thread.
     */
    private void enabledButton(boolean enabled) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10);
        if (enabled) {
            int colorImage = SharedPreferencesEditor.getInt("colorImage");

            if (colorImage == 0) {
                colorImage = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb);
            }
            gradientDrawable.setColor(colorImage);
        } else {
            gradientDrawable.setColor(getResources().getColor(R.color.grey));
            gradientDrawable.setStroke(2, getResources().getColor(R.color.grey));
        }
        runOnUiThread(() -> {
            btnTaskChange.setBackground(gradientDrawable);
            btnTaskChange.setEnabled(enabled);
        });
    }

    /**
     * Registers this activity as an observer through WorkOrdersFacade and binds every view field;
     * it must run after setContentView and before setData.
     */
    private void init() {
        new WorkOrdersFacade().setObserver(this);

        lblTaskName = (TextView) findViewById(R.id.lblTaskName);
        lblResponsable = (TextView) findViewById(R.id.lblResponsable);
        lblResponsableName = (TextView) findViewById(R.id.lblResposableName);
        iconUser = (ImageView) findViewById(R.id.iconUser);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblDateValue = (TextView) findViewById(R.id.lblDateValue);
        lblState = (TextView) findViewById(R.id.lblState);
        lblStateName = (TextView) findViewById(R.id.lblStateName);
        iconState = (ImageView) findViewById(R.id.iconState);
        lblDateOriginValue = (TextView) findViewById(R.id.lblTitleDateOrigin);
        lblNewDateValue = (TextView) findViewById(R.id.lblTitleNewDate);
        lblTitleDateOrigin = (TextView) findViewById(R.id.lblSubtitleDateOrigin);
        lblTitleNewDate = (TextView) findViewById(R.id.lblSubtitleNewDate);
        btnTaskChange = (Button) findViewById(R.id.btnTaskChange);
    }

    /**
     * Resets hasTaskEdited and reads the specialist id and the extras. The keys "workOrderTask"
     * and "CurrenTask" must match what the list screen puts in the Intent; a missing "CurrenTask"
     * reads as 0.
     */
    private void loadData() {
        hasTaskEdited = false;
        specialistId = DataUsers.getInstance().getIdSpecialist();
        try {
            if (getIntent().getExtras() != null) {
                Bundle data = getIntent().getExtras();
                workOrderTask = data.getParcelable("workOrderTask");
                idCurrentTask = data.getLong("CurrenTask");
            }
        } catch (IllegalArgumentException e) {
            notifiedError();
        } catch (Exception e) {
            notifiedError();
        }
    }

    /**
     * Called from onCreate on the UI thread, so runOnUiThread runs the assignment immediately,
     * before setData reads the field.
     */
    private void notifiedError() {

        runOnUiThread(() -> workOrderTask = new WorkOrderTask());
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDetailTask);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Status bar takes the stored theme color, with 0 read as unset and replaced by
        // green_rgb_pressed; setStatusBarColor exists only from Lollipop, hence the version check.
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
     * Formats with the date_format_task_date_detail pattern, then rewrites the "p. m." and "a. m."
     * markers, so a result ending in "3:05 p. m." ends in "3:05 PM".
     */
    private String getTextForDate(Date date) {
        return DateFormat.format(getString(R.string.date_format_task_date_detail), date).toString().replace("p. m.", "PM").replace("a. m.", "AM");
    }

    /**
     * Same conversion as getTextForDate but with the date_format_task_date pattern, used for the
     * actual start and end dates.
     */
    private String getTextForDateDetail(Date date) {
        return DateFormat.format(getString(R.string.date_format_task_date), date).toString().replace("p. m.", "PM").replace("a. m.", "AM");
    }

    /**
     * Click handler for the action button. The current time is stamped on the in-memory task
     * before the network check, as the start date for a not-started task or the end date for one
     * in progress, and a completed task gets no date.
     */
    public void btnTaskChangeAction(View view) {
        switch (workOrderTask.getTaskStatus()) {
            case BEGIN:
                workOrderTask.setAttentionStartDate(new Date());
                break;
            case IN_PROGRESS:
                workOrderTask.setAttentionEndDate(new Date());
                break;
        }
        // Offline, nothing is sent: the button is greyed and disabled and a message explains the
        // action needs a connection, while the stamped date stays on the in-memory object.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            try {
                APIService apiService;
                // The client uses the stored metadata URL as base plus the update endpoint path,
                // and the body wraps the task's GSON form under the key "workOrderTask".
                apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(),
                        "mobv1/workorders.svc/json/UpdateWorkOrderTask").create(APIService.class);
                JsonObject component = new JsonObject();
                component.add("workOrderTask", workOrderTask.toGSON());

                Call<JsonObject> serviceCall;
                serviceCall = apiService.callWorkOrderTasks(component);
                // The call runs asynchronously; the screen changes only through completeUpdate,
                // after a successful response.
                serviceCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only ServerResponseCodes.SUCCESS counts as success; any other code shows
                        // the server-connection error on the current activity.
                        if (response.code() == ServerResponseCodes.SUCCESS) {
                            try {
                                if (response.body() != null) {
                                    // The result object under "UpdateWorkOrderTaskResult" is
                                    // turned into an org.json JSONObject because convertFrom takes
                                    // that type.
                                    JsonObject jsonObject = response.body().getAsJsonObject("UpdateWorkOrderTaskResult");
                                    JsonObject json = new JsonParser().parse(jsonObject.toString()).getAsJsonObject();
                                    JSONObject jsonReceivedAFT = new JSONObject(json.toString());
                                    WorkOrderTask workOrderTaskResult = new WorkOrderTask();
                                    workOrderTaskResult.convertFrom(jsonReceivedAFT);
                                    completeUpdate(workOrderTaskResult);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, String.valueOf(e));
                            } catch (ServerException e) {
                                Log.d(TAG, String.valueOf(e));
                            }

                        } else {
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            } catch (Exception e) {
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            }
        } else {
            enabledButton(false);
            launchMessage(getResources().getString(R.string.msg_functionality_available_online));
        }
    }

    /**
     * Persists the server's version of the task through WorkOrderTaskFacade and flags the edit for
     * the caller. reloadTask then shows the stored copy, not the response object.
     */
    private void completeUpdate(WorkOrderTask workOrderTaskResult) {
        hasTaskEdited = true;
        WorkOrderTaskFacade.getInstance().update(workOrderTaskResult);
        reloadTask();
    }

    /**
     * Re-reads the task by its work order id and task id, then posts setData through
     * runOnUiThread, so it may be called from the server callback or from update.
     */
    private void reloadTask() {

        workOrderTask = WorkOrderTaskFacade.getInstance().findByWorkOrderIdAndTaskId(workOrderTask.getWorkOrderId(), workOrderTask.getTaskId());

        runOnUiThread(() -> setData());
    }

    public void launchMessage(String message) {
        NotificationsManager.getInstance().createInAppMessageOverlay(this, message, AppMsg.STYLE_ALERT);
    }

    /**
     * Up behaves like back: the result code tells the list screen whether to reload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (hasTaskEdited) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reacts only to WorkOrders notifications and only while this screen is the current activity.
     * The new thread just posts the reload, so reloadTask and setData run on the UI thread.
     */
    @Override
    public void update(Observable observable, Object o) {

        Thread thread = new Thread(() -> runOnUiThread(() -> {
            if ((observable instanceof WorkOrders) && (FieldServiceApplication.getCurrentActivity() != null) &&
                    (FieldServiceApplication.getCurrentActivity() instanceof DetailWorkOrderTaskActivity)) {
                reloadTask();
            }
        }));

        thread.start();
    }

    @Override
    public void onBackPressed() {
        if (hasTaskEdited) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * Re-registers as current activity, which error overlays in the network callbacks use as their
     * target.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    /**
     * Removes this activity from the WorkOrders observers before destruction so later
     * notifications no longer reach it.
     */
    @Override
    protected void onDestroy() {
        WorkOrders.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
