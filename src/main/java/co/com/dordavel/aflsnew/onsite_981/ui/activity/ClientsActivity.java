/*
 * Shows the specialists a work order can be assigned to and returns the one the user picks to the
 * screen that started it. onCreate sets up the toolbar and list and reads the client, service and
 * coordinates from the intent extras, then callServiceClients posts them with the signed-in
 * specialist's credentials to the GetBestSpecialists endpoint. The asynchronous reply fills the
 * list, leaving out the signed-in specialist, or shows the no-results view and an alert. Tapping a
 * row stores it through onItemClick, and the done action sends the stored specialist back as the
 * "attendant" extra with RESULT_OK.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.SpecialistAssign;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ClientsAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ClientsActivity extends AppCompatActivity implements ItemListener {

    private RecyclerView recyclerViewClients;
    private ClientsAdapter clientsAdapter;
    /**
     * Copied from the intent extras in onCreate and sent unchanged as idClient, idService, lat and
     * lon in the request body; all stay null when the intent has no extras.
     */
    private String idCLient, idService, latitud, longitud;
    /**
     * Replaced by a new empty list before each request, so it holds only the rows of the latest
     * reply.
     */
    private List<SpecialistAssign> specialistAssignList;
    /**
     * The no-results view and the progress container are shown and hidden together on every path
     * of callServiceClients.
     */
    private RelativeLayout relativeViewNotresults, relativeProgress;
    private ProgressBar progressBar;
    /**
     * Starts as an empty object so the done action can test its name instead of null; onItemClick
     * replaces it with the tapped row.
     */
    private SpecialistAssign specialistAssignSelected;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the activity here and again in onResume keeps the application's
        // current-activity reference pointing at this screen.
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_clients);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarClients);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        toolbar.setTitle(getResources().getString(R.string.title_assigment_specialist));

        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null)
            mActionBar.setDisplayHomeAsUpEnabled(true);

        relativeViewNotresults = (RelativeLayout) findViewById(R.id.relativeMarkWater);
        relativeProgress = (RelativeLayout) findViewById(R.id.relativeProgress);
        progressBar = (ProgressBar) findViewById(R.id.loading_spinner);

        specialistAssignSelected = new SpecialistAssign();

        recyclerViewClients = (RecyclerView) findViewById(R.id.recyclerClients);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewClients.setLayoutManager(linearLayoutManager);
        recyclerViewClients.setItemAnimator(new DefaultItemAnimator());
        // Extras are read before the request is sent, because callServiceClients puts these four
        // values into the body.
        if(getIntent() != null)
            if(getIntent().getExtras() != null) {
                idCLient = getIntent().getExtras().getString("idClient");
                idService = getIntent().getExtras().getString("idService");
                latitud = getIntent().getExtras().getString("latitud");
                longitud = getIntent().getExtras().getString("longitud");
            }
        // Runs on every creation, so a recreated activity sends the request again and rebuilds the
        // list.
        callServiceClients();
    }

    @Override
    protected void attachBaseContext (Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the default font configured in
        // onCreate to the inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume () {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        // Runs on every return to the screen, not only on first creation.
        AppUtils.initMessageOnline(this);
        AppUtils.hideSoftKeyboard(this);
    }

    private void callServiceClients () {
        // Offline, no request is made; the else branch at the end shows the no-results view and
        // the online-only message.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            try {
                // This path is passed together with the authenticator metadata URL to build the
                // Retrofit client.
                String bestSpecialits = "mobv1/workorders.svc/json/GetBestSpecialists";
                APIService mAPIService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), bestSpecialits).create(APIService.class);

                relativeViewNotresults.setVisibility(View.GONE);
                // The spinner stays visible until one of the callback or error branches hides it.
                relativeProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                DataUser authSpecialist = DataUsers.getInstance().getSpecialist();
                // With no signed-in specialist the body cannot carry credentials, so the else
                // branch shows the server-error alert instead.
                if(authSpecialist != null) {
                    JsonObject bodyParameters = new JsonObject();
                    bodyParameters.addProperty("username", authSpecialist.getUserName());
                    bodyParameters.addProperty("password", authSpecialist.getPassword());
                    bodyParameters.addProperty("idClient", idCLient);
                    bodyParameters.addProperty("idService", idService);
                    bodyParameters.addProperty("lon", longitud);
                    bodyParameters.addProperty("lat", latitud);
                    // AttentionDate, IsFixed, Priority and justMe are always sent with these fixed
                    // values.
                    bodyParameters.addProperty("AttentionDate", "");
                    bodyParameters.addProperty("IsFixed", false);
                    bodyParameters.addProperty("Priority", 0);
                    bodyParameters.addProperty("justMe", false);
                    bodyParameters.addProperty("defaultAuth", AccountsFacade.geAuthType());
                    // Created before enqueue, so the callback adds to a list that already exists
                    // when the reply arrives.
                    specialistAssignList = new ArrayList<>();

                    // Retrofit's enqueue returns at once and, on Android, delivers onResponse or
                    // onFailure on the main thread, so the callback can change views directly.
                    mAPIService.callBestSpecialist(bodyParameters).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Both a missing body and a JSON null result end in the else branch
                            // with the no-results view and the alert.
                            if (response.body() != null && !response.body().get("GetBestSpecialistsResult").isJsonNull()) {
                                JsonArray result = response.body().get("GetBestSpecialistsResult").getAsJsonArray();
                                if (result != null && result.size() > 0) {
                                    relativeViewNotresults.setVisibility(View.GONE);
                                    relativeProgress.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    SpecialistAssign specialistAssignJson = new SpecialistAssign();
                                    JsonArray array = result.getAsJsonArray();
                                    // Each element is turned into a SpecialistAssign; an entry
                                    // whose id equals the signed-in specialist's id is skipped.
                                    // Example: three results, one of them the user, leave two
                                    // rows.
                                    for (int i = 0; i < array.size(); i++) {
                                        SpecialistAssign specialistAssign = specialistAssignJson.deserialize(array.get(i), null, null);
                                        if(specialistAssign.getId() != authSpecialist.getIdSpecialist())
                                            specialistAssignList.add(specialistAssign);
                                    }

                                    // The reply can be non-empty and still leave nothing after
                                    // filtering, for example when the user is the only result; the
                                    // no-results view and alert are shown then.
                                    if (specialistAssignList.isEmpty()) {
                                        relativeViewNotresults.setVisibility(View.VISIBLE);
                                        NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.lbl_selected_specialist), AppMsg.STYLE_ALERT);
                                    } else {
                                        // Passing this activity as the listener routes row taps to
                                        // onItemClick.
                                        clientsAdapter = new ClientsAdapter(specialistAssignList, ClientsActivity.this);
                                        recyclerViewClients.setAdapter(clientsAdapter);
                                        clientsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    relativeViewNotresults.setVisibility(View.VISIBLE);
                                    relativeProgress.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.lbl_selected_specialist), AppMsg.STYLE_ALERT);
                                }
                                // Called only when the body holds a result, whether or not rows
                                // were added.
                                invalidateOptionsMenu();
                            } else {
                                relativeViewNotresults.setVisibility(View.VISIBLE);
                                relativeProgress.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.lbl_selected_specialist), AppMsg.STYLE_ALERT);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A transport failure shows the server-connection message instead of
                            // the no-specialist one.
                            relativeViewNotresults.setVisibility(View.VISIBLE);
                            relativeProgress.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    });
                } else {
                    relativeViewNotresults.setVisibility(View.VISIBLE);
                    relativeProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            } catch (Exception ex) {
                relativeViewNotresults.setVisibility(View.VISIBLE);
                relativeProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        } else {
            relativeViewNotresults.setVisibility(View.VISIBLE);
            relativeProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu
        getMenuInflater().inflate(R.menu.confirm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes without setResult, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_done:
                // A selection counts only if its name is non-null, so the empty object set in
                // onCreate is refused until a row is tapped.
                if (specialistAssignSelected != null && specialistAssignSelected.getName() != null) {
                    Intent i = new Intent();
                    // The whole selected object travels in the result intent under "attendant", so
                    // SpecialistAssign must be storable as an intent extra.
                    i.putExtra("attendant", specialistAssignSelected);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(ClientsActivity.this, getResources().getString(R.string.lbl_selected_not_specialist), AppMsg.STYLE_ALERT);
                    // Returning false keeps the screen open so the user can pick a row.
                    return false;
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(Object object) {
        // The adapter reports the tapped row as an Object; it is cast back to SpecialistAssign and
        // kept until the done action.
        specialistAssignSelected = (SpecialistAssign) object;
    }
}
