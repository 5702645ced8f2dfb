/*
 * Shows one inventory item from the launching Intent and, when it comes from a client's inventory,
 * lets the specialist collect it from that client. onCreate reads the item, the
 * from_client_inventory flag and the user from the extras, fills the labels and picks one of two
 * layouts: a collect button without stock figures, or a read-only view with an observation label
 * and the available stock. The collect button leads to collectInventory, which only asks for
 * confirmation; accepting posts the item to the TakeClientInventory service. A successful reply
 * returns the updated list as RESULT_OK, adds a matching StockProduct to the shared StockProducts
 * store and closes the screen, while progressSync is the only feedback during the request.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.ItemInventory;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity of the item inventory detail
 *
 */
public class InventoryItemDetailActivity extends AppCompatActivity {

    /**
     * Spinner shown while the collect request is in flight; the response and failure paths hide it
     * again.
     */
    private ProgressBar progressSync;
    /**
     * Item from the "inventory_detail" extra; stays null when the Intent has no extras, and the
     * detail labels then keep their layout defaults.
     */
    private ItemInventory itemInventory;
    /**
     * True only when the caller passed from_client_inventory; selects the collect layout in
     * onCreate.
     */
    private boolean isFromClientInventory;
    /**
     * Read from the "data_user" extra; not used anywhere else in this class.
     */
    private DataUser dataUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that code resolving the current activity, such as the error overlays
        // below, finds this screen.
        FieldServiceApplication.setCurrentActivity(this);

        // Sets the default font that the CalligraphyContextWrapper from attachBaseContext applies
        // to inflated views, so it must run before setContentView.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_inventory_item_detail);

        Toolbar toolbar = findViewById(R.id.toolBarItemDetail);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));

        AppUtils.changeColorActionBar(toolbar);

        final String titleToolBar = getResources().getString(R.string.item_inventory);
        toolbar.setTitle(titleToolBar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A stored value of 0 counts as "no color saved" and falls back to the pressed green, so a
        // saved color whose int value is exactly 0 is never used.
        int color = SharedPreferencesEditor.getInt("colorImage");
        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        // setStatusBarColor exists only from Lollipop on; translucency is cleared and system bar
        // drawing enabled so that the color actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Window window = getWindow();

            window.setStatusBarColor(color);
        }
        // All three extras are read together; missing extras leave itemInventory and dataUser null
        // and the flag false, which selects the read-only layout.
        if (getIntent() != null && getIntent().getExtras() != null) {
            itemInventory = (ItemInventory) getIntent().getExtras().get("inventory_detail");
            isFromClientInventory = getIntent().getBooleanExtra("from_client_inventory", false);
            dataUser = (DataUser) getIntent().getSerializableExtra("data_user");
        }
        Button btnCollect = this.findViewById(R.id.btnCollect);
        progressSync = this.findViewById(R.id.progressSync);
        TextView txtAvailableTitle = this.findViewById(R.id.txtAvailableTitle);
        TextView txtAvailable = this.findViewById(R.id.txtAvailable);
        TextView txtObservation = this.findViewById(R.id.txtObservation);
        // The empty string keeps the observation text well formed when no item arrived.
        final String description = itemInventory != null ? itemInventory.getDescription() : "";
        // Client inventory: the stock count is hidden and only the button and the bare description
        // remain.
        if (isFromClientInventory) {
            btnCollect.setVisibility(View.VISIBLE);
            txtAvailableTitle.setVisibility(View.GONE);
            txtAvailable.setVisibility(View.GONE);
            txtObservation.setText(description);
        } else {
            String observation = getResources().getString(R.string.title_inventory_observation);
            // The SPANNABLE buffer type is needed so that getText below can be cast to Spannable
            // and styled in place.
            txtObservation.setText(observation + " " + description, TextView.BufferType.SPANNABLE);
            Spannable txtLabel = (Spannable) txtObservation.getText();
            // Colors the label plus its trailing space black; for example a 12-character label
            // gives the range 0 to 13, leaving the description in the default color.
            txtLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, observation.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        TextView txtName = this.findViewById(R.id.txtName);
        TextView txtSerial = this.findViewById(R.id.txtSerial);
        TextView txtSku = this.findViewById(R.id.txtSku);
        TextView txtDateIn = this.findViewById(R.id.txtDateIn);

        txtAvailableTitle.setText(getResources().getString(R.string.available) + ":");

        if (itemInventory != null) {

            txtName.setText(itemInventory.getName());
            txtSerial.setText(itemInventory.getSerialNum());
            txtSku.setText(itemInventory.getSku());
            // The entry date is set only when present, so an empty value never overwrites the
            // layout default.
            if (itemInventory.getDateInventory() != null && !itemInventory.getDateInventory().isEmpty()) {
                txtDateIn.setText(itemInventory.getDateInventory());
            }

            // Converted to a string because passing an int to setText would be read as a resource
            // id.
            txtAvailable.setText(String.valueOf(itemInventory.getStock()));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the context and the activity on return, since another screen may have
        // replaced them while this one was paused.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wrapping the base context is what lets Calligraphy substitute fonts during layout
        // inflation.
        super.attachBaseContext(new CalligraphyContextWrapper(baseContext));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate just closes the screen, with no result set.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to take client inventory
     * @param view is the view in wich this event is generated
     */
    public void collectInventory(View view) {
        // Only confirms; the request itself starts from the dialog's positive button.
        AlertDialog alert = createCollectDialog();
        alert.show();
    }

    /**
     * Method to load Alert Dialog
     * @return dialog of the action
     */
    public AlertDialog createCollectDialog() {
        // Accept runs callWsCollectInventory; Cancel has an empty handler, so the dialog just
        // dismisses and nothing is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_btn_inventory_collect_item))
                .setMessage(getResources().getString(R.string.title_dialog_inventory_message))
                .setPositiveButton(getResources().getString(R.string.btnAccept), (dialog, id1) -> callWsCollectInventory())
                .setNegativeButton(getResources().getString(R.string.btnCancel), (dialog, id) -> {
                    // cancel the dialog

                });
        return builder.create();
    }

    /**
     * Web Service to send complete the inventory collect.
     */
    private void callWsCollectInventory() {
        // Relies on the connectivity flag cached in preferences rather than checking the network;
        // when offline it only shows the online-only message.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            try {
                // The base URL comes from preferences and the service path is fixed; any exception
                // here or while building the body goes to the outer catch, which shows the generic
                // server error.
                APIService apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/ClientInventory.svc/json/TakeClientInventory").create(APIService.class);
                ArrayList<ItemInventory> listResult;

                AppUtils.hideSoftKeyboard(this);
                // The DTO is built from the displayed item, so itemInventory must be set at this
                // point; IsInClient is always true for this call.
                JsonObject jsonObjectInventoryDTO = new JsonObject();
                jsonObjectInventoryDTO.addProperty("Id", itemInventory.getId());
                jsonObjectInventoryDTO.addProperty("ClientId", itemInventory.getClientId());
                jsonObjectInventoryDTO.addProperty("ProductId", itemInventory.getProductId());

                // AssignDate is left out when the item has no date; otherwise the display string
                // is parsed to a Date and re-encoded in the JSON date form produced by JSONUtils.
                if (itemInventory.getDateInventory() != null && !itemInventory.getDateInventory().isEmpty()) {
                    final String dateJsonString = JSONUtils.getJsonFromDate(DateUtils.getDateFromString(itemInventory.getDateInventory()));
                    jsonObjectInventoryDTO.addProperty("AssignDate", dateJsonString);
                }

                jsonObjectInventoryDTO.addProperty("Serial", itemInventory.getSerialNum());
                jsonObjectInventoryDTO.addProperty("Quantity", itemInventory.getStock());
                jsonObjectInventoryDTO.addProperty("IsInClient", Boolean.valueOf(true));

                JsonObject jsonObjectRequest = new JsonObject();
                jsonObjectRequest.add("InventoryDTO", jsonObjectInventoryDTO);
                // The specialist's id and credentials from the DataUsers singleton travel beside
                // the DTO, together with the auth type from AccountsFacade.
                jsonObjectRequest.addProperty("specialistId", DataUsers.getInstance().getSpecialist().getIdSpecialist());
                jsonObjectRequest.addProperty("UserName", DataUsers.getInstance().getSpecialist().getUserName());
                jsonObjectRequest.addProperty("Password", DataUsers.getInstance().getSpecialist().getPassword());
                jsonObjectRequest.addProperty("defaultAuth", AccountsFacade.geAuthType());

                // Assigned once before enqueue so that the anonymous callback can capture it as an
                // effectively final reference.
                listResult = new ArrayList<>();
                progressSync.setVisibility(View.VISIBLE);
                // enqueue runs the call off the main thread, and Retrofit on Android delivers
                // these callbacks on the main thread, so they can update views directly.
                apiService.callCollectInventoryClient(jsonObjectRequest).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only the SUCCESS code is parsed; any other status shows the connection
                        // error on the current activity.
                        if (response.code() == ServerResponseCodes.SUCCESS) {
                            try {
                                if (response.body() != null) {
                                    JsonArray result = null;
                                    // A JSON null result leaves result null and still reaches
                                    // sendIntentResultOk with an empty list; a missing key makes
                                    // get return null, and isJsonNull then throws into the catch
                                    // below.
                                    if (!response.body().get("TakeClientInventoryResult").isJsonNull()) {
                                        result = response.body().getAsJsonArray("TakeClientInventoryResult");
                                    }
                                    if (result != null && result.size() > 0) {
                                        for (int i = 0; i < result.size(); i++) {
                                            JsonObject jsonObject = result.get(i).getAsJsonObject();
                                            // Each array element becomes a new ItemInventory,
                                            // keeping the server's order.
                                            ItemInventory item = new ItemInventory().deserialize(jsonObject, null, null);

                                            listResult.add(item);
                                        }
                                    }

                                    // Called for any non-null body, an empty list included, so a
                                    // successful reply always ends with RESULT_OK.
                                    sendIntentResultOk(listResult);
                                }
                                // Runs even when the body is null, which hides the spinner without
                                // a result or a message.
                                progressSync.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                Log.i("Exceptioon", String.valueOf(ex));
                                //show message
                                NotificationsManager.getInstance().createInAppMessageOverlay(InventoryItemDetailActivity.this, getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                                progressSync.setVisibility(View.GONE);
                            }
                        } else {

                            // The error is shown on whatever activity FieldServiceApplication
                            // currently holds, which need not be this one.
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            progressSync.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network failures show the error only while a current activity is
                        // registered, and the spinner is hidden only in that case as well.
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            progressSync.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception ex) {
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    progressSync.setVisibility(View.GONE);
                }
            }
        } else {
            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
        }
    }

    /**
     * Send a result ok to activity inventory to remove value,
     * update inventory client
     * @param inventoryResult ArrayList of Inventories
     */
    private void sendIntentResultOk(ArrayList<ItemInventory> inventoryResult) {
        // Whoever started this screen for a result reads the refreshed inventory from the
        // "list_inventory_result" extra.
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("list_inventory_result", inventoryResult);
        setResult(RESULT_OK, resultIntent);

        // Mirrors the collected item into the local stock with a quantity of 1 received today, so
        // it appears in StockProducts without another request.
        StockProduct stockProduct = new StockProduct();
        stockProduct.setIdStockProduct(itemInventory.getProductId());
        stockProduct.setNameStockProduct(itemInventory.getName());
        stockProduct.setProductSku(itemInventory.getSku());
        stockProduct.setProductType(1);
        stockProduct.setProductSerial(itemInventory.getSerialNum());
        stockProduct.setTodayReceiptsQuantity(1);
        stockProduct.setStockProductQtyAvailable(1);
        stockProduct.setTodayDate(new Date());

        StockProducts.getInstance().add(stockProduct);

        // Called after setResult, so the result set above is the one delivered when the screen
        // closes.
        finish();
    }

}
