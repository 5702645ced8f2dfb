/*
 * Shows the work orders related to one master work order, fetched from the GetRelationships remote
 * service, and opens a detail screen for a tapped row. onCreate builds the toolbar, starts the
 * request through loadWorkOrderRelation and then binds an adapter to listWorkOrdersRelation. The
 * asynchronous Retrofit callback appends parsed relations to that same list, and updateList pushes
 * it into the adapter on the UI thread. loadToolbar must run before the request, because it
 * assigns the progress indicator that getRelationshipsResult shows at once.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderRelation;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.WorkOrdersRelationAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DividerItemDecoration;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ListWorkOrderRelationsActivity extends AppCompatActivity implements WorkOrdersRelationAdapter.OnClickListener {

    public static final String LOG_TAG = "ListWorkOrdRelationAct";
    /**
     * Intent extra key read with getLong. If extras exist but lack this key, getLong yields 0 and
     * the request is still sent with id 0.
     */
    public static final String WORKORDER_MASTER_ID = "work_master_id";

    /**
     * Set by showDetail and passed whole to RelationOrderDetailActivity as the "WorkOrderRelation"
     * extra.
     */
    private WorkOrderRelation workOrdersRelationSelected;

    private ProgressBar activityIndicator;
    /**
     * Created by loadWorkOrderRelation, handed to the adapter and later filled by the network
     * callback, so it must exist before the adapter is built.
     */
    private List < WorkOrderRelation > listWorkOrdersRelation;
    private WorkOrdersRelationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The error overlays in the request callbacks look up the current activity through
        // FieldServiceApplication, so it must point here before the request starts.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_list_work_order_relations);
        loadToolbar();
        // Must precede adapter creation, since it assigns the list the adapter is constructed
        // with.
        loadWorkOrderRelation();
        final RecyclerView listWorkOrdersRelationView = (RecyclerView) findViewById(R.id.listRelations);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listWorkOrdersRelationView.setItemAnimator(new DefaultItemAnimator());
        listWorkOrdersRelationView.setLayoutManager(layoutManager);
        listWorkOrdersRelationView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        adapter = new WorkOrdersRelationAdapter(this, listWorkOrdersRelation);
        adapter.setOnClickListener(this);
        adapter.notifyDataSetChanged();
        listWorkOrdersRelationView.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font set in onCreate to
        // inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        // Re-registering on resume keeps the global current activity on this screen after
        // returning from the detail screen, so later overlays appear here.
        AppUtils.initMessageOnline(this);
    }

    private void loadToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarrelationlists);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        toolbar.setTitle(getResources().getString(R.string.title_relations));
        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A stored value of 0 is treated as unset and replaced by the green resource colour, so 0
        // itself can never be used as the status bar colour.
        int primaryColor = SharedPreferencesEditor.getInt("colorImage");
        if (primaryColor == 0)
            primaryColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flag must be cleared and system bar backgrounds enabled for
            // setStatusBarColor to take effect; this branch runs only on API 21 and above.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(primaryColor);
        }
        // getRelationshipsResult dereferences this field, so the toolbar setup has to run first.
        activityIndicator = (ProgressBar) findViewById(R.id.activityIndicator);
    }

    private void loadWorkOrderRelation() {
        // A fresh list on each call. Without extras no request is made, the list stays empty and
        // the indicator is never shown.
        listWorkOrdersRelation = new ArrayList <>();
        try {
            if (getIntent().getExtras() != null) {
                long workOrderMasterId = getIntent().getExtras().getLong(WORKORDER_MASTER_ID);
                getRelationshipsResult(workOrderMasterId);
            }
        } catch (Exception ex) {
            // Any exception here is only logged, leaving the list empty.
            Log.d(LOG_TAG, String.valueOf(ex));
        }
    }

    public void getRelationshipsResult(long workOrderMasterId) {
        try {
            // Shown here. It is hidden on a non-success code, on failure or on an exception, and
            // updateList sets it INVISIBLE after a response.
            activityIndicator.setVisibility(View.VISIBLE);
            /**
             * Llamada al servicio GetRelationships.
             *
             */

            APIService service = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/workorders.svc/json/GetRelationships").create(APIService.class);

            // Request body: the master id plus the stored user's credentials, specialist name and
            // auth type.
            JsonObject object = new JsonObject();
            object.addProperty("workOrderId", workOrderMasterId);
            object.addProperty("password", AccountsFacade.getUserAccount().getPassword());
            object.addProperty("username", AccountsFacade.getUserAccount().getUserName());
            object.addProperty("specialist", AccountsFacade.getUserAccount().getSpecialistName());
            object.addProperty("defaultAuth", AccountsFacade.geAuthType());

            // enqueue returns at once; results arrive only through the callback below.
            Call < JsonObject > call = service.callRelationsShip(object);
            call.enqueue(new Callback <JsonObject>() {
                @Override
                public void onResponse(Call < JsonObject > call, Response <JsonObject> response) {

                    // Only the SUCCESS code is parsed. A null body or a missing
                    // "GetRelationshipsResult" array adds nothing, but updateList still runs and
                    // clears the indicator.
                    if (response.code() == ServerResponseCodes.SUCCESS) {
                        JsonObject body = response.body();
                        JsonArray array = null;
                        if (body != null) {
                            array = body.getAsJsonArray("GetRelationshipsResult");
                        }
                        if (array != null) {
                            if (array.size() > 0) {
                                // Each element is re-serialized into an org.json JSONObject
                                // because convertFrom takes that type. A JSONException on one
                                // element is logged and only that element is skipped. For example,
                                // 5 elements with 1 bad one give 4 rows.
                                for (int i = 0; i < array.size(); i++) {
                                    try {
                                        JsonParser parser = new JsonParser();
                                        JsonObject object = parser.parse(array.get(i).toString()).getAsJsonObject();
                                        JSONObject relationJson = new JSONObject(object.toString());
                                        WorkOrderRelation relation = new WorkOrderRelation();
                                        relation.convertFrom(relationJson);
                                        listWorkOrdersRelation.add(relation);
                                    } catch (JSONException ex) {
                                        Log.d(LOG_TAG, String.valueOf(ex));
                                    }
                                }
                            }
                        }
                    } else {
                        activityIndicator.setVisibility(View.GONE);
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                    // Entries are appended to the existing list. Calling this public method again
                    // without the reset in loadWorkOrderRelation therefore adds the same relations
                    // twice.
                    Log.d("TERMINO", "la carga obtuvo " + listWorkOrdersRelation.size());
                    // Runs on both branches, so the adapter refreshes even after an error code.
                    updateList();
                }

                @Override
                public void onFailure(Call < JsonObject > call, Throwable throwable) {
                    // On a transport failure the list and adapter are left as they were; only the
                    // indicator is hidden.
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    activityIndicator.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception ex){
            // Exceptions thrown while building or enqueuing the request are reported with the same
            // connection-error message.
            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            activityIndicator.setVisibility(View.GONE);
        }
    }

    public void getDetailOrder() {
        // Without a selection nothing opens.
        if (workOrdersRelationSelected != null) {
            gotoDetail();
        }
    }

    private void gotoDetail() {
        // Connectivity comes from a stored flag, not a live check. When it is false, an overlay
        // says the detail works only online.
        boolean statusConnect = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");
        if (statusConnect){
            Intent intent = new Intent(this, RelationOrderDetailActivity.class);
            // The relation travels as an intent extra, so its type must be serializable or
            // parcelable for putExtra to accept it.
            intent.putExtra("WorkOrderRelation", workOrdersRelationSelected);
            startActivity(intent);
        } else {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
        }
    }

    private void updateList() {
        // runOnUiThread ensures the adapter and view changes happen on the main thread whatever
        // thread delivers the callback; it runs immediately if already there.
        runOnUiThread(() -> {
            adapter.update(listWorkOrdersRelation);
            adapter.notifyDataSetChanged();
            // INVISIBLE keeps the indicator's layout space, unlike the GONE used on the error
            // paths.
            activityIndicator.setVisibility(View.INVISIBLE);
        });
    }

    @Override
    public void showDetail(int position) {
        try{
            // If position is out of range, for example 3 in a list of 3, the exception is logged
            // and the previous selection is kept, with no navigation.
            workOrdersRelationSelected = listWorkOrdersRelation.get(position);
            getDetailOrder();
        }
        catch (IndexOutOfBoundsException e){
            Log.d("Error", "-> El indice de la ordene relacionada no esta en el rango del listado");
        } catch (Exception e){
            Log.d("Error", "Excepcion general"+e.getMessage());
        }
    }

    @Override
    public void onBackPressed(){
        // Back and the toolbar home button both just finish this screen.
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
