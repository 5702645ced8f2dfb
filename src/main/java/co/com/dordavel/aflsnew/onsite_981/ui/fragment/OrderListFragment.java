/*
 * Hosts a two-tab pager, with a work-order list first and a map second, and keeps both in sync
 * with work-order and library-sync events. onCreateView registers the fragment on the Otto bus,
 * builds the pager, restores the selected tab, and decides whether a sync warning replaces the
 * tabs. WorkOrders notifications reload the list unless the first sync is still pending. Bus
 * messages from the library sync services are counted across calls in countService and
 * errorConection. Either four counted messages or one error refreshes the warning and records the
 * first-sync flag. onDestroy undoes the bus registration and removes this observer from
 * WorkOrders.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.SyncSettingsSync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.WorkOrderSync;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.request.AdditionalFieldRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.SurveyRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.WorkFlowRequest;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.LibraryUpdateActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class OrderListFragment extends Fragment implements Observer {

    private ViewPager viewPager;
    private TabLayout pestanas;

    /**
     * New child instances are made on each onCreateView; they are kept so the tab callback,
     * search, filter and bus handlers can reach them.
     */
    private ListOrderFragment orderFragment;
    private MapFragment mapFragment;
    private final static String TAB_SELECTED = "tabSelected";
    /**
     * Starts from the "tabSelected" argument, defaulting to 0. After that it follows the pager and
     * is reported to the host activity.
     */
    private int tabSelected;
    private boolean isOpenStreetMap;
    /**
     * Counts qualifying sync messages between resets. Messages are not told apart, so a repeat
     * from the same service is counted again.
     */
    private int countService;
    /**
     * Set by a failed settings sync or by any WorkOrderSync message, and cleared after the next
     * refresh.
     */
    private boolean errorConection;
    private TextView txtLabelSync;
    private Button btnSyncLibrary;
    private ImageView imageViewAlert;
    /**
     * Tracks whether this instance is registered on the bus.
     */
    private boolean registerBus;


    /**
     * The tab index travels in the arguments Bundle, so it survives the fragment being recreated
     * by the system.
     */
    public static OrderListFragment newInstance(int tabSelected) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_SELECTED, tabSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stays null if inflation throws, in which case the caught InflateException is only logged
        // and null is returned.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_paginator, container, false);
            // The flag guards this call, so recreating the view does not register the same
            // instance twice.
            registerEventBus();
            new WorkOrdersFacade().setObserver(this);
            orderFragment = new ListOrderFragment();
            mapFragment = new MapFragment();
            if (getArguments() != null) {
                tabSelected = getArguments().getInt(TAB_SELECTED, 0);
            }
            pestanas = view.findViewById(R.id.tab_layout);
            viewPager = view.findViewById(R.id.pager);
            imageViewAlert = view.findViewById(R.id.imageAlert);
            txtLabelSync = view.findViewById(R.id.txtLabelSync);
            btnSyncLibrary = view.findViewById(R.id.btnSyncLibrary);
            // Opens LibraryUpdateActivity, the way out of the blocked state shown by
            // validateShowBlockedImage.
            btnSyncLibrary.setOnClickListener(v ->startActivity(new Intent(getActivity(), LibraryUpdateActivity.class)));
            // This must precede setupWithViewPager so the tabs can read the adapter's titles. On
            // the main thread, runOnUiThread runs the lambda at once, which keeps that order.
            poblarViewPager(viewPager);
            pestanas.setupWithViewPager(viewPager);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Stays null when getFragmentManager returns null, and then the list-tab
                    // branch below skips its refresh.
                    FragmentTransaction fr = null;
                    if (getFragmentManager() != null) {
                        fr = OrderListFragment.this.getChildFragmentManager().beginTransaction();
                    }
                     tabSelected = position;

                    ((DrawerMainActivity) Objects.requireNonNull(getActivity())).setTabSelected(tabSelected);
                    // Index 1 is the map because poblarViewPager adds the list first and the map
                    // second.
                    if(position == 1){
                        int providerMap = AppUtils.getMapsProvider();
                        // providers 1 and 2 use OpenStreetMap
                        if(providerMap == 1 || providerMap == 2) {
                            isOpenStreetMap = true;

                        }else{
                            isOpenStreetMap= false;
                        }
                        if(isOpenStreetMap) {
                            mapFragment.setOpenStreetmap(true);
                            mapFragment.initConfigMapOSM();
                            mapFragment.paintMarkerOrders();
                            mapFragment.onResume();
                        }else{
                            mapFragment.setOpenStreetmap(false);
                            mapFragment.initConfigMap();
                        }
                    }else{
                        // Detaching and reattaching in one transaction rebuilds the list
                        // fragment's view, so returning to tab 0 shows fresh data.
                        if(fr!=null) {
                            fr.detach(orderFragment);
                            fr.attach(orderFragment);
                            fr.commit();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setCurrentItem(tabSelected);
            // Runs once at creation. After that, visibility only changes through the bus handlers
            // below.
            validateShowBlockedImage();


        } catch (InflateException e) {
            Log.d("InflateException", String.valueOf(e));
        }

        return view;
    }


    private void poblarViewPager(final ViewPager pager) {
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            AdaptadorSecciones secciones = new AdaptadorSecciones(getChildFragmentManager());
            secciones.addFragment(orderFragment, getString(R.string.title_list));
            secciones.addFragment(mapFragment, getString(R.string.title_list_map));
            pager.setAdapter(secciones);
        });
    }

    @Override
    public void update(Observable observable, Object data) {

        // Notifications from any other Observable are ignored.
        if (observable instanceof WorkOrders) {
            if(orderFragment!=null){
                if((orderFragment.isAdded())){
                    if (getActivity() != null) {
                        try {
                            // If data is null or not a Boolean, the unboxing or cast throws before
                            // the UI task is posted. The generic catch logs it and no reload
                            // happens.
                            final boolean isInit = (Boolean) data;

                            getActivity().runOnUiThread(() -> {
                                // While the first sync is still pending, the reload is skipped and
                                // the list is left as it is.
                                if(!AppUtils.isFirstSync()) {
                                    orderFragment.reloadWithActivityFilter();
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            Log.d("ExceptionMap", String.valueOf(e));
                        } catch (Exception ex) {
                            Log.d("ExceptionMap2", String.valueOf(ex));
                        }
                    }
                }
            }
        }
    }


    /**
     * Pages come from the two parallel lists, so a title and its fragment share an index. getCount
     * is simply how many pairs were added.
     */
    public class AdaptadorSecciones extends FragmentStatePagerAdapter {

        private final List<Fragment> fragmentos = new ArrayList<>();
        private final List<String> titulosFragmentos = new ArrayList<>();


        private AdaptadorSecciones(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragmentos.get(i);
        }

        @Override
        public int getCount() {
            return this.fragmentos.size();
        }

        /**
         * Appends to both lists together, which keeps getPageTitle(i) matching getItem(i).
         */
        private void addFragment(Fragment fragment, String titulo) {
            this.fragmentos.add(fragment);
            this.titulosFragmentos.add(titulo);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titulosFragmentos.get(position);
        }

    }

    /**
     * With no Library record, every visibility is left as it was, whether the layout default or
     * the last decision.
     */
    private void validateShowBlockedImage() {

        Library item = LibraryFacade.getInstance().get();
        if (item != null) {
            // All four sync flags must be true to show the tabs; any single false hides the pager
            // and shows the warning, label and sync button.
            if (item.isAdditionalFieldsSync() && item.isWorkFlowSync() && item.isSurveySync() && item.isSettingsSync()) {
               imageViewAlert.setVisibility(View.GONE);
                txtLabelSync.setVisibility(View.GONE);
                btnSyncLibrary.setVisibility(View.GONE);
                pestanas.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }else{
                imageViewAlert.setVisibility(View.VISIBLE);
                txtLabelSync.setVisibility(View.VISIBLE);
                btnSyncLibrary.setVisibility(View.VISIBLE);
                pestanas.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }


    public void clearSearch() {
        if(orderFragment!=null) {
            if ((orderFragment.isAdded())) {
                orderFragment.clearSearch();
            }
        }
    }

    /**
     * A null query is ignored instead of being passed on.
     */
    public void search(String consulta) {
        if(orderFragment!=null) {
            if (orderFragment.isAdded()) {
                if (consulta != null) {
                    orderFragment.search(consulta);
                }
            }
        }
    }


    public void filterList(int filter, int order) {
        if(orderFragment!=null) {
            if (orderFragment.isAdded()) {
                orderFragment.filterList(filter, order);
            }
        }
    }



    /**
     * Otto delivers String posts here. Only "SyncLibrary", in any letter case, triggers the
     * refresh.
     */
    @Subscribe
    public void updateLayer(String fromService) {

        if (fromService.equalsIgnoreCase("SyncLibrary")) {

            validateShowBlockedImage();

            orderFragment.reloadWithActivityFilter();
        }
    }



    /**
     * Collects completions from the four library-sync sources and acts when all have reported or
     * an error appears.
     */
    @Subscribe
    public void updateViewBlockedFinish(ResultBusProviderLayer result) {

        if (result.getFromService().equals(WorkFlowRequest.class.getSimpleName())) {
            countService++;
        }
        if (result.getFromService().equals(AdditionalFieldRequest.class.getSimpleName())) {
            countService++;
        }
        if (result.getFromService().equals(SurveyRequest.class.getSimpleName())) {
            countService++;
        }
        // Settings sync counts only on success; a failed result marks an error instead.
        if (result.getFromService().equals(SyncSettingsSync.class.getSimpleName())) {
            if (result.isResult()) {
                countService++;
            }else{
                errorConection= true;
            }
        }
        // Any WorkOrderSync message marks an error, whatever its isResult value.
        if (result.getFromService().equals(WorkOrderSync.class.getSimpleName())) {
            errorConection= true;

        }
        // Example: WorkFlow, AdditionalField and Survey messages plus a successful settings sync
        // bring countService to 4. Alternatively, one failed settings sync ends the round early.
        if (countService == 4 || errorConection) {
            validateShowBlockedImage();

            orderFragment.reloadWithActivityFilter();

            countService = 0;
            // The first-sync flag is left true after an error, which keeps the reload in update
            // suppressed until a clean round of four sets it false.
            if(errorConection){
                LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setFirstSync(true);
            }else{
                LastRequestPreferenceManager.getInstance(FieldServiceApplication.getAppContext()).setFirstSync(false);
            }
            errorConection = false;
        }
    }

    /**
     * The flag keeps this a no-op when the fragment is not registered, so calling it twice does
     * not unregister twice.
     */
    private void unregisterEventBus () {
        if (registerBus) {
            BusProvider.getInstance().unregister(this);
            registerBus = false;
        }
    }

    /**
     * The flag is set before register, so a second call while registered skips the bus.
     */
    private void registerEventBus () {
        if (!registerBus) {
            registerBus = true;
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and clears this instance's flag.
        unregisterEventBus();
        // Stops WorkOrders from notifying a destroyed fragment.
        WorkOrders.getInstance().deleteObserver(this);
    }

}
