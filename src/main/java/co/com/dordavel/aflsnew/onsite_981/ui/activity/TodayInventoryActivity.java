/*
 * Shows today's work-order products in a searchable list, with a watermark image and message in
 * place of rows when there is nothing to show. onCreate styles the toolbar and status bar, then
 * initialProduct loads the list once and sets activeMenu, which decides whether
 * onCreateOptionsMenu adds the search box. Each change of the search text rebuilds the adapter
 * from a filtered copy of listProduct, or from listProduct itself when the text is cleared.
 * listProduct is loaded only in onCreate, so resuming the screen does not reload it.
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
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.TodayItemInventoryAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TodayInventoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{

    private ListView listView;
    private TodayItemInventoryAdapter adapter;
    private RelativeLayout relativeLayoutMark;
    private ImageView imageView;
    private TextView textViewWaterMark;
    /**
     * Full list loaded in onCreate; search results are built from it, and it is shown again when
     * the query is cleared. Its items can be changed by the search, which turns null serials into
     * empty strings.
     */
    private List<WorkOrdersProduct> listProduct;
    /**
     * True only when listProduct was non-empty at load; with no products the search menu is never
     * inflated.
     */
    private boolean activeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_today_inventory);
        Toolbar applicationToolBar = findViewById(R.id.toolBarInventory);
        applicationToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(applicationToolBar);
        applicationToolBar.setTitle(getResources().getString(R.string.label_today_inventory));
        setSupportActionBar(applicationToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A stored value of 0 is read as "no colour saved" and replaced by the default green, so a
        // colour whose int value is exactly 0 can never be applied here.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if(0 == statusBarColor)
        {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        // setStatusBarColor exists from API 21, and the translucent flag must be cleared and
        // system-bar drawing enabled for the colour to show.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // These views must be looked up before initialProduct runs, because it writes to them when
        // the list is empty.
        relativeLayoutMark = (RelativeLayout) findViewById(R.id.relativeMarkWater);
        imageView = (ImageView) findViewById(R.id.no_inventory_image);
        textViewWaterMark = (TextView) findViewById(R.id.txt_no_inventory_txt);

        // The header becomes position 0 of the ListView, ahead of the adapter rows, so list
        // positions are offset by one.
        View headerview = getLayoutInflater().inflate(R.layout.header_inventory, null);
        TextView txtTitle = (TextView) headerview.findViewById(R.id.headerTitleInventory);
        txtTitle.setText(getResources().getString(R.string.lbl_title_inventory_today));

        listView = (ListView)findViewById(R.id.listViewInventoryToday);
        // Added before setAdapter, which older ListView versions require for header views.
        listView.addHeaderView(headerview);
        listView.setHeaderDividersEnabled(false);
        // Fills listProduct, which the adapter below is built from, so it must run before the
        // adapter is created.
        initialProduct();
        adapter = new TodayItemInventoryAdapter(this,listProduct);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes the day's list from the WorkOrdersProducts singleton; an empty list shows the "no
     * spare parts today" watermark and leaves activeMenu false, while a non-empty one sets
     * activeMenu so the search menu appears.
     */
    public void initialProduct(){
        listProduct = WorkOrdersProducts.getInstance().getTodayWorkOrdersProducts();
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
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no products the menu stays empty, leaving only the Up arrow in the toolbar; the
        // method still returns true.
        if(activeMenu){
            getMenuInflater().inflate(R.menu.menu_inventory, menu);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            }
            // Not iconified by default keeps the field expanded once opened, while
            // setIconified(true) starts it collapsed to the search icon; the empty query clears
            // any leftover text without submitting.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);
            searchView.setQuery("", false);
            searchView.setOnQueryTextListener(this);
            // search_plate is the container of the SearchView text field; giving it a new
            // background replaces the default one.
            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.search_view_selector);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up closes the screen, and the call still goes on to super, whose result is
                // returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView itself; the list is filtered as the
        // text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(newText != null && !newText.isEmpty())
        {
            // Hidden first, then shown again below only if nothing matched.
            relativeLayoutMark.setVisibility(View.GONE);
            List<WorkOrdersProduct> lstItems = new ArrayList<>();

            for(WorkOrdersProduct workOrdersProducto: listProduct){
                // Writes the empty string back into the shared item so the serial check below
                // never calls toUpperCase on null; the change stays on the item after the search.
                if(workOrdersProducto.getSerialNumber() == null)
                    workOrdersProducto.setSerialNumber("");
                if(workOrdersProducto.getNameProduct().toUpperCase().contains(newText.toUpperCase())
                        || workOrdersProducto.getSku().toUpperCase().contains(newText.toUpperCase())
                        || workOrdersProducto.getSerialNumber().toUpperCase().contains(newText.toUpperCase())){
                    lstItems.add(workOrdersProducto);
                }
            }
            adapter = new TodayItemInventoryAdapter(this,lstItems);
            listView.setAdapter(adapter);
            if(lstItems.isEmpty())
            {
                relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_water_mark1));
                textViewWaterMark.setText(getResources().getString(R.string.msg_no_search_result));
            }
            adapter.notifyDataSetChanged();
        }else{
            // Cleared query: show the full list again, and either show the empty-list watermark or
            // hide it.
            adapter = new TodayItemInventoryAdapter(this,listProduct);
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
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
