/*
 * Lists the specialist's active inventory locations in two tabs, a list and a map, and filters
 * both by name from the toolbar search. onCreate builds the ViewPager and both fragments before
 * requesting data, because the request callback pushes results into those fragment fields.
 * callWsInventoryLocation posts the specialist's credentials to the location list service, keeps
 * only active locations in inventoryLocationList and hands that list to both fragments.
 * relativeLayoutWaterMark is the empty-state view, shown whenever there is nothing to display.
 * onQueryTextChange filters inventoryLocationList into a new list on every change and reloads both
 * fragments, restoring the full list when the text is cleared.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.SectionsInventoryPageAdapter;
import co.com.dordavel.aflsnew.onsite_981.ui.fragment.ListInventoryLocationFragment;
import co.com.dordavel.aflsnew.onsite_981.ui.fragment.MapInventoryLocationFragment;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity of inventory locaton
 *
 */
public class InventoryLocationActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Public key constant; this class does not read it itself.
     */
    public static final String KEY_LIST_INVENTORY = "list_inventory";
    /**
     * Active locations from the last request; null until the request starts, and it stays null
     * when there is no specialist.
     */
    private ArrayList<InventoryLocation> inventoryLocationList;
    private ListInventoryLocationFragment listInventoryLocationFragment;
    private MapInventoryLocationFragment mapInventoryLocationFragment;
    private ProgressBar progressBar;
    /**
     * Empty-state view, toggled against the progress bar by each outcome of the request and by
     * filtering.
     */
    private RelativeLayout relativeLayoutWaterMark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_inventory_location);
        Toolbar toolbar = findViewById(R.id.toolBarInventoryLocation);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        final String titleToolBar = getResources().getString(R.string.item_inventory);
        toolbar.setTitle(titleToolBar);
        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progressSync);
        relativeLayoutWaterMark = findViewById(R.id.relativeMarkWater);
        // Hidden while loading so that the empty state does not flash before the first reply
        // arrives.
        relativeLayoutWaterMark.setVisibility(View.GONE);

        ViewPager viewPager = findViewById(R.id.container);
        // Must run before callWsInventoryLocation: the fragments are created here with a
        // still-null list and later receive data through loadListInventory.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Passing true keeps the tabs in sync when the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true);

        callWsInventoryLocation();

    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(new CalligraphyContextWrapper(baseContext));
    }

    /**
     * Web service get list of location inventory
     */
    private void callWsInventoryLocation() {
        // Without a signed-in specialist nothing is requested and the screen stays as it is: no
        // spinner and no empty state.
        DataUser specialist = DataUsers.getInstance().getSpecialist();
        if (specialist != null) {
            progressBar.setVisibility(View.VISIBLE);
            // A fresh list per call, so a repeated request replaces the old data rather than
            // appending to it.
            inventoryLocationList = new ArrayList<>();
            try {
                APIService apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/inventory.svc/json/location/list").create(APIService.class);
                JsonObject jsonObjectRequest = new JsonObject();
                jsonObjectRequest.addProperty("Username", specialist.getUserName());
                jsonObjectRequest.addProperty("Password", specialist.getPassword());
                jsonObjectRequest.addProperty("defaultAuth", AccountsFacade.geAuthType());
                // Retrofit delivers these callbacks on the main thread, which lets them update the
                // views directly.
                apiService.callInventoryLocationList(jsonObjectRequest).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            JsonArray result;
                            // A null body or a JSON null result both end in the empty state; a
                            // missing key makes get return null and throws into the catch, with
                            // the same outcome.
                            if (response.body() != null && !response.body().get("GetLocationsResult").isJsonNull()) {
                                result = response.body().getAsJsonArray("GetLocationsResult");
                                if (result != null && result.size() > 0) {
                                    // This instance only serves as the deserializer; each call
                                    // returns the location that is actually added.
                                    InventoryLocation item = new InventoryLocation();
                                    for (int i = 0; i < result.size(); i++) {
                                        JsonObject jsonObject = result.get(i).getAsJsonObject();
                                        InventoryLocation inventoryLocation = item.deserialize(jsonObject, null, null);
                                        // Only locations whose isActive equals 1 are kept, so a
                                        // non-empty reply can still yield an empty list.
                                        if (inventoryLocation.getIsActive() == 1) {
                                            inventoryLocationList.add(inventoryLocation);
                                        }
                                    }
                                    // Both fragments receive the same list instance, so the list
                                    // and the map show the same locations.
                                    listInventoryLocationFragment.loadListInventory(inventoryLocationList);
                                    mapInventoryLocationFragment.loadListInventory(inventoryLocationList);
                                    progressBar.setVisibility(View.GONE);
                                    // Decided after filtering; for example a reply of three
                                    // inactive locations shows the watermark.
                                    if (inventoryLocationList.isEmpty()) {
                                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                    } else {
                                        relativeLayoutWaterMark.setVisibility(View.GONE);
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            progressBar.setVisibility(View.GONE);
                            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                        // The only path that shows a message; parsing problems and empty replies
                        // just show the empty state.
                        NotificationsManager.getInstance().createInAppMessageOverlay(InventoryLocationActivity.this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                });


            } catch (Exception ex) {
                // Covers errors while building the client or the request, before anything is sent.
                progressBar.setVisibility(View.GONE);
                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);

            }
        }

    }

    /**
     * Method to load viewPager.
     *
     * @param viewPager is the viewPager view.
     */
    private void setupViewPager(ViewPager viewPager) {

        SectionsInventoryPageAdapter adapter = new SectionsInventoryPageAdapter(getSupportFragmentManager());
        // inventoryLocationList is still null here because onCreate calls this before the request
        // starts.
        listInventoryLocationFragment = ListInventoryLocationFragment.newInstance(inventoryLocationList);
        mapInventoryLocationFragment = MapInventoryLocationFragment.newInstance(inventoryLocationList);
        // Tab order follows the order of adding: list first, then map.
        adapter.addFragment(listInventoryLocationFragment, this.getResources().getString(R.string.title_list));
        adapter.addFragment(mapInventoryLocationFragment, this.getResources().getString(R.string.title_list_map));
        viewPager.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_inventory, menu);
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Get the SearchView and set the searchable configuration
        final SearchView searchView = (SearchView)
                menu.findItem(R.id.search).getActionView();
        // The searchable configuration is attached only when the search service is available.
        if (searchManager != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setIconifiedByDefault(false);
        // Iconified true force to collapse the view and false allows expand.
        searchView.setIconified(true);
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(this);
        // Replaces the background of the search_plate view inside the SearchView.
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_selector); // change underline color

        // Clearing the query on collapse passes empty text to onQueryTextChange, which reloads the
        // full list into both fragments; both callbacks return true so the action view really
        // expands and collapses.
        menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Clear the query when the action item collapses
                searchView.setQuery("", true);
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;  // Return true to expand action view
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the inventory locations by name
     * @param newText is the text
     * @return true
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Nothing to filter before the request has started; returning true still marks the event
        // as handled.
        if (inventoryLocationList == null) {
            return true;
        }
        if (newText != null && !newText.isEmpty()) {
            // Hidden first and shown again only if no location matches.
            relativeLayoutWaterMark.setVisibility(View.GONE);
            ArrayList<InventoryLocation> matchingLocations = new ArrayList<>();

            for (InventoryLocation location : inventoryLocationList) {
                // Case-insensitive substring match: "dep" matches "North Depot", because both
                // sides become "DEP" and "NORTH DEPOT".
                if (location.getName().toUpperCase().contains(newText.toUpperCase())) {
                    matchingLocations.add(location);
                }

            }

            // The matches are a new list, so inventoryLocationList itself is never reduced and
            // clearing the text can restore it.
            listInventoryLocationFragment.loadListInventory(matchingLocations);
            mapInventoryLocationFragment.loadListInventory(matchingLocations);
            if (matchingLocations.isEmpty()) {
                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
            }
        } else {
            // Null or empty text restores the full set and recomputes the empty state from it.
            listInventoryLocationFragment.loadListInventory(inventoryLocationList);
            mapInventoryLocationFragment.loadListInventory(inventoryLocationList);
            if (inventoryLocationList.isEmpty()) {
                relativeLayoutWaterMark.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutWaterMark.setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so submit is consumed here and the SearchView
        // takes no further action.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch outside the focused text field, comparing raw screen coordinates with its
        // on-screen rectangle, focus is dropped and the keyboard hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the context and the current activity on return, since another screen may
        // have replaced them.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
