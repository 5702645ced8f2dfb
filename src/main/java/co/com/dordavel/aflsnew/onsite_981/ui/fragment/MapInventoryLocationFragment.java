/*
 * Shows a list of inventory locations on a map, using either an osmdroid view (OpenStreetMap
 * tiles, with ArcGIS or Nominatim for reverse geocoding) or a Google Maps view, chosen in onCreate
 * from the stored map-provider setting. onCreate reads the list and the provider credentials, and
 * onCreateView prepares one of the two map views and hides the other. For Google the map arrives
 * asynchronously in onMapReady, which places the specialist pin, centres the camera,
 * reverse-geocodes that point into the address label and then draws one marker per location.
 * Tapping a location marker opens SearchItemInventoryActivity with the location's address, name
 * and id. Map loads and reverse-geocoding lookups are queued as usage records when the matching
 * preference is on.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.entity.InventoryLocation;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.request.ArcGisTokenRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.HttpUrlRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchItemInventoryActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.InfoWindowOSM;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.UrlSigner;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Implements OnMapReadyCallback for the Google path and InfoWindowOSM.OnClick so OSM info windows
 * can call back into changeDetailInventory. Fields belonging to the inactive map type are never
 * assigned: mMapView is set only by initConfigMapOSM and mGoogleMap only by onMapReady.
 */
public class MapInventoryLocationFragment extends Fragment implements OnMapReadyCallback, InfoWindowOSM.OnClick {
    public static final String TAG = "MapInventoryFragment";
    private View mView;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private TextView txtAddress;
    /**
     * Specialist coordinates used for the Google pin and camera. They start at 0.0 and keep their
     * last value whenever specialistLocation finds no location, so with no fix ever the pin lands
     * at (0, 0).
     */
    private double specLat, specLon;
    /**
     * Current-position pin on the OSM map. Non-null means onResume has already placed it, and it
     * is never reset, so it is added at most once.
     */
    private Marker markerCurentLocation;
    /**
     * OSM markers currently on the map, kept so loadListInventory can close their info windows and
     * remove them before drawing a new list. It stays empty in Google mode.
     */
    private List<MarkerOSM> listMarkers;
    private ArrayList<InventoryLocation> listInventoryLocation;
    private IMapController mapController;
    /**
     * isProviderMapsEnable decides whether callGeocoderReverse uses a web service or the platform
     * Geocoder. isRequestArcGis picks ArcGIS over Nominatim within the OpenStreetMap path.
     */
    private boolean isPremiumPlan, isProviderMapsEnable, isOpenStreetmap, isRequestArcGis;
    /**
     * Google credentials: apiKey is used for the standard plan. The premium plan uses clientId
     * plus keyPrivateString, which is read from the same APIkey preference and signs the request
     * URL instead of being sent.
     */
    private String clientId, apiKey, keyPrivateString, arcGisToken;
    /**
     * Google MapView hosted directly in the layout, so the fragment must forward lifecycle calls
     * to it. It is non-null only between initConfigMap and onDestroyView.
     */
    private com.google.android.gms.maps.MapView mGoogleMapView;

    /**
     * Passes the list through the arguments bundle under "list_inventory" so it survives fragment
     * recreation. onCreate reads it back under the same key.
     */
    public static MapInventoryLocationFragment newInstance(ArrayList<InventoryLocation> list) {
        MapInventoryLocationFragment fragment = new MapInventoryLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list_inventory", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the list stays null, and loadListInventory would then throw when it
        // iterates it.
        if (getArguments() != null) {
            listInventoryLocation = getArguments().getParcelableArrayList("list_inventory");
        }

        int mapProvider = AppUtils.getMapsProvider();
        // 1 = OpenStreetMap, 2 = ArcGIS
        if(mapProvider == 1 || mapProvider == 2) {
            isOpenStreetmap = true;
            isProviderMapsEnable = true;

            // Provider 2 keeps the OpenStreetMap tiles but switches reverse geocoding to ArcGIS,
            // which needs a token.
            if(mapProvider == 2) {
                isRequestArcGis = true;
                //Obtenemos el token de la preferencia
                arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                // A missing, empty or "-1" token triggers a new token request. callGeocoderReverse
                // re-reads the "ArcgisToken" preference on each call rather than relying on this
                // field.
                if(arcGisToken == null || arcGisToken.isEmpty() || arcGisToken.equals("-1")) {
                    ArcGisTokenRequest request = new ArcGisTokenRequest();
                    request.getTokenArcGis();
                }
            }

        }else {
            isOpenStreetmap = false;
            // Any other provider value means Google Maps. A GoogleType of "PREMIUM" selects
            // client-id URL signing; anything else selects the plain API key.
            String googleType = SharedPreferencesEditor.getString("GoogleType");
            if(!googleType.equalsIgnoreCase("PREMIUM")) {
                apiKey = SharedPreferencesEditor.getString("APIkey");
                // An empty key leaves isProviderMapsEnable false, which makes reverse geocoding
                // fall back to the platform Geocoder.
                isProviderMapsEnable = !apiKey.isEmpty();
            }else {
                isPremiumPlan = true;
                clientId = SharedPreferencesEditor.getString("ClientId");
                keyPrivateString = SharedPreferencesEditor.getString("APIkey");
                // Premium needs both values; if either is empty, the same Geocoder fallback
                // applies.
                isProviderMapsEnable = !(clientId.isEmpty() || keyPrivateString.isEmpty());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the osmdroid view and the Google MapView; each init method shows
        // one and hides the other.
        mView = inflater.inflate(R.layout.map_inventory_tab, container, false);
        txtAddress = mView.findViewById(R.id.lblAddres);
        if(isOpenStreetmap) {
            initConfigMapOSM();
        }else {
            initConfigMap();
        }
        return mView;
    }

    public void initConfigMapOSM() {
        mMapView = mView.findViewById(R.id.mapOSM);
        mMapView.setVisibility(View.VISIBLE);
        // MAPNIK is osmdroid's standard OpenStreetMap tile source. The built-in zoom buttons are
        // hidden and pinch zoom is enabled instead.
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mMapView.setMultiTouchControls(true);

        mapController = mMapView.getController();
        mapController.setZoom(11d);

        // The my-location overlay takes fixes from GPS and, through the added source, from the
        // network provider, so a position can appear without a GPS fix.
        GpsMyLocationProvider provider = new GpsMyLocationProvider(Objects.requireNonNull(getActivity()));
        provider.addLocationSource(LocationManager.NETWORK_PROVIDER);
        MyLocationNewOverlay myLocationOverlay = new MyLocationNewOverlay(provider,mMapView);
        myLocationOverlay.enableMyLocation();
        mMapView.getOverlayManager().add(myLocationOverlay);
        mMapView.invalidate();

        // Hides the Google view so only the osmdroid map is visible.
        if(mView != null) {
            com.google.android.gms.maps.MapView mapGoogleView = mView.findViewById(R.id.map);
            mapGoogleView.setVisibility(View.GONE);
        }

        //REGISTRAMOS LA CONSULTO EN LA BD
        saveCallMap("Mapas Dinamicos Mobile SDK", 3, "");
    }

    /**
     * Hosts the Google map. The MapView is created with no saved state and resumed immediately
     * because the fragment drives its lifecycle by hand. getMapAsync later delivers the map to
     * onMapReady.
     */
    public void initConfigMap() {
        AppUtils.hideKeyBoard(Objects.requireNonNull(getActivity()));
        // Guard so that a direct call in OpenStreetMap mode leaves the Google view hidden.
        if(!isOpenStreetmap) {
            if (mView != null) {
                com.google.android.gms.maps.MapView mapView = mView.findViewById(R.id.map);
                mapView.setVisibility(View.VISIBLE);
                mapView.onCreate(null);
                mapView.onResume();
                // Stored so onPause, onResume and onDestroyView forward to this view.
                mGoogleMapView = mapView;
                mapView.getMapAsync(this);
                if (mMapView != null) {
                    mMapView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void changeDetailInventory(InventoryLocation inventoryLocation) {
        Intent intent = new Intent(getActivity(), SearchItemInventoryActivity.class);
        intent.putExtra("address", inventoryLocation.getAddress());
        intent.putExtra("name", inventoryLocation.getName());
        intent.putExtra("id_location", inventoryLocation.getId());
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            MapsInitializer.initialize(Objects.requireNonNull(getContext()));
            mGoogleMap = googleMap;
            drawMap(googleMap);
            loadListInventory(listInventoryLocation);
        } catch (Exception e) {
            Log.d(TAG, String.valueOf(e));
        }
    }

    /**
     * Queues a usage record in LocalStorages only when the "LogConsuptionMaps" preference is true;
     * otherwise it does nothing. Module, functionality and console ids are fixed for this screen.
     * Only the API name, id and search text vary: 3 for a map load with empty text, and 6 for a
     * reverse geocode with the coordinates as text.
     */
    private void saveCallMap(String nameApi, int idApi, String metadata) {
        if(SharedPreferencesEditor.getBoolean("LogConsuptionMaps")){
            AddConsumptionVO request = new AddConsumptionVO();
            request.setModuleName("Inventario");
            request.setModuleId(5l);
            request.setFunctionalityName("Ubicaciones");
            request.setFunctionalityId(1l);
            request.setApiTypeName(nameApi);
            request.setApiTypeId(idApi);
            request.setConsoleTypeName("Mobile");
            request.setConsoleTypeId(2l);
            request.setUserId(DataUsers.getInstance().getIdSpecialist());
            request.setConsolidated(0);
            request.setValueSearch(metadata);
            request.setDate(new Date());
            LocalStorages.getInstance().add(request);
        }
    }

    private void callGeocoderReverse(LatLng latLng) {
        // Connectivity is read from a stored preference rather than queried live.
        boolean isInternet = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");
        if(isInternet) {
            if (isProviderMapsEnable) {
                if(isOpenStreetmap) {
                    if(isRequestArcGis) {
                        // Re-read on every call so that a token stored after onCreate ran is the
                        // one sent.
                        arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                        // The location parameter is built longitude first, so LatLng(4.65, -74.05)
                        // becomes location=-74.05,4.65.
                        String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?f=pjson&featureTypes=&location=" + (String.valueOf(latLng.longitude + "," + latLng.latitude)) + "&forStorage=false&token=" + arcGisToken;
                        // The result is applied through runOnUiThread, and only while the fragment
                        // still has an activity, since the label and resources need one.
                        HttpUrlRequest.HttpUrlRequest(response -> {
                            JSONObject jsonObject = (JSONObject) response;
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    // Parser mode 2 is passed for the ArcGIS response; the
                                    // Nominatim branch passes 1 and the Google branch passes 3.
                                    Address address = AppUtils.getAddressFrom(jsonObject, 2);
                                    if(address != null ) {
                                        txtAddress.setVisibility(View.VISIBLE);
                                        txtAddress.setText(address.getAddressLine(0));
                                    } else {
                                        txtAddress.setVisibility(View.GONE);
                                        if(getActivity() != null) {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                    }
                                    //REGISTRAMOS LA CONSULTO EN LA BD - Geocoding Inverso
                                    saveCallMap("Geocoding Inverso", 6, "Longitud: " + latLng.longitude + " - " + "Latitud: " + latLng.latitude);

                                });
                            }

                        }, url);
                    } else {
                        // Nominatim takes latitude and longitude as separate parameters and no
                        // key.
                        String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + latLng.latitude + "&lon=" + latLng.longitude;
                        HttpUrlRequest.HttpUrlRequest(response -> {
                            JSONObject jsonObject = (JSONObject) response;
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(() -> {
                                    Address address = AppUtils.getAddressFrom(jsonObject, 1);
                                    if(address != null ) {
                                        txtAddress.setVisibility(View.VISIBLE);
                                        txtAddress.setText(address.getAddressLine(0));
                                    } else {
                                        txtAddress.setVisibility(View.GONE);
                                        if(getActivity() != null) {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                    }
                                    //REGISTRAMOS LA CONSULTO EN LA BD - Geocoding Inverso
                                    saveCallMap("Geocoding Inverso", 6, "Longitud: " + latLng.longitude + " - " + "Latitud: " + latLng.latitude);

                                });
                            }

                        }, url);
                    }
                }else {
                    // Google takes latlng as latitude,longitude, for example latlng=4.65,-74.05.
                    StringBuilder url = new StringBuilder();
                    url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=")
                            .append(String.valueOf(latLng.latitude) + ",")
                            .append(String.valueOf(latLng.longitude));
                    String urlResponse;
                    // Premium requests add the client id and go through UrlSigner with the private
                    // key, and the signed URL is the one requested. Otherwise the API key is
                    // simply appended.
                    if (isPremiumPlan) {
                        url.append("&client=").append(clientId);
                        UrlSigner urlSinger = new UrlSigner(keyPrivateString, url.toString());
                        urlResponse = urlSinger.getUrlResponse();
                    } else {
                        url.append("&key=").append(apiKey);
                        urlResponse = url.toString();
                    }
                    HttpUrlRequest.HttpUrlRequest(response -> {
                        JSONObject jsonObject = (JSONObject) response;
                        // Unlike the other branches, the response is parsed before switching to
                        // the UI thread, and only the view updates are posted.
                        Address addresGoogle = AppUtils.getAddressFrom(jsonObject, 3);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (addresGoogle != null) {
                                    txtAddress.setVisibility(View.VISIBLE);
                                    String addresString = addresGoogle.getAddressLine(0);
                                    txtAddress.setText(addresString);
                                } else {
                                    txtAddress.setVisibility(View.GONE);
                                    if(getActivity() != null) {
                                        NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                    }
                                }
                                //REGISTRAMOS LA CONSULTO EN LA BD - Geocoding Inverso
                                saveCallMap("Geocoding Inverso", 6, "Longitud: " + latLng.longitude + " - " + "Latitud: " + latLng.latitude);

                            });
                        }
                    }, urlResponse);
                }
            } else {
                // Fallback when no web provider is configured. getFromLocation asks for at most
                // one result and runs synchronously on the calling thread.
                if(getActivity() != null) {
                    Geocoder geocoder = new Geocoder(getActivity());
                    List<Address> direccion;
                    try {
                        direccion = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                if (!direccion.isEmpty()) {
                                    Address address = direccion.get(0);
                                    txtAddress.setVisibility(View.VISIBLE);
                                    String addresString = address.getAddressLine(0);
                                    txtAddress.setText(addresString);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                    txtAddress.setVisibility(View.GONE);
                                }
                                //REGISTRAMOS LA CONSULTO EN LA BD - Geocoding Inverso
                                saveCallMap("Geocoding Inverso", 6, "Longitud: " + latLng.longitude + " - " + "Latitud: " + latLng.latitude);

                            });
                        }
                    } catch (IOException e) {
                        // A Geocoder I/O failure is treated like a missing address, but no usage
                        // record is written.
                        NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                        txtAddress.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            NotificationsManager.getInstance().createInAppMessageOverlay(getActivity(), getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
            txtAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Google-only setup: it places the specialist pin, centres the camera on it at zoom 11,
     * reverse-geocodes the same point and records a map load. A null map does nothing.
     */
    public void drawMap(GoogleMap googleMap) {
        if (googleMap != null) {
            //Ubicación del tecnico
            specialistLocation();
            LatLng latLngOrigin = new LatLng(specLat, specLon);
            addGoogleMarkerSpecialist(googleMap, latLngOrigin);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngOrigin).zoom(11f).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            //Ejecuta el servicio Geocoding reverse
            callGeocoderReverse(latLngOrigin);
            //REGISTRAMOS LA CONSULTO EN LA BD
            saveCallMap("Mapas Dinamicos Mobile SDK", 3, "");
        }
    }

    /**
     * Adds a flat pin with no title. The location-marker click listener ignores untitled markers,
     * so tapping this pin does not navigate.
     */
    private void addGoogleMarkerSpecialist(GoogleMap map, LatLng latLngOrigin) {
        BitmapDescriptor icono = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_open);
        MarkerOptions optionOrigin = new MarkerOptions().flat(true).icon(icono).position(latLngOrigin);
        map.addMarker(optionOrigin);
    }

    /**
     * Prefers a live GPS fix, then the last location kept by Locations. If both are missing,
     * specLat and specLon keep their previous values.
     */
    private void specialistLocation() {
        LatLng latLngSpe = getLocationSpecialist();
        if (latLngSpe != null) {
            specLat = latLngSpe.latitude;
            specLon = latLngSpe.longitude;
        } else {
            Location locSpecialist = Locations.getInstance().getLastLocation();
            if(locSpecialist != null) {
                specLat = locSpecialist.getLatitude();
                specLon = locSpecialist.getLongitude();
            }
        }
    }

    /**
     * Returns null when the permission check fails, the tracker cannot get a location, or it has
     * no fix. The tracker is stopped after every attempt that created it, so updates are not left
     * running.
     */
    private LatLng getLocationSpecialist() {
        LatLng latLng = null;
        boolean hasLocationPermission = AppUtils.checkPermission(getActivity());
        if (hasLocationPermission) {
            GPSTracker gpsTracker = new GPSTracker(getActivity());
            if (gpsTracker.canGetLocation()) {
                android.location.Location location = gpsTracker.getLocation();
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
            gpsTracker.stopUsingGPS();
        }
        return latLng;
    }

    @Override
    public void onPause() {
        // Forwards the pause to the hand-hosted Google view before the fragment itself pauses.
        if (mGoogleMapView != null) {
            mGoogleMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroys and drops the Google view with the fragment's view. Clearing the field stops
        // later lifecycle calls from touching a destroyed view.
        if (mGoogleMapView != null) {
            mGoogleMapView.onDestroy();
            mGoogleMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleMapView != null) {
            mGoogleMapView.onResume();
        }
        // The provider is read again here, so isOpenStreetmap follows the current setting rather
        // than the one seen in onCreate.
        int mapProvider = AppUtils.getMapsProvider();
        isOpenStreetmap = mapProvider == 1 || mapProvider == 2;
        if(isOpenStreetmap) {
            // Runs only before the current-position pin exists and only if initConfigMapOSM has
            // created the map controller.
            if (markerCurentLocation == null && mapController != null) {
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // Without a fix nothing is drawn, and the pin is tried again on the next resume
                // because markerCurentLocation is still null.
                if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
                    GeoPoint geoPoint = new GeoPoint(gpsTracker.getLocation());
                    mapController.setCenter(geoPoint);
                    markerCurentLocation = new Marker(mMapView);
                    GeoPoint initialPin = new GeoPoint(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    markerCurentLocation.setPosition(initialPin);
                    markerCurentLocation.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    markerCurentLocation.setIcon(getResources().getDrawable(R.drawable.ic_pin_open));
                    // A null info window means tapping the current-position pin opens nothing.
                    markerCurentLocation.setInfoWindow(null);
                    mMapView.getOverlays().add(markerCurentLocation);
                    mMapView.invalidate();
                    callGeocoderReverse(new LatLng(gpsTracker.getLocation().getLatitude(), gpsTracker.getLocation().getLongitude()));
                }
                // Stops the tracker whether or not a fix was found.
                gpsTracker.stopUsingGPS();

            }
        }
    }

    /**
     * Replaces the markers with those for a new list. In OpenStreetMap mode the previous location
     * markers are closed and removed. In Google mode the whole map is cleared, which also removes
     * the specialist pin, so the pin is re-added. The list must not be null, and its latitudes are
     * adjusted in place before the markers are created.
     */
    public void loadListInventory( ArrayList<InventoryLocation> listInventoryLocation) {
        this.listInventoryLocation = listInventoryLocation;
        if(isOpenStreetmap) {
            if(listMarkers != null) {
                for (MarkerOSM markerOsm : listMarkers) {
                    markerOsm.closeInfoWindow();
                }
                mMapView.getOverlays().removeAll(listMarkers);
            }
        }else {
            if(mGoogleMap != null) {
                mGoogleMap.clear();
                specialistLocation();
                LatLng latLngOrigin = new LatLng(specLat, specLon);
                addGoogleMarkerSpecialist(mGoogleMap, latLngOrigin);
            }
        }


        // A fresh list is made on each call, so the removal above only touches markers from the
        // previous call.
        listMarkers = new ArrayList<>();
        for (InventoryLocation location : listInventoryLocation) {
            // Shifts the other entries that share this location's latitude before this location's
            // marker is built.
            searchSameDistanceOthers(listInventoryLocation, location);
            createMarker(location);
        }
    }

    /**
     * Spreads locations that share exactly the same latitude as the given one. In list order, each
     * other match's latitude is raised by a growing multiple of 0.0009; longitude is not compared.
     * Example: with A, B and C all at latitude 4.6, handling A moves B to 4.6009 and C to 4.6018,
     * and the later passes for B and C find no equal latitude. The list entries are changed in
     * place.
     */
    public void searchSameDistanceOthers(List<InventoryLocation> inventoryLocations, InventoryLocation inventoryLocation) {
        // The offset grows by 0.0009 after each match, so successive matches get distinct offsets.
        Double distance = 0.0009;
        for (int i = 0; i < inventoryLocations.size(); i++) {
            if((inventoryLocations.get(i).getId() != inventoryLocation.getId()) && (inventoryLocations.get(i).getLatitud() == inventoryLocation.getLatitud())) {
                inventoryLocations.get(i).setLatitud(inventoryLocations.get(i).getLatitud() + distance);
                distance += 0.0009;
            }
        }
    }

    /**
     * Adds one marker for the location in the active map type. In Google mode nothing is drawn
     * until onMapReady has set mGoogleMap.
     */
    private void createMarker(InventoryLocation inventoryLocation) {
        Double latitud = inventoryLocation.getLatitud();
        Double longitud = inventoryLocation.getLongitud();
        LatLng location = new LatLng(latitud, longitud);

        if(isOpenStreetmap) {
            // The OSM marker keeps the InventoryLocation itself, and its info window calls
            // changeDetailInventory on this fragment. The marker is also tracked in listMarkers
            // for later removal.
            MarkerOSM markerOsm = new MarkerOSM(mMapView);
            markerOsm.setPosition(new GeoPoint(latitud, longitud));
            markerOsm.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            markerOsm.setIcon(getResources().getDrawable(R.drawable.ico_inventario_ubi));
            InfoWindowOSM itemInfoWindow = new InfoWindowOSM(R.layout.marker_custom, mMapView);
            itemInfoWindow.setOnClickListener(this);
            markerOsm.setInfoWindow(itemInfoWindow);
            markerOsm.setInventoryLocation(inventoryLocation);
            listMarkers.add(markerOsm);
            mMapView.getOverlays().add(markerOsm);
            mMapView.invalidate();
        }else {
            if(getActivity() != null) {
                if (mGoogleMap != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ico_inventario_ubi);
                    // The marker carries the data the click listener needs: the title is the
                    // address, the snippet is the name, and the alpha is the location id, which
                    // the listener reads back as a long.
                    com.google.android.gms.maps.model.Marker markerIns = mGoogleMap.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(inventoryLocation.getAddress()).snippet(inventoryLocation.getName()).alpha(inventoryLocation.getId()));
                    // setOnMarkerClickListener replaces the map's single listener, so after the
                    // loop the listener from the last marker created is the one in effect. It
                    // reads title, snippet and alpha from whichever marker was clicked, so the
                    // extras come from that marker.
                    mGoogleMap.setOnMarkerClickListener(marker -> {
                        if (marker.equals(markerIns)) {
                            marker.hideInfoWindow();
                        }
                        // Untitled markers, such as the specialist pin, do not navigate, but the
                        // click is still consumed.
                        if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
                            Log.i("ChangeDet", String.valueOf(marker.getTitle()));
                            Log.i("ChangeSnip", String.valueOf(marker.getSnippet()));
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), SearchItemInventoryActivity.class);
                                intent.putExtra("address", marker.getTitle());
                                intent.putExtra("name", marker.getSnippet());
                                intent.putExtra("id_location", Float.valueOf(marker.getAlpha()).longValue());
                                startActivity(intent);
                            }
                        }
                        // Retornar true consume el click y evita el comportamiento por defecto del marcador
                        return true;
                    });
                }
            }
        }
    }

    @Override
    public void changeToDetail(long idWorkOrder) {
        // Método heredado, no se utiliza en este fragment
    }
}
