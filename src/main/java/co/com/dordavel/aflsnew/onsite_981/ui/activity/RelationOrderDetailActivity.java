/*
 * Shows the detail of a related work order. The WorkOrderRelation passed in the intent is
 * observed, its full detail is fetched from the GetWorkOrderById service, and the list is built
 * only when update is called. The request runs asynchronously through Retrofit, and each error
 * path hides the progress indicator and shows an alert. Taps on fixed list positions open
 * description, phone, email, review, attachment and additional-field screens, using data held in
 * the same relation object.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderRelation;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.RelationWorkDetailAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RelationOrderDetailActivity extends AppCompatActivity implements Observer {


    /**
     * The three KEY_ constants are the bundle names under which the lists are passed to the
     * screens opened from the list.
     */
    public static final String LOG_TAG = "RelationOrderDetailAct";
    public static final String KEY_REVIEWS = "review_list";
    public static final String KEY_ATTACHMENT = "attach_list";
    public static final String KEY_ADDITIONAL_FIELD = "additional_field_list";

    /**
     * Comes from the intent extras. It is both the observed object and the adapter's data, so the
     * detail fetched into it is what the list shows.
     */
    private WorkOrderRelation workOrderRelation;
    private RelationWorkDetailAdapter adapter;
    /**
     * Holds this activity rather than the application context, so the adapter and the
     * CommentsActivity launch use an activity context.
     */
    private Context context;
    private ProgressBar activityIndicator;
    private ListView listDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context and this activity in FieldServiceApplication; the network
        // callbacks later read the current activity from there to show alerts. onResume repeats
        // this so it points here again after returning from another screen.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);

        //Load Calligraphy Library to set different font types
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_relation_order_detail);
        // setToolbar must run before loadData, because it looks up activityIndicator and loadData
        // uses that view at once.
        setToolbar();
        context = this;
        listDetail = findViewById(R.id.list_detail_relations);
        loadData();
    }

    private void setToolbar() {
        Toolbar relationDetailToolbar = findViewById(R.id.toolBarDetailRelation);


        relationDetailToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        relationDetailToolbar.setTitle(getResources().getString(R.string.title_job_related));

        setSupportActionBar(relationDetailToolbar);
        AppUtils.changeColorActionBar(relationDetailToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        int colorBar;
        colorBar = SharedPreferencesEditor.getInt("colorImage");
        // A stored 0 is treated as no saved colour and replaced by the default green. The status
        // bar colour can be set only on Lollipop and later, after clearing the translucent flag
        // and enabling system bar backgrounds.
        if (colorBar == 0) {
            colorBar = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorBar);
        }
        activityIndicator = findViewById(R.id.activityIndicator);
    }

    private void loadData() {
        try {
            // Without extras nothing is loaded and the list stays empty.
            if (getIntent().getExtras() != null) {
                activityIndicator.setVisibility(View.VISIBLE);
                workOrderRelation = getIntent().getExtras().getParcelable("WorkOrderRelation");

                if (workOrderRelation != null) {
                    // Observing before the request is sent ensures that a change reported while
                    // the detail is filled in reaches update.
                    workOrderRelation.addObserver(this);
                    loadDetail(workOrderRelation.getId());
                }
            }
        } catch (IllegalArgumentException e) {
            notifiedError();
        } catch (Exception e) {
            notifiedError();
        }
    }

    /**
     * runOnUiThread lets this be called from network callbacks and catch blocks alike.
     */
    private void notifiedError() {
        runOnUiThread(() -> activityIndicator.setVisibility(View.INVISIBLE));
    }


    private void loadAdapter() {
        // Each update creates a new adapter and a new click listener, replacing the earlier ones.
        runOnUiThread(() -> {
            activityIndicator.setVisibility(View.INVISIBLE);
            adapter = new RelationWorkDetailAdapter(context, workOrderRelation);
            listDetail.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            listDetail.setOnItemClickListener((parent, view, i, id) -> {
                // The cases are list positions, so they hold only while the adapter keeps its rows
                // in this order; positions with no case do nothing.
                switch (i) {
                    case 2: {
                        //description
                        Intent intent = new Intent(getApplicationContext(), JobInformationActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("title", workOrderRelation.getSubject());
                        mBundle.putString("description", workOrderRelation.getDescription());
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        break;
                    }
                    case 12: { //reviews
                        Log.d(LOG_TAG, "notes");
                        // Reviews, attachments and additional fields open their screens only when
                        // non-empty. Only the empty additional-fields case shows a message.
                        if (!workOrderRelation.getReviews().isEmpty()) {
                            Intent intent = new Intent(context, CommentsActivity.class);
                            Bundle bundle = new Bundle();
                            // The raw ArrayList casts let putParcelableArrayList accept the lists.
                            // They require the getters to return ArrayList instances holding
                            // Parcelable items.
                            ArrayList reviews = (ArrayList) workOrderRelation.getReviews();
                            bundle.putParcelableArrayList(KEY_REVIEWS, reviews);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                        break;
                    }
                    case 13: {
                        //attachment
                        Log.d(LOG_TAG, "attachment");
                        if (!workOrderRelation.getAttachments().isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), AttachmentsActivity.class);
                            Bundle bundleAttach = new Bundle();
                            ArrayList attachs = (ArrayList) workOrderRelation.getAttachments();
                            bundleAttach.putParcelableArrayList(KEY_ATTACHMENT, attachs);
                            intent.putExtras(bundleAttach);
                            // The same is_order_relation extra is sent with both the attachments
                            // and the additional fields.
                            intent.putExtra("is_order_relation", true);
                            startActivity(intent);
                        }
                        break;
                    }
                    case 14: //campos adicionales
                        //additional
                        Log.d(LOG_TAG, "campos adicionales" + workOrderRelation.getAdditionalFields().size());
                        if (!workOrderRelation.getAdditionalFields().isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), AdditionalFieldsActivity.class);
                            Bundle mBundle = new Bundle();
                            ArrayList additional = (ArrayList) workOrderRelation.getAdditionalFields();
                            mBundle.putParcelableArrayList(KEY_ADDITIONAL_FIELD, additional);
                            intent.putExtras(mBundle);
                            intent.putExtra("is_order_relation", true);
                            startActivity(intent);
                        } else {
                            //que no tiene
                            launchMessage(getResources().getString(R.string.msg_no_additional_field));
                        }
                        break;
                    case 8: { //phone
                        //phone
                        if (workOrderRelation.getContactPhone() != null && !workOrderRelation.getContactPhone().isEmpty()) {
                            //launch call request
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in. No call is
                            // placed, so no call permission is needed.
                            callIntent.setData(Uri.parse("tel:" + workOrderRelation.getContactPhone()));
                            startActivity(callIntent);
                        }
                        break;
                    }
                    case 9: { //email
                        if (workOrderRelation.getContactEmail() != null && !workOrderRelation.getContactEmail().isEmpty()) {
                            //launch email
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // EXTRA_EMAIL pre-fills the recipient, and the chooser titled Email
                            // lets the user pick the mail app.
                            intent.setType("plain/text");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{workOrderRelation.getContactEmail()});
                            startActivity(Intent.createChooser(intent, "Email"));
                        }
                        break;
                    }
                }

            });
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    public void launchMessage(String msg) {
        NotificationsManager.getInstance().createInAppMessageOverlay(this, msg, AppMsg.STYLE_ALERT);
    }

    private void loadDetail(long relationWorkOrderId) {
        // The stored isConnectedToNetwork flag gates the request. When offline, the indicator is
        // hidden and a notice says the feature works only online.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {

            APIService mInterface;

            try {
                String baseUrl = SharedPreferencesEditor.getAuthenticatorMetadataUrl();

                // The client is built from the stored authenticator base URL plus the
                // GetWorkOrderById path.
                mInterface = RetrofitClient.getClient(baseUrl, "mobv1/workorders.svc/json/GetWorkOrderById").create(APIService.class);

                // The request body holds the relation id plus the current account's username,
                // password, specialist name and auth type, all read from AccountsFacade.
                JsonObject paramObject = new JsonObject();
                paramObject.addProperty("workOrderId",  relationWorkOrderId);
                paramObject.addProperty("password", AccountsFacade.getUserAccount().getPassword());
                paramObject.addProperty("username", AccountsFacade.getUserAccount().getUserName());
                paramObject.addProperty("specialist", AccountsFacade.getUserAccount().getSpecialistName());
                paramObject.addProperty("defaultAuth", AccountsFacade.geAuthType());
                Call<JsonObject> call = mInterface.callOrderById(paramObject);
                // enqueue returns at once; the reply arrives later in onResponse or onFailure.
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        // Only ServerResponseCodes.SUCCESS is treated as data; any other HTTP code
                        // gets the connection-error alert.
                        if (response.code() == ServerResponseCodes.SUCCESS) {
                            try {

                                if (response.body() != null) {

                                    // Success
                                    JsonObject workOrderJson = response.body().getAsJsonObject("GetWorkOrderByIdResult");

                                    Log.d("JSON", "= " + workOrderJson.toString());

                                    JsonElement jsonElement = new JsonParser().parse(workOrderJson.toString());
                                    JsonObject j = jsonElement.getAsJsonObject();
                                    JSONObject convertedObject = new JSONObject(j.toString());

                                    Log.d("JSONTransformer", "= " + convertedObject.toString());


                                    // Fills the fetched detail into the observed relation. The
                                    // list itself is built only from update, not from this
                                    // callback.
                                    workOrderRelation.convertDetailFrom(convertedObject);


                                }
                            } catch (JSONException e) {
                                Log.d(LOG_TAG, String.valueOf(e));
                                notifiedError();
                                // These alerts use the activity stored in FieldServiceApplication
                                // rather than this instance, so they appear on whatever screen is
                                // current when the reply arrives.
                                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);

                            }

                        } else {
                            notifiedError();
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        notifiedError();
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                });


            } catch (Exception e) {
                // Catches failures while building the client or the body, before any request is
                // sent.
                notifiedError();
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);

            }


        } else {
            notifiedError();
            launchMessage(getResources().getString(R.string.msg_functionality_available_online));
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        loadAdapter();
    }


    @Override
    public void onBackPressed() {
        // Back and the toolbar up arrow both just finish, returning to the previous screen without
        // starting a new one.
        finish();

    }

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
}
