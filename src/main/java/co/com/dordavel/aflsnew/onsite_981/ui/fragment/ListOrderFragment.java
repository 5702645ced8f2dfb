/*
 * Shows work orders in a RecyclerView and picks one main order, which the adapter and the host
 * DrawerMainActivity receive along with the list. Data goes from WorkOrdersFacade queries through
 * validarPrincipal, which chooses the main order and its id, into loadOrder, which fills the
 * shared adapter with the list for the current filter and order. Search results instead go through
 * a fresh adapter until clearSearch or a filter change returns to that path. Swipe refresh and
 * touches on the empty-list view check connectivity, and sendResultConnection then either runs a
 * server sync or reports offline mode. WorkOrders notifications drive the progress bar through
 * update(), and a local "update-map" broadcast rebuilds the adapter from the current list.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.log.EventLogger;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.NewClientActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.NewWorkOrderActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchClientActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ListWorkOrderAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WebViewClient;

import com.devspark.appmsg.AppMsg;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.osmdroid.config.Configuration;

/**
 * The host activity must be a DrawerMainActivity, because several methods cast getActivity() to it
 * without checking the type.
 */
public class ListOrderFragment extends Fragment implements Observer, ListWorkOrderAdapter.ClickListener, WebViewClient.VerifyConnectionListener {

    private static final String LOG_TAG = "ListOrderFragment";
    /**
     * Holds the last search result or the filter-2 result; loadListSearch shows it with no main
     * order.
     */
    private List<WorkOrderSummary> listWorkOrderSearch;
    private ListWorkOrderAdapter adapter;
    private RecyclerView listOrders;
    private TextView textViewOrderResult;
    private ProgressBar progressBar;
    private WorkOrdersFacade workOrdersFacade;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set by validarPrincipal; it stays null when no orders exist, and in that case swipe refresh
     * does nothing.
     */
    private WorkOrderSummary mainOrder;
    /**
     * Replaced on each loadOrder call; the broadcast receiver rebuilds the adapter from whatever
     * it holds at that moment.
     */
    private List<WorkOrderSummary> listWorkOrderSummary;
    /**
     * filterList acts on 1, 2 and 3; order is never read here and goes straight to getAllOrder.
     */
    private int filter;
    private int order;
    private static final int FILTER_CANCEL = 2;
    private FloatingActionsMenu fab;
    private FloatingActionButton btnAddWorkOrder;
    /**
     * Id of the main order, or 0 when there is none. Each getAllOrder call passes it, so
     * validarPrincipal must run first to keep it current.
     */
    private long idProgressOrder;

    /**
     * True from search() until clearSearch().
     */
    private boolean searchEnabled;
    private boolean isEnableWorkOrder;
    private boolean isEnableClient;
    private FloatingActionButton btnAddClient;
    private boolean isEnableUpdateClient;
    private FloatingActionButton btnClients;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // listOrders stays null until onCreateView runs, so a broadcast that arrives earlier
            // changes nothing. Otherwise the full list and main order replace any search adapter
            // that is showing.
            if (listOrders != null){
                adapter = new ListWorkOrderAdapter(getActivity(), listWorkOrderSummary, mainOrder);
                adapter.setClickListener(ListOrderFragment.this);
                listOrders.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registers on the application context when the fragment is built, independent of any view.
     * The matching unregister is only in onDestroy.
     */
    public ListOrderFragment() {
        // Register for the particular broadcast based on ACTION string
        IntentFilter filter = new IntentFilter("update-map");
        LocalBroadcastManager.getInstance(FieldServiceApplication.getAppContext()).registerReceiver(mMessageReceiver, filter);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workOrdersFacade = new WorkOrdersFacade();
        loadInitialValues();
    }

    /**
     * These defaults last only until reloadWithActivityFilter() copies the filter from
     * DrawerMainActivity.
     */
    private void loadInitialValues() {
        filter = 1;
        order = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("TRAZABILIDAD","...1");

        // este metodo setea la direccion de donde se guarda el mapa descargado
        Configuration.getInstance().load(getActivity(), PreferenceManager.getDefaultSharedPreferences(getActivity()));

        View view = inflater.inflate(R.layout.fragment_list_order, container, false);
        listOrders = view.findViewById(R.id.recyclerListOrder);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        listOrders.setLayoutManager(llm);

        progressBar = view.findViewById(R.id.loading_spinner);

        // The spinner is shown only while the first-sync flag is set; loadOrder and update(false)
        // hide it.
        if (LastRequestPreferenceManager.getInstance(FieldServiceApplication.getCurrentActivity()).getFirstSync()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Hands this fragment to a facade as its observer; update() reacts only when the source is
        // a WorkOrders instance.
        new WorkOrdersFacade().setObserver(this);
        listWorkOrderSummary = new ArrayList<WorkOrderSummary>();
        // On first creation mainOrder is still null here, because validarPrincipal has not run
        // yet; the reload below fills in both the list and the main order.
        adapter = new ListWorkOrderAdapter(FieldServiceApplication.getCurrentActivity(), listWorkOrderSummary, mainOrder);
        adapter.setClickListener(this);

        // Runs before the floating buttons are looked up, so on first creation its
        // validateShowBtnFloatBtn call finds them null. The call near the end of this method
        // covers that.
        reloadWithActivityFilter();

        swipeLayout = view.findViewById(R.id.swipe_container);


        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(() -> {
            // The refresh indicator is stopped at once when no sync is attempted.
            if (filter == FILTER_CANCEL || mainOrder == null) {//no hay ordenes
                swipeLayout.setRefreshing(false);
                return;
            }
            syncServer();

        });
        // Configure the refreshing colors
        swipeLayout.setColorSchemeResources(R.color.light_green);


        View backGroundWhite = view.findViewById(R.id.background_dimmer);

        // fab still points at the previous view's menu here and is null on first creation. The
        // dimmer is shown only if that old menu was left expanded.
        if (fab != null && fab.isExpanded()) {
            backGroundWhite.setVisibility(View.VISIBLE);
        }

        fab = view.findViewById(R.id.menu_fab);

        fab.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                backGroundWhite.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                backGroundWhite.setVisibility(View.GONE);
            }
        });

        btnAddWorkOrder = view.findViewById(R.id.addWorkOrder);
        btnAddWorkOrder.setOnClickListener(v -> {
            // Each of the three buttons only opens its screen while the stored network flag is
            // true; otherwise it shows the online-only alert and the menu stays open.
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                Intent createNewWO = new Intent(v.getContext(), NewWorkOrderActivity.class);
                createNewWO.putExtra("enableBtnNewWorkOrder", isEnableWorkOrder);
                createNewWO.putExtra("enableBtnNewClient", isEnableClient);
                startActivity(createNewWO);
                fab.collapseImmediately();
            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            }
        });
        isEnableWorkOrder = SharedPreferencesEditor.getBoolean("IsEnableCreateWorkOrder");
        isEnableClient = SharedPreferencesEditor.getBoolean("IsEnableCreateClient");
        isEnableUpdateClient = SharedPreferencesEditor.getBoolean("IsEnableEditClient");

        btnAddClient = view.findViewById(R.id.addClient);
        btnAddClient.setOnClickListener(v -> {
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                Intent newClientIntent = new Intent(v.getContext(), NewClientActivity.class);
                newClientIntent.putExtra("enableBtnNewWorkOrder", isEnableWorkOrder);
                newClientIntent.putExtra("enableBtnNewClient", isEnableClient);
                newClientIntent.putExtra("fromListOrder", true);
                startActivity(newClientIntent);
                fab.collapseImmediately();
            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            }

        });

        btnClients = view.findViewById(R.id.btnUpdateClient);
        btnClients.setOnClickListener(v -> {
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                Intent searchClientIntent = new Intent(v.getContext(), SearchClientActivity.class);
                searchClientIntent.putExtra("fromUpdateClient", true);
                startActivity(searchClientIntent);
                fab.collapseImmediately();
            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            }
        });

        validateShowBtnFloatBtn();
        Log.d(LOG_TAG, "la lista y la order son " + listWorkOrderSummary.size() + " order principal " + mainOrder);
        return view;
    }


    /**
     * Needs onCreateView to have run, because swipeLayout is used without a null check. For
     * example, filterList(2, 1) disables swipe, loads the filter-2 list into listWorkOrderSearch,
     * shows it, and then clearSearch reloads with the activity's filter. Filter values other than
     * 1, 2 or 3 only change the swipe setting.
     */
    public void filterList(int filter, int order) {
        this.filter = filter;
        this.order = order;
        if (filter == FILTER_CANCEL) {
            swipeLayout.setEnabled(false);
        } else {
            swipeLayout.setEnabled(true);
        }


        switch (filter) {

            case 1:
                loadOrder();

                break;
            case FILTER_CANCEL:

                listWorkOrderSearch = workOrdersFacade.getAllOrder(idProgressOrder, filter, order);
                loadListSearch();
                clearSearch();

                break;
            case 3:
                loadOrder();

                break;
        }

    }


    /**
     * The adapter set here may be the search adapter; reloadWithActivityFilter then runs
     * loadOrder, which reloads that same adapter with the normal list.
     */
    public void clearSearch() {
        searchEnabled = false;
        listOrders.setAdapter(adapter);
        reloadWithActivityFilter();

    }

    /**
     * Setting searchEnabled stops onResume and reloadWithActivityFilter from reloading over the
     * results.
     */
    public void search(String search) {
        searchEnabled = true;
        listWorkOrderSearch = workOrdersFacade.searchWorkOrders(search);
        loadListSearch();
    }

    /**
     * Replaces the shared adapter field, so later loadOrder calls reuse this adapter. Passing null
     * as the main order shows the results without one.
     */
    public void loadListSearch() {
        adapter = new ListWorkOrderAdapter(FieldServiceApplication.getCurrentActivity(), listWorkOrderSearch, null);
        adapter.setClickListener(this);
        listOrders.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (getActivity() != null) {
            ((DrawerMainActivity) getActivity()).setListworkOrdersFilter(listWorkOrderSearch);
        }
    }

    /**
     * Sync with the server
     */
    private void syncServer() {
        // This fragment is the connection listener, so sendResultConnection receives the outcome.
        // The swipe indicator is turned off right away rather than when the sync ends.
        if (FieldServiceApplication.getCurrentActivity() == null)
            return;
        AppUtils.checkConnectionInternet(FieldServiceApplication.getCurrentActivity(), this);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Does nothing while a search is active. With no activity attached, the filter keeps its
     * current value.
     */
    public void reloadWithActivityFilter() {
        if (!searchEnabled) {
            if (getActivity() != null) {
                this.filter = ((DrawerMainActivity) getActivity()).getFilter();
            }
            loadInitialData();
        }


    }

    public void loadInitialData() {
        // Must come before loadOrder, because it sets idProgressOrder and mainOrder, which
        // loadOrder reads.
        validarPrincipal(workOrdersFacade);
        loadOrder();
    }

    public void loadOrder() {
        // adapter is null until onCreateView, so an earlier call is a no-op.
        if (adapter != null) {
            listOrders.setAdapter(adapter);

            listWorkOrderSummary = workOrdersFacade.getAllOrder(idProgressOrder, filter, order);

            WorkOrderSummary workOrder = null;
            // Under filter 2 the adapter gets no main order, even when one exists.
            if (filter != FILTER_CANCEL) {
                workOrder = mainOrder;
            }
            adapter.reload(listWorkOrderSummary, workOrder);
            adapter.notifyDataSetChanged();
            if (getActivity() != null) {
                ((DrawerMainActivity) getActivity()).setListworkOrdersFilter(listWorkOrderSummary);
                if (mainOrder != null) {
                    ((DrawerMainActivity) getActivity()).setIdWorkOrderMain(mainOrder.getId());
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);

            }
            validateShowBtnFloatBtn();
        }

    }


    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof WorkOrders && FieldServiceApplication.getCurrentActivity() != null) {
            try {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                    if (arg instanceof Boolean) {

                        boolean show = (Boolean) arg;
                        Log.d("Observer", "show " + show);
                        Log.i(LOG_TAG, "Observer");
                        if (show) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            validateShowBtnFloatBtn();

                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while posting to the UI thread are logged and dropped.
                Log.d(LOG_TAG, String.valueOf(e));
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so the null fallback creates a local facade
     * only. Orders in process win: sorted newest state change first, the first one becomes main.
     * If there are none, all orders are sorted by ascending start date and the earliest start
     * becomes main.
     */
    private void validarPrincipal(WorkOrdersFacade workOrdersFacade) {
        Log.d(LOG_TAG, "Ingresa a validar orden");
        if (workOrdersFacade == null) {
            workOrdersFacade = new WorkOrdersFacade();
        }
        List<WorkOrderSummary> workOrderSummaries = workOrdersFacade.getOrderInProcessWorkOrders();
        List<WorkOrderSummary> workOrderSummariesWithoutStated;
        if (!workOrderSummaries.isEmpty()) {
            workOrderSummariesWithoutStated = sort(workOrderSummaries, Boolean.FALSE);
        } else {

            workOrderSummaries = workOrdersFacade.getAllWorkOrdersList();
            workOrderSummariesWithoutStated = sort(workOrderSummaries, Boolean.TRUE);
        }
        if (workOrderSummariesWithoutStated.isEmpty()) {
            mainOrder = null;
            Log.d(LOG_TAG, "mainOrderNull");
            // -1 in "OrderMain" and 0 in idProgressOrder both mean there is no main order.
            SharedPreferencesEditor.putInt("OrderMain", -1);
            idProgressOrder = 0;
        } else {
            mainOrder = workOrderSummariesWithoutStated.get(0);
            Log.d(LOG_TAG, "mainOrder" + mainOrder.getId());
            // The long id is stored as an int through intValue.
            SharedPreferencesEditor.putInt("OrderMain", Long.valueOf(mainOrder.getId()).intValue());
            idProgressOrder = mainOrder.getId();

        }
        Log.d(LOG_TAG, "Existe una orden principal " + mainOrder);


    }

    /**
     * Sorts the list it is given in place and returns that same list. With allOrder true it sorts
     * by start date ascending. With allOrder false it compares state-change dates; when one is
     * missing, that order's start date stands in. The result is then reversed so the newest comes
     * first. For example, o1 with no change date and start 10:00 against o2 changed at 09:00
     * compares 10:00 with 09:00, so o1 sorts after o2, and after the reverse it comes first.
     */
    private List<WorkOrderSummary> sort(List<WorkOrderSummary> workOrderSummaries, Boolean allOrder) {
        Collections.sort(workOrderSummaries, (o1, o2) -> {
            if (allOrder) {
                return o1.getStartDate().compareTo(o2.getStartDate());
            } else {
                if (o1.getChangeStateDate() == null || o2.getChangeStateDate() == null) {
                    if (o2.getChangeStateDate() != null) {
                        return o1.getStartDate().compareTo(o2.getChangeStateDate());
                    } else if (o1.getChangeStateDate() != null) {
                        return o1.getChangeStateDate().compareTo(o2.getStartDate());
                    } else {
                        return o1.getStartDate().compareTo(o2.getStartDate());
                    }

                }
            }
            return o1.getChangeStateDate().compareTo(o2.getChangeStateDate());
        });
        if (Boolean.FALSE.equals(allOrder)) {
            Collections.reverse(workOrderSummaries);
        }
        return workOrderSummaries;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!searchEnabled) {
            reloadWithActivityFilter();
            listOrders.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            if (getActivity() != null) {
                ((DrawerMainActivity) getActivity()).search();
            }
        }
    }

    @Override
    public void listenerTouchViewNotOrders(View view) {
        if (filter != FILTER_CANCEL) {
            progressBar.setVisibility(View.VISIBLE);
            textViewOrderResult = view.findViewById(R.id.txt_no_wow_txt);
            textViewOrderResult.setText(getContext().getString(R.string.loading_worker));
            syncServer();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Undoes the observer and broadcast registrations made at construction and in
        // onCreateView.
        WorkOrders.getInstance().deleteObserver(this);
        LocalBroadcastManager.getInstance(FieldServiceApplication.getAppContext()).unregisterReceiver(mMessageReceiver);

    }


    /**
     * Reads the three enable flags again on each call. It only ever sets views to VISIBLE, so
     * controls keep their layout state until their flag is true. The null checks cover calls made
     * before the buttons are looked up.
     */
    private void validateShowBtnFloatBtn(){
        isEnableWorkOrder = SharedPreferencesEditor.getBoolean("IsEnableCreateWorkOrder");
        isEnableClient = SharedPreferencesEditor.getBoolean("IsEnableCreateClient");
        isEnableUpdateClient = SharedPreferencesEditor.getBoolean("IsEnableEditClient");
        if (isEnableClient || isEnableWorkOrder || isEnableUpdateClient){
            if (fab != null){
                fab.setVisibility(View.VISIBLE);

            }
        }
        if (isEnableClient ){
            if (btnAddClient != null){
                btnAddClient.setVisibility(View.VISIBLE);

            }
        }
        if (isEnableWorkOrder  ){
            if (btnAddWorkOrder != null){
                btnAddWorkOrder.setVisibility(View.VISIBLE);

            }
        }
        if (isEnableUpdateClient  ){
            if (btnClients != null){
                btnClients.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void sendResultConnection(Boolean isOnline) {
        // Online: switches the app to online settings and starts a full SyncServer sync. Offline:
        // switches to offline settings, hides the spinner, replaces the loading text if
        // listenerTouchViewNotOrders set one, records the failure text in EventLogger and shows an
        // alert.
        if (isOnline) {
            AppUtils.settingsOnline();
            Log.d("Sincronizando" ,"ListOrderFragment");
            SyncServer syncServer = new SyncServer();
            syncServer.sync();
        } else {
            AppUtils.settingsOffline();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                if (textViewOrderResult != null) {
                    textViewOrderResult.setText(FieldServiceApplication.getAppContext().getString(R.string.msg_no_jobs));
                }
            }
            // Throws if the application context is unavailable.
            EventLogger.lastSyncException = Objects.requireNonNull(FieldServiceApplication.getAppContext()).getString(R.string.msg_fail_connection);
            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getAppContext().getResources().getString(R.string.msg_fail_connection), AppMsg.STYLE_ALERT);
        }
    }


}
