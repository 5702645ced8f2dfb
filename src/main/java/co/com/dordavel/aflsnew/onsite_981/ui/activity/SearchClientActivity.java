/*
 * Client picker that fetches matching clients from the server and passes the chosen one on.
 * onCreate styles the bar, wires the list and reads the launch flags, then runs an empty search.
 * Each submitted query runs searchClients again, and its callback replaces the list adapter.
 * clientSelected is the one piece of state the flow shares: the list adapter fills it through
 * onItemClick, each new search clears it, and the done action reads it in acceptClient, which then
 * closes the screen.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.SearchClientAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Searches the server's clients by text and lets the user pick one. Started for result with
 * "existClient" (new work order) it returns the client under "client"; started with
 * "fromUpdateClient" it opens the client form with the picked client; started with
 * "fromClientInventory" it opens the picked client's inventory.
 */
public class SearchClientActivity extends AppCompatActivity implements ItemListener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerClients;
    private RelativeLayout relativeViewNotresults, relativeProgress;
    private ProgressBar progressBar;
    /**
     * Client last tapped in the list. It is null until a tap and again after every search, and
     * acceptClient will not go on while it is null.
     */
    private DataUser clientSelected;
    /**
     * Launch flags read once in onCreate. When both are set, fromUpdateClient wins in
     * acceptClient; with neither, the screen returns its pick as a result.
     */
    private boolean fromUpdateClient, fromClientInventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that app-wide helpers acting on the current activity, such as the snack
        // bar, reach this screen.
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_search_client);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        toolbar.setTitle(getResources().getString(R.string.title_search_client));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A stored 0 counts as no company colour, so the status bar falls back to this green.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if (0 == statusBarColor) {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Status bar colouring needs API 21. The translucent flag is cleared and the
        // bar-background flag set so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        relativeViewNotresults = findViewById(R.id.relativeMarkWater);
        relativeProgress = findViewById(R.id.relativeProgress);
        progressBar = findViewById(R.id.loading_spinner);
        recyclerClients = findViewById(R.id.recyclerSearchClient);
        recyclerClients.setLayoutManager(new LinearLayoutManager(this));
        recyclerClients.setItemAnimator(new DefaultItemAnimator());

        fromUpdateClient = getIntent().getBooleanExtra("fromUpdateClient", false);
        fromClientInventory = getIntent().getBooleanExtra("fromClientInventory", false);
        // An empty word asks the server for the whole list, so the screen opens already filled.
        searchClients("");
    }

    /**
     * Asks the server for the clients matching word ("" lists them all) and shows them.
     */
    private void searchClients(String word) {
        // While the stored online flag is false no request is made: the empty-result view stays
        // and an alert says the feature needs a connection.
        if (!SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            relativeViewNotresults.setVisibility(View.VISIBLE);
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            return;
        }
        try {
            Account account = AccountsFacade.getUserAccount();
            JsonObject body = new JsonObject();
            // The stored account's credentials and auth type go in every request body along with
            // the search word.
            body.addProperty("Username", account.getUserName());
            body.addProperty("Password", account.getPassword());
            body.addProperty("Word", word);
            body.addProperty("defaultAuth", AccountsFacade.geAuthType());

            // Cleared before the request so that a client picked from the previous list cannot be
            // accepted against new results.
            clientSelected = null;
            relativeViewNotresults.setVisibility(View.GONE);
            relativeProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The call is asynchronous. Retrofit on Android delivers onResponse and onFailure on
            // the main thread, so the callbacks update views directly.
            RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/userinfo.svc/json/userinfo/list").create(APIService.class).callSearchClient(body).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    relativeProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    List<DataUser> clients = new ArrayList<>();
                    // On a non-2xx reply body() is null. A reply without a "ListResult" array
                    // yields an empty list rather than an exception.
                    JsonElement result = response.body() != null ? response.body().get("ListResult") : null;
                    if (result != null && result.isJsonArray()) {
                        JsonArray array = result.getAsJsonArray();
                        DataUser deserializer = new DataUser();
                        for (JsonElement item : array) {
                            // Entries that deserialize to null are dropped, so a reply of 3 items
                            // with 1 unreadable shows 2 rows.
                            DataUser client = deserializer.deserialize(item, null, null);
                            if (client != null) {
                                clients.add(client);
                            }
                        }
                    } else if (response.code() != ServerResponseCodes.SUCCESS) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(SearchClientActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                    relativeViewNotresults.setVisibility(clients.isEmpty() ? View.VISIBLE : View.GONE);
                    // A new adapter is built for every result, with this activity as its item
                    // listener so that taps reach onItemClick.
                    recyclerClients.setAdapter(new SearchClientAdapter(clients, SearchClientActivity.this));
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    relativeProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    relativeViewNotresults.setVisibility(View.VISIBLE);
                    NotificationsManager.getInstance().createInAppMessageOverlay(SearchClientActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                }
            });
        } catch (Exception e) {
            relativeProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            relativeViewNotresults.setVisibility(View.VISIBLE);
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
        }
    }

    @Override
    public void onItemClick(Object item) {
        // Only records the pick; nothing else happens until the done action runs acceptClient.
        clientSelected = (DataUser) item;
    }

    /**
     * Hands the picked client on: back to the new work order, to the client form for editing, or to
     * the client's inventory.
     */
    private void acceptClient() {
        // With no pick the screen stays open and its title text is shown as an alert.
        if (clientSelected == null) {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.title_search_client), AppMsg.STYLE_ALERT);
            return;
        }
        // Editing branch: opens the client form for the pick, carrying the create-order and
        // create-client switches read from preferences.
        if (fromUpdateClient) {
            Intent intent = new Intent(this, NewClientActivity.class);
            intent.putExtra("client", clientSelected);
            intent.putExtra("fromUpdateClient", true);
            intent.putExtra("fromListOrder", true);
            intent.putExtra("enableBtnNewWorkOrder", SharedPreferencesEditor.getBoolean("IsEnableCreateWorkOrder"));
            intent.putExtra("enableBtnNewClient", SharedPreferencesEditor.getBoolean("IsEnableCreateClient"));
            startActivity(intent);
        } else if (fromClientInventory) {
            // Inventory branch: the pick travels under the extra key "dateUser".
            startActivity(new Intent(this, ShowInventoryActivity.class).putExtra("dateUser", clientSelected));
        } else {
            // Default branch: the pick goes back to the caller under "client". Only this branch
            // sets a result.
            Intent data = new Intent();
            data.putExtra("client", clientSelected);
            setResult(RESULT_OK, data);
        }
        // Each of the three branches ends here, so the picker is closed whichever screen comes
        // next.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_inventory, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search field lives in the menu's search item. When a SearchManager is available, the
        // activity's searchable configuration is attached.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(true);
        searchView.setQuery("", false);
        // Queries are handled in this class through onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        // search_plate is the field's inner bar; its background is replaced by the app's selector.
        searchPlate.setBackgroundResource(R.drawable.search_view_selector);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes without setting a result, so a caller waiting for one gets
                // RESULT_CANCELED.
                finish();
                return true;
            case R.id.action_done:
                acceptClient();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyboard is hidden first so that the list is in view when results arrive.
        AppUtils.hideSoftKeyboard(this);
        searchClients(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's own handling; searches run only on
        // submit.
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured default font to inflated
        // views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume because another screen may have taken the current-activity
        // slot. The offline banner is then refreshed from the current flag.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
