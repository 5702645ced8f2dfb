/*
 * Shows work orders and layer points on either an osmdroid map or a Google map, chosen by whether
 * AppUtils.getMapsProvider returns 1 or 2, which sets the shared isOpenStreetmap flag read by
 * nearly every method. onCreateView builds the layer spinner, and onViewCreated then sets up
 * whichever map the flag selects. Picking a spinner entry starts AsynTaskLayerMap, which loads
 * that layer's points off the UI thread and hands them to the OSM clusterer or the Google
 * ClusterManager in onPostExecute. Order markers come from drawMap or paintMarkerOrders through
 * createMarker and are tracked in listMarkers or listMarkersGoogle so a redraw can remove them.
 * The fragment is registered on the Otto bus from construction until onDestroy, and an
 * "updateDataLayer" event rebuilds the spinner.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LayerPoints;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Layers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.GeoRoute;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.entity.Layer;
import co.com.dordavel.aflsnew.onsite_981.entity.LayerPoint;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.facade.LocationsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.SpinnerLayerAdapter;
import co.com.dordavel.aflsnew.onsite_981.ui.widget.LayerClusterRender;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.CustomMarkerInfoWindowView;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.InfoWindowOSM;
import co.com.dordavel.aflsnew.onsite_981.util.ItemClusterLayer;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;
import co.com.dordavel.aflsnew.onsite_981.util.osm.InfoWindowLayerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.osm.MarkerLayerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.osm.RadiusMarkerClusteringCustom;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapFragment extends Fragment
		implements OnMapReadyCallback, InfoWindowOSM.OnClick, MarkerLayerOSM.OnMarkerClickListener, InfoWindowLayerOSM.OnClick {

    private static final String TAG = "MapFragment";

	/**
	 * Assigned only in onMapReady, so it stays null in OSM mode and until the Google map is ready;
	 * drawRoute and createMarker's Google branch use it directly.
	 */
	private GoogleMap mGoogleMap;

    /**
     * Filled by specialistLocation; when neither GPS nor the stored last location yields a value
     * they keep their previous values, which start at 0.0.
     */
    private double specLat;
    private double specLon;

    /**
     * Created once by onResume in OSM mode; while it is non-null onResume does not add another,
     * and the current-location button animates to it.
     */
    private org.osmdroid.views.overlay.Marker markerCurentLocation;
    private IMapController mapController;
    private MapView mMapView;

    /**
     * Main order summary, reloaded on each draw; searchSameDistance uses its latitude to move
     * other orders off it.
     */
    private WorkOrderSummary workOrdermain;
    private View mView;
    /**
     * Created in configClustering once the Google map is ready; it stays null in OSM mode, which
     * is why the Google paths check it before use.
     */
    private ClusterManager<ItemClusterLayer> mClusterManager;

    private Spinner listSpinnerMap;
    private SpinnerLayerAdapter spinnerAdapter;
    /**
     * Index 0 holds a placeholder layer and real layers follow, so a spinner position is used
     * directly as an index and only positions above 0 load points.
     */
    private List<Layer> datasourcesLayer;
    /**
     * OSM order markers; createMarker appends to it in OSM mode, so it must have been set, which
     * paintMarkerOrders does before drawing.
     */
    private List<MarkerOSM> listMarkers ;
    /**
     * Set in the constructor and re-read in every onResume, so a value given through
     * setOpenStreetmap only lasts until the next resume.
     */
    private boolean isOpenStreetmap;

    /**
     * OSM overlay holding layer-point markers; created by configClusterOSM and left null if that
     * setup is skipped.
     */
    private RadiusMarkerClusteringCustom radiusMarkerClusterer;
    private RelativeLayout viewCurrentLocation;
    private ProgressBar progressBarLayer;

	/**
	 * Per instance: this fragment is registered on the bus at most once until onDestroy clears
	 * the flag.
	 */
	private boolean registerBus;

	/**
	 * Source of the last stored location, used when a GPS fix cannot be read.
	 */
	private LocationsFacade locationsFacade = new LocationsFacade();
    /**
     * Overwritten by each layer task's background step with the points of the selected layer.
     */
    private List<LayerPoint> listLayerPoints = new ArrayList<>();
    /**
     * Google order markers, kept so paintMarkerOrders can remove them before redrawing; layer
     * points live in mClusterManager instead.
     */
    private List<Marker> listMarkersGoogle = new ArrayList<>();
    /**
     * Google MapView whose lifecycle calls are forwarded from onResume, onPause and onDestroyView;
     * null in OSM mode and after the view is destroyed.
     */
    private com.google.android.gms.maps.MapView mGoogleMapView;
    /**
     * The most recently started layer task; onPostExecute compares itself with this field and
     * drops its results when they differ.
     */
    private AsynTaskLayerMap taskLayerMap;

	/**
	 * Order markers carry the tag "marker_order" and the order id as title: a click on one opens
	 * that order's detail and returns false, which leaves the map's default click handling in
	 * place. Any other marker is passed to the cluster manager, and when that is null the click is
	 * not consumed.
	 */
	private GoogleMap.OnMarkerClickListener listenerMarkerClick = marker -> {
	    boolean bandMarkerClick = false;
	    if(marker != null && marker.getTag() != null && marker.getTag().toString().equalsIgnoreCase("marker_order")){
	        if(marker.getTitle() != null && !marker.getTitle().isEmpty()){
                // The title is the text of the order id written by createMarker, so Long.valueOf
                // parses it back.
                changeDetailOrder(Long.valueOf(marker.getTitle()));
            }
            return false;
        }
	    if(mClusterManager != null){
            bandMarkerClick = mClusterManager.onMarkerClick(marker);
        }
		return  bandMarkerClick;
	};
	/**
	 * Provider values 1 and 2 mean OpenStreetMap and any other value means Google Maps; the bus is
	 * registered here, before any view exists.
	 */
	public MapFragment() {
		int typeMap = AppUtils.getMapsProvider();
		if (typeMap == 1 || typeMap == 2) {
			this.isOpenStreetmap = true;
		} else {
			this.isOpenStreetmap = false;
		}
		registerEventBus();
	}

	/**
	 * The registerBus flag keeps registration and unregistration paired, so repeated calls
	 * register or unregister only once.
	 */
	private void registerEventBus() {
        if (!registerBus) {
            registerBus = true;
            BusProvider.getInstance().register(this);
        }
    }

    private void unregisterEventBus() {
        if (registerBus) {
            BusProvider.getInstance().unregister(this);
            registerBus = false;
        }
    }

    /**
     * Works out the navigation bar height as real display height minus usable height: for example
     * a real height of 1920 and a usable height of 1794 give 126. It returns 0 below API 17,
     * without an activity, or when the two heights match.
     */
    private int getNavigationBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * Inflates the layout, fills the layer spinner and attaches its selection listener, then caps
     * the dropdown height. Any reflection failure is logged and the inflated view is still
     * returned.
     */
    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            mView = inflater.inflate(R.layout.fragment_map, container, false);
            progressBarLayer = mView.findViewById(R.id.progressLayer);
            listSpinnerMap = mView.findViewById(R.id.spinnerMap);
            listSpinnerMap.setVisibility(View.VISIBLE);
            // 500 is kept only when there is no activity to measure.
            int heightPixels = 500;
            if(getActivity() != null){
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // navigation bar height
                int navigationBarHeight= getNavigationBarHeight();
                // Usable height minus navigation bar minus 200dp: with 1794 px usable, a 126 px
                // bar and density 3 this gives 1794 - 126 - 600 = 1068 px.
                heightPixels = displayMetrics.heightPixels - navigationBarHeight - AppUtils.getPixelsFromDPs(getActivity(), 200);
            }
            // The data list has to be built first because reloadSpinnerAdapter wraps
            // datasourcesLayer in the adapter.
            loadDataSource();
                reloadSpinnerAdapter();
                // Every selection first clears the shown layer points, so switching layers never
                // mixes two layers' markers. Position 0 is the placeholder and leaves the map
                // without layer points.
                listSpinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (spinnerAdapter != null) {
                            spinnerAdapter.setItemSelected(position);
                        }
                        clearAllDataLayer();
                        // Clearing the reference before starting a new task makes any task still
                        // running see a mismatch in onPostExecute and discard its markers; for
                        // position 0 this also cancels the effect of an earlier selection.
                        taskLayerMap = null;
                        if(position > 0){
                            taskLayerMap = new AsynTaskLayerMap();
                            taskLayerMap.execute(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            // Limit the spinner dropdown height through its private popup field
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(listSpinnerMap);
            popupWindow.setHeight(heightPixels);
        }catch (NoSuchFieldException e){
            Log.i("ErrorMapFragment", String.valueOf(e));
        }catch(IllegalAccessException iae){
            Log.i("ErrorMapFragment", String.valueOf(iae));
        }
		return mView;
	}

    
	/**
	 * Removes only layer-point markers; order markers are tracked separately and stay on the map.
	 * In OSM mode info windows are closed before the items are cleared, and Google mode needs
	 * mClusterManager to exist.
	 */
	private void clearAllDataLayer(){
        if(this.isOpenStreetmap){
            closeInfoWindowOSM();
            if(this.radiusMarkerClusterer != null && mMapView != null){
                this.radiusMarkerClusterer.getItems().clear();
                this.radiusMarkerClusterer.invalidate();
                mMapView.invalidate();
            }
        }else {
            if(mClusterManager != null){
                removeMarkersLayer();
            }
        }
    }

    /**
     * Rebuilds datasourcesLayer from scratch on each call. An empty layer list hides the spinner
     * and clears any shown points, leaving the list empty; otherwise the placeholder goes first.
     */
    private void loadDataSource(){
        this.datasourcesLayer = new ArrayList<>();
        List<Layer> listLayer = Layers.getInstance().list();
        if(listLayer.isEmpty()){
            listSpinnerMap.setVisibility(View.GONE);
            clearAllDataLayer();
        }else{
            listSpinnerMap.setVisibility(View.VISIBLE);
            Layer layerDefault = new Layer();
            if(getActivity() != null){
                layerDefault.setName(getActivity().getResources().getString(R.string.lbl_layer_default_value));
            }else if(FieldServiceApplication.getCurrentActivity() != null){
                layerDefault.setName(FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.lbl_layer_default_value));
            }
            // The placeholder's name comes from the host or current activity; with neither
            // available it is left unset.
            layerDefault.setShowFirstLabel(true);
            this.datasourcesLayer.add(layerDefault);
            // The list holds only the placeholder here, so inserting at index 1 appends the layers
            // after it.
            this.datasourcesLayer.addAll(1, listLayer);
        }
    }

    /**
     * Wraps the current datasourcesLayer in a new adapter; with no activity at all the previous
     * adapter is set again.
     */
    private void reloadSpinnerAdapter(){
        if(getActivity() != null){
            this.spinnerAdapter = new SpinnerLayerAdapter(getActivity(), this.datasourcesLayer);
        }else if(FieldServiceApplication.getCurrentActivity() != null){
            this.spinnerAdapter = new SpinnerLayerAdapter(FieldServiceApplication.getCurrentActivity(), this.datasourcesLayer);
        }
        listSpinnerMap.setAdapter(spinnerAdapter);
    }

    /**
     * Initializes only the map matching isOpenStreetmap; the other map view is hidden by whichever
     * initializer runs.
     */
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (this.isOpenStreetmap) {
			initConfigMapOSM();
		} else {
			initConfigMap();
		}
	}

    /**
     * Clears the items, removes the drawn cluster markers, then reclusters so the map renders the
     * now empty set.
     */
    private void removeMarkersLayer(){
        mClusterManager.clearItems();
        mClusterManager.getClusterMarkerCollection().clear();
        mClusterManager.cluster();
	}

    /**
     * Closes the info window of every layer-point marker held by the OSM clusterer; does nothing
     * before the clusterer exists.
     */
    private void closeInfoWindowOSM(){
        if(this.radiusMarkerClusterer != null){
            for(MarkerLayerOSM marker : this.radiusMarkerClusterer.getItems()){
                marker.closeInfoWindow();
            }
        }
    }

    /**
     * Sets up the OSM map: MAPNIK tiles, zoom buttons always visible, multi-touch and zoom 11. The
     * location overlay, the button listener, the clusterer and hiding of the Google view all need
     * a context from the host or current activity, and are skipped without one. saveCallMap runs
     * in both cases.
     */
    void initConfigMapOSM() {
        if (mView != null) {
        	closeInfoWindowOSM();
			mMapView = mView.findViewById(R.id.mapOSM);
            viewCurrentLocation = mView.findViewById(R.id.btnLocationCurrent);
			mMapView.setVisibility(View.VISIBLE);
            viewCurrentLocation.setVisibility(View.VISIBLE);
			mMapView.setTileSource(TileSourceFactory.MAPNIK);
			mMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.ALWAYS);
			mMapView.setMultiTouchControls(true);
			mapController = mMapView.getController();
			mapController.setZoom(11.0);

            GpsMyLocationProvider provider = null;
            if (getActivity() != null) {
                provider = new GpsMyLocationProvider(getActivity());
            } else if (FieldServiceApplication.getCurrentActivity() != null) {
                provider = new GpsMyLocationProvider(FieldServiceApplication.getCurrentActivity());
            }
            if(provider != null) {
                // Network positioning is added to the GPS provider so the overlay can show a
                // position without a GPS fix.
                provider.addLocationSource(LocationManager.NETWORK_PROVIDER);
                MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(provider,mMapView);
                locationOverlay.enableMyLocation();
                mMapView.getOverlayManager().add(locationOverlay);

                //Button event depending on your location
                viewCurrentLocation.setOnClickListener(view -> {
                    if(markerCurentLocation != null){
                        mMapView.getController().animateTo(markerCurentLocation.getPosition());
                    }
                });

                // The clusterer overlay is added after the location overlay, so layer markers are
                // drawn above it.
                configClusterOSM(mMapView);

                mMapView.invalidate();
                if(mView != null){
                    com.google.android.gms.maps.MapView mMapViewGoogle = mView.findViewById(R.id.map);
                    mMapViewGoogle.setVisibility(View.GONE);
                }
            }
            saveCallMap();
        }
    }

	/**
	 * Sets up the Google map: the MapView's onCreate and onResume are called by hand, then
	 * getMapAsync leads to onMapReady. The spinner is also rebuilt and reset to the placeholder.
	 */
	public void initConfigMap() {
		if (getActivity() != null) {
			AppUtils.hideKeyBoard(getActivity());
		} else if (FieldServiceApplication.getCurrentActivity() != null) {
			AppUtils.hideKeyBoard(FieldServiceApplication.getCurrentActivity());
		}

		if (!isOpenStreetmap && mView != null) {
            com.google.android.gms.maps.MapView mMapViewGoogle = mView.findViewById(R.id.map);
			mMapViewGoogle.setVisibility(View.VISIBLE);
			// A MapView needs its lifecycle calls forwarded; onCreate must come before getMapAsync
			// or the map is never delivered.
			mMapViewGoogle.onCreate(null);
			mMapViewGoogle.onResume();
			mGoogleMapView = mMapViewGoogle;
			mMapViewGoogle.getMapAsync(MapFragment.this);
			if(mMapView != null){
			    mMapView.setVisibility(View.GONE);
            }
			if(this.listSpinnerMap != null){
                loadDataSource();
                reloadSpinnerAdapter();
			    // Selecting the placeholder means no layer task is started.
			    listSpinnerMap.setSelection(0);
            }
		}
	}

	/**
	 * Configures gestures and controls, sets up clustering, draws the specialist and order
	 * markers, then records the map use. A missing context or any drawing error is caught and
	 * logged, and the steps after it are skipped.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			MapsInitializer.initialize(Objects.requireNonNull(getContext()));
			mGoogleMap = googleMap;
			mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
			mGoogleMap.getUiSettings().setCompassEnabled(false);
			mGoogleMap.setMyLocationEnabled(true);
			// Clustering is set up before drawMap so its listeners and info-window adapter exist
			// when the markers are added.
			configClustering(mGoogleMap);
			// Order markers drawn here go directly on the map, not through mClusterManager, and
			// are untouched by removeMarkersLayer.
			drawMap(mGoogleMap);

			saveCallMap();
			// This replaces the ClusterManager set as idle listener in configClustering, still
			// forwarding the event to it. It also swaps the click listener to listenerMarkerClick,
			// so until the camera first goes idle clicks reach the cluster manager only and order
			// markers do not open their detail.
			mGoogleMap.setOnCameraIdleListener(() -> {
                // call algo cluster
                mClusterManager.onCameraIdle();
                mGoogleMap.setOnMarkerClickListener(listenerMarkerClick);
            });
        } catch (Exception e) {
        	Log.d("MapFragment", String.valueOf(e));
		}
	}

    /**
     * Builds the ClusterManager with a distance-based algorithm and LayerClusterRender, using the
     * current activity as context. It lets the manager receive camera-idle and marker-click events
     * and supply info windows.
     */
    private void configClustering(GoogleMap googleMap){
        mClusterManager = new ClusterManager<>(FieldServiceApplication.getCurrentActivity(), googleMap);
        mClusterManager.setAnimation(true);
        mClusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<>());

        mClusterManager.setRenderer(new LayerClusterRender(FieldServiceApplication.getCurrentActivity(), googleMap, mClusterManager));
        googleMap.setOnCameraIdleListener(mClusterManager);

        googleMap.setOnMarkerClickListener(mClusterManager);

        // The marker manager dispatches info windows by collection, so the custom view set next
        // applies only to layer-point markers.
        googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        CustomMarkerInfoWindowView customInfoWindow = new CustomMarkerInfoWindowView(FieldServiceApplication.getCurrentActivity());
        mClusterManager.getMarkerCollection().setInfoWindowAdapter(customInfoWindow);
        googleMap.setBuildingsEnabled(true);
        // Tapping a layer point's info window asks for confirmation before opening navigation to
        // that point.
        mClusterManager.getMarkerCollection().setOnInfoWindowClickListener(marker -> openNavigationGoogle(marker.getPosition()));
    }

    /**
     * Creates the OSM clusterer with its count text centered on the icon and adds it as an overlay
     * on the given map.
     */
    private void configClusterOSM(MapView mapView){
        radiusMarkerClusterer = new RadiusMarkerClusteringCustom(FieldServiceApplication.getCurrentActivity());
        radiusMarkerClusterer.mTextAnchorU = 0.5f;
        radiusMarkerClusterer.mTextAnchorV = 0.5f;
        // Text size scales with screen density: 12 × 3 = 36 px at density 3.
        radiusMarkerClusterer.getTextPaint().setTextSize(12 * getResources().getDisplayMetrics().density);
        radiusMarkerClusterer.mAnchorV = 0.5f;
        // Markers within this radius of each other are grouped into one cluster.
        radiusMarkerClusterer.setRadius(100);
        mapView.getOverlays().add(radiusMarkerClusterer);
    }

    /**
     * Records one use of the dynamic map for the current specialist, but only when the
     * "LogConsuptionMaps" preference is true. The record carries fixed module, functionality,
     * API-type and console names and ids, consolidated 0, an empty search value and the current
     * time, and is stored locally.
     */
    private void saveCallMap() {
		if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
			AddConsumptionVO addConsumptionReq = new AddConsumptionVO();
			addConsumptionReq.setModuleName("Orden de Trabajo");
			addConsumptionReq.setModuleId(7L);

			addConsumptionReq.setFunctionalityName("Listado de ordenes");
			addConsumptionReq.setFunctionalityId(1L);

			addConsumptionReq.setApiTypeName("Mapas Dinamicos Mobile SDK");
			addConsumptionReq.setApiTypeId(3L);

			addConsumptionReq.setConsoleTypeName("Mobile");
			addConsumptionReq.setConsoleTypeId(2L);

			// Ties the record to the signed-in specialist's id.
			addConsumptionReq.setUserId(DataUsers.getInstance().getIdSpecialist());
			addConsumptionReq.setConsolidated(0);
			addConsumptionReq.setValueSearch("");
			addConsumptionReq.setDate(new Date());
			LocalStorages.getInstance().add(addConsumptionReq);
		}
    }

	/**
	 * Google-only drawing: places the specialist marker, moves the camera to it at zoom 11, then
	 * draws the main order unless it is closed or cancelled, followed by the other filtered
	 * orders. The specialist marker is not added to listMarkersGoogle, so paintMarkerOrders leaves
	 * it in place.
	 */
	public void drawMap(GoogleMap googleMap) throws Exception {
		if (googleMap != null) {
			specialistLocation();
			LatLng latLng = new LatLng(specLat, specLon);
			// If no location was found, specLat and specLon still hold 0.0 or earlier values, and
			// the marker and camera go there.
			mGoogleMap.addMarker(new MarkerOptions().flat(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.specialist_location)).position(latLng));
			googleMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(11.0f).build()));

			workOrdermain = null;
			// The host must be DrawerMainActivity; an id of 0 or less means there is no main
			// order.
			if (((DrawerMainActivity) getActivity()).getIdWorkOrderMain() > 0) {
				workOrdermain = WorkOrders.getInstance().getSummaryById(((DrawerMainActivity) getActivity()).getIdWorkOrderMain());

				// Closed or cancelled main orders get no marker.
				if (!WorkFlowUtils.validateStateOrderCloseCancel(workOrdermain.getStatus().getName())) {
					createMarker(workOrdermain);
				}
			}
			// The list is a new container holding the same summaries, so the latitude offsets
			// applied later change the activity's objects too.
			List<WorkOrderSummary> listworkOrdersFilter = new ArrayList<>(
					((DrawerMainActivity) Objects.requireNonNull(getActivity())).getListworkOrdersFilter());
			if (!listworkOrdersFilter.isEmpty()) {
				paintWOs(listworkOrdersFilter);
			}
		}
	}

    /**
     * Redraws order markers from the activity's filtered list. The previous order markers are
     * removed first, and on OpenStreetMap closed, so they are not duplicated. Any exception is logged and
     * drawing stops.
     */
    public void paintMarkerOrders() {
        try {
            List<WorkOrderSummary> listworkOrdersFilter = new ArrayList<>(
                    ((DrawerMainActivity) Objects.requireNonNull(getActivity())).getListworkOrdersFilter());

            if(this.isOpenStreetmap){
                if(listMarkers != null){
                    for(MarkerOSM markerOSM: this.listMarkers){
                        markerOSM.closeInfoWindow();
                    }
                    // Closes and removes only the order markers this fragment added, leaving layer
                    // markers and the location overlay in place.
                    mMapView.getOverlays().removeAll(listMarkers);
                }
            }else{
                for(Marker markerOrder : listMarkersGoogle){
                    markerOrder.remove();
                }
                listMarkersGoogle.clear();
            }

            // Reset in both modes; only OSM createMarker fills it.
            listMarkers = new ArrayList<>();

            // From here the steps match drawMap except that the camera and the specialist marker
            // are not touched.
            workOrdermain = null;
            if (((DrawerMainActivity) getActivity()).getIdWorkOrderMain() > 0) {

                workOrdermain = WorkOrders.getInstance().getSummaryById(((DrawerMainActivity) getActivity()).getIdWorkOrderMain());

                if (!WorkFlowUtils.validateStateOrderCloseCancel(workOrdermain.getStatus().getName())) {
                    createMarker(workOrdermain);
                }
            }
            if (!listworkOrdersFilter.isEmpty()) {
                paintWOs(listworkOrdersFilter);
            }
        } catch (Exception e) {
            Log.i("paintMarkerOrders", String.valueOf(e));
        }
    }

    /**
     * Prefers a live GPS fix and falls back to the last stored location; when neither exists the
     * coordinates keep their previous values.
     */
    private void specialistLocation() {
		LatLng latLng = getLocationSpecialist();
		if (latLng != null) {
			this.specLat = latLng.latitude;
			this.specLon = latLng.longitude;
		} else {
			// Used only when location permission is missing or GPS cannot report a position.
			Location loc = locationsFacade.getLastLocation();
			if (loc != null) {
				this.specLat = loc.getLatitude();
				this.specLon = loc.getLongitude();
			}
		}
	}

	/**
	 * Returns a GPS fix as LatLng, or null when permission is missing or the tracker cannot get a
	 * location.
	 */
	private LatLng getLocationSpecialist() {
		FragmentActivity activityContext = null;
		if (getActivity() != null) {
			activityContext = getActivity();
		} else if (FieldServiceApplication.getCurrentActivity() != null) {
			activityContext = FieldServiceApplication.getCurrentActivity();
		}
		LatLng latLng = null;
		// The permission check comes first, so a GPSTracker is created only when access is
		// granted.
		if (AppUtils.checkPermission(activityContext)) {
			GPSTracker gpsTracker = new GPSTracker(activityContext);
			if (gpsTracker.canGetLocation()) {
				android.location.Location loc = gpsTracker.getLocation();
				latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
			}
			// The tracker is stopped whether or not a fix was read.
			gpsTracker.stopUsingGPS();
		}
		return latLng;
	}

	/**
	 * A null errorMsg means the route is valid and is drawn as an 8-wide orange polyline through
	 * its points in order. Otherwise the message is shown as an in-app alert and nothing is drawn.
	 */
	public void drawRoute(GeoRoute geoRoute, String errorMsg) {
		if (errorMsg == null) { // Paint route
			List<LatLng> lstLatlngRoute = geoRoute.getPoints();
			PolylineOptions rectLine = new PolylineOptions();
			rectLine.width(8);
			rectLine.color(Color.rgb(247, 183, 62));
			rectLine.visible(true);
			for (LatLng latlng : lstLatlngRoute) {
				rectLine.add(latlng);
			}
			// Needs the Google map, so it only applies once onMapReady has run.
			mGoogleMap.addPolyline(rectLine);
		} else { //Route error
			// The alert needs an activity, either the host or the current one; with neither the
			// message is dropped.
			if (getActivity() != null) {
				NotificationsManager.getInstance().createInAppMessage(getActivity(), errorMsg, AppMsg.STYLE_ALERT);
			} else if (FieldServiceApplication.getCurrentActivity() != null) {
				NotificationsManager.getInstance().createInAppMessage(FieldServiceApplication.getCurrentActivity(), errorMsg, AppMsg.STYLE_ALERT);
			}
		}
	}

	/**
	 * Moves overlapping orders apart and then adds one marker per order, skipping null entries.
	 * For example, with orders A, B and C all at latitude 4.6, the pass for A moves B to 4.6009
	 * and C to 4.6018 before any marker is drawn.
	 */
	private void paintWOs(List<WorkOrderSummary> listworkOrdersFilter) {
		// Orders sharing the main order's latitude are moved first, before orders are compared
		// with each other.
		searchSameDistance(listworkOrdersFilter);
		for (WorkOrderSummary wo : listworkOrdersFilter) {
			if (wo != null) {
				searchSameDistanceOthers(listworkOrdersFilter, wo);
				// The main order was already drawn, or skipped as closed, by the caller.
				if (((DrawerMainActivity) getActivity()).getIdWorkOrderMain() != wo.getId()) {
					createMarker(wo);
				}
			}
		}
	}

	/**
	 * Moves each order whose latitude exactly equals the main order's latitude further north by a
	 * growing step: +0.0009 for the first match, +0.0018 for the second, and so on. Only latitude
	 * is compared and changed; the method does nothing when workOrdermain is null.
	 */
	public void searchSameDistance(List<WorkOrderSummary> listworkOrdersFilter) {
		Double value = 0.0009;
		int i = 0;
		while (i < listworkOrdersFilter.size()) {
			if (listworkOrdersFilter.get(i) != null && workOrdermain != null) {
				// Double.equals compares exact values, so orders that differ only slightly are not
				// moved.
				if (listworkOrdersFilter.get(i).getLatitude().equals(workOrdermain.getLatitude())) {
					listworkOrdersFilter.get(i).setLatitude(listworkOrdersFilter.get(i).getLatitude() + value);
					value = value + 0.0009;
				}
			}
			i++;
		}
	}

	/**
	 * Same stepped offset as searchSameDistance, measured against woSearch; entries whose ticket
	 * matches woSearch's ticket, ignoring case, are skipped so the order does not move itself.
	 */
	public void searchSameDistanceOthers(List<WorkOrderSummary> listworkOrdersFilter, WorkOrderSummary woSearch) {
		Double value = 0.0009;
		int i = 0;
		while (i < listworkOrdersFilter.size()) {
			// Every list entry must be non-null with a ticket here, unlike in paintWOs.
			if (!listworkOrdersFilter.get(i).getTicket().equalsIgnoreCase(woSearch.getTicket())) {
				if (listworkOrdersFilter.get(i).getLatitude().equals(woSearch.getLatitude())) {
					listworkOrdersFilter.get(i).setLatitude(listworkOrdersFilter.get(i).getLatitude() + value);
					value = value + 0.0009;
				}
			}
			i++;
		}
	}

	/**
	 * Adds one order marker with an icon chosen from its status. OSM markers open their card at
	 * once and are tracked in listMarkers. Google markers get a bitmap drawn from the same card
	 * layout, the order id as title and the "marker_order" tag that listenerMarkerClick looks for.
	 */
	private void createMarker(WorkOrderSummary wo) {
		Double latitude = wo.getLatitude();
		Double longitude = wo.getLongitude();
		LatLng latLngMarker = new LatLng(latitude, longitude);
		if(this.isOpenStreetmap){
            MarkerOSM marker = new MarkerOSM(mMapView);
            marker.setPosition(new GeoPoint(latitude, longitude));
            // Anchoring at the bottom center makes the pin's tip mark the order's position.
            marker.setAnchor(0.5f, 1f);
            marker.setIcon(getResources().getDrawable(getImageByStatus(wo.getStatus())));
            InfoWindowOSM infoWindow = new InfoWindowOSM(R.layout.marker_custom, mMapView);
            infoWindow.setOnClickListener(this);
            marker.setInfoWindow(infoWindow);
            marker.setWorkOrderSummary(wo);
            // Opening the info window right away shows every order's card without a tap.
            marker.showInfoWindow();
            // Tracked so paintMarkerOrders can remove this marker on the next redraw.
            this.listMarkers.add(marker);
            mMapView.getOverlays().add(marker);
            mMapView.invalidate();
		}else {

            MarkerOptions markerOpt = new MarkerOptions().position(latLngMarker)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(getImageByStatus(wo.getStatus()), wo)))
                    .title(String.valueOf(wo.getId()));
            Marker markerOrder = mGoogleMap.addMarker(markerOpt);
            // The tag marks the marker as an order marker for listenerMarkerClick.
            markerOrder.setTag("marker_order");
            listMarkersGoogle.add(markerOrder);
        }
	}

	/**
	 * Draws the marker_custom layout offscreen into a bitmap for a Google marker. The card holds
	 * the ticket, a priority icon, the status pin and a date line. Returns null when no activity
	 * is available to inflate the layout.
	 */
	private Bitmap getMarkerBitmapFromView(int resId, WorkOrderSummary wo) {
	    View customMarkerView = null;
        if(getActivity() != null){
            customMarkerView = ((LayoutInflater) Objects.requireNonNull(getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.marker_custom, null);
        }else if(FieldServiceApplication.getCurrentActivity() != null){
            customMarkerView = ((LayoutInflater) Objects.requireNonNull(FieldServiceApplication.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.marker_custom, null);
        }
		Bitmap returnedBitmap = null;
		if(customMarkerView != null){
            TextView numOrder = customMarkerView.findViewById(R.id.txtNumberOrder);
            numOrder.setText("No. " + wo.getTicket());
            ImageView ivOrderPriority = customMarkerView.findViewById(R.id.iconOrderPriority);
            TextView txtDateOrder = customMarkerView.findViewById(R.id.txtDateOrder);
            ImageView markerImageView = customMarkerView.findViewById(R.id.image_status_order);
            markerImageView.setImageResource(resId);
            // An emergency icon takes precedence over the priority-2 icon; any other order gets no
            // priority icon.
            if (wo.getIsEmergency() == 1){
                ivOrderPriority.setImageResource(R.drawable.ic_emergency);
            }else if(wo.getPriority() == 2){
                ivOrderPriority.setImageResource(R.drawable.ic_priority);
            }

            // Closed or cancelled orders show only the short date; other orders show the weekday
            // and day, the at_time text and the hour.
            if (WorkFlowUtils.validateStateOrderCloseCancel(wo.getStatus().getName())) {
                txtDateOrder.setText(String.valueOf(DateUtils.convertDateToStringShort(wo.getStartDate())));
            } else {
                // The short date is parsed as dd/MM/yyyy and then reformatted in the device's
                // default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                String dateOrder = DateUtils.convertDateToStringShort(wo.getStartDate());
                String hourOrder = DateUtils.getHourOfDateString(wo.getStartDate());

                Date dateAux;
                String date = "";
                try {
                    // If parsing fails the exception is printed and the date line is left empty.
                    dateAux = simpleDateFormat.parse(dateOrder);
                    simpleDateFormat.applyPattern("EEEE d");
                    date = simpleDateFormat.format(dateAux) + " " + getResources().getText(R.string.at_time) + " " + hourOrder;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                txtDateOrder.setText(date);
            }

            customMarkerView.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            // Measuring with UNSPECIFIED lets the view take its natural size, which then sets the
            // bitmap size.
            customMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            // ARGB_8888 keeps the alpha channel, so areas of the card that are not painted stay
            // transparent.
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        }
		return returnedBitmap;
	}

	/**
	 * Maps the order state to a pin: open, in process, and closed or cancelled each have their own
	 * drawable.
	 */
	private int getImageByStatus(State state) {
		if (WorkFlowUtils.validateStateOrderOpen(state.getName())) {
			return R.drawable.ic_pin_open;
		} else if (WorkFlowUtils.validateStateOrderProcess(state.getName())) {
			return R.drawable.ic_pin;
		} else if (WorkFlowUtils.validateStateOrderCloseCancel(state.getName())) {
			return R.drawable.ic_pin_close;
		}
		// 0 is returned for a state matching none of the three checks.
		return 0;
	}

	/**
	 * Stores the selected order id on the host activity, then switches it to the detail screen;
	 * throws if the fragment is detached.
	 */
	public void changeDetailOrder(long idWo) {
		((DrawerMainActivity) Objects.requireNonNull(getActivity())).setIdWOSelected(idWo);
		((DrawerMainActivity) getActivity()).changeToDetail();
	}

	/**
	 * Re-reads the map provider, resumes the Google MapView if one exists and, in OSM mode, adds
	 * the current-location marker on the first resume that has a GPS fix.
	 */
	@Override
    public void onResume() {
        super.onResume();
        int typeMap = AppUtils.getMapsProvider();
        if(typeMap == 1 || typeMap == 2){
            this.isOpenStreetmap = true;
        }else{
            this.isOpenStreetmap = false;
        }
        // The Google MapView does not follow the fragment lifecycle on its own.
        if(mGoogleMapView != null){
            mGoogleMapView.onResume();
        }

        // The marker is created only once, and only after initConfigMapOSM has set mapController.
        if(this.isOpenStreetmap && this.markerCurentLocation == null && mapController != null){
            GPSTracker gpsTracker = null;
            if (getActivity() != null) {
                gpsTracker = new  GPSTracker(getActivity());
            } else if (FieldServiceApplication.getCurrentActivity() != null) {
                gpsTracker = new GPSTracker(FieldServiceApplication.getCurrentActivity());
            }
            if(gpsTracker != null && gpsTracker.canGetLocation()) {
                try {
                    // The map is centered on the fix before the marker is placed, so the first
                    // view shows the specialist's position.
                    GeoPoint gp = new GeoPoint(gpsTracker.getLocation());
                    mapController.setCenter(gp);
                    this.markerCurentLocation = new org.osmdroid.views.overlay.Marker(mMapView);
                    GeoPoint currentLocationGP = new GeoPoint(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    this.markerCurentLocation.setPosition(currentLocationGP);
                    this.markerCurentLocation.setAnchor(0.5f, 1f);
                    this.markerCurentLocation.setIcon(getResources().getDrawable(R.drawable.specialist_location));
                    // With no info window, tapping the location marker opens no popup.
                    this.markerCurentLocation.setInfoWindow(null);
                    mMapView.getOverlays().add(this.markerCurentLocation);
                    mMapView.invalidate();

                } catch (Exception ex) {
                    Log.d("ExceptionMap", String.valueOf(ex));
                }
            }
            // Stopped even when no location could be read, so GPS is not left running.
            if(gpsTracker != null){
                gpsTracker.stopUsingGPS();
            }
        }
    }

    /**
     * Runs on the UI thread through the current activity: closes every open layer info window,
     * opens this marker's, and animates to it. Returns true so osmdroid does not run its default
     * handling as well.
     */
    @Override
    public boolean onMarkerClick(MarkerLayerOSM markerLayerOSM, MapView mapView) {
        FieldServiceApplication.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeInfoWindowOSM();
                markerLayerOSM.showInfoWindow();
                mapView.getController().animateTo(markerLayerOSM.getPosition());
            }
        });

        return true;
    }

    /**
     * Called from an OSM info window; shows the same navigation confirmation as the Google info
     * window.
     */
    @Override
    public void openNavigation(LatLng latLng) {
        openNavigationGoogle(latLng);
    }

    /**
     * Called from an order card's info window; opens that order's detail.
     */
    @Override
    public void changeToDetail(long lateralOrderId) {
        changeDetailOrder(lateralOrderId);
    }

    /**
     * Inventory locations are not handled on this map, so the callback does nothing.
     */
    @Override
    public void changeDetailInventory(InventoryLocation inventoryLocation) {
    }

    /**
     * The next onResume overwrites this value from the maps provider setting.
     */
    public void setOpenStreetmap(boolean isOpenStreetmap) {
        this.isOpenStreetmap = isOpenStreetmap;
    }

    /**
     * Asks for confirmation first; on accept it opens Waze at the point when the "com.waze"
     * package is installed, otherwise it hands the point to AppUtils.openMaps.
     */
    private void openNavigationGoogle(LatLng latLng){
        AlertDialog.Builder dialog = new AlertDialog.Builder(FieldServiceApplication.getCurrentActivity())
                .setTitle(getResources().getString(R.string.lbl_layer_dialog_title));
        dialog.setPositiveButton(R.string.btnAccept, (dialogInterface, which) -> {
            if(AppUtils.isAppInstalled(FieldServiceApplication.getCurrentActivity(), "com.waze")){
                AppUtils.openWaze(FieldServiceApplication.getCurrentActivity(), latLng);
            }else {
                AppUtils.openMaps(FieldServiceApplication.getCurrentActivity(), null, latLng, "d");
            }
        });
        dialog.setNegativeButton(R.string.btnCancel, (dialogInterface, which) -> dialogInterface.cancel());
        dialog.create().show();
    }

    /**
     * Forwards pause to the Google MapView before the fragment's own pause.
     */
    @Override
    public void onPause() {
        if(mGoogleMapView != null){
            mGoogleMapView.onPause();
        }
        super.onPause();
    }

    /**
     * Destroys the Google MapView along with the fragment view, then clears the reference so later
     * onResume and onPause calls skip it.
     */
    @Override
    public void onDestroyView() {
        if(mGoogleMapView != null){
            mGoogleMapView.onDestroy();
            mGoogleMapView = null;
        }
        super.onDestroyView();
    }

    /**
     * The bus is released only here, so the fragment keeps receiving events while its view is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    /**
     * Receives String events on the Otto bus; only "updateDataLayer", ignoring case, rebuilds the
     * layer list and spinner adapter, and other strings are ignored.
     */
    @Subscribe
    public void updateLayer(String event){
        if(event.equalsIgnoreCase("updateDataLayer")){
            loadDataSource();
            reloadSpinnerAdapter();
        }
    }

    /**
     * Loads one layer's points in the background and builds markers for the active map type;
     * onPostExecute then adds them on the UI thread, so the clusterers are only changed on that
     * thread.
     */
    private class AsynTaskLayerMap extends AsyncTask<Integer, Void, Void> {

        /**
         * Each task has its own result lists, so a discarded task's markers never reach the map.
         */
        private final List<MarkerLayerOSM> markersOSM = new ArrayList<>();
        private final List<ItemClusterLayer> itemsCluster = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBarLayer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Integer... params){
            // params[0] is the spinner position and indexes datasourcesLayer directly, which is
            // why position 0 never starts a task.
            listLayerPoints = LayerPoints.getInstance().findByLayerId(datasourcesLayer.get(params[0]).getId());
            if(isOpenStreetmap){
                for (LayerPoint layerPoint : listLayerPoints){
                    MarkerLayerOSM markerLayerOSM = new MarkerLayerOSM(mMapView);
                    markerLayerOSM.setId(String.valueOf(layerPoint.getId()));
                    markerLayerOSM.setTitle(layerPoint.getName());
                    markerLayerOSM.setSnippet(layerPoint.getDescription());
                    // A point that coincides with an order is shifted 0.00009 degrees east so it
                    // does not hide under the order pin, for example longitude -74.08000 becomes
                    // -74.07991.
                    if(WorkOrders.getInstance().findOrderByLocation(layerPoint.getLatitud(), layerPoint.getLongitud())){
                        markerLayerOSM.setPosition(new GeoPoint(layerPoint.getLatitud(), layerPoint.getLongitud() + 0.00009));
                    }else{
                        markerLayerOSM.setPosition(new GeoPoint(layerPoint.getLatitud(), layerPoint.getLongitud()));
                    }

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // When the icon file cannot be decoded, the marker keeps its default icon.
                    Bitmap bitmapIconMarker = BitmapFactory.decodeFile(layerPoint.getPathIcon(), bmOptions);
                    if(bitmapIconMarker != null){
                        // Icons are scaled to 80 × 80 pixels whatever the source size.
                        Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmapIconMarker, 80, 80, false);
                        markerLayerOSM.setIcon(new BitmapDrawable(getResources(), bitmapScale));
                    }
                    markerLayerOSM.setAnchor(0.5f, 1f);

                    InfoWindowLayerOSM infoWindow = new InfoWindowLayerOSM(R.layout.marker_infowindow_layer, mMapView);
                    infoWindow.setOnClickListener(MapFragment.this);
                    markerLayerOSM.setInfoWindow(infoWindow);
                    markerLayerOSM.setOnMarkerClickListener(MapFragment.this);
                    markersOSM.add(markerLayerOSM);
                }

            }else{
                for (LayerPoint layerPoint : listLayerPoints){
                    ItemClusterLayer markerItemClusterLayer;
                    if(WorkOrders.getInstance().findOrderByLocation(layerPoint.getLatitud(), layerPoint.getLongitud())){
                        markerItemClusterLayer = new ItemClusterLayer(layerPoint.getLatitud(), layerPoint.getLongitud() + 0.00009, layerPoint.getName(), layerPoint.getDescription(), layerPoint.getPathIcon());
                    }else{
                        markerItemClusterLayer = new ItemClusterLayer(layerPoint.getLatitud(), layerPoint.getLongitud(), layerPoint.getName(), layerPoint.getDescription(), layerPoint.getPathIcon());
                    }
                    itemsCluster.add(markerItemClusterLayer);
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after the background step.
         */
        @Override
        protected void onPostExecute(Void v) {
            // The progress bar is hidden even when this task's results are about to be dropped.
            progressBarLayer.setVisibility(View.GONE);
            // Points of a layer that is no longer the current selection are dropped.
            if(taskLayerMap != this){
                return;
            }
            // The map type is read again here, so markers go to whichever clusterer matches the
            // current flag.
            if(isOpenStreetmap){
                for (MarkerLayerOSM markerLayerOSM : markersOSM){
                    radiusMarkerClusterer.add(markerLayerOSM);
                }
                radiusMarkerClusterer.clusterer(mMapView);
                mMapView.invalidate();
                radiusMarkerClusterer.invalidate();
            }else{
                for (ItemClusterLayer itemClusterLayer : itemsCluster){
                    mClusterManager.addItem(itemClusterLayer);
                }
                // Reclustering after all items are added renders the whole layer in one pass.
                mClusterManager.cluster();
            }
        }
    }

}
