/*
 * Searches the inventory items of one location through a paged web service and lists them in a
 * RecyclerView. Typing three or more characters, or pressing the keyboard's search action, calls
 * callWsSearchInventory for page 1 with a reset list. Scrolling to the end makes
 * InfiniteScrollListener call onLoadMore, which requests the page number stored by the last
 * response that carried rows. The fields query, pagination, isLoad and listItemInventory are
 * shared by these calls and the Retrofit callback, and isLoad decides whether a response attaches
 * a new adapter or only refreshes the current one. Tapping an item opens
 * InventoryItemDetailActivity.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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
import co.com.dordavel.aflsnew.onsite_981.util.InfiniteScrollListener;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchItemInventoryActivity extends AppCompatActivity implements ItemListener, InfiniteScrollListener.OnLoadMoreListener {

    private RecyclerView recyclerViewInventory;
    private SearchItemInventoryAdapter searchItemInventoryAdapter;
    private ArrayList<ItemInventory> listItemInventory;
    private InfiniteScrollListener infiniteScrollListener;
    /**
     * Last query handed to callWsSearchInventory; the callback compares against it to drop stale
     * responses, and onLoadMore reuses it for later pages.
     */
    private String query;
    /**
     * Next page to request: 1 after a reset, then page + 1 after each response that carries rows.
     */
    private int pagination;
    /**
     * False until the first adapter of a result set is attached; while true, responses only notify
     * the existing adapter.
     */
    private boolean isLoad;
    private String name;
    private String address;
    private long idLocation;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayoutWaterMark;
    /**
     * Set by the radio group and sent as SearchCodeReference, 1 when true and 0 otherwise.
     */
    private boolean isSearchBySerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_search_item_inventory);

        Toolbar toolBar = findViewById(R.id.toolBarSearchItem);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolBar);
        toolBar.setTitle(getResources().getString(R.string.item_inventory));
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A stored value of 0 counts as unset, so the status bar falls back to the green resource
        // color.
        int color = SharedPreferencesEditor.getInt("colorImage");

        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        //StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor needs API 21, hence the guard; the translucent flag is cleared and
            // system bar backgrounds are enabled so the solid color is drawn.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        TextView txtName = findViewById(R.id.txtName);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView etSearch = findViewById(R.id.txtSearch);
        RadioGroup radioSearchOptions = findViewById(R.id.radioGroupSearchinventory);

        // General search is preselected, which matches the default false of isSearchBySerial; the
        // flag changes only when the user picks another option.
        radioSearchOptions.check(R.id.radio_search_general);
        radioSearchOptions.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radio_search_general) {
                isSearchBySerial = false;
            } else {
                isSearchBySerial = true;
            }
        });

        listItemInventory = new ArrayList<>();

        progressBar = findViewById(R.id.progressSync);
        relativeLayoutWaterMark = findViewById(R.id.relativeMarkWater);

        relativeLayoutWaterMark.setVisibility(View.VISIBLE);

        recyclerViewInventory = findViewById(R.id.recyclerInventory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The scroll listener shares the RecyclerView's layout manager so it can read the scroll
        // position; it starts on page 1.
        infiniteScrollListener = new InfiniteScrollListener(layoutManager, this);
        recyclerViewInventory.addOnScrollListener(infiniteScrollListener);
        recyclerViewInventory.setLayoutManager(layoutManager);
        recyclerViewInventory.setItemAnimator(new DefaultItemAnimator());
        isLoad = false;
        pagination = 1;
        infiniteScrollListener.setNumberPage(1);
        query = "";

        // Treats a tap released over the trailing drawable as a clear button.
        etSearch.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                TextView tv = (TextView) v;
                // Check Build.Version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The trailing drawable lies between this x and the right edge;
                    // getCompoundPaddingEnd needs API 17, so on older devices a tap never clears
                    // the field.
                    int start = tv.getWidth() - tv.getCompoundPaddingEnd(); // Start x
                    float eventX = event.getX();
                    // check for right drawable
                    if (eventX >= start) {
                        // Clearing the text fires onTextChanged with an empty string, which swaps
                        // the icon back to search and sends no request; the list and adapter are
                        // replaced so old rows disappear.
                        tv.setText("");
                        pagination = 1;
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                        listItemInventory = new ArrayList<>();
                        searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventory, this);
                        recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                        searchItemInventoryAdapter.notifyDataSetChanged();
                        // Returning true consumes the tap so the text view does not process it
                        // further.
                        return true;
                    }
                }
            }
            return false;
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // The trailing icon shows state: search when the field is empty, close when there
                // is text to clear.
                if (s.toString().isEmpty()) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icons_search_green, 0);
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icons_close_green, 0);
                }

                // A request is sent on every change once three characters exist; typing "pum" and
                // then "pump" sends two page-1 requests, and the stale-query check in the callback
                // keeps only the latest.
                if (s.toString().length() >= 3) {
                    callWsSearchInventory(s.toString(), 1, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {

            // The search action is consumed even under three characters; isLoad is reset so the
            // response attaches a fresh adapter.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (v.getText().toString().length() >= 3) {
                    isLoad = false;
                    callWsSearchInventory(v.getText().toString(), 1, true);
                }

                return true;
            }
            return false;
        });

        // Without extras, name and address stay null and idLocation keeps its default 0; with
        // extras, a missing id_location becomes -1.
        if (getIntent() != null && getIntent().getExtras() != null) {
            name = getIntent().getStringExtra("name");
            address = getIntent().getStringExtra("address");
            idLocation = getIntent().getLongExtra("id_location", -1);
        }

        txtName.setText(name);
        txtAddress.setText(address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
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

    /**
     * Sends one page request. breakResult true starts a new search, so the response discards the
     * accumulated list and builds a new adapter; false appends the page to the current list.
     */
    private void callWsSearchInventory(String query, final int pagination, final boolean breakResult) {

        // The field is updated before the guard, so even an empty query replaces the previous one.
        this.query = query;
        DataUser userProfile = DataUsers.getInstance().getSpecialist();

        // With no signed-in specialist or an empty query, no request is sent and only the
        // watermark is shown.
        if (userProfile != null && !query.isEmpty()) {

            try {
                this.query = query;
                String baseUrl = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
                String endPoint = "mobv1/inventory.svc/json/products/search";
                APIService services = RetrofitClient.getClient(baseUrl, endPoint).create(APIService.class);
                JsonObject bodyRequest = new JsonObject();
                bodyRequest.addProperty("Username", userProfile.getUserName());
                bodyRequest.addProperty("Password", userProfile.getPassword());
                bodyRequest.addProperty("defaultAuth", AccountsFacade.geAuthType());
                bodyRequest.addProperty("SearchCodeReference", isSearchBySerial ? 1 : 0);
                bodyRequest.addProperty("LocationId", idLocation);
                bodyRequest.addProperty("Word", query);
                bodyRequest.addProperty("page", pagination);
                // Each page holds 30 rows; the follow-up check further down compares against the
                // same number.
                bodyRequest.addProperty("rows", 30);
                // Scroll-triggered loads are paused while this request is in flight and are
                // resumed only after a response that contains rows.
                infiniteScrollListener.pauseScrollListener(true);
                progressBar.setVisibility(View.VISIBLE);

                services.callSearchInventoryLocation(bodyRequest).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // The parameter holds the query this request was sent with; if the field
                        // has changed since, a newer search owns the list. For example, after
                        // "abc" then "abcd", a late reply for "abc" is dropped.
                        if (!query.equals(SearchItemInventoryActivity.this.query)) {
                            return;
                        }
                        try {

                            // Clearing here rather than before the request keeps the previous
                            // results on screen until the new response arrives.
                            if (breakResult) {
                                isLoad = false;
                                listItemInventory = new ArrayList<>();
                            }

                            // A missing body or a JSON null result shows the server error; if the
                            // key is absent, get returns null, and the resulting exception reaches
                            // the catch below with the same message.
                            if (response.body() == null || response.body().get("SearchProductsResult").isJsonNull()) {
                                NotificationsManager.getInstance().createInAppMessageOverlay(SearchItemInventoryActivity.this,
                                        getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                                progressBar.setVisibility(View.GONE);
                                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                return;
                            }

                            JsonArray jsonArray = response.body().getAsJsonArray("SearchProductsResult");

                            if (jsonArray != null && jsonArray.size() > 0) {

                                // Each element of the array is converted through deserialize and
                                // appended in server order.
                                ItemInventory inventorySearch = new ItemInventory();

                                for (int i = 0; i < jsonArray.size(); i++) {

                                    ItemInventory itemResultado = inventorySearch.deserialize(jsonArray.get(i).getAsJsonObject(), null, null);
                                    listItemInventory.add(itemResultado);
                                }

                                progressBar.setVisibility(View.GONE);

                                if (listItemInventory.isEmpty()) {
                                    relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                } else {
                                    relativeLayoutWaterMark.setVisibility(View.GONE);
                                }

                                // The first page of a result set attaches an adapter over the
                                // current list; later pages added to that same list only need a
                                // refresh.
                                if (!isLoad) {
                                    searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventory, SearchItemInventoryActivity.this);
                                    recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                                    isLoad = true;
                                } else {
                                    searchItemInventoryAdapter.notifyDataSetChanged();
                                }

                                // Stores the next page: page 1 returning rows sets pagination to
                                // 2, which the scroll listener and onLoadMore then use.
                                SearchItemInventoryActivity.this.pagination = pagination + 1;
                                infiniteScrollListener.setNumberPage(SearchItemInventoryActivity.this.pagination);
                                infiniteScrollListener.pauseScrollListener(false);

                                // A full page was returned, so fetch the next one
                                if (listItemInventory.size() == 30) {
                                    callWsSearchInventory(query, SearchItemInventoryActivity.this.pagination, false);
                                }
                            } else {
                                // An empty page ends the search: with nothing accumulated, the
                                // watermark and a not-found alert appear; otherwise the rows from
                                // earlier pages stay visible.
                                progressBar.setVisibility(View.GONE);

                                if (listItemInventory.isEmpty()) {
                                    relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(SearchItemInventoryActivity.this,
                                            getResources().getString(R.string.msg_inventory_no_found), AppMsg.STYLE_ALERT);
                                } else {
                                    relativeLayoutWaterMark.setVisibility(View.GONE);
                                }
                                // For a new search the empty list gets its own adapter so old rows
                                // vanish; while paging, the existing adapter is only refreshed.
                                if (breakResult) {
                                    searchItemInventoryAdapter = new SearchItemInventoryAdapter(listItemInventory, SearchItemInventoryActivity.this);
                                    recyclerViewInventory.setAdapter(searchItemInventoryAdapter);
                                } else if (searchItemInventoryAdapter != null) {
                                    searchItemInventoryAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while reading the response ends in the generic server
                            // error with the watermark shown.
                            progressBar.setVisibility(View.GONE);
                            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                            NotificationsManager.getInstance().createInAppMessageOverlay(SearchItemInventoryActivity.this,
                                    getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // This path has no query comparison, so a failure from an older request
                        // still shows the alert.
                        progressBar.setVisibility(View.GONE);
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                        NotificationsManager.getInstance().createInAppMessageOverlay(SearchItemInventoryActivity.this,
                                getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while building the client or the request body, before
                // anything is enqueued.
                progressBar.setVisibility(View.GONE);
                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                NotificationsManager.getInstance().createInAppMessageOverlay(SearchItemInventoryActivity.this,
                        getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(Object item) {
        // The adapter passes ItemInventory instances; putExtra accepting it means ItemInventory is
        // Parcelable or Serializable.
        ItemInventory itemInventory = (ItemInventory) item;
        Intent intent = new Intent(SearchItemInventoryActivity.this, InventoryItemDetailActivity.class);
        intent.putExtra("inventory_detail", itemInventory);
        intent.putExtra("from_client_inventory", false);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On a touch-down outside the focused text field, focus is dropped and the keyboard
        // hidden; the event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onLoadMore() {
        // Only continues an existing search, requesting the page stored by the last response with
        // rows.
        if (!query.isEmpty()) {
            callWsSearchInventory(query, pagination, false);
        }
    }
}
