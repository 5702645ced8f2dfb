/*
 * Runs the app's main screen: a navigation drawer whose entries either swap a content fragment
 * into main_content (jobs list, inventory, news, privacy policies) or start a separate activity
 * for a result. It also holds the logout path, which refuses to sign out while work orders or
 * attachments are still unsynced. Drawer taps go through prepararDrawer to seleccionarItem, which
 * updates the title, toolbar, icon tints and the showMenuDetail flag. invalidateOptionsMenu then
 * makes onCreateOptionsMenu build the search and filter/order menu, but only for the jobs list,
 * and search text and filter/order choices are forwarded to the OrderListFragment found by
 * TAG_FRAGMENT. The selected screen, order id and tab survive recreation through
 * onSaveInstanceState and onCreate, and a NetworkManager registration lasts from onCreate until
 * logout or onDestroy.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.fragment.ListSparePartsResumeFragment;
import co.com.dordavel.aflsnew.onsite_981.ui.fragment.NewsFragment;
import co.com.dordavel.aflsnew.onsite_981.ui.fragment.OrderListFragment;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.NetworkManager;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the search view's text listener itself, so onCreateOptionsMenu can pass this activity
 * as the listener; query changes reach the jobs list only.
 */
public class DrawerMainActivity extends AppCompatActivity  implements  SearchView.OnQueryTextListener {
    /**
     * Extra key used both for the order id read from the launching intent in onCreate and for the
     * id handed to WorkDetailActivity in changeToDetail.
     */
    public static final String WORK_ORDER_ID = "ID";
    /**
     * Request codes for the activities started from the drawer; onActivityResult switches on them
     * to choose which confirmation, if any, to show.
     */
    public static final int REQUEST_CODE_SECURITY = 6000;
    public static final int REQUEST_CODE_PROFILE = 6001;
    public static final int REQUEST_CODE_RESUME = 6002;
    public static final int REQUEST_CODE_CONFIG = 6003;
    public static final int REQUEST_CODE_MAP_LAYER = 6004;
    public static final int REQUEST_CODE_POLICIES = 6004;
    private static final String LOG_TAG = "DrawerMainActivity";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
    private static final String CURRENT_ORDER = "CURRENT_ORDER";
    private static final String ORDER_LIST_TAB = "ORDER_LIST_TAB";
    /**
     * Tag given to every committed content fragment; search, clearSearch and filterList look the
     * current fragment up by this tag.
     */
    private static final String TAG_FRAGMENT = "FRAGMENT";
    private DrawerLayout drawerLayout;
    /**
     * Read from the launching intent's extras; true shows the new-order overlay built with the
     * ticket id.
     */
    private boolean fromNewOrder;
    /**
     * True only while the jobs list is the content screen; search, clearSearch and filterList do
     * nothing while it is false.
     */
    private boolean isViewselectedJobs;
    private TextView txtName;
    private TextView txtEmail;
    /**
     * Id of the order to open in WorkDetailActivity; set from the intent extra or through
     * setIdWOSelected and kept across recreation.
     */
    private long idWOSelected;
    /**
     * Tab index handed to OrderListFragment.newInstance; set through setTabSelected and saved
     * across recreation so the list reopens on the same tab.
     */
    private int tabSelected;
    /**
     * Drawer item id whose fragment was last committed. It starts at 0, which no generated
     * resource id equals, so the first seleccionarItem call always commits; reselecting the same
     * item skips the transaction.
     */
    private int itemSelected;
    /**
     * Drawer id of the current content screen; only the fragment-building branches of
     * seleccionarItem change it, so items that open activities never overwrite it.
     */
    private int fragmentSelected;
    /**
     * Sort key and status filter for the jobs list: order 1 date, 2 number, 3 client, 4 company;
     * filter 1 open, 2 closed, 3 all, matching the menu ids handled in onOptionsItemSelected.
     */
    private int order;
    private int filter;
    /**
     * Created once in onCreate and afterwards only refilled in place by setListworkOrdersFilter,
     * so the reference returned by getListworkOrdersFilter stays the same object.
     */
    private List<WorkOrderSummary> listworkOrdersFilter;
    private NetworkManager networkManager;
    /**
     * Held only for callers of getIdWorkOrderMain and setIdWorkOrderMain.
     */
    private long idWorkOrderMain;
    /**
     * Last search text from onQueryTextChange; written back into the search view each time the
     * menu is rebuilt, so typed text survives invalidateOptionsMenu.
     */
    private String query;
    /**
     * Set by changeMenu; when false onCreateOptionsMenu inflates nothing and the toolbar shows no
     * options.
     */
    private boolean showMenuDetail;

    /**
     * Sets up the screen in a fixed order: register this as the current activity, inflate the
     * layout, build the toolbar and status bar color, register the network listener, style the
     * drawer header, hook the drawer listener, pick the first screen, then handle launch extras.
     * The whole body sits in a try that only catches InflateException, so an inflation failure is
     * logged and every later step is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Stored globally so other code, including the logout callback in seleccionarItem, can
            // reach the application context and the foreground activity.
            FieldServiceApplication.setContext(getApplicationContext());
            FieldServiceApplication.setCurrentActivity(this);
            // Sets the default font before setContentView, so views inflated through the
            // Calligraphy-wrapped context from attachBaseContext pick it up.
            CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
            setContentView(R.layout.activity_drawer_main);
            // Starts with the jobs title; seleccionarItem rebuilds the toolbar again for whichever
            // screen is chosen.
            agregarToolbar(getResources().getString(R.string.item_jobs));
            // Zero matches no drawer id, so seleccionarItem below always commits its fragment,
            // also after recreation when the fragment manager has already restored the previous
            // one.
            itemSelected  = 0;

            // A stored 0 is treated as no saved color and replaced by the default green; any other
            // stored value becomes the status bar color.
            int colorI = SharedPreferencesEditor.getInt("colorImage");
            if(colorI == 0)
                colorI = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);

            // Status bar coloring needs API 21 or later, and setStatusBarColor only takes effect
            // with the translucent flag cleared and system bar drawing enabled, hence the two flag
            // calls first.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(colorI);
            }

            // Unregistered in the logout branch of seleccionarItem or in onDestroy.
            networkManager = new NetworkManager();
            networkManager.registerContext(this);

            // open jobs, ordered by date
            filter = 1;
            order = 1;


            listworkOrdersFilter =  new ArrayList<>();

            drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
            // Without a nav_view in the layout, the header styling, the drawer listener and the
            // first screen are all skipped, so no content fragment is shown.
            if (navigationView != null) {

                // Header styling: a white rounded background for the person image, then the image
                // and the header layout are passed through AppUtils.changeColorImage.
                View headerView = navigationView.getHeaderView(0);
                if(headerView != null) {
                    txtName = (TextView) headerView.findViewById(R.id.txtNameSpecialist);
                    txtEmail = (TextView) headerView.findViewById(R.id.txtEmailSpecialist);
                    //cambiar color
                    ImageView image= (ImageView)headerView.findViewById(R.id.imagePerson);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(ContextCompat.getColor(this,R.color.White)); // Changes this drawbale to use a single color instead of a gradient
                    gradientDrawable.setCornerRadius(100);


                    GradientDrawable b=AppUtils.changeColorImage(gradientDrawable);
                    image.setBackground(b);

                    AppUtils.changeColorImage(image);
                    RelativeLayout relativeLayout =  (RelativeLayout)headerView.findViewById(R.id.relative_ppal);
                    AppUtils.changeColorImage(relativeLayout);
                }
                prepararDrawer(navigationView);

                // On recreation the screen, order id and tab are restored; on a first start the
                // first drawer entry becomes the screen and its icon is recolored.
                if (savedInstanceState != null) {
                    fragmentSelected = savedInstanceState.getInt(CURRENT_FRAGMENT);
                    idWOSelected = savedInstanceState.getLong(CURRENT_ORDER);
                    tabSelected = savedInstanceState.getInt(ORDER_LIST_TAB);
                } else {
                    fragmentSelected = navigationView.getMenu().getItem(0).getItemId();
                    AppUtils.changeColorImage(navigationView.getMenu().getItem(0).getIcon());
                }


                // Shows the chosen screen; itemSelected is still 0 here, so the fragment is always
                // committed.
                seleccionarItem(fragmentSelected);
            }

            // Extras are handled only on a fresh start; the intent is kept across recreation, so
            // without this check the overlay and the detail screen would open again after
            // rotation.
            if(savedInstanceState == null && getIntent().getExtras()!=null)
            {
                Log.d(LOG_TAG, "Syncronizando desde WAKEUP");

                Bundle bundle = getIntent().getExtras();
                fromNewOrder = bundle.getBoolean("fromNewOrder");
                String ticketId = bundle.getString("ticketId");

                if(fromNewOrder){
                    String message = String.format(getResources().getString(R.string.msg_new_order),ticketId);
                    NotificationsManager.getInstance().createInAppMessageOverlay(DrawerMainActivity.this,  message, AppMsg.STYLE_ALERT);
                }

                // The inner if belongs to this one: the detail screen opens only when sync is
                // false (a missing key reads as false) and a nonzero order id is present. Example:
                // extras {sync=false, ID=42} open order 42; {sync=true, ID=42} or {sync=false}
                // with no ID open nothing.
                if(!bundle.getBoolean("sync"))
                    if(getIntent().getExtras().containsKey(WORK_ORDER_ID) && getIntent().getExtras().getLong(WORK_ORDER_ID)!=0){
                        idWOSelected = getIntent().getExtras().getLong(WORK_ORDER_ID);
                        changeToDetail();
                    }
            }
        } catch (InflateException e) {
            Log.d("InflateException", String.valueOf(e));
        }
    }

    /**
     * Saves the three values onCreate reads back; filter, order and query are not saved, so after
     * recreation filter and order start again at 1 and the search text is empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_FRAGMENT, fragmentSelected);
        outState.putLong(CURRENT_ORDER, idWOSelected);
        outState.putInt(ORDER_LIST_TAB, tabSelected);
    }

    /**
     * Wraps the base context so Calligraphy can apply fonts while views are inflated; this has to
     * happen here because attachBaseContext runs before onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Runs on every return to the screen: it re-registers this as the current activity, refreshes
     * the online banner and the offline overlay, and reloads the specialist's name and email from
     * the stored account, which AccountActivity may have changed. Any exception is logged and the
     * remaining steps are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            FieldServiceApplication.setCurrentActivity(this);
            CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
            AppUtils.initMessageOnline(this);
            // Connectivity is taken from a stored preference flag, not from a live check; the
            // offline overlay appears while that flag is false.
            if(!(SharedPreferencesEditor.getBoolean("isConnectedToNetwork")))
                NotificationsManager.getInstance().createInAppMessageOverlay(DrawerMainActivity.this, R.string.msg_mode_offline, AppMsg.STYLE_ALERT);

            if (AccountsFacade.getUserAccount() != null) {
                if (AccountsFacade.getUserAccount() != null) {
                    String name = AccountsFacade.getUserAccount().getSpecialistFullName();
                    String email = AccountsFacade.getUserAccount().getSpecialistEmail();

                    // txtName and txtEmail are assigned in onCreate only when the drawer header
                    // exists.
                    txtName.setText(name);
                    txtEmail.setText(email);
                }
            }
        } catch (Exception e){
            Log.d("Exception", String.valueOf(e));
        }
    }

    /**
     * Re-run on every content switch: sets the title, installs the toolbar as the support action
     * bar, recolors toolbar and app bar through AppUtils, and puts the drawer icon in the home
     * slot. Taps on that icon arrive as android.R.id.home in onOptionsItemSelected, which opens
     * the drawer.
     */
    private void agregarToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        AppUtils.changeColorActionBar(appBarLayout);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.drawer_toggle);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Installs the drawer click listener. A tapped item is checked and only its own group is left
     * checkable, with the third argument keeping checks exclusive, so a main item and a settings
     * item are never both shown as checked. The drawer closes before seleccionarItem runs, and
     * returning true keeps the item displayed as selected.
     */
    private void prepararDrawer(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(menuItem -> {

            menuItem.setChecked(true);

            if(menuItem.getGroupId() == R.id.ppal){
                navigationView.getMenu().setGroupCheckable(R.id.settings, false, true);
                navigationView.getMenu().setGroupCheckable(R.id.ppal, true, true);
            }else{
                navigationView.getMenu().setGroupCheckable(R.id.ppal, false, true);
                navigationView.getMenu().setGroupCheckable(R.id.settings, true, true);
            }

            drawerLayout.closeDrawers();
            seleccionarItem(menuItem.getItemId());
            return true;
        });
    }

    /**
     * Central dispatcher for drawer ids. Content items build a fragment, update title and toolbar,
     * highlight their own icon and text while greying the others, and set showMenuDetail. Items
     * that open activities start them for a result and only recolor the sub-menu; fragment stays
     * null, so no transaction runs and the current content stays. Logout first checks pending sync
     * state. Any other id leaves fragment null and changes nothing.
     */
    private void seleccionarItem(int itemDrawer) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        // Grey filter for every icon that is not the selected one; SRC_ATOP paints the color over
        // the icon's visible pixels and keeps its shape.
        int color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.dark_grey2);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        // The branches below address the menu by position: items 0 to 2 supply the jobs, inventory
        // and news titles, and item 3 holds a sub-menu of six entries. Adding or reordering
        // entries shifts these indexes and the highlights with them.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        switch(itemDrawer) {
            case R.id.item_jobs:
                // Passes the remembered tab, so the list comes back on the same tab after
                // recreation or after switching screens.
                fragment = OrderListFragment.newInstance(tabSelected);
                setTitle(navigationView.getMenu().getItem(0).getTitle());

                fragmentSelected = itemDrawer;
                isViewselectedJobs = true;
                agregarToolbar(getResources().getString(R.string.item_jobs));

                AppUtils.changeColorImage(navigationView.getMenu().getItem(0).getIcon());
                navigationView.getMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(2));

                // Only the jobs screen turns on the search and filter menu; every other content
                // branch turns it off.
                changeMenu(true);

                // Clears any highlight left on a settings sub-item, for example after returning
                // from the security screen.
                resetValuesColorsItemGroupTwo(navigationView,colorFilter);
                invalidateOptionsMenu();
                break;
            case R.id.item_inventory:
                fragment = new ListSparePartsResumeFragment();
                DrawerMainActivity.this.setTitle(navigationView.getMenu().getItem(1).getTitle());

                isViewselectedJobs = false;
                fragmentSelected = itemDrawer;
                agregarToolbar(getResources().getString(R.string.item_inventory));

                AppUtils.changeColorImage(navigationView.getMenu().getItem(1).getIcon());
                navigationView.getMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(0));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(2));

                changeMenu(false);

                resetValuesColorsItemGroupTwo(navigationView,colorFilter);
                invalidateOptionsMenu();
                break;
            case R.id.item_news:
                fragment = new NewsFragment();
                DrawerMainActivity.this.setTitle(navigationView.getMenu().getItem(2).getTitle());

                isViewselectedJobs = false;
                fragmentSelected = itemDrawer;
                agregarToolbar(getResources().getString(R.string.item_news));

                AppUtils.changeColorImage(navigationView.getMenu().getItem(2).getIcon());
                navigationView.getMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(1));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(2));


                changeMenu(false);

                resetValuesColorsItemGroupTwo(navigationView,colorFilter);
                invalidateOptionsMenu();
                break;
            case R.id.item_security:
                // Opens security as a separate activity; its result comes back in onActivityResult
                // under REQUEST_CODE_SECURITY. Only sub-item 1 is highlighted; main items keep
                // their colors and the content fragment is not replaced.
                startActivityForResult(new Intent(this, SecurityActivity.class), REQUEST_CODE_SECURITY);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);

                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));



                break;
            case R.id.item_profile:
                // Same pattern as security, highlighting sub-item 0; a RESULT_OK result shows the
                // profile-updated message.
                startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_CODE_PROFILE);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);


                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));


                break;
            case R.id.item_summary:
                // Same pattern, highlighting sub-item 3; a RESULT_OK result shows an overlay with
                // an empty message.
                startActivityForResult(new Intent(this, SummaryActivity.class), REQUEST_CODE_RESUME);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);

                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));


                break;
            case R.id.item_settings:
                // Same pattern, highlighting sub-item 4; the icons of all other sub-items are
                // greyed.
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_CODE_CONFIG);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);

                navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);

                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));


                break;
            case R.id.item_layer:
                // Same pattern, highlighting sub-item 2; its result arrives under
                // REQUEST_CODE_MAP_LAYER.
                startActivityForResult(new Intent(this, MapLayerActivity.class), REQUEST_CODE_MAP_LAYER);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);

                navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);

                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));


                break;
            // Logout goes ahead only when nothing is pending: no unsynced or uploading attachments
            // and no unsynced work orders. Otherwise a dialog explains why, its text picked by
            // what is pending and by the stored connectivity flag. Example: one unsynced order, no
            // attachments, flag true gives message_close_sesion_order_modifield_online; one
            // uploading attachment with flag false gives message_close_sesion_order_modifield.
            case R.id.item_logout:

                List<WorkOrder> lstWorkOrders = WorkOrders.getInstance().findAllOrderNotSync();
                List<Attachment> attachments = Attachments.getInstance().listUnSynced();
                List<Attachment> attachmentsUploading = Attachments.getInstance().listProccessUpload();
                if (attachments.isEmpty() && attachmentsUploading.isEmpty()){

                    if (!lstWorkOrders.isEmpty()) {
                        if(!(SharedPreferencesEditor.getBoolean("isConnectedToNetwork")))
                            showDialogCloseSesion(DrawerMainActivity.this, getResources().getString(R.string.action_close_sesion), getResources().getString(R.string.message_close_sesion_order_modifield));
                        else
                            showDialogCloseSesion(DrawerMainActivity.this, getResources().getString(R.string.action_close_sesion), getResources().getString(R.string.message_close_sesion_order_modifield_online));
                    }else{
                        // When the account removal reports back, the callback finishes the
                        // foreground activity if it is this screen and then exits through
                        // AppUtils.finishAndExit.
                        Accounts.getInstance().removeUserAccount(this, future -> {
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                Activity activity = FieldServiceApplication.getCurrentActivity();

                                if (activity instanceof DrawerMainActivity)
                                    activity.finish();
                            }

                            AppUtils.finishAndExit();
                        });
                        // Unregisters right after requesting the removal, without waiting for the
                        // callback; clearing the field keeps onDestroy from unregistering a second
                        // time.
                        networkManager.unregisterContext(this);
                        networkManager = null;
                    }
                }else{
                    if(!(SharedPreferencesEditor.getBoolean("isConnectedToNetwork")))
                        showDialogCloseSesion(DrawerMainActivity.this, getResources().getString(R.string.action_close_sesion), getResources().getString(R.string.message_close_sesion_order_modifield));
                    else
                        showDialogCloseSesion(DrawerMainActivity.this, getResources().getString(R.string.action_close_sesion), getResources().getString(R.string.message_close_sesion_attach));

                }
                break;
            // Privacy policies reuse NewsFragment with the iSPolicies argument set, making this
            // the only sub-menu entry shown as content. The title is taken from item 3, and every
            // main and sub item is greyed except sub-item 5.
            case R.id.item_privacy_policies:

                fragment = new NewsFragment();

                DrawerMainActivity.this.setTitle(navigationView.getMenu().getItem(3).getTitle());

                isViewselectedJobs = false;
                fragmentSelected = itemDrawer;
                agregarToolbar(getResources().getString(R.string.title_privacy_policies));
                Bundle bundle = new Bundle();
                bundle.putBoolean("iSPolicies", true);
                // Arguments have to be attached before the fragment is committed at the end of the
                // method.
                fragment.setArguments(bundle);

                AppUtils.changeColorImage(navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon());
                navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(0).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(1).getIcon().setColorFilter(colorFilter);
                navigationView.getMenu().getItem(2).getIcon().setColorFilter(colorFilter);
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(2));
                changeMenu(false);

                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
                AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
                AppUtils.changeColorText(true, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));

                invalidateOptionsMenu();
                break;
        }
        // Commits only when a fragment was built and it differs from the last committed item, so
        // tapping the current screen again does not rebuild it. Example: with jobs showing,
        // tapping inventory replaces the content with ListSparePartsResumeFragment and
        // itemSelected becomes the inventory id.
        if(itemSelected != itemDrawer && fragment!=null ) {
            fragmentManager.beginTransaction()
                    .replace(R.id.main_content, fragment, TAG_FRAGMENT)
                    .commit();
            itemSelected  = itemDrawer;
            invalidateOptionsMenu();
        }
    }

    /**
     * Greys the icons and text of all six settings sub-items; the jobs, inventory and news
     * branches call it so that a content screen never leaves a sub-item highlighted.
     */
    public void resetValuesColorsItemGroupTwo(NavigationView navigationView, PorterDuffColorFilter colorFilter){
        navigationView.getMenu().getItem(3).getSubMenu().getItem(0).getIcon().setColorFilter(colorFilter);
        navigationView.getMenu().getItem(3).getSubMenu().getItem(1).getIcon().setColorFilter(colorFilter);
        navigationView.getMenu().getItem(3).getSubMenu().getItem(2).getIcon().setColorFilter(colorFilter);
        navigationView.getMenu().getItem(3).getSubMenu().getItem(3).getIcon().setColorFilter(colorFilter);
        navigationView.getMenu().getItem(3).getSubMenu().getItem(4).getIcon().setColorFilter(colorFilter);
        navigationView.getMenu().getItem(3).getSubMenu().getItem(5).getIcon().setColorFilter(colorFilter);

        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(0));
        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(1));
        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(2));
        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(3));
        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(4));
        AppUtils.changeColorText(false, navigationView.getMenu().getItem(3).getSubMenu().getItem(5));



    }

    /**
     * Opens the detail screen for idWOSelected, so callers set the id first, as onCreate does from
     * the intent extra. It is started without a request code, so no result comes back here.
     */
    public void changeToDetail(){
        Intent intent = new Intent(this, WorkDetailActivity.class);
        intent.putExtra(WORK_ORDER_ID, idWOSelected);
        startActivity(intent);
    }

    /**
     * Each call rebuilds the options menu, which is how the search and filter items appear or
     * disappear as screens change.
     */
    public void changeMenu(boolean value){
        showMenuDetail = value;
        invalidateOptionsMenu();
    }

    /**
     * Informational dialog whose single accept button only dismisses it; a null title leaves it
     * untitled. Logout uses it to say why the session cannot be closed yet.
     */
    public void showDialogCloseSesion(Activity activity, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null)
            builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.btnAccept), null);
        builder.show();
    }

    /**
     * Called at creation and after every invalidateOptionsMenu. With showMenuDetail false nothing
     * is inflated. Otherwise it inflates the jobs menu, wires the search view to this activity and
     * checks the items matching filter and order. Exceptions are logged and true is still
     * returned, so the menu is shown with whatever was built before the failure.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        try {
            if (showMenuDetail) {
                getMenuInflater().inflate(R.menu.main_menu, menu);

                // The searchable configuration is attached only when the system search service is
                // available.
                SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
                final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

                if (searchManager != null) {
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                }
                searchView.setIconifiedByDefault(false);
                searchView.setIconified(true);

                // Restores the last typed text without submitting it, because the search view is
                // recreated every time the menu is rebuilt.
                searchView.setQuery(query, false);
                searchView.setOnQueryTextListener(DrawerMainActivity.this);
                // search_plate is the SearchView's text area; the selector replaces its default
                // background.
                searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_selector);

                menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    // Called when the search action view is collapsed
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        searchView.setQuery("", false);
                        clearSearch();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;
                    }
                });

                // An unexpected filter value checks All, and further down an unexpected order
                // value checks Date.
                switch (filter) {
                    //Activar opcion seleccionada
                    case 1:
                        menu.findItem(R.id.btnOpenJobs).setChecked(true);
                        break;
                    case 2:
                        menu.findItem(R.id.btnCloseJobs).setChecked(true);
                        break;
                    case 3:
                        menu.findItem(R.id.btnAllJobs).setChecked(true);
                        break;
                    default:
                        menu.findItem(R.id.btnAllJobs).setChecked(true);
                        break;
                }

                switch (order) {
                    //Activar opcion seleccionada
                    case 1:
                        menu.findItem(R.id.btnDateJobs).setChecked(true);
                        break;
                    case 2:
                        menu.findItem(R.id.btnNumberJobs).setChecked(true);
                        break;
                    case 3:
                        menu.findItem(R.id.btnClient).setChecked(true);
                        break;
                    case 4:
                        menu.findItem(R.id.btnCompany).setChecked(true);
                        break;
                    default:
                        menu.findItem(R.id.btnDateJobs).setChecked(true);
                        break;
                }
            }

        } catch (Exception e){
            Log.d("ExceptionDrawer", String.valueOf(e));
        }

        return true;
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; the list is already
     * filtered on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each change is stored in query and forwarded to the jobs list, so the list filters while the
     * user types. When the text becomes empty the soft keyboard is also toggled. Returning false
     * keeps the SearchView's default behavior.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        query = s;
        if(!s.isEmpty()){
            search();
        }else{
            search();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        }

        return false;
    }

    /**
     * Resets the stored query and tells the jobs list to drop its search, but only when that list
     * is the current content.
     */
    public void clearSearch(){
        if (isViewselectedJobs) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment instanceof OrderListFragment) {
                OrderListFragment listFragment = ((OrderListFragment) fragment);
                query = "";
                listFragment.clearSearch();
            }
        }
    }

    /**
     * Looks the content fragment up by TAG_FRAGMENT at each call instead of keeping a reference,
     * so it always reaches the fragment currently shown; on other screens nothing happens.
     */
    public void search(){
        if (isViewselectedJobs) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment instanceof OrderListFragment) {
                OrderListFragment listFragment = ((OrderListFragment) fragment);
                listFragment.search(query);
            }
        }
    }

    /**
     * Sends both the current filter and the current order, so changing one keeps the other.
     * Example: filter 2 then order 3 calls filterList(2, 3).
     */
    private void filterList(){
        if (isViewselectedJobs) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment instanceof OrderListFragment) {
                OrderListFragment listFragment = ((OrderListFragment) fragment);
                listFragment.filterList(filter, order);
            }
        }
    }

    /**
     * Filter and order items flip their check mark, store the matching number and refilter the
     * list; these numbers are the ones onCreateOptionsMenu maps back to checked items. The home
     * button opens the drawer, and every other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.btnOpenJobs:
                // The stored value is set whatever the new check state is; tapping an already
                // checked item still applies filter 1.
                if(menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                filter = 1;
                filterList();
                return true;
            case R.id.btnCloseJobs:
                if(menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                filter = 2;
                filterList();
                return true;
            case R.id.btnAllJobs:
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else menuItem.setChecked(true);
                filter = 3;
                filterList();
                return true;
            case R.id.btnDateJobs:
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else menuItem.setChecked(true);
                order = 1;
                filterList();
                return true;
            case R.id.btnNumberJobs:
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else menuItem.setChecked(true);
                order = 2;
                filterList();
                return true;
            case R.id.btnClient:
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else menuItem.setChecked(true);
                order = 3;
                filterList();
                return true;
            case R.id.btnCompany:
                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else menuItem.setChecked(true);
                order = 4;
                filterList();
                return true;
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }


        return super.onOptionsItemSelected(menuItem);
    }

    public void setIdWOSelected(long id) {
        idWOSelected = id;
    }

    public List<WorkOrderSummary> getListworkOrdersFilter() {
        return listworkOrdersFilter;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so references obtained earlier
     * from getListworkOrdersFilter see the new contents. Passing that same list empties it, since
     * it is cleared before copying, and a null argument throws after the clear.
     */
    public void setListworkOrdersFilter(List<WorkOrderSummary> woss) {

        this.listworkOrdersFilter.clear();
        this.listworkOrdersFilter.addAll(woss);
    }

    /**
     * Called to remember the list's tab; the value is used the next time the jobs fragment is
     * built and is saved across recreation.
     */
    public void setTabSelected(int selected) {
        tabSelected = selected;
    }

    public long getIdWorkOrderMain() {
        return idWorkOrderMain;
    }

    public void setIdWorkOrderMain(long idWorkOrderMain) {
        this.idWorkOrderMain = idWorkOrderMain;
    }

    /**
     * Only the listed request codes show anything, and only on RESULT_OK through showMessage.
     * Security and profile show a specific confirmation; the other three show an overlay with an
     * empty message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SECURITY:
                showMessage(resultCode, getResources().getString(R.string.message_pass_change));
                break;
            case REQUEST_CODE_PROFILE:
                showMessage(resultCode, getResources().getString(R.string.lbl_user_info_update_success));
                break;
            case REQUEST_CODE_RESUME:
                showMessage(resultCode, "");
                break;
            case REQUEST_CODE_CONFIG:
                showMessage(resultCode, "");
                break;
            case REQUEST_CODE_MAP_LAYER:
                showMessage(resultCode, "");
                break;

        }
    }


    /**
     * Any result other than RESULT_OK, including a cancelled screen, shows nothing.
     */
    public void showMessage(int result, String message){

        if(result == RESULT_OK){
            NotificationsManager.getInstance().createInAppMessageOverlay(DrawerMainActivity.this, message, AppMsg.STYLE_ALERT);
        }
    }


    /**
     * Current status filter: 1 after onCreate, then whichever of 1 to 3 the menu last set.
     */
    public int getFilter() {
        return filter;
    }

    /**
     * Releases the network registration unless logout already did so and cleared the field.
     */
    @Override
    protected void onDestroy() {
        if (networkManager != null) {
            networkManager.unregisterContext(this);
            networkManager = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the activity at once, even while the drawer is open, instead of running the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
