/*
 * Shows a client's inventory items in a searchable list, and opens an item's detail screen from a
 * row tap or a scanned code. onCreate binds the views, reads the client passed by the launching
 * intent, wires the search field, and then calls callWsSearchInventory. That method posts the
 * specialist's credentials plus the client id and fills listItemInventory from the reply. That
 * field is the shared source for the text filter, the search key action and the scan lookup, and
 * each of these builds a new SearchItemInventoryAdapter over a list ordered by sort. Returning
 * from the detail screen with request code 1006 replaces listItemInventory with the list that
 * screen sends back.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import co.com.dordavel.aflsnew.onsite_981.entity.ItemInventory;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.SearchItemInventoryAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Also serves as the ItemListener handed to every adapter built here, so row taps arrive at
 * onItemClick.
 */
public class ShowInventoryActivity extends AppCompatActivity implements ItemListener {

    /**
     * Full inventory from the server, or from the detail screen on return; the filters build
     * separate lists from it, but sort reorders it in place whenever it is passed directly.
     */
    private ArrayList<ItemInventory> listItemInventory = new ArrayList<>();
    private RecyclerView recyclerViewInventory;
    private SearchItemInventoryAdapter searchItemInventoryAdapter;
    private TextView textViewNameClient;
    private TextView textViewCodClient;
    private ProgressBar progressBar;
    private EditText txtSearch;
    private RelativeLayout relativeLayoutWaterMark;
    /**
     * Request code for the camera permission prompt, matched only in onRequestPermissionsResult;
     * activity results use their own codes, 0 for the scanner and 1006 for the detail screen.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;
    /**
     * Client whose inventory is shown, read from the launching intent; its id goes into the
     * inventory request and it is forwarded to the detail screen.
     */
    private DataUser dataUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        // The default font is set before setContentView so that views inflated through the
        // Calligraphy-wrapped context in attachBaseContext pick it up.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_show_inventory);
        Toolbar myToolbar = findViewById(R.id.toolBarSearchInventory);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(myToolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.item_inventory);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A stored value of 0 is treated as no saved color and falls back to the pressed green
        // resource; the result tints the status bar below.
        int colorImage = SharedPreferencesEditor.getInt("colorImage");
        if (colorImage == 0) {
            colorImage = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // setStatusBarColor exists only from Lollipop, and it takes effect once translucency is
        // cleared and system bar backgrounds are enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorImage);
        }
        // Views must be bound before the intent data is written into them and before the listeners
        // below are attached.
        loadInputs();
        if (getIntent().getExtras() != null) {
            // The extra key is "dateUser"; if it is absent the field stays null and the header
            // texts keep their layout values.
            dataUser = (DataUser) this.getIntent().getSerializableExtra("dateUser");
            if (dataUser != null) {
                textViewNameClient.setText(dataUser.getUserName());
                textViewCodClient.setText(dataUser.getCodigo());
            }
        }
        // Treats a finger lift over the trailing drawable as a tap on the clear icon; any other
        // touch returns false so normal editing goes on.
        txtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                TextView txtActionSearch = (TextView) v;
                // getCompoundPaddingEnd covers the end drawable plus its padding, so with a width
                // of 600 and an end padding of 80, any x from 520 up counts as the icon; the API
                // 17 check is there because that getter needs it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && event.getX() >= (txtActionSearch.getWidth() - txtActionSearch.getCompoundPaddingEnd())) {
                    // Setting empty text also fires onTextChanged below, which sorts and shows the
                    // full list before this handler sets its own adapter.
                    txtActionSearch.setText("");
                    // With nothing loaded the watermark takes the place of the list.
                    if(listItemInventory.isEmpty()){
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    }else {
                        searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventory,this);
                        recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                        searchItemInventoryAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
            return false;
        });
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<ItemInventory> listItemInventoryTemp = new ArrayList<>();
                // Non-empty text shows the close icon that the touch listener reacts to; empty
                // text brings back the search icon.
                if (!s.toString().isEmpty()) {
                    txtSearch.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icons_close_green,0);
                } else
                    txtSearch.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.icons_search_green,0);
                if(!s.toString().isEmpty()) {
                    // An item matches when the lowercased query is a substring of its name, or of
                    // a non-empty serial number or SKU; for the query "ab", a name "Cable" matches
                    // by name, and a name "Pump" with serial "XAB-3" matches by serial.
                    for (ItemInventory item : listItemInventory) {
                        if (item.getName().toLowerCase().contains(s.toString().toLowerCase()) || (item.getSerialNum() != null
                                && !item.getSerialNum().isEmpty() && item.getSerialNum().toLowerCase().contains(s.toString().toLowerCase())) ||
                                (item.getSku() != null && !item.getSku().isEmpty() && item.getSku().toLowerCase().contains(s.toString().toLowerCase()))) {
                            listItemInventoryTemp.add(item);
                            // The adapter is rebuilt each time a match is added, so after the loop
                            // the screen shows every match, newest inventory date first.
                            listItemInventoryTemp = (ArrayList<ItemInventory>) sort(listItemInventoryTemp);
                            searchItemInventoryAdapter = new SearchItemInventoryAdapter((listItemInventoryTemp), ShowInventoryActivity.this);
                            recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                            searchItemInventoryAdapter.notifyDataSetChanged();
                            relativeLayoutWaterMark.setVisibility(View.GONE);
                        } else
                            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    }
                    // The watermark changes made per item inside the loop are overwritten here, so
                    // only whether any item matched decides the final state.
                    if (listItemInventoryTemp.isEmpty())
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    else
                        relativeLayoutWaterMark.setVisibility(View.GONE);
                }else{
                    // Empty query: sort reorders listItemInventory itself and returns that same
                    // list, so the adapter shows the field directly.
                    listItemInventoryTemp = (ArrayList<ItemInventory>) sort(listItemInventory);
                    if(listItemInventoryTemp.isEmpty())
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    else
                        relativeLayoutWaterMark.setVisibility(View.GONE);
                    searchItemInventoryAdapter = new SearchItemInventoryAdapter((listItemInventoryTemp), ShowInventoryActivity.this);
                    recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                    searchItemInventoryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard search key applies the same match rules as the text watcher and returns
        // true to consume the key; other actions return false and keep default handling.
        txtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                if(!v.getText().toString().isEmpty()){
                    ArrayList<ItemInventory> listItemInventoryTemp = new ArrayList<>();
                    for (ItemInventory item : listItemInventory) {
                        if (item.getName().toLowerCase().contains(v.getText().toString().toLowerCase()) || (item.getSerialNum() != null
                                && !item.getSerialNum().isEmpty() && item.getSerialNum().toLowerCase().contains(v.getText().toString().toLowerCase()))
                        || (item.getSku() != null && !item.getSku().isEmpty() && item.getSku().toLowerCase().contains(v.getText().toString().toLowerCase()))) {
                            listItemInventoryTemp.add(item);
                            listItemInventoryTemp = (ArrayList<ItemInventory>) sort(listItemInventoryTemp);
                            searchItemInventoryAdapter = new SearchItemInventoryAdapter((listItemInventoryTemp), this);
                            recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                            searchItemInventoryAdapter.notifyDataSetChanged();
                        }
                    }
                    if(listItemInventoryTemp.isEmpty())
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    else
                        relativeLayoutWaterMark.setVisibility(View.GONE);
                }else{
                    // An empty field shows the whole inventory, again sorted in place.
                    ArrayList<ItemInventory> listItemInventoryTemp = (ArrayList<ItemInventory>) sort(listItemInventory);
                    searchItemInventoryAdapter = new SearchItemInventoryAdapter((listItemInventoryTemp), this);
                    recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                    searchItemInventoryAdapter.notifyDataSetChanged();
                    // The full list is what is shown here, so its emptiness decides the watermark.
                    if(listItemInventory.isEmpty())
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                    else
                        relativeLayoutWaterMark.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        });
        // The request starts only after the listeners exist; until the reply fills
        // listItemInventory, typing finds no matches.
        callWsSearchInventory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the font chosen in onCreate to
        // inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Binds every view field used elsewhere and gives the recycler a vertical linear layout with
     * default animations; onCreate calls it before any of these fields is read.
     */
    private void loadInputs() {
        textViewNameClient = findViewById(R.id.txtName);
        textViewCodClient = findViewById(R.id.txtCod);
        progressBar = findViewById(R.id.progressSync);
        relativeLayoutWaterMark = findViewById(R.id.relativeMarkWater);
        recyclerViewInventory = findViewById(R.id.recyclerInventory);
        LinearLayoutManager mLayoutManagerInv = new LinearLayoutManager(this);
        recyclerViewInventory.setLayoutManager(mLayoutManagerInv);
        recyclerViewInventory.setItemAnimator(new DefaultItemAnimator());
        txtSearch = findViewById(R.id.txtSearch);
    }

    private void callWsSearchInventory() {
        // This local variable shadows the dataUser field: the specialist's user name and password
        // authenticate the request, while the client id comes from the field. Without a specialist
        // no request is sent and only the watermark is shown.
        DataUser dataUser = DataUsers.getInstance().getSpecialist();
        if (dataUser != null) {
            try {
                // The base URL comes from stored preferences, and the service path is passed
                // alongside it to build the client.
                APIService apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/ClientInventory.svc/json/GetListInventory").create(APIService.class);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("UserName", dataUser.getUserName());
                jsonObject.addProperty("Password", dataUser.getPassword());
                // Uses the client from the launching intent, not the specialist read above.
                jsonObject.addProperty("Id", this.dataUser.getId());
                jsonObject.addProperty("defaultAuth", AccountsFacade.geAuthType());
                progressBar.setVisibility(View.VISIBLE);
                // The list is replaced before the call so that the reply fills a fresh list
                // instead of adding to earlier results.
                listItemInventory = new ArrayList<>();
                Call<JsonObject> searchInventory = apiService.callListInventoryClient(jsonObject);
                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // onResponse and onFailure on the main thread, so both can update views directly.
                searchInventory.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            // A null body or a JSON null result only hides the spinner and shows
                            // the watermark, with no message; if the key is absent, get returns
                            // null and the call on it lands in the catch block.
                            if (response.body() != null && !response.body().get("GetListInventoryResult").isJsonNull()) {
                                JsonArray inventariesClientJsonArray = response.body().getAsJsonArray("GetListInventoryResult");
                                // An empty array is reported with the not-found message instead of
                                // being shown as an empty list.
                                if (inventariesClientJsonArray != null && inventariesClientJsonArray.size() > 0) {
                                    // A single ItemInventory acts as the deserializer; each array
                                    // element is passed to it as an object, and the item it
                                    // returns is added. The two null arguments are passed as they
                                    // stand.
                                    ItemInventory itemInventory = new ItemInventory();
                                    ItemInventory itemInventoryTemp;
                                    for (int i = 0; i < inventariesClientJsonArray.size(); i++) {
                                        itemInventoryTemp = itemInventory.deserialize(inventariesClientJsonArray.get(i).getAsJsonObject(), null, null);
                                        listItemInventory.add(itemInventoryTemp);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    if(listItemInventory.isEmpty())
                                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                    else
                                        relativeLayoutWaterMark.setVisibility(View.GONE);
                                    // sort reorders listItemInventory in place, so the adapter and
                                    // the field share the same newest-first order.
                                    ArrayList<ItemInventory> listItemInventoryTemp = (ArrayList<ItemInventory>) sort(listItemInventory);
                                    searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventoryTemp, ShowInventoryActivity.this);
                                    recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                                    searchItemInventoryAdapter.notifyDataSetChanged();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.msg_inventory_no_found), AppMsg.STYLE_ALERT);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                            NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                        NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                });
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(Object item) {
        ItemInventory itemInventory = (ItemInventory) item;
        Log.d("itemInventory",String.valueOf(itemInventory.getName()));
        Intent intent = new Intent(this, InventoryItemDetailActivity.class);
        intent.putExtra("inventory_detail", itemInventory);
        intent.putExtra("from_client_inventory", true);
        intent.putExtra("data_user", dataUser);
        startActivityForResult(intent, 1006);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View, as a click handler does. With camera permission the scanner opens at once;
     * otherwise the prompt is shown, and onRequestPermissionsResult opens the scanner on a grant.
     */
    public void scanCode(View view) {
        if (checkPermissionCamera(FieldServiceApplication.getContext()))
            showCameraQR();
        else
            requestPermisionCamera();
    }

    /**
     * Starts the scanner with request code 0, whose SCAN_RESULT extra onActivityResult reads.
     */
    public void showCameraQR() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("QR_SCAN_MODE", "QR_CODE_MODE");
        intent.setPackage("co.com.dordavel.aflsnew.onsite_981.ui.activity");
        intent.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, 0);
    }

    public void requestPermisionCamera() {
        // Runtime prompts exist only from Marshmallow; below that, or when permission is already
        // held, this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST);
            }
        }
    }

    private boolean checkPermissionCamera(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCameraQR();
                }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results from either the scanner or the detail screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                String scanResult = intent.getStringExtra("SCAN_RESULT");
                Log.d("Resutl scan", scanResult);
                // Scan text that is valid JSON is looked up by its "serial" key first, and by
                // "sku" only when no serial is present; any other text is compared with serial
                // numbers only.
                if (JSONUtils.isJSONValid(scanResult)) {
                    try {
                        Map<String, Object> data = JSONUtils.jsonString2Map(scanResult);
                        if (data.get("serial") != null) {
                            String serial = (String) data.get("serial");
                            boolean isFoundItem = false;
                            // Matching ignores case, so {"serial":"AB12"} opens an item whose
                            // serial is "ab12"; the first match wins and the loop stops.
                            if (serial != null && !serial.isEmpty()) {
                                for (ItemInventory item : listItemInventory) {
                                    if (item.getSerialNum() != null && item.getSerialNum().equalsIgnoreCase(serial.toLowerCase())) {
                                        Intent intentDetailInventory = new Intent(this, InventoryItemDetailActivity.class);
                                        intentDetailInventory.putExtra("inventory_detail", item);
                                        intentDetailInventory.putExtra("from_client_inventory", true);
                                        intentDetailInventory.putExtra("data_user", dataUser);
                                        startActivityForResult(intentDetailInventory, 1006);
                                        isFoundItem = true;
                                        break;
                                    }
                                }
                                // The not-found overlay appears only for a non-empty serial with
                                // no match; an empty serial produces no message at all.
                                if (!isFoundItem)
                                    runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                            }
                        } else if (data.get("sku") != null) {
                            String sku = (String) data.get("sku");
                            boolean isFoundItem = false;
                            // The same first-match, case-insensitive lookup, this time against
                            // SKUs.
                            if (sku != null && !sku.isEmpty()) {
                                for (ItemInventory item : listItemInventory) {
                                    if (item.getSku() != null && item.getSku().equalsIgnoreCase(sku.toLowerCase())) {
                                        Intent intentDetailInventory = new Intent(this, InventoryItemDetailActivity.class);
                                        intentDetailInventory.putExtra("inventory_detail", item);
                                        intentDetailInventory.putExtra("from_client_inventory", true);
                                        intentDetailInventory.putExtra("data_user", dataUser);
                                        startActivityForResult(intentDetailInventory, 1006);
                                        isFoundItem = true;
                                        break;
                                    }
                                }
                                if (!isFoundItem)
                                    runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                            }
                        } else
                            runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this,
                                    getResources().getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                    } catch (JSONException e) {
                        // A JSON parse failure gives the same not-found message as an unmatched
                        // code.
                        runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this,
                                getResources().getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                    }
                } else {
                    // Raw text such as "AB12" is compared case-insensitively with serial numbers
                    // only, and opens the first matching item.
                    if (!scanResult.isEmpty()) {
                        boolean isFoundItem = false;
                        for (ItemInventory item : listItemInventory) {
                            if (item.getSerialNum() != null && item.getSerialNum().equalsIgnoreCase(scanResult.toLowerCase())) {
                                Intent intentDetailInventory = new Intent(this, InventoryItemDetailActivity.class);
                                intentDetailInventory.putExtra("inventory_detail", item);
                                intentDetailInventory.putExtra("from_client_inventory", true);
                                intentDetailInventory.putExtra("data_user", dataUser);
                                startActivityForResult(intentDetailInventory, 1006);
                                isFoundItem = true;
                                break;
                            }
                        }
                        if (!isFoundItem)
                            runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this, getResources().getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                    } else
                        runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this,
                                getResources().getString(R.string.title_qr_inventory_message), AppMsg.STYLE_ALERT));
                }
            } else if (requestCode == 1006) {
                // Return from the detail screen: the list sent back in list_inventory_result
                // replaces the whole inventory and is sorted in place. Any text left in the search
                // field stays there while the full list is shown.
                listItemInventory = (ArrayList<ItemInventory>) sort((ArrayList<ItemInventory>) intent.getSerializableExtra("list_inventory_result"));
                if (listItemInventory.isEmpty())
                    relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                else
                    relativeLayoutWaterMark.setVisibility(View.GONE);
                searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventory, ShowInventoryActivity.this);
                recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                searchItemInventoryAdapter.notifyDataSetChanged();
                // A confirmation message follows every successful return from the detail screen.
                runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(ShowInventoryActivity.this,
                        ShowInventoryActivity.this.getString(R.string.msg_product_collect), AppMsg.STYLE_ALERT));
            }
        }
    }

    /**
     * Orders items by getDateInventory in ascending order using compareTo, then reverses them to
     * give newest first; dates 3, 1, 2 become 1, 2, 3 and then 3, 2, 1. The argument is reordered
     * in place and returned, so passing listItemInventory reorders the field itself.
     */
    private List<ItemInventory> sort(List<ItemInventory> listItemInventoryTemp) {
        Collections.sort(listItemInventoryTemp, (first, second) -> first.getDateInventory().compareTo(second.getDateInventory()));
        Collections.reverse(listItemInventoryTemp);
        return listItemInventoryTemp;
    }
}
