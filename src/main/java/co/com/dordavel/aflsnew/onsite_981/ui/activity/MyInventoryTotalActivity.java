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
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.MyInventoryTotalAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the specialist's whole stock (every product with a positive quantity), with search over
 * name, SKU and serial. Search is offered only when the stock is not empty.
 */
public class MyInventoryTotalActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private ListView listView;
    private MyInventoryTotalAdapter adapter;
    private RelativeLayout relativeLayoutMark;
    private ImageView imageView;
    private TextView textViewWaterMark;
    private List<StockProduct> listProduct;
    private boolean activeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_my_inventory_total);
        Toolbar applicationToolBar = findViewById(R.id.toolbar);
        applicationToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        applicationToolBar.setTitle(getResources().getString(R.string.label_current_inventory));
        AppUtils.changeColorActionBar(applicationToolBar);
        setSupportActionBar(applicationToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if (0 == statusBarColor) {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        relativeLayoutMark = findViewById(R.id.relativeMarkWater);
        imageView = findViewById(R.id.no_inventory_image);
        textViewWaterMark = findViewById(R.id.txt_no_inventory_txt);

        View headerview = getLayoutInflater().inflate(R.layout.header_inventory, null);
        TextView txtTitle = headerview.findViewById(R.id.headerTitleInventory);
        txtTitle.setText(getResources().getString(R.string.title_inventory_stock));

        listView = findViewById(R.id.listViewInventoryTotal);
        listView.addHeaderView(headerview);
        listView.setHeaderDividersEnabled(false);
        // Sets activeMenu, which onCreateOptionsMenu reads after onCreate.
        loadStock();
        adapter = new MyInventoryTotalAdapter(this, listProduct);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the whole stock. When empty, it shows the watermark and keeps activeMenu false.
     */
    public void loadStock() {
        listProduct = StockProducts.getInstance().listAllStock();
        if (listProduct.isEmpty()) {
            showEmptyStock();
        } else {
            activeMenu = true;
        }
    }

    private void showEmptyStock() {
        relativeLayoutMark.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_mark_water));
        textViewWaterMark.setText(getResources().getString(R.string.msg_inventory_no_found));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (activeMenu) {
            getMenuInflater().inflate(R.menu.menu_inventory, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            }
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.search_view_selector);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.isEmpty()) {
            relativeLayoutMark.setVisibility(View.GONE);
            List<StockProduct> lstItems = new ArrayList<>();
            // Case-insensitive substring match on name, SKU or serial; a null value never matches.
            String text = newText.toUpperCase();
            for (StockProduct stockProduct : listProduct) {
                if (contains(stockProduct.getNameStockProduct(), text)
                        || contains(stockProduct.getProductSku(), text)
                        || contains(stockProduct.getProductSerial(), text)) {
                    lstItems.add(stockProduct);
                }
            }
            adapter = new MyInventoryTotalAdapter(this, lstItems);
            listView.setAdapter(adapter);
            if (lstItems.isEmpty()) {
                relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_water_mark1));
                textViewWaterMark.setText(getResources().getString(R.string.msg_no_search_result));
            }
        } else {
            adapter = new MyInventoryTotalAdapter(this, listProduct);
            listView.setAdapter(adapter);
            if (listProduct.isEmpty()) {
                showEmptyStock();
            } else {
                relativeLayoutMark.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    private static boolean contains(String value, String upperText) {
        return value != null && value.toUpperCase().contains(upperText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
