/*
 * Lets the user choose an address on a map, either by submitting a search query or by tapping the
 * map, and hands the chosen Address back to the calling activity. onCreate reads the configured
 * maps provider and builds one of two screens: an osmdroid map whose lookups go to Nominatim or
 * ArcGIS, or a Google map fragment whose lookups go to the Google Geocoding web API when
 * credentials exist and to the platform Geocoder otherwise. Every lookup writes the shared address
 * field, updates the address label and a single pin, and sets activeMenuSearch. After
 * invalidateOptionsMenu, onCreateOptionsMenu reads that flag to show either the search field or
 * the confirm menu. The done action returns the address together with the validCode flag, and
 * saveCallMap can queue a usage record for each map load and each geocoding call.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.request.ArcGisTokenRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.HttpUrlRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.UrlSigner;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the map-ready callback for the Google branch and the query listener for the toolbar
 * SearchView. The osmdroid branch never calls getMapAsync, so onMapReady runs only for the Google
 * layout.
 */
public class SearchLocationActivity extends AppCompatActivity implements OnMapReadyCallback, SearchView.OnQueryTextListener {

    /**
     * Google map handed over in onMapReady. It stays null until then and on the osmdroid branch,
     * and only Google-branch code dereferences it.
     */
    private GoogleMap mMap;
    /**
     * Single osmdroid pin for the selected address. Every successful lookup removes the previous
     * pin before adding a new one, so the map shows one selection pin at a time.
     */
    private org.osmdroid.views.overlay.Marker currentLocationMarkerOSM;
    /**
     * Current selection, shared by every lookup path and by the done action. The HTTP callbacks
     * assign it before they switch to the UI thread with runOnUiThread, and the UI code then reads
     * it.
     */
    private Address address;
    /**
     * Start position taken from the "myLocation" extra. onMapReady uses it only when no "address"
     * extra was supplied.
     */
    private LatLng latLng;
    /**
     * Read from the "validCode" extra and returned unchanged in the result intent. This activity
     * never changes it.
     */
    private boolean isCodevalid;
    /**
     * Address text from the "clientAddres" extra. When it is non-empty it is geocoded on open, and
     * on the Google branch it also serves as the label for the latLng start point.
     */
    private String addressClient;
    /**
     * Chooses which module name and ids every saveCallMap record carries: the clients module when
     * true, the work-order module otherwise.
     */
    private boolean isFromNewClient;
    /**
     * Selects the options menu. true shows the search field and false shows the confirm menu.
     * Successful lookups set it to false; failed lookups and the clear button set it to true.
     */
    private boolean activeMenuSearch;
    /**
     * Shown whenever an address label is displayed. onCreateOptionsMenu hides it again each time
     * it builds the search menu.
     */
    private Button buttonClear;
    /**
     * Google-map counterpart of currentLocationMarkerOSM. It is removed and replaced on each
     * successful selection.
     */
    private Marker currentLocationMarker;
    private TextView txtAddress;
    /**
     * true for both osmdroid providers, and for Google only when the needed credentials are
     * stored. On the Google branch, false makes every lookup fall back to the platform Geocoder.
     */
    private boolean isProviderMapsEnable = false;
    /**
     * Set when the "GoogleType" preference equals PREMIUM, ignoring case. Google requests then
     * carry a client id and are signed with keyPrivateString instead of carrying apiKey.
     */
    private boolean isPremiumPlan = false;
    /**
     * apiKey is used on the standard plan, and clientId with keyPrivateString on the premium plan.
     * Both apiKey and keyPrivateString come from the same "APIkey" preference.
     */
    private String apiKey, clientId, keyPrivateString;


    /**
     * osmdroid view. It exists only after the osmdroid layout is inflated in onCreate.
     */
    private MapView mMapView;
    /**
     * Controller of mMapView, used for zoom, centring and animated moves.
     */
    private IMapController mapController;
    /**
     * Device-location overlay. onResume enables it and onPause disables it, so location updates
     * stop while the screen is paused.
     */
    private MyLocationNewOverlay locationOverlay;
    /**
     * true for provider values 1 and 2. It decides the layout, the lifecycle work in onResume and
     * onPause, and the branch taken in callServiceGeocoding.
     */
    private boolean isOpenStreetMap;
    /**
     * true only for provider value 2. It routes osmdroid lookups to ArcGIS instead of Nominatim.
     */
    private boolean isRequestArcGis = false;
    /**
     * ArcGIS token. Every ArcGIS request reads it again from preferences, so a token stored after
     * onCreate started the token request is still picked up.
     */
    private String arcGisToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        // Provider values 1 and 2 select osmdroid, and any other value selects Google. For
        // example, value 2 sets isOpenStreetMap, isProviderMapsEnable and isRequestArcGis all to
        // true.
        int mapsProvider = AppUtils.getMapsProvider();

        if (mapsProvider == 1 || mapsProvider == 2) {
            isOpenStreetMap = true;
            isProviderMapsEnable = true;
            if (mapsProvider == 2) {
                isRequestArcGis = true;
                arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                // A missing or empty token, or the value "-1", starts a new token request.
                // onCreate does not wait for a result; later ArcGIS calls read the preference
                // again instead.
                if (arcGisToken == null || arcGisToken.isEmpty() || arcGisToken.equals("-1")) {
                    new ArcGisTokenRequest().getTokenArcGis();
                }
            }
        } else {
            // The premium plan needs both ClientId and APIkey to be non-empty. For example, an
            // empty ClientId leaves isProviderMapsEnable false, so taps and searches use the
            // platform Geocoder.
            if (SharedPreferencesEditor.getString("GoogleType").equalsIgnoreCase("PREMIUM")) {
                isPremiumPlan = true;
                clientId = SharedPreferencesEditor.getString("ClientId");
                keyPrivateString = SharedPreferencesEditor.getString("APIkey");
                if (clientId.isEmpty() || keyPrivateString.isEmpty()) {
                    isProviderMapsEnable = false;
                } else {
                    isProviderMapsEnable = true;
                }

            } else {
                // On the standard plan an empty APIkey disables the web API in the same way, and
                // the platform Geocoder is used instead.
                apiKey = SharedPreferencesEditor.getString("APIkey");
                if (apiKey.isEmpty()) {
                    isProviderMapsEnable = false;
                } else {
                    isProviderMapsEnable = true;
                }
            }
        }
        // Extras are read only when the intent has a bundle. Without one, the flags stay false and
        // latLng, address and addressClient stay null.
        if (getIntent().getExtras() != null) {
            isCodevalid = getIntent().getBooleanExtra("validCode", false);
            // The "myLocation" and "address" extras are cast directly, so callers must put a
            // LatLng and an Address under these keys.
            latLng = (LatLng) getIntent().getExtras().get("myLocation");
            address = (Address) getIntent().getExtras().get("address");
            isFromNewClient = getIntent().getExtras().getBoolean("isFromClient");
            addressClient = getIntent().getExtras().getString("clientAddres");
        }
        int colorStatusBar = SharedPreferencesEditor.getInt("colorImage");

        // 0 means no colour is stored, so the status bar falls back to the app's green colour
        // resource.
        if (colorStatusBar == 0) {
            colorStatusBar = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Setting the status bar colour needs Lollipop or later; older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(colorStatusBar);
        }

        if (isOpenStreetMap) {
            Context ctx = this;
            // osmdroid reads its configuration from the default shared preferences. It is loaded
            // before setContentView because the MapView is created during inflation.
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
            setContentView(R.layout.map_search_location_osm);

            Toolbar tollBar = findViewById(R.id.toolBarSearchLocation);
            tollBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
            AppUtils.changeColorActionBar(tollBar);
            tollBar.setTitle(getResources().getString(R.string.title_map));
            setSupportActionBar(tollBar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            buttonClear = findViewById(R.id.btnClear);
            // Switches the menu back to the search field. It does not reset address or remove the
            // pin.
            buttonClear.setOnClickListener(view -> {
                activeMenuSearch = true;
                invalidateOptionsMenu();
            });


            mMapView = findViewById(R.id.map);
            // Uses the MAPNIK tile source, with pinch and rotate gestures enabled through
            // multi-touch controls.
            mMapView.setTileSource(TileSourceFactory.MAPNIK);
            mMapView.setMultiTouchControls(true);

            // zoom controls setting
            mMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);


            // settign view controller
            mapController = mMapView.getController();
            // Street-level zoom 17 is the starting zoom for this branch.
            mapController.setZoom(17.0);


            // location provider setting
            GpsMyLocationProvider locationProvider = new GpsMyLocationProvider(this);
            // Adds network location as a source next to GPS, so the overlay can get a fix where
            // satellite reception is weak.
            locationProvider.addLocationSource("network");
            locationOverlay = new MyLocationNewOverlay(locationProvider, mMapView);
            mMapView.getOverlayManager().add(locationOverlay);

            txtAddress = findViewById(R.id.lblAddres);
            activeMenuSearch = true;
            // An address passed in by the caller is shown at once, which also switches the menu to
            // confirm.
            if (address != null) {
                paintMarkerLocation();
            }

            //map touch listener
            MapEventsReceiver mReceive = new MapEventsReceiver() {
                @Override
                public boolean singleTapConfirmedHelper(GeoPoint point) {
                    if (isRequestArcGis) {
                        arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                        // ArcGIS takes the location as longitude,latitude. For example, a tap at
                        // latitude 4.6 and longitude -74.08 sends location=-74.08,4.6.
                        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?f=pjson&featureTypes=&location=" + (point.getLongitude() + "," + point.getLatitude()) + "&forStorage=false&token=" + arcGisToken;
                        HttpUrlRequest.HttpUrlRequest(res -> {
                            JSONObject response = (JSONObject) res;
                            // Parser variant 2 serves the ArcGIS responses. A null result means no
                            // usable address and leads to the alert branch.
                            address = AppUtils.getAddressFrom(response, 2);
                            runOnUiThread(() -> {
                                if (address != null) {
                                    paintMarkerLocation();
                                } else {
                                    txtAddress.setVisibility(View.GONE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(SearchLocationActivity.this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                    activeMenuSearch = true;
                                }
                                // A usage record is written after every reverse lookup, whether or
                                // not it produced an address, and it stores the tapped
                                // coordinates.
                                if (isFromNewClient) {
                                    saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding Inverso", 6, "Longitud: " + point.getLongitude() + " - Latitud: " + point.getLatitude());

                                } else {
                                    saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding Inverso", 6, "Longitud: " + point.getLongitude() + " - Latitud: " + point.getLatitude());
                                }
                            });
                        }, url);


                    } else {
                        // Nominatim takes latitude and longitude as separate lat and lon
                        // parameters.
                        String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + point.getLatitude() + "&lon=" + point.getLongitude();
                        HttpUrlRequest.HttpUrlRequest(res -> {
                            JSONObject response = (JSONObject) res;
                            // Parser variant 1 serves the Nominatim responses.
                            address = AppUtils.getAddressFrom(response, 1);
                            runOnUiThread(() -> {
                                if (address != null) {
                                    txtAddress.setVisibility(View.VISIBLE);
                                    buttonClear.setVisibility(View.VISIBLE);
                                    txtAddress.setText(address.getAddressLine(0));
                                    // Unlike paintMarkerLocation, this moves the map and the pin
                                    // to the tapped point rather than to the coordinates of the
                                    // returned address.
                                    mapController.animateTo(point);
                                    if (currentLocationMarkerOSM != null) {
                                        currentLocationMarkerOSM.remove(mMapView);
                                    }
                                    currentLocationMarkerOSM = new org.osmdroid.views.overlay.Marker(mMapView);
                                    currentLocationMarkerOSM.setPosition(point);
                                    currentLocationMarkerOSM.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
                                    currentLocationMarkerOSM.setIcon(getResources().getDrawable(R.drawable.ic_pin_open));
                                    currentLocationMarkerOSM.setTitle(txtAddress.getText().toString());
                                    mMapView.getOverlays().add(currentLocationMarkerOSM);
                                    mMapView.invalidate();
                                    // A valid address switches the menu to the confirm action.
                                    activeMenuSearch = false;
                                    invalidateOptionsMenu();

                                } else {
                                    txtAddress.setVisibility(View.GONE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(SearchLocationActivity.this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                    // On failure the previous pin stays on the map, but the menu
                                    // returns to search.
                                    activeMenuSearch = true;
                                }
                                if (isFromNewClient) {
                                    saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding Inverso", 6, "Longitud: " + point.getLongitude() + " - Latitud: " + point.getLatitude());

                                } else {
                                    saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding Inverso", 6, "Longitud: " + point.getLongitude() + " - Latitud: " + point.getLatitude());
                                }
                            });
                        }, url);
                    }
                    // Returning false leaves the tap unconsumed, so other overlays can still react
                    // to it.
                    return false;
                }

                @Override
                public boolean longPressHelper(GeoPoint p) {
                    // Long presses are ignored and not consumed.
                    return false;
                }


            };
            MapEventsOverlay OverlayEvents = new MapEventsOverlay(mReceive);
            // Added after the location overlay; the map is then redrawn so both overlays take
            // effect.
            mMapView.getOverlays().add(OverlayEvents);
            mMapView.invalidate();
            // Writes one "map loaded" usage record per opening of the osmdroid screen.
            if (isFromNewClient) {
                saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Mapas Dinamicos Mobile SDK", 3, "");
            } else {
                saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Mapas Dinamicos Mobile SDK", 3, "");
            }
            // A client address from the caller is geocoded on open. Its result replaces any pin
            // drawn for the "address" extra.
            if (addressClient != null && !addressClient.isEmpty()) {
                callServiceGeocoding(addressClient);
            }
        } else {
            setContentView(R.layout.activity_search_location);
            Toolbar tollBar = findViewById(R.id.toolBarSearchLocation);
            tollBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
            AppUtils.changeColorActionBar(tollBar);
            tollBar.setTitle(getResources().getString(R.string.title_map));
            setSupportActionBar(tollBar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            buttonClear = findViewById(R.id.btnClear);

            buttonClear.setOnClickListener(view -> {
                activeMenuSearch = true;
                invalidateOptionsMenu();
            });
            // Obtain the SupportMapFragment and get notified when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The Google map loads asynchronously, and the rest of the setup continues in
            // onMapReady.
            mapFragment.getMapAsync(this);

            txtAddress = findViewById(R.id.lblAddres);
            // The screen starts with the search menu until a lookup succeeds or the caller's
            // address is painted.
            activeMenuSearch = true;
        }
    }

    /**
     * Centres the osmdroid map on address, shows its first address line, replaces the single pin
     * and switches the menu to confirm. It needs a non-null address and the osmdroid views from
     * onCreate.
     */
    private void paintMarkerLocation() {
        GeoPoint point = new GeoPoint(address.getLatitude(), address.getLongitude());
        mapController.animateTo(point);
        txtAddress.setVisibility(View.VISIBLE);
        buttonClear.setVisibility(View.VISIBLE);
        txtAddress.setText(address.getAddressLine(0));
        if (currentLocationMarkerOSM != null)
            currentLocationMarkerOSM.remove(mMapView);

        currentLocationMarkerOSM = new org.osmdroid.views.overlay.Marker(mMapView);
        currentLocationMarkerOSM.setPosition(point);
        currentLocationMarkerOSM.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
        currentLocationMarkerOSM.setIcon(getResources().getDrawable(R.drawable.ic_pin_open));
        currentLocationMarkerOSM.setTitle(txtAddress.getText().toString());
        mMapView.getOverlays().add(currentLocationMarkerOSM);
        mMapView.invalidate();
        activeMenuSearch = false;
        invalidateOptionsMenu();
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Places a marker on the received address or location and registers the map click listener.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (!AppUtils.checkSinglePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            mMap.setMyLocationEnabled(true);
        }
        // Google-branch counterpart of the map-loaded record, written once when the map becomes
        // ready.
        if (isFromNewClient) {
            saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Mapas Dinamicos Mobile SDK", 3, "");
        } else {
            saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Mapas Dinamicos Mobile SDK", 3, "");
        }
        // Start position priority: the "address" extra first, then the latLng extra, and otherwise
        // no label at all.
        if (address != null) {
            LatLng addressLatLng = new LatLng(address.getLatitude(), address.getLongitude());
            if (currentLocationMarker != null) currentLocationMarker.remove();
            currentLocationMarker = mMap.addMarker(new MarkerOptions().position(addressLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(addressLatLng));
            // moveCamera centres the map immediately, and the zoom to level 8 is then animated.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(8));
            txtAddress.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            txtAddress.setText(address.getAddressLine(0));
        } else if (latLng != null) {
            if (currentLocationMarker != null) currentLocationMarker.remove();
            currentLocationMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(8));
            txtAddress.setVisibility(View.VISIBLE);
            buttonClear.setVisibility(View.VISIBLE);
            // With only a LatLng, the caller's client address text, if any, serves as the label;
            // without it the label is hidden again.
            if (addressClient != null && !addressClient.isEmpty())
                txtAddress.setText(addressClient);
            else
                txtAddress.setVisibility(View.GONE);
        } else
            txtAddress.setVisibility(View.GONE);
        // inicializamos el escuchador de click sobre el mapa
        mMap.setOnMapClickListener(clickLatLng -> {
            // Reads the app's connectivity flag from preferences instead of asking the system.
            // While it is false, taps only show the online-only message.
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                if (isProviderMapsEnable) {
                    String URL_GEOCDOING = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + String.valueOf(clickLatLng.latitude) + "," + String.valueOf(clickLatLng.longitude);

                    if (isPremiumPlan) {
                        // The client id is appended before UrlSigner is given the URL, so the
                        // signed URL includes it.
                        URL_GEOCDOING = (URL_GEOCDOING + "&client=" + clientId);
                        URL_GEOCDOING = new UrlSigner(keyPrivateString, URL_GEOCDOING).getUrlResponse();
                    } else
                        URL_GEOCDOING = (URL_GEOCDOING + "&key=" + apiKey);

                    HttpUrlRequest.HttpUrlRequest(res -> {
                        JSONObject response = (JSONObject) res;
                        // Parser variant 3 serves the Google Geocoding responses.
                        address = AppUtils.getAddressFrom(response, 3);
                        runOnUiThread(() -> {
                            if (address != null) {
                                if (currentLocationMarker != null)
                                    currentLocationMarker.remove();
                                currentLocationMarker = mMap.addMarker(new MarkerOptions()
                                        .position(clickLatLng)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(clickLatLng));
                                // The menu flag is set in both outcomes, and invalidateOptionsMenu
                                // below applies it in either case.
                                activeMenuSearch = false;
                                txtAddress.setVisibility(View.VISIBLE);
                                txtAddress.setText(address.getAddressLine(0));
                                buttonClear.setVisibility(View.VISIBLE);
                            } else {

                                txtAddress.setVisibility(View.GONE);
                                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                activeMenuSearch = true;
                            }
                            invalidateOptionsMenu();
                            if (isFromNewClient) {
                                saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding Inverso", 6, "Longitud: " + clickLatLng.longitude + " - Latitud: " + clickLatLng.latitude);

                            } else {
                                saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding Inverso", 6, "Longitud: " + clickLatLng.longitude + " - Latitud: " + clickLatLng.latitude);
                            }
                        });
                    }, URL_GEOCDOING);
                } else {
                    Geocoder geocoder = new Geocoder(this);
                    try {
                        // Asks for at most one result for the tapped coordinates.
                        List<Address> addressList = geocoder.getFromLocation(clickLatLng.latitude, clickLatLng.longitude, 1);
                        if (!addressList.isEmpty()) {
                            if (currentLocationMarker != null)
                                currentLocationMarker.remove();
                            currentLocationMarker = mMap.addMarker(new MarkerOptions()
                                    .position(clickLatLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(clickLatLng));
                            activeMenuSearch = false;
                            // The Address found by the platform Geocoder becomes the selection
                            // that the done action returns.
                            address = addressList.get(0);
                            txtAddress.setVisibility(View.VISIBLE);
                            txtAddress.setText(address.getAddressLine(0));
                            buttonClear.setVisibility(View.VISIBLE);
                        } else {
                            // An empty result list shows the alert but leaves activeMenuSearch and
                            // the existing pin unchanged.
                            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                            txtAddress.setVisibility(View.GONE);
                        }

                    } catch (IOException e) {
                        // An IOException from the Geocoder is treated the same as finding no
                        // address.
                        NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                        txtAddress.setVisibility(View.GONE);
                    }
                    // A usage record is written for both success and failure.
                    if (isFromNewClient) {
                        saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding Inverso", 6, "Longitud: " + clickLatLng.longitude + " - Latitud: " + clickLatLng.latitude);
                    } else {
                        saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding Inverso", 6, "Longitud: " + clickLatLng.longitude + " - Latitud: " + clickLatLng.latitude);
                    }
                    invalidateOptionsMenu();
                }
            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
                txtAddress.setVisibility(View.GONE);

            }
        });
        // Runs after the click listener is registered. A found client address replaces the start
        // pin placed above.
        if (addressClient != null && !addressClient.isEmpty()) {
            callServiceGeocoding(addressClient);
        }
    }

    /**
     * On submit, an online check gates the forward geocoding of the typed text. Returning false
     * lets the SearchView also perform its default submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            callServiceGeocoding(query);
        } else {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            txtAddress.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Forward-geocodes query with one of four backends: ArcGIS findAddressCandidates, Nominatim
     * search, Google Geocoding, or the platform Geocoder. It updates the label, the pin and the
     * menu the same way the tap handlers do. A null or empty query only hides the label.
     */
    private void callServiceGeocoding(String query) {
        Geocoder geocoder;
        List<Address> addressList;
        if (query != null && !query.equals("")) {
            // Clearing address first means a failed search leaves nothing to return. For example,
            // if an earlier pick exists and the next search fails, done shows the invalid-address
            // alert instead of returning the old pick.
            address = null;
            if (isProviderMapsEnable) {

                if (isOpenStreetMap) {
                    if (isRequestArcGis) {
                        arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                        // The query is URL-encoded into singleLine, and the token is read fresh
                        // from preferences.
                        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates?singleLine=" + AppUtils.encodeUrl(query) + "&forStorage=false&token=" + arcGisToken + "&f=pjson";
                        HttpUrlRequest.HttpUrlRequest(res -> {
                            JSONObject response = (JSONObject) res;
                            // The same parser variant 2 as the ArcGIS reverse lookup, applied to
                            // the candidates response.
                            address = AppUtils.getAddressFrom(response, 2);
                            runOnUiThread(() -> {

                                // On success the map animates to the returned coordinates, not to
                                // any tapped point.
                                if (address != null) {
                                    GeoPoint point = new GeoPoint(address.getLatitude(), address.getLongitude());
                                    mapController.animateTo(point);
                                    txtAddress.setVisibility(View.VISIBLE);
                                    buttonClear.setVisibility(View.VISIBLE);
                                    txtAddress.setText(address.getAddressLine(0));
                                    if (currentLocationMarkerOSM != null)
                                        currentLocationMarkerOSM.remove(mMapView);

                                    currentLocationMarkerOSM = new org.osmdroid.views.overlay.Marker(mMapView);
                                    currentLocationMarkerOSM.setPosition(point);
                                    currentLocationMarkerOSM.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
                                    currentLocationMarkerOSM.setIcon(getResources().getDrawable(R.drawable.ic_pin_open));
                                    currentLocationMarkerOSM.setTitle(txtAddress.getText().toString());
                                    mMapView.getOverlays().add(currentLocationMarkerOSM);
                                    mMapView.invalidate();
                                    activeMenuSearch = false;
                                    invalidateOptionsMenu();
                                } else {
                                    txtAddress.setVisibility(View.GONE);
                                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                    activeMenuSearch = true;
                                }
                                // The usage record stores the raw query text as the searched
                                // value.
                                if (isFromNewClient) {
                                    saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding", 5, query);
                                } else {
                                    saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding", 5, query);
                                }
                            });
                        }, url);
                    } else {
                        // limit=1 asks Nominatim for at most one match, so the response array
                        // holds zero or one entries.
                        String URL_GEOCODING = "https://nominatim.openstreetmap.org/?format=json&addressdetails=1&q=" + AppUtils.encodeUrl(query) + "&format=json&limit=1";
                        HttpUrlRequest.HttpUrlRequest(res -> {
                            // If the response is not a JSONArray, the cast throws. The exception
                            // is printed and handled like a lookup with no result.
                            try {
                                JSONArray response = (JSONArray) res;
                                // An empty array or a null first entry leaves address null,
                                // because it was reset above, and the failure branch runs.
                                if (response.length() > 0 && !response.isNull(0))
                                    address = AppUtils.getAddressFrom(response.optJSONObject(0), 1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            runOnUiThread(() -> {

                                    // These UI updates mirror the ArcGIS branch; only the parsing
                                    // above differs.
                                    if (address != null) {
                                        GeoPoint point = new GeoPoint(address.getLatitude(), address.getLongitude());
                                        mapController.animateTo(point);
                                        txtAddress.setVisibility(View.VISIBLE);
                                        buttonClear.setVisibility(View.VISIBLE);
                                        txtAddress.setText(address.getAddressLine(0));
                                        if (currentLocationMarkerOSM != null)
                                            currentLocationMarkerOSM.remove(mMapView);

                                        currentLocationMarkerOSM = new org.osmdroid.views.overlay.Marker(mMapView);
                                        currentLocationMarkerOSM.setPosition(point);
                                        currentLocationMarkerOSM.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
                                        currentLocationMarkerOSM.setIcon(getResources().getDrawable(R.drawable.ic_pin_open));
                                        currentLocationMarkerOSM.setTitle(txtAddress.getText().toString());
                                        mMapView.getOverlays().add(currentLocationMarkerOSM);
                                        mMapView.invalidate();
                                        activeMenuSearch = false;
                                        invalidateOptionsMenu();
                                    } else {
                                        txtAddress.setVisibility(View.GONE);
                                        NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        activeMenuSearch = true;
                                    }
                                    if (isFromNewClient) {
                                        saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding", 5, query);
                                    } else {
                                        saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding", 5, query);
                                    }
                            });
                        }, URL_GEOCODING);
                    }

                } else {
                    // Only the encoded address is sent. The plan decides whether a client id plus
                    // signature or the API key is appended.
                    String URL_GEOCODING = "https://maps.googleapis.com/maps/api/geocode/json?address=" + AppUtils.encodeUrl(query);
                    if (isPremiumPlan) {
                        URL_GEOCODING = (URL_GEOCODING + "&client=" + clientId);
                        // As with reverse lookups, the client id is part of the URL handed to the
                        // signer.
                        URL_GEOCODING = new UrlSigner(keyPrivateString, URL_GEOCODING).getUrlResponse();
                    } else
                        URL_GEOCODING = (URL_GEOCODING + "&key=" + apiKey);

                    HttpUrlRequest.HttpUrlRequest(res -> {
                        JSONObject response = (JSONObject) res;
                        // Parser variant 3, the same one used for Google reverse lookups.
                        address = AppUtils.getAddressFrom(response, 3);

                        runOnUiThread(() -> {
                            if (address != null) {
                                txtAddress.setVisibility(View.VISIBLE);
                                buttonClear.setVisibility(View.VISIBLE);
                                txtAddress.setText(address.getAddressLine(0));
                                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                                if (currentLocationMarker != null) currentLocationMarker.remove();
                                // The pin's title is the raw query rather than the formatted
                                // address line.
                                currentLocationMarker = mMap.addMarker(new MarkerOptions().position(latLng).title(query).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
                                // The camera animates to the result without changing the zoom
                                // level.
                                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                activeMenuSearch = false;
                            } else {
                                txtAddress.setVisibility(View.GONE);
                                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                activeMenuSearch = true;
                            }
                            invalidateOptionsMenu();
                            if (isFromNewClient) {
                                saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding", 5, query);
                            } else {
                                saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding", 5, query);
                            }
                        });
                    }, URL_GEOCODING);
                }
            } else {
                // Platform Geocoder fallback. It runs directly inside this call and updates the
                // views without a thread switch.
                geocoder = new Geocoder(this);
                try {
                    // Requests at most one match for the query text.
                    addressList = geocoder.getFromLocationName(query, 1);
                    if (!addressList.isEmpty()) {
                        address = addressList.get(0);
                        txtAddress.setVisibility(View.VISIBLE);
                        buttonClear.setVisibility(View.VISIBLE);
                        txtAddress.setText(address.getAddressLine(0));
                        LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                        if (currentLocationMarker != null) currentLocationMarker.remove();
                        currentLocationMarker = mMap.addMarker(new MarkerOptions().position(latLng).title(query).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open)));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                        activeMenuSearch = false;
                        invalidateOptionsMenu();
                    } else {
                        //Ocultamos el campo de texto y mostramos en pantalla que no hay nada a mostrar
                        txtAddress.setVisibility(View.GONE);
                        // With no match, the label is hidden and the menu returns to search, but
                        // the previous Google pin stays.
                        NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                        activeMenuSearch = true;
                        invalidateOptionsMenu();
                    }
                } catch (IOException e) {
                    txtAddress.setVisibility(View.GONE);
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                    // An IOException is handled the same way as an empty result.
                    activeMenuSearch = true;
                    invalidateOptionsMenu();
                }
                // Written after the try block, so both outcomes of the platform lookup are
                // recorded.
                if (isFromNewClient) {
                    saveCallMap("Clientes", 2, "Creacion/edicion clientes", 2, "Geocoding", 5, query);
                } else {
                    saveCallMap("Orden de Trabajo", 7, "Creacion/Actualizacion orden de trabajo", 2, "Geocoding", 5, query);
                }


            }
        } else {
            // Empty or null input leaves address and the pin untouched; only the label is hidden.
            txtAddress.setVisibility(View.GONE);
        }

    }

    /**
     * Typing does not trigger any lookup; only submitting the query does.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    /****************************
     * Method of Activity Lifecycle
     *****************************/
    /**
     * action Bar is create method
     *
     * @param menu ->Menu bar in App
     * @return -> if the bar is created
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu, so activeMenuSearch at that moment decides
        // which menu is inflated.
        if (activeMenuSearch) {
            // The clear button only makes sense next to the confirm menu, so it is hidden while
            // the search field is shown.
            buttonClear.setVisibility(View.GONE);
            getMenuInflater().inflate(R.menu.menu_inventory, menu);
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            // Searchable configuration is attached only when the system search service is
            // available.
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            // Each rebuild shows the field without an icon toggle and resets the query to empty
            // without submitting it.
            searchView.setIconifiedByDefault(false);
            searchView.setIconified(true);
            searchView.setQuery("", false);
            // Submitted text goes to onQueryTextSubmit on this activity.
            searchView.setOnQueryTextListener(this);
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_selector);
        } else {
            // Shown once a lookup produced an address, offering the done action handled in
            // onOptionsItemSelected.
            getMenuInflater().inflate(R.menu.confirm_menu, menu);

        }
        return true;
    }

    /**
     * Wrapping the base context lets the Calligraphy library apply the configured default font to
     * views inflated by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On every resume with osmdroid, the location overlay stopped in onPause starts again, the
        // map is centred on the current GPS position and a position marker is added. GPS is
        // stopped after this single read.
        if (isOpenStreetMap) {
            locationOverlay.enableMyLocation();
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.canGetLocation()) {
                if (gpsTracker.getLocation() != null) {
                    // The map is centred on the GPS fix each time the screen resumes.
                    GeoPoint startPoint = new GeoPoint(gpsTracker.getLocation());
                    mapController.setCenter(startPoint);

                    org.osmdroid.views.overlay.Marker startMarker = new org.osmdroid.views.overlay.Marker(mMapView);
                    startMarker.setPosition(new GeoPoint(gpsTracker.getLatitude(), gpsTracker.getLongitude()));
                    startMarker.setAnchor(org.osmdroid.views.overlay.Marker.ANCHOR_CENTER, org.osmdroid.views.overlay.Marker.ANCHOR_BOTTOM);
                    // A separate icon marks the technician's position so it is distinguishable
                    // from the selection pin.
                    startMarker.setIcon(getResources().getDrawable(R.drawable.specialist_location));
                    // With no info window, tapping this marker opens no bubble.
                    startMarker.setInfoWindow(null);
                    mMapView.getOverlays().add(startMarker);
                    mMapView.invalidate();
                    mMapView.invalidate();
                }
            }
            // GPS is stopped whether or not a fix was obtained, so the tracker stays active for
            // only this single read.
            gpsTracker.stopUsingGPS();
        }

        // Registers this activity as the current one again and refreshes the online message and
        // keyboard state on return.
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
        AppUtils.hideSoftKeyboard(this);
    }


    /**
     * Method of floating buttons in the action bar
     *
     * @param item -> View floating button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles up navigation and the done action; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation finishes without calling setResult, so the caller receives the
                // default cancelled result and no address.
                finish();
                return true;
            case R.id.action_done:
                // Done succeeds only when a lookup or a caller extra left a non-null address.
                if (address != null) {
                    Intent data = new Intent();
                    // The Address goes back under the "direction" key, next to the unchanged
                    // validCode flag.
                    data.putExtra("direction", address);
                    data.putExtra("validCode", isCodevalid);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                    // Without an address, the alert is shown and the screen returns to search mode
                    // instead of closing.
                    activeMenuSearch = true;
                    invalidateOptionsMenu();
                    txtAddress.setVisibility(View.GONE);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with enableMyLocation in onResume. The Google branch has no overlay to stop.
        if (isOpenStreetMap) {
            locationOverlay.disableMyLocation();
        }
    }

    /**
     * Queues one map-usage record, but only while the "LogConsuptionMaps" preference is true.
     * Callers pass the module, functionality and API-type names and ids, plus the searched text or
     * coordinates. The console type is fixed to "Mobile" with id 2, and the specialist id and
     * current time are added before the record is handed to LocalStorages.
     */
    private void saveCallMap(String moduleName, int moduleId, String functionalityName, int functionalityId,
                             String apiTypeName, int apiTypeId, String valueSearch) {
        if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
            AddConsumptionVO vo = new AddConsumptionVO();
            vo.setModuleName(moduleName);
            vo.setModuleId(moduleId);
            vo.setFunctionalityName(functionalityName);
            vo.setFunctionalityId(functionalityId);
            vo.setApiTypeName(apiTypeName);
            vo.setApiTypeId(apiTypeId);
            vo.setConsoleTypeName("Mobile");
            vo.setConsoleTypeId(2L);
            vo.setUserId(DataUsers.getInstance().getIdSpecialist());
            vo.setConsolidated(0);
            vo.setValueSearch(valueSearch);
            // The timestamp is the moment of logging, which follows the lookup's completion in the
            // asynchronous branches.
            vo.setDate(new Date());
            LocalStorages.getInstance().add(vo);
        }
    }

}
