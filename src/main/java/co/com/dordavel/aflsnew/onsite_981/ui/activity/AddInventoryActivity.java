/*
 * Lets the user pick one stock product and attach it to the work order whose id arrives in the
 * launching intent, then returns RESULT_OK and closes. onCreate reads the work order id and a
 * product map from the extras. loadStock turns that map into the available list, which feeds an
 * AddInventoryAdapter under a header row. A row click stores the pick in stockProductSelected, and
 * the done action reads it; for products of type UNIT it first checks whether the serial is
 * already assigned to a work order, then saves. Typing in the search view rebuilds the adapter
 * over a filtered copy of the list.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.entity.StockProduct;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.AddInventoryAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddInventoryActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private WorkOrdersProducts workOrdersProducts;
    private List<StockProduct> listProduct;
    private AddInventoryAdapter adapter;
    private ListView listView;
    /**
     * Set only by row clicks and read by the done action and the save methods; while it is null
     * the done action does nothing.
     */
    private StockProduct stockProductSelected;
    private HashMap<String, StockProduct> mapProducts;
    private long idWorkOrder;
    /**
     * Product type code compared with getProductType; only matching products go through the
     * assigned-serial check and the null-serial row lookup.
     */
    private final int UNIT = 1;
    /**
     * True only when loadStock found at least one product; onCreateOptionsMenu inflates its menu
     * only when this is true.
     */
    private boolean activeMenu;
    private ImageView imageView;
    private TextView textViewWaterMark;
    private RelativeLayout relativeLayoutMark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        // The default font is set before the layout inflates, so the views pick it up through the
        // Calligraphy wrapper from attachBaseContext.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_add_inventory);
        Toolbar myToolbar = findViewById(R.id.toolBarAddInventory);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        myToolbar.setTitle(getResources().getString(R.string.title_add_inventory));
        AppUtils.changeColorActionBar(myToolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        workOrdersProducts = WorkOrdersProducts.getInstance();
        Bundle bundle = this.getIntent().getExtras();

        int colorValue = SharedPreferencesEditor.getInt("colorImage");

        // A stored value of 0 counts as unset, so the green pressed color is used instead.
        if (colorValue == 0){
            colorValue = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        // Status bar coloring needs API 21; the translucent flag is cleared and system bar
        // backgrounds are enabled first, otherwise setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(colorValue);
        }

        // Without extras, idWorkOrder stays 0. A missing product map counts as an empty one, so
        // loadStock excludes nothing.
        if(bundle != null){
            idWorkOrder = bundle.getLong("idWorkOrder", 0);
            mapProducts = (HashMap<String, StockProduct>)bundle.getSerializable("data");
        }
        if (mapProducts == null) {
            mapProducts = new HashMap<>();
        }
        Log.d("mapProducts ", String.valueOf(mapProducts.keySet()));

        this.relativeLayoutMark = findViewById(R.id.relativeMarkWater);
        this.imageView = findViewById(R.id.no_inventory_image);
        this.textViewWaterMark = findViewById(R.id.txt_no_inventory_txt);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.header_inventory, null);

        TextView txtHeader = header.findViewById(R.id.headerTitleInventory);
        txtHeader.setText(getResources().getString(R.string.title_inventory_stock));

        listView = findViewById(R.id.listViewAddInventory);

        // The header takes position 0, so list positions are offset by one; getItemAtPosition
        // accounts for the header when the click listener resolves the item.
        listView.addHeaderView(header);
        listView.setHeaderDividersEnabled(false);

        // Must run before the adapter is built because it assigns listProduct, and it sets
        // activeMenu before the options menu is created.
        loadStock();

        adapter = new AddInventoryAdapter(this, listProduct);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener( (adapterView, view, i, l) -> {

            // Only records the choice; nothing is stored until the done action. A header view
            // added without data yields null, so tapping the header clears the selection.
            stockProductSelected = (StockProduct) listView.getItemAtPosition(i);
        } );


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as current again each time it returns to the foreground, not
        // only when it is created.
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    /**
     * Shows the empty-inventory watermark when the list comes back empty, otherwise enables the
     * menu. It never hides the watermark or sets activeMenu back to false.
     */
    public void loadStock() {
        StockProducts stockProducts = StockProducts.getInstance();

        listProduct = stockProducts.getListStockAvailable(mapProducts);

        if(listProduct.isEmpty()){
            this.relativeLayoutMark.setVisibility(View.VISIBLE);

            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_mark_water));
            textViewWaterMark.setText(getResources().getString(R.string.no_spare_parts_today_lbl));

        }else{
            activeMenu = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no stock there is nothing to search or pick, so the menu stays empty.
        if(activeMenu){
            getMenuInflater().inflate(R.menu.menu_add_inventory, menu);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();


            if (null != searchManager) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);
            searchView.setQuery("", false);
            // Every text change reaches onQueryTextChange on this activity.
            searchView.setOnQueryTextListener(this);

            View searchPlate = searchView.findViewById(R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.search_view_selector);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int optionId = item.getItemId();

        switch (optionId) {
            case android.R.id.home: {
                finish();
                stockProductSelected = null;
                return true;
            }
            case R.id.action_done: {
                // With no row picked, the tap is consumed and nothing happens.
                if(stockProductSelected != null) {
                    if(stockProductSelected.getProductType() == UNIT) {
                        long idWOAssigned = verifieldIfExistAssigned();
                        // A positive id means the serial is already assigned to a work order; for
                        // example, 57 opens the confirm dialog, while 0 saves directly.
                        if (idWOAssigned > 0){
                            showDialogConfirm(idWOAssigned);
                        }else{
                            saveWorkOrderProduct();
                        }
                    }else{
                        saveWorkOrderProduct();
                    }
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before taking an already assigned serial. Accept saves first and then unassigns idWO.
     * saveWorkOrderProduct calls finish(), but finish does not stop the lambda, so the unassign
     * still runs. Decline only dismisses, leaving the activity open with the selection kept.
     */
    public void showDialogConfirm(long idWO) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog confirmDialog = builder.create();
        confirmDialog.setTitle(getResources().getText(R.string.title_button_confirm));
        confirmDialog.setMessage(getResources().getText(R.string.title_dialog_inventory));

        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.btnAcceptUpperCase),
                (dialog, which) -> {
                    saveWorkOrderProduct();
                    updateAssignStockProduct(idWO);
                });

        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.btnDeclineUpperCase),
                (dialog, which) -> confirmDialog.dismiss());
        confirmDialog.show();
    }

    public void updateAssignStockProduct(long idWO){
        workOrdersProducts.unassignedWorkOrderProduct(idWO);
    }

    /**
     * For UNIT products, it looks for a row with this stock product on this work order whose
     * serial is still null. If one exists, the selected serial is written into it and updated, so
     * no second row is added. Otherwise a new row is created. Each branch ends with RESULT_OK and
     * finish.
     */
    public void saveWorkOrderProduct(){
        if(stockProductSelected.getProductType() == UNIT){
            WorkOrdersProduct workOrdersProduct = workOrdersProducts.getWorkOrderWithSerialNull(stockProductSelected
                            .getIdStockProduct(), idWorkOrder);

            if(workOrdersProduct != null){
                workOrdersProduct.setSerialNumber(stockProductSelected.getProductSerial());
                workOrdersProducts.updateWorkOrderProduct(workOrdersProduct);
                setResult(RESULT_OK);
                finish();
            }else{
                createWorkOrderProduct();
            }
        }else{
            createWorkOrderProduct();
        }
    }

    /**
     * Builds a new row with quantity and initial quantity 1, using idWorkOrder as both current and
     * initial work order. Sku, measure, name, serial and available quantity are copied from the
     * selection. The product type is stored as the string "1" for UNIT and "0" for any other type.
     */
    public void createWorkOrderProduct(){
        WorkOrdersProduct workOrdersProduct = new WorkOrdersProduct();
        workOrdersProduct.setId(0L);
        workOrdersProduct.setIdServer(-1L);
        workOrdersProduct.setIdWorkOrder(idWorkOrder);
        workOrdersProduct.setIdWorkOrderInitial(idWorkOrder);
        workOrdersProduct.setIdProduct(stockProductSelected.getIdStockProduct());
        workOrdersProduct.setSku(stockProductSelected.getProductSku());
        workOrdersProduct.setMeasure(stockProductSelected.getProductMeasure());
        workOrdersProduct.setNameProduct(stockProductSelected.getNameStockProduct());
        if(stockProductSelected.getProductType() == UNIT) {
            workOrdersProduct.setProductType(String.valueOf(UNIT));
        }else{
            workOrdersProduct.setProductType("0");
        }
        workOrdersProduct.setQuantity(1);
        workOrdersProduct.setQuantityInitial(1);
        workOrdersProduct.setSerialNumber(stockProductSelected.getProductSerial());
        workOrdersProduct.setStockProductQtyAvailable(stockProductSelected.getStockProductQtyAvailable());
        workOrdersProducts.add(workOrdersProduct);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Looks up the selected serial; callers treat a result above 0 as an existing assignment.
     */
    public long verifieldIfExistAssigned(){
        return  workOrdersProducts.getIdWorkOrderAssigned(stockProductSelected.getProductSerial());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text filters the list; null or empty text restores the full list.
        if (newText != null && !newText.isEmpty()) {

            // Hidden first and shown again below only if nothing matches.
            this.relativeLayoutMark.setVisibility(View.GONE);
            StockProduct stockProduct;

            List<StockProduct> lstProductFound = new ArrayList<>();

            for (int i = 0; i < listProduct.size(); i++) {

                stockProduct = listProduct.get(i);

                // Writes the empty serial into the item itself so the contains test below cannot
                // hit null; the change stays in listProduct.
                if(stockProduct.getProductSerial() == null){
                    stockProduct.setProductSerial("");
                }

                // Case-insensitive substring match on name, sku or serial; for example, query "ab"
                // matches name "Cable" because "CABLE" contains "AB".
                if (stockProduct.getNameStockProduct().toUpperCase().contains(newText.toUpperCase()) ||
                        stockProduct.getProductSku().toUpperCase().contains(newText.toUpperCase()) ||
                        stockProduct.getProductSerial().toUpperCase().contains(newText.toUpperCase())) {
                    lstProductFound.add(stockProduct);
                }

            }

            // The new adapter replaces the field, so later notifyDataSetChanged calls use the
            // adapter now shown.
            adapter = new AddInventoryAdapter(this, lstProductFound);
            listView.setAdapter(adapter);

           if(lstProductFound.isEmpty()){
                this.relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_water_mark1));
                textViewWaterMark.setText(getResources().getString(R.string.msg_no_search_result));
           }
            adapter.notifyDataSetChanged();
        } else {
            // Restores the unfiltered list along with the watermark state that fits it.
            adapter = new AddInventoryAdapter(this, listProduct);
            listView.setAdapter(adapter);

            if(listProduct.isEmpty()){
                this.relativeLayoutMark.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_parts_mark_water));
                textViewWaterMark.setText(getResources().getString(R.string.no_spare_parts_today_lbl));
            }else{
                this.relativeLayoutMark.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    }
}
