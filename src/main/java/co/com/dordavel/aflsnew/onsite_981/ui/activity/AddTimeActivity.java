/*
 * Shows a work order's history of added-time requests and lets the user ask for 15, 30, 45 or 60
 * extra minutes. onCreate reads the work order id and ticket id from the intent and starts
 * HistoryTimeSync, whose getHistoryTime callback fills the list and sets existRequest if any entry
 * has actionId -1. A tap goes from onClick to a confirmation dialog that runs AddTimeSync.
 * ResponseSuccess then inserts a local pending row through addPendingTimeRequest, while
 * ResponseError clears existRequest so the user can try again. The minutes picked are kept in
 * minuteAdd between the tap and the response.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.AddTimeSync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.HistoryTimeSync;
import co.com.dordavel.aflsnew.onsite_981.entity.AddTime;
import co.com.dordavel.aflsnew.onsite_981.entity.AddTimeRequest;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.AddTimeAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ListUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the listener for both syncs: HistoryTimeSync.Listener delivers the history and
 * IHandleResponse delivers the outcome of a time request.
 */
public class AddTimeActivity extends AppCompatActivity implements HistoryTimeSync.Listener, IHandleResponse {

    private Toolbar toolbar;
    /**
     * These four constants are the only amounts onClick can store in minuteAdd, one per button.
     */
    private static final int MINUTE_15 = 15;
    private static final int MINUTE_30 = 30;
    private static final int MINUTE_45 = 45;
    private static final int MINUTE_60 = 60;
    private TextView btnAdd15Min, btnAdd30Min, btnAdd45Min, btnAdd60Min;
    private ListView listViewHistory;
    /**
     * Backing list for the history adapter; pending requests are inserted at index 0, so the
     * newest shows first.
     */
    private ArrayList<AddTime> listAddTimeRequest;
    /**
     * True once the history holds an entry with actionId -1, or once a request is accepted. While
     * it is true, onClick only shows the pending message. It goes back to false only when a sent
     * request fails.
     */
    private boolean existRequest;
    /**
     * Work order id from the "ID" extra; it stays null when the intent has no extras and is passed
     * as is to AddTimeSync.
     */
    private Long idWorkOrder;
    private String ticketId;
    private String specialist;
    private TextView addTimeTitle;
    /**
     * Minutes chosen by the last tap; onClick sets it before the dialog opens, and ResponseSuccess
     * reads it again to build the pending row.
     */
    private int minuteAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_add_time);
        listAddTimeRequest = new ArrayList<>();
        // Without extras, both idWorkOrder and ticketId stay null, and HistoryTimeSync is still
        // started with a null ticket id.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            idWorkOrder = bundle.getLong("ID");
            ticketId = bundle.getString("TicketId");
        }
        // The history load starts before the views are looked up; getHistoryTime touches views
        // only inside runOnUiThread, which queues that work until onCreate has returned when the
        // callback comes from a background thread.
        HistoryTimeSync historyTimeSync = new HistoryTimeSync(this, ticketId);
        historyTimeSync.execute(AddTime.getInstance());

        addTimeTitle = findViewById(R.id.titleAddTime);
        // The title stays hidden until the history returns at least one entry or a request is
        // accepted.
        addTimeTitle.setVisibility(View.GONE);


        // Each account overwrites specialist, so the last account returned wins; with no accounts
        // specialist stays null.
        for (FieldServiceAccount fieldServiceAccount : FieldServiceApplication.from(FieldServiceApplication.getContext()).getAccountManager().getAccounts()) {
            specialist = fieldServiceAccount.getAccountName();
        }
        // Get the toolbar view inside the activity layout
        toolbar = findViewById(R.id.toolbarGeneric);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));

        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // get Int Color Image
        int colorImage = SharedPreferencesEditor.getInt("colorImage");
        // A stored value of 0 is treated as unset and replaced by the default green, which then
        // tints the status bar on Lollipop and later.
        if (colorImage == 0) {
            colorImage = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.setStatusBarColor(colorImage);// finally change the color
        }
        findButtonAddTime();

        LayoutInflater layoutInflatert = getLayoutInflater();
        // Inflated without a parent, so its root layout params are not applied; it is added as the
        // list header before any adapter is set.
        View headerView = layoutInflatert.inflate(R.layout.header_layout_add_time, null);
        listViewHistory = findViewById(R.id.listAddTime);
        listViewHistory.addHeaderView(headerView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen makes this activity the current
        // one again.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    /**
     * Binds the four time labels whose ids onClick compares against, and tints their icons with
     * AppUtils.changeColorImage.
     */
    public void findButtonAddTime() {
        btnAdd15Min = (TextView) findViewById(R.id.lbl15min);
        btnAdd30Min = (TextView) findViewById(R.id.lbl30min);
        btnAdd45Min = (TextView) findViewById(R.id.lbl45min);
        btnAdd60Min = (TextView) findViewById(R.id.lbl60min);

        final ImageView img15Min = findViewById(R.id.img15min);
        final ImageView img30Min = findViewById(R.id.img30min);
        final ImageView img45Min = findViewById(R.id.img45min);
        final ImageView img60Min = findViewById(R.id.img60min);


        AppUtils.changeColorImage(img15Min);
        AppUtils.changeColorImage(img30Min);
        AppUtils.changeColorImage(img45Min);
        AppUtils.changeColorImage(img60Min);

    }

    /**
     * The checks run in a fixed order: network first, then the pending flag, then which label was
     * tapped. For example, when online with no pending request, a tap on the 30-minute label sets
     * minuteAdd to 30 and opens the dialog with the 30-minute text. A view that matches none of
     * the four labels does nothing.
     */
    public void onClick(View v) {
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            if (!existRequest) {
                if (v.getId() == btnAdd15Min.getId()) {
                    minuteAdd = MINUTE_15;
                    showDialogAddTime((String) getResources().getText(R.string.label_add_15_minutes));
                } else if (v.getId() == btnAdd30Min.getId()) {
                    minuteAdd = MINUTE_30;
                    showDialogAddTime((String) getResources().getText(R.string.label_add_30_minutes));
                } else if (v.getId() == btnAdd45Min.getId()) {
                    minuteAdd = MINUTE_45;
                    showDialogAddTime((String) getResources().getText(R.string.label_add_45_minutes));
                } else if (v.getId() == btnAdd60Min.getId()) {
                    minuteAdd = MINUTE_60;
                    showDialogAddTime((String) getResources().getText(R.string.label_add_60_minutes));
                }
            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.message_request_time_pending), AppMsg.STYLE_ALERT);
            }
        } else {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getString(R.string.lbl_request_time_offline), AppMsg.STYLE_ALERT);
        }
    }

    public void showDialogAddTime(String minuteLabel) {


        final AlertDialog dialogMessage = new AlertDialog.Builder(AddTimeActivity.this).create();

        dialogMessage.setTitle(getResources().getText(R.string.title_activity_add_time));

        // The message is the minute label, one space, then the add_time_title_dialog text.
        dialogMessage.setMessage(minuteLabel + " " + getResources().getText(R.string.add_time_title_dialog));

        // The sync is built now with the current minuteAdd but runs only if the user accepts;
        // declining leaves it unused.
        final AddTimeSync addTimeSync = new AddTimeSync(idWorkOrder, minuteAdd, specialist);
        addTimeSync.setListener(this);

        dialogMessage.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.btnAcceptUpperCase), (dialog, which) -> {
                // Set before execute, so a second tap while the request is in flight only shows
                // the pending message.
                existRequest = true;
                addTimeSync.execute(AddTimeRequest.getInstance());
        });

        dialogMessage.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.btnDeclineUpperCase), (dialog, which) ->
                dialogMessage.dismiss());
        dialogMessage.show();
    }

    /**
     * Builds a local row with actionId -1, the same marker getHistoryTime treats as a pending
     * request.
     */
    public void addPendingTimeRequest(int minute) {
        runOnUiThread(() -> {
            AddTime addTime = new AddTime();
            addTime.setActionId(-1L);
            addTime.setTimeAdd(minute);
            // Uses a 12-hour clock with an AM/PM marker in the US locale, so the time part reads
            // like "02:05 PM".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.US);
            Date date = new Date();
            String dateFormat = simpleDateFormat.format(date);
            addTime.setDate(dateFormat);
            // The row goes into the list from the last history load, or into the empty list made
            // in onCreate if no history has arrived yet.
            listAddTimeRequest.add(0, addTime);
            listViewHistory.setVisibility(View.VISIBLE);
            addTimeTitle.setVisibility(View.VISIBLE);
            toolbar.setTitle(getResources().getString(R.string.title_history_time));
            // A new adapter is set each time rather than updating the old one, and
            // setDynamicHeight runs after it so it works on the new rows.
            final AddTimeAdapter addTimeAdapter = new AddTimeAdapter(FieldServiceApplication.getContext(), R.layout.layout_item_add_time, listAddTimeRequest);
            listViewHistory.setAdapter(addTimeAdapter);
            ListUtils.setDynamicHeight(listViewHistory);
            addTimeAdapter.notifyDataSetChanged();
            existRequest = true;
        });
    }

    @Override
    public void getHistoryTime(ArrayList<AddTime> listAddTime) {
        // The list is shared with the sync result, so addPendingTimeRequest later inserts into the same
        // list object.
        listAddTimeRequest = listAddTime;
        // Runs on the callback's own thread before the UI work and stops at the first entry with
        // actionId -1; it only ever sets existRequest and never clears it.
        for (AddTime addTime : listAddTime) {
            if (addTime.getActionId() == -1) {
                existRequest = true;
                break;
            }
        }
        runOnUiThread(() -> {
            // An empty history hides the list and title and shows the add-time toolbar title;
            // otherwise the history title is shown.
            if (listAddTime.isEmpty()) {
                listViewHistory.setVisibility(View.GONE);
                addTimeTitle.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.title_activity_add_time));
            } else {
                addTimeTitle.setVisibility(View.VISIBLE);
                final AddTimeAdapter addTimeAdapter = new AddTimeAdapter(FieldServiceApplication.getContext(), R.layout.layout_item_add_time, listAddTime);
                listViewHistory.setAdapter(addTimeAdapter);
                ListUtils.setDynamicHeight(listViewHistory);
                toolbar.setTitle(getResources().getString(R.string.title_history_time));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void ResponseSuccess(Object response) {
        // existRequest is already true from the accept button; this only adds the row for the
        // minutes chosen before the dialog.
        addPendingTimeRequest(minuteAdd);
    }

    @Override
    public void ResponseError(Exception error) {
        // Clearing the flag lets the user send again; the same offline message that onClick uses
        // for its network check is shown.
        existRequest = false;
        NotificationsManager.getInstance().createInAppMessageOverlay(this, getString(R.string.lbl_request_time_offline), AppMsg.STYLE_ALERT);
    }
}
