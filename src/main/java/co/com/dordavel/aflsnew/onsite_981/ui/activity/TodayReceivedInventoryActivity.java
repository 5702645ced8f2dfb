/*
 * Shows today's received stock products in a searchable list, with a watermark image and message
 * instead of rows when there is nothing to show. onCreate styles the toolbar and status bar, calls
 * searchStockProductsOld on the StockProducts singleton, then loadStock reads the day's products
 * once and sets activeMenu, which decides whether the search box is added. Each change of search
 * text rebuilds the adapter from a filtered copy of listProduct, or from listProduct itself when
 * the text is cleared. The list is not reloaded on resume.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.TodayReceivedInventoryAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TodayReceivedInventoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView listView;
    private TodayReceivedInventoryAdapter adapter;
    private RelativeLayout relativeLayoutMark;
    private ImageView imageView;
    private TextView textViewWaterMark;
    /**
     * The day's received products as loaded in onCreate; the source for every search and the list
     * shown when the query is empty. Its items can be changed by the search, which turns null
     * serials into empty strings.
     */
    private List<StockProduct> listProduct;
    /**
     * Set only when loadStock found products; while false, onCreateOptionsMenu adds no search
     * menu.
     */
    private boolean activeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_today_received_inventory);
        Toolbar applicationToolBar = findViewById(R.id.toolBarInventory);
        applicationToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        applicationToolBar.setTitle(getResources().getString(R.string.label_today_received_inventory));
        AppUtils.changeColorActionBar(applicationToolBar);
        setSupportActionBar(applicationToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A stored 0 counts as "no colour saved" and falls back to the default green, so a colour
        // equal to int 0 cannot be applied.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if(0 == statusBarColor)
        {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        // Status bar colouring needs API 21; clearing the translucent flag and enabling system-bar
        // drawing is what lets the colour show.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // Runs on the singleton before loadStock reads allProductsToday, so whatever it does to
        // that data happens before the list is taken.
        StockProducts.getInstance().searchStockProductsOld();

        // Looked up before loadStock, which writes to these views when there is no stock.
        relativeLayoutMark = (RelativeLayout) findViewById(R.id.relativeMarkWater);
        imageView = (ImageView) findViewById(R.id.no_inventory_image);
        textViewWaterMark = (TextView) findViewById(R.id.txt_no_inventory_txt);

        View headerview = getLayoutInflater().inflate(R.layout.header_inventory, null);
        TextView txtTitle = (TextView) headerview.findViewById(R.id.headerTitleInventory);
        txtTitle.setText(getResources().getString(R.string.title_inventory_received));

        listView = (ListView)findViewById(R.id.listViewInventoryReceived);
        // The header takes position 0 and must be added before setAdapter on older ListView
        // versions.
        listView.addHeaderView(headerview);
        listView.setHeaderDividersEnabled(false);
        // Must run before the adapter is built, since it assigns listProduct.
        loadStock();
        adapter = new TodayReceivedInventoryAdapter(this,listProduct);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty result shows the "no spare parts today" watermark and leaves activeMenu false; any
     * result sets activeMenu so the search menu is built.
     */
    public void loadStock(){
        listProduct = StockProducts.getInstance().allProductsToday();
        if(listProduct.isEmpty())
        {
            relativeLayoutMark.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_mark_water));
            textViewWaterMark.setText(getResources().getString(R.string.no_spare_parts_today_lbl));
        }else{
            activeMenu = true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context to apply the font configured in onCreate to
        // inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no stock the menu is left empty; returning true still keeps the Up arrow working.
        if(activeMenu){
            getMenuInflater().inflate(R.menu.menu_inventory, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            }
            // Expanded-by-default off plus setIconified(true) starts the field collapsed to its
            // icon, and the empty query drops any earlier text without submitting.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
            // Replaces the background of the SearchView's text-field container.
            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.search_view_selector);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes the screen and returns true so the event is not passed on.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView handle submit itself; filtering happens on each text
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(newText != null && !newText.isEmpty())
        {
            // Hidden up front and shown again below only when nothing matches.
            relativeLayoutMark.setVisibility(View.GONE);
            List<StockProduct> lstItems = new ArrayList<>();

            for(StockProduct stockProducts: listProduct){
                if(stockProducts.getProductSerial() == null)
                    stockProducts.setProductSerial("");
                if(stockProducts.getNameStockProduct().toUpperCase().contains(newText.toUpperCase())
                        || stockProducts.getProductSku().toUpperCase().contains(newText.toUpperCase())
                        || stockProducts.getProductSerial().toUpperCase().contains(newText.toUpperCase())){
                    lstItems.add(stockProducts);
                }
            }
            adapter = new TodayReceivedInventoryAdapter(this,lstItems);
            listView.setAdapter(adapter);
            if(lstItems.isEmpty())
            {
                relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_water_mark1));
                textViewWaterMark.setText(getResources().getString(R.string.msg_no_search_result));
            }
            adapter.notifyDataSetChanged();
        }else{
            // Cleared query: back to the full list, showing the empty-list watermark or hiding it.
            adapter = new TodayReceivedInventoryAdapter(this,listProduct);
            listView.setAdapter(adapter);
            if(listProduct.isEmpty())
            {
                relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_mark_water));
                textViewWaterMark.setText(getResources().getString(R.string.no_spare_parts_today_lbl));
            }else{
                relativeLayoutMark.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Re-registers this activity and the application context on each resume, so it is current
        // again after returning from another screen.
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
