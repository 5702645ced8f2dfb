/*
 * Runs a six-row RecyclerView form for creating a work order, with client, order and
 * specialist-assignment sections, each under its own header row. Item positions double as view
 * types, so onCreateViewHolder inflates one fixed layout per row. onBindViewHolder then fills each
 * row from the shared NewWorkOrder and attaches listeners that edit that same object in place. Row
 * taps either launch search or creation activities with request codes that reach the host's
 * onActivityResult, or call back through OnClickListenerSpecialist. The constructor picks a
 * reverse-geocoding service from preferences and captures one GPS fix. Tapping the address icon
 * turns that fix into an address, and saveCallMap may log each lookup.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.NewWorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.SpecialistAssign;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.request.ArcGisTokenRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.HttpUrlRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.NewClientActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchClientActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchLocationActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.ServiceActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.UrlSigner;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Keeps the host activity, feature switches and the single NewWorkOrder that every row reads and
 * writes. Rows are bound from these fields, not from a list of items.
 */
public class NewWorkOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * mapsProvider sets exactly one of these four provider flags. The choice comes from
     * AppUtils.getMapsProvider and, for Google, the GoogleType preference. The address-icon click
     * tests them in the order ArcGIS, Nominatim, Google premium, Google.
     */
    private boolean isGooglePremium;
    private boolean isArgis;
    private boolean isNominatim;
    private boolean isGoogle;
    /**
     * True when the chosen remote service can be called. It is always true for Nominatim and
     * ArcGIS, and for Google only when the credentials read from preferences are non-empty. When
     * false, the address icon falls back to the platform Geocoder.
     */
    private boolean isProviderEnabled;
    private Activity activity;
    /**
     * Decides whether the new-client icon gets shown and wired. Both switches are also passed
     * unchanged to NewClientActivity as extras.
     */
    private boolean enableCrearClient;
    private boolean enableCrearOrden;
    /**
     * Shared, mutable order model. Form edits are written straight into it, and assignValueOrder
     * hands this same instance to the host.
     */
    NewWorkOrder newWorkOrder;
    /**
     * Client id checked by the service row and both assignment rows. The string "0" blocks those
     * actions with an alert.
     */
    private String idClient;
    /**
     * ArcGIS token loaded in mapsProvider and read again from preferences on each ArcGIS lookup.
     */
    private String arcGisToken;
    /**
     * Google premium credentials: clientId goes into the request URL and keyPrivateString is
     * handed to UrlSigner. If either is empty, isProviderEnabled is false.
     */
    private String clientId;
    private String keyPrivateString;
    /**
     * Key appended to the standard Google geocoding URL. An empty key disables the remote
     * provider.
     */
    private String apiKey;
    OnClickListenerSpecialist onClickListenerSpecialist;
    /**
     * When non-null, the assignment row shows this specialist's name and attention date, in the
     * to-me or the others block depending on isToMe.
     */
    private SpecialistAssign specialistAssign;
    private boolean isToMe;
    /**
     * Starts as the address passed in and is sent to SearchLocationActivity as an extra. It is
     * replaced by each reverse-geocoding result from the address icon.
     */
    private Address address;
    /**
     * Device position captured once in the constructor. It stays null if no location was available
     * then, and the address icon then shows an alert instead of geocoding.
     */
    private LatLng latLng;
    private GPSTracker gpsTracker;

    /**
     * Stores the inputs, resolves the geocoding provider, then takes a single location reading.
     * mapsProvider runs here, so the provider flags and credentials are set before any row is
     * bound. latLng is only assigned when canGetLocation is true and getLocation returns a
     * non-null location.
     */
    public NewWorkOrderAdapter(Activity activity, boolean enableCrearClient, boolean enableCrearOrden, NewWorkOrder newWorkOrder, String idClient, OnClickListenerSpecialist onClickListenerSpecialist, SpecialistAssign specialistAssign, boolean isToMe, Address address) {
        this.activity = activity;
        this.enableCrearClient = enableCrearClient;
        this.enableCrearOrden = enableCrearOrden;
        this.newWorkOrder = newWorkOrder;
        this.idClient = idClient;
        this.onClickListenerSpecialist = onClickListenerSpecialist;
        this.specialistAssign = specialistAssign;
        this.isToMe = isToMe;
        this.address = address;
        // Built on the activity. This same instance is stopped later, when the location search
        // screen is opened.
        this.gpsTracker = new GPSTracker(activity);
        mapsProvider();
        if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
            latLng = new LatLng(gpsTracker.getLocation().getLatitude(), gpsTracker.getLocation().getLongitude());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals the adapter position, so each of the six positions gets its own layout.
        // Positions 0, 2 and 4 all inflate R.layout.header but use three distinct holder classes.
        // That is what lets the instanceof checks in onBindViewHolder put a different title on
        // each header.
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView attaches item views itself. Passing
                // parent still supplies the layout params from the XML.
                View view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.header, parent, false);
                return new ViewHolderHeader(view);

            case 1:
                view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.information_client, parent, false);
                return new ViewHolderInformationClient(view);

            case 2:
                view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.header, parent, false);
                return new ViewHolderHeaderOrder(view);

            case 3:
                view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.information_order, parent, false);
                return new ViewHolderInformationOrder(view);

            case 4:
                view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.header, parent, false);
                return new ViewHolderHeaderAssigmentSpecialist(view);

            case 5:
                view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.assignment_specialist, parent, false);
                return new ViewHolderAssigmentSpecialist(view);

        }
        // Not reached with this adapter's own getItemCount and getItemViewType, which keep
        // viewType within 0..5.
        return null;
    }


    /**
     * Holder types and positions line up one to one, so exactly one guarded block acts per call.
     * Each bind sets fresh click, touch and focus listeners on the row's views. Those setters keep
     * a single listener, so a rebind replaces the previous one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cases fall through on purpose; each block is guarded by the holder type.
        switch (position) {
            case 0:
                if (holder instanceof ViewHolderHeader) {
                    ((ViewHolderHeader) holder).lblTitle.setText(activity.getResources().getString(R.string.title_information_client).toUpperCase());
                }

            case 1:
                if (holder instanceof ViewHolderInformationClient) {
                    ViewHolderInformationClient viewHolder = (ViewHolderInformationClient) holder;

                    viewHolder.lblTitleNameClient.setText(activity.getResources().getString(R.string.title_name_client) + "*");

                    // Fields are filled only when the order has a client DataUser. Otherwise the
                    // views keep their current text.
                    if (newWorkOrder != null && newWorkOrder.getDataUser() != null) {
                        if (newWorkOrder.getDataUser().getUserName() != null) {
                            viewHolder.lblNameClient.setText(newWorkOrder.getDataUser().getUserName());
                        }
                        // The code label is hidden when the client has no code, so an empty code
                        // row takes no space.
                        if (newWorkOrder.getDataUser().getCodigo() != null) {
                            viewHolder.lblCodeClient.setVisibility(View.VISIBLE);
                            viewHolder.lblCodeClient.setText(newWorkOrder.getDataUser().getCodigo());
                        } else {
                            viewHolder.lblCodeClient.setVisibility(View.GONE);
                        }

                        // Phone and email are copied only when non-null and non-empty. Otherwise
                        // the field keeps whatever it already shows.
                        if (newWorkOrder.getDataUser().getPhoneSpecialist() != null && !newWorkOrder.getDataUser().getPhoneSpecialist().isEmpty()) {
                            viewHolder.txtPhoneNumber.setText(newWorkOrder.getDataUser().getPhoneSpecialist());
                        }
                        if (newWorkOrder.getDataUser().getEmailSpecialist() != null && !newWorkOrder.getDataUser().getEmailSpecialist().isEmpty()) {
                            viewHolder.txtEmail.setText(newWorkOrder.getDataUser().getEmailSpecialist());
                        }
                    }

                    // Acts on ACTION_DOWN, as soon as the finger touches, and returns true for
                    // every event so the whole gesture is consumed here. Client search needs
                    // network, judged by the isConnectedToNetwork preference. When offline, an
                    // overlay message is shown instead.
                    viewHolder.relativeClient.setOnTouchListener((v, event) -> {
                        int action = event.getActionMasked();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                                    final Intent intent = new Intent(v.getContext(), SearchClientActivity.class);
                                    // Tells SearchClientActivity whether a client is already set.
                                    // The call goes through the activity, so the result arrives in
                                    // the host's onActivityResult under request code 1003, not in
                                    // this adapter.
                                    intent.putExtra("existClient", newWorkOrder.getDataUser() != null);
                                    activity.startActivityForResult(intent, 1003);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
                                }

                                break;
                        }
                        return true;
                    });
                    // When client creation is disabled, the icon gets no listener here and its
                    // visibility is left as the layout defines it.
                    if (enableCrearClient) {
                        viewHolder.imgNewClient.setVisibility(View.VISIBLE);

                        viewHolder.imgNewClient.setOnTouchListener((v, event) -> {
                            int action = event.getActionMasked();
                            if (action == MotionEvent.ACTION_DOWN) {
                                final Intent intent = new Intent(v.getContext(), NewClientActivity.class);
                                // Opened with fromListOrder false plus both feature switches. The
                                // result comes back to the host under request code 1000.
                                intent.putExtra("fromListOrder", false);
                                intent.putExtra("enableBtnNewWorkOrder", enableCrearOrden);
                                intent.putExtra("enableBtnNewClient", enableCrearClient);
                                activity.startActivityForResult(intent, 1000);
                            }
                            return true;
                        });
                    }

                    // Typed input is limited to lowercase a-z, digits 0-9 and space. For example,
                    // '+', '-' and uppercase letters are rejected by the key listener.
                    viewHolder.txtPhoneNumber.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyz1234567890 "));
                    // Placeholder handling shared by all five editable fields in this adapter. On
                    // focus, the hint becomes "..." and a literal "..." text is cleared so typing
                    // starts empty. On focus loss, an empty field is refilled with "..." and the
                    // current text, placeholder included, is written to the model.
                    viewHolder.txtPhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            viewHolder.txtPhoneNumber.setHint("...");
                            if (viewHolder.txtPhoneNumber.getText().toString().equalsIgnoreCase("...")) {
                                viewHolder.txtPhoneNumber.setText("");
                            }
                            AppUtils.showKeyBoard(activity, viewHolder.txtPhoneNumber);

                        } else {
                            if (viewHolder.txtPhoneNumber.getText().toString().isEmpty()) {
                                viewHolder.txtPhoneNumber.setText("...");

                            }
                            // Without a client DataUser the typed phone stays only in the view.
                            if (newWorkOrder.getDataUser() != null) {
                                newWorkOrder.getDataUser().setPhoneSpecialist(viewHolder.txtPhoneNumber.getText().toString());
                            }
                        }
                    });

                    // Same placeholder handling as the phone field. Unlike the phone, losing focus
                    // also pushes the whole order to the host through assignValueOrder, even when
                    // no client DataUser exists.
                    viewHolder.txtEmail.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            viewHolder.txtEmail.setHint("...");
                            if (viewHolder.txtEmail.getText().toString().equalsIgnoreCase("...")) {
                                viewHolder.txtEmail.setText("");
                            }
                            AppUtils.showKeyBoard(activity, viewHolder.txtEmail);
                        } else {
                            if (viewHolder.txtEmail.getText().toString().isEmpty()) {
                                viewHolder.txtEmail.setText("...");
                            }
                            if (newWorkOrder.getDataUser() != null) {
                                newWorkOrder.getDataUser().setEmailSpecialist(viewHolder.txtEmail.getText().toString());
                            }
                            onClickListenerSpecialist.assignValueOrder(newWorkOrder);
                        }
                    });
                }


            case 2:
                if (holder instanceof ViewHolderHeaderOrder) {
                    ((ViewHolderHeaderOrder) holder).lblTitle.setText(activity.getResources().getString(R.string.title_information_order).toUpperCase());
                }

            case 3:
                if (holder instanceof ViewHolderInformationOrder) {
                    ViewHolderInformationOrder viewHolder = (ViewHolderInformationOrder) holder;
                    // Restores address, detail address, service name, subject and description from
                    // the model, skipping null values. Address and detail address are also skipped
                    // when empty.
                    if (newWorkOrder != null) {
                        if (newWorkOrder.getDataUser() != null) {
                            if (newWorkOrder.getDataUser().getAddress() != null && !newWorkOrder.getDataUser().getAddress().isEmpty()) {
                                viewHolder.txtAddress.setText((newWorkOrder.getDataUser().getAddress()));
                            }
                            if (newWorkOrder.getDataUser().getDetailAddress() != null && !newWorkOrder.getDataUser().getDetailAddress().isEmpty()) {
                                viewHolder.txtDetailAddress.setText((newWorkOrder.getDataUser().getDetailAddress()));
                            }
                        }
                        if (newWorkOrder.getService() != null) {
                            if (newWorkOrder.getService().getName() != null) {
                                viewHolder.txtservice.setText(newWorkOrder.getService().getName());
                            }
                            if (newWorkOrder.getService().getAsunto() != null) {
                                viewHolder.txtAsunto.setText(newWorkOrder.getService().getAsunto());
                            }
                        }
                        if (newWorkOrder.getDescription() != null) {
                            viewHolder.txtDesciption.setText(newWorkOrder.getDescription());
                        }
                    }

                    viewHolder.lblTitleService.setText(activity.getResources().getString(R.string.label_title_service) + "*");

                    // Opening the service picker needs network, a zone on the order and an
                    // idClient other than "0". Missing network and a missing zone or client show
                    // different alerts. The picker gets the client id and whether a service is
                    // already set, and answers under request code 1001.
                    viewHolder.relativeContentService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                                if (newWorkOrder.getZone() != null && !idClient.equalsIgnoreCase("0")) {
                                    final Intent intent = new Intent(v.getContext(), ServiceActivity.class);
                                    intent.putExtra("idClient", idClient);
                                    intent.putExtra("existService", newWorkOrder.getService() != null);
                                    activity.startActivityForResult(intent, 1001);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_service_not_selected), AppMsg.STYLE_ALERT);
                                }

                            } else {
                                NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);

                            }
                        }
                    });

                    viewHolder.lblTitleAddress.setText(activity.getResources().getString(R.string.title_address) + "*");

                    // Launches the location search with the GPS fix, which may be null, and the
                    // current address. validCode and isFromClient are both false, and the result
                    // arrives under request code 1002. The tracker is stopped right after the
                    // launch, and latLng is only ever set in the constructor.
                    viewHolder.relativeContentAddress.setOnClickListener(v -> {

                        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                            final Intent intent = new Intent(v.getContext(), SearchLocationActivity.class);
                            intent.putExtra("validCode", false);
                            intent.putExtra("myLocation", latLng);
                            intent.putExtra("address", address);
                            intent.putExtra("isFromClient",false);
                            activity.startActivityForResult(intent, 1002);
                            gpsTracker.stopUsingGPS();
                        } else {
                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);

                        }
                    });

                    // On focus loss, the subject is stored only when a service exists, and the
                    // host is then notified with the updated order. The listener also attaches a
                    // TextWatcher whose afterTextChanged does the same store-and-notify after each
                    // edit, again only while a service exists.
                    viewHolder.txtAsunto.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            viewHolder.txtAsunto.setHint("...");
                            if (viewHolder.txtAsunto.getText().toString().equalsIgnoreCase("...")) {
                                viewHolder.txtAsunto.setText("");
                            }
                            AppUtils.showKeyBoard(activity, viewHolder.txtAsunto);
                        } else {
                            if (viewHolder.txtAsunto.getText().toString().isEmpty()) {
                                viewHolder.txtAsunto.setText("...");
                            }
                            if (newWorkOrder.getService() != null) {
                                newWorkOrder.getService().setAsunto(viewHolder.txtAsunto.getText().toString());
                                onClickListenerSpecialist.assignValueOrder(newWorkOrder);
                            }
                        }

                        viewHolder.txtAsunto.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (newWorkOrder.getService() != null) {
                                    newWorkOrder.getService().setAsunto(viewHolder.txtAsunto.getText().toString());
                                    onClickListenerSpecialist.assignValueOrder(newWorkOrder);
                                }
                            }
                        });
                    });

                    // The detail address is written to the client DataUser on focus loss only. No
                    // host callback is made, and nothing is kept when there is no DataUser.
                    viewHolder.txtDetailAddress.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            viewHolder.txtDetailAddress.setHint("...");
                            if (viewHolder.txtDetailAddress.getText().toString().equalsIgnoreCase("...")) {
                                viewHolder.txtDetailAddress.setText("");
                            }
                            AppUtils.showKeyBoard(activity, viewHolder.txtDetailAddress);
                        } else {
                            if (viewHolder.txtDetailAddress.getText().toString().isEmpty()) {
                                viewHolder.txtDetailAddress.setText("...");
                            }
                            if (newWorkOrder.getDataUser() != null) {
                                newWorkOrder.getDataUser().setDetailAddress(viewHolder.txtDetailAddress.getText().toString());
                            }
                        }
                    });

                    // The description lives on the order itself, so unlike the other fields it is
                    // stored without checking DataUser or service. Both the focus-loss path and
                    // the attached TextWatcher store it and call assignValueOrder.
                    viewHolder.txtDesciption.setOnFocusChangeListener((v, hasFocus) -> {

                        if (hasFocus) {
                            viewHolder.txtDesciption.setHint("...");
                            if (viewHolder.txtDesciption.getText().toString().equalsIgnoreCase("...")) {
                                viewHolder.txtDesciption.setText("");
                            }
                            AppUtils.showKeyBoard(activity, viewHolder.txtDesciption);
                        } else {
                            if (viewHolder.txtDesciption.getText().toString().isEmpty()) {
                                viewHolder.txtDesciption.setText("...");
                            }

                            newWorkOrder.setDescription(viewHolder.txtDesciption.getText().toString());
                            onClickListenerSpecialist.assignValueOrder(newWorkOrder);
                        }

                        viewHolder.txtDesciption.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                newWorkOrder.setDescription(viewHolder.txtDesciption.getText().toString());
                                onClickListenerSpecialist.assignValueOrder(newWorkOrder);
                            }
                        });
                    });

                    // Reverse-geocodes the captured GPS fix. Without a fix, only an alert is
                    // shown. With isProviderEnabled, the configured web service is queried through
                    // HttpUrlRequest; otherwise the platform Geocoder runs on a new thread. Each
                    // success writes the first address line into the view and the client DataUser,
                    // creating the DataUser when it is missing, and reports the Address through
                    // onAddressChosen.
                    viewHolder.imageAddress.setOnClickListener(v -> {

                        if (latLng != null) {
                            if (isProviderEnabled) {

                                // Carries the same coordinates as latLng. The ArcGIS and Nominatim
                                // branches build their URLs and log values from it.
                                GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);

                                if (isArgis) {
                                    // The token is read from preferences at click time instead of
                                    // reusing the value loaded during construction.
                                    arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                                    // ArcGIS takes location as longitude first. For latitude 4.6
                                    // and longitude -74.08, the parameter reads
                                    // location=-74.08,4.6.
                                    String url = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?f=pjson&featureTypes=&location=" + String.valueOf(geoPoint.getLongitude() + "," + geoPoint.getLatitude()) + "&forStorage=false&token=" + arcGisToken;

                                    // The callback body is cast to JSONObject and parsed by
                                    // AppUtils.getAddressFrom with selector 2, the value used only
                                    // for ArcGIS here. Nominatim passes 1 and both Google variants
                                    // pass 3.
                                    HttpUrlRequest.HttpUrlRequest((body) -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) body, 2);
                                            // address is replaced before the null check, so it
                                            // always holds this lookup's outcome.
                                            address = found;

                                        if (found != null) {
                                            // View and model updates are posted with
                                            // runOnUiThread, so they run on the main thread
                                            // whichever thread the callback uses.
                                            activity.runOnUiThread(() -> {

                                                viewHolder.txtAddress.setText(found.getAddressLine(0));

                                                // The DataUser is created on demand, so the address
                                                // can be stored even before a client is chosen.
                                                if (newWorkOrder.getDataUser() == null)
                                                    newWorkOrder.setDataUser(new DataUser());
                                                newWorkOrder.getDataUser().setAddress(found.getAddressLine(0));

                                                onClickListenerSpecialist.onAddressChosen(found);
                                            });
                                        } else {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                        // Logged whether or not an address was found. For the fix
                                        // above, the value reads "Longitud: -74.08 - Latitud:
                                        // 4.6".
                                        saveCallMap("Longitud: " + geoPoint.getLongitude() + " - Latitud: " +geoPoint.getLatitude());
                                    }, url);

                                } else if (isNominatim) {
                                    // Nominatim takes separate lat and lon parameters with no key
                                    // or token, and format=json asks for a JSON body. The result
                                    // is parsed with selector 1.
                                    String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + geoPoint.getLatitude() + "&lon=" + geoPoint.getLongitude();
                                    HttpUrlRequest.HttpUrlRequest((body) -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) body, 1);
                                            address = found;

                                        if (found != null) {
                                            activity.runOnUiThread(() -> {
                                                viewHolder.txtAddress.setText(found.getAddressLine(0));

                                                if (newWorkOrder.getDataUser() == null)
                                                    newWorkOrder.setDataUser(new DataUser());
                                                newWorkOrder.getDataUser().setAddress(found.getAddressLine(0));

                                                onClickListenerSpecialist.onAddressChosen(found);
                                            });
                                        } else {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                        saveCallMap("Longitud: " + geoPoint.getLongitude() + " - Latitud: " +geoPoint.getLatitude());
                                    }, url);

                                } else if (isGooglePremium) {
                                    // Premium requests carry client=clientId and are signed:
                                    // UrlSigner uses keyPrivateString, and getUrlResponse returns
                                    // the signed URL that is actually requested. Google takes
                                    // latlng as latitude then longitude, for example
                                    // latlng=4.6,-74.08.
                                    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude) + "&client=" + clientId;
                                    String signedUrl = new UrlSigner(keyPrivateString, url).getUrlResponse();

                                    HttpUrlRequest.HttpUrlRequest((body) -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) body, 3);
                                            address = found;
                                        if (found != null) {
                                            activity.runOnUiThread(() -> {
                                                viewHolder.txtAddress.setText(found.getAddressLine(0));
                                                if (newWorkOrder.getDataUser() == null)
                                                    newWorkOrder.setDataUser(new DataUser());
                                                newWorkOrder.getDataUser().setAddress(found.getAddressLine(0));
                                                onClickListenerSpecialist.onAddressChosen(found);
                                            });
                                        } else {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                        // The Google branches log from latLng rather than
                                        // geoPoint; the coordinates are the same.
                                        saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " +latLng.latitude);
                                    }, signedUrl);
                                } else if (isGoogle) {
                                    // Standard Google geocoding passes the plain key parameter and
                                    // sends no signature. It is parsed with the same selector 3 as
                                    // the premium branch.
                                    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude) + "&key=" + apiKey;

                                    HttpUrlRequest.HttpUrlRequest((body) -> {

                                            final Address found = AppUtils.getAddressFrom((JSONObject) body, 3);
                                            address = found;

                                        if (found != null) {
                                            activity.runOnUiThread(() -> {
                                                viewHolder.txtAddress.setText(found.getAddressLine(0));
                                                if (newWorkOrder.getDataUser() == null)
                                                    newWorkOrder.setDataUser(new DataUser());
                                                newWorkOrder.getDataUser().setAddress(found.getAddressLine(0));

                                                onClickListenerSpecialist.onAddressChosen(found);
                                            });
                                        } else {
                                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        }
                                        saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " +latLng.latitude);
                                    }, url);
                                }

                            } else {
                                // Geocoder.getFromLocation blocks, so it runs on its own thread
                                // and posts every UI change back with runOnUiThread. A maxResults
                                // of 1 asks for at most one address.
                                new Thread(() -> {
                                Geocoder gcd = new Geocoder(activity);
                                List<Address> addresses = null;

                                try {
                                    addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                    // Logged as soon as the lookup returns, before the result list
                                    // is checked. An IOException skips the log.
                                    saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " +latLng.latitude);
                                    // An empty list shows the invalid-address alert on the UI
                                    // thread.
                                    if (!addresses.isEmpty()) {
                                        final Address found = addresses.get(0);
                                        address = found;
                                        if (found != null) {
                                            activity.runOnUiThread(() -> {
                                                viewHolder.txtAddress.setText(found.getAddressLine(0));
                                                if (newWorkOrder.getDataUser() == null)
                                                    newWorkOrder.setDataUser(new DataUser());
                                                newWorkOrder.getDataUser().setAddress(found.getAddressLine(0));

                                                onClickListenerSpecialist.onAddressChosen(found);
                                            });
                                        }
                                    } else {
                                        activity.runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT));
                                    }
                                } catch (IOException e) {
                                    // Geocoder throws IOException when the network or the lookup
                                    // service is unavailable. It gets the same invalid-address
                                    // alert as an empty result.
                                    activity.runOnUiThread(() -> NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT));
                                }
                                }).start();


                            }
                        } else {
                            // Shown when no GPS fix was captured at construction.
                            NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.title_no_address_specialist), AppMsg.STYLE_ALERT);
                        }
                    });
                }


            case 4:
                if (holder instanceof ViewHolderHeaderAssigmentSpecialist) {
                    ((ViewHolderHeaderAssigmentSpecialist) holder).lblTitle.setText(activity.getResources().getString(R.string.title_assigment_specialist).toUpperCase());
                }

            case 5:
                // Fills either the to-me block or the others block from specialistAssign, never
                // both, and neither when it is null. The views set visible here are not hidden
                // again by this adapter.
                if (holder instanceof ViewHolderAssigmentSpecialist) {
                    ViewHolderAssigmentSpecialist holderAssigmentSpecialist = (ViewHolderAssigmentSpecialist) holder;
                    if (specialistAssign != null) {
                        if (isToMe) {
                            holderAssigmentSpecialist.lblTitleDateAttention.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.lblName.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.lblName.setText(specialistAssign.getName());
                            holderAssigmentSpecialist.lblDateAttention.setVisibility(View.VISIBLE);
                            // The attention date is formatted by DateUtils.dateForOrderList, the
                            // same formatter the others block uses.
                            holderAssigmentSpecialist.lblDateAttention.setText(DateUtils.dateForOrderList(specialistAssign.getAttendantDate()));

                            // Shows the done icon and hides the spinner, so the to-me assignment
                            // reads as finished.
                            holderAssigmentSpecialist.imageDoneSyncToMe.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.progressBarSyncToMe.setVisibility(View.GONE);
                            holderAssigmentSpecialist.imageDoneSyncToMe.setVisibility(View.VISIBLE);


                        } else {
                            holderAssigmentSpecialist.lblTitleDateAttentionOthers.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.lblNameOthers.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.lblNameOthers.setText(specialistAssign.getName());
                            holderAssigmentSpecialist.lblDateAttentionOthers.setVisibility(View.VISIBLE);
                            holderAssigmentSpecialist.lblDateAttentionOthers.setText(DateUtils.dateForOrderList(specialistAssign.getAttendantDate()));
                            holderAssigmentSpecialist.imageDoneSyncOthers.setVisibility(View.VISIBLE);
                        }
                    }

                    // Places the separator by whether the to-me details are visible. When they
                    // are, it sits below the date title with 12 dp as the second margin argument.
                    // Otherwise it sits below the assign label with 30 dp. All four values go
                    // through AppUtils.getPixelsFromDPs.
                    if (holderAssigmentSpecialist.lblTitleDateAttention.getVisibility() == View.VISIBLE) {
                        AppUtils.setLayoutBelow(holderAssigmentSpecialist.viewLine, R.id.lblTitleDateAttention);
                        AppUtils.setMarginsLine(holderAssigmentSpecialist.viewLine, AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 12), AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 0));
                    } else {
                        AppUtils.setLayoutBelow(holderAssigmentSpecialist.viewLine, R.id.lblTAssignToMe);
                        AppUtils.setMarginsLine(holderAssigmentSpecialist.viewLine, AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 30), AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 0));
                    }

                    // Same rule for the others block: below its date title with 12 dp when its
                    // details show, otherwise below lblAssignOthers with 30 dp.
                    if (holderAssigmentSpecialist.lblTitleDateAttentionOthers.getVisibility() == View.VISIBLE) {
                        AppUtils.setLayoutBelow(holderAssigmentSpecialist.viewLineOthers, R.id.lblTitleDateAttentionOthers);
                        AppUtils.setMarginsLine(holderAssigmentSpecialist.viewLineOthers, AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 12), AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 0));
                    } else {
                        AppUtils.setLayoutBelow(holderAssigmentSpecialist.viewLineOthers, R.id.lblAssignOthers);
                        AppUtils.setMarginsLine(holderAssigmentSpecialist.viewLineOthers, AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 30), AppUtils.getPixelsFromDPs(activity, 0), AppUtils.getPixelsFromDPs(activity, 0));
                    }

                    holderAssigmentSpecialist.txtlblTAssignToMe.setText(activity.getResources().getString(R.string.title_to_me_specialist));
                    holderAssigmentSpecialist.relativeAssignToMe.setOnTouchListener((v, event) -> {
                        int action = event.getActionMasked();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Assign-to-me first needs a zone, an idClient other than "0" and
                                // a service with a non-empty name, and then a provider on the
                                // order. A missing provider shows msg_service_invalid. Any failure
                                // of the first group shows msg_client_service_not_selected.
                                if (newWorkOrder.getZone() != null && !idClient.equalsIgnoreCase("0") && newWorkOrder.getService() != null && !newWorkOrder.getService().getName().isEmpty()) {
                                    if (newWorkOrder.getProvider() != null) {
                                        // The spinner replaces the done icon while the host
                                        // handles onClick(true). The host decides what happens
                                        // next.
                                        holderAssigmentSpecialist.progressBarSyncToMe.setVisibility(View.VISIBLE);
                                        holderAssigmentSpecialist.imageDoneSyncToMe.setVisibility(View.GONE);
                                        onClickListenerSpecialist.onClick(true);
                                    } else {
                                        NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_service_invalid), AppMsg.STYLE_ALERT);
                                    }
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_client_service_not_selected), AppMsg.STYLE_ALERT);
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    });

                    holderAssigmentSpecialist.txtAssignOther.setText(activity.getResources().getString(R.string.title_to_other_specialist));
                    holderAssigmentSpecialist.relativeAssignOthers.setOnTouchListener((v, event) -> {
                        int action = event.getActionMasked();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // Same checks as assign-to-me, written without braces on the outer
                                // if. The final else pairs with the zone, client and service test,
                                // and the inner else with the provider test. On success the others
                                // done icon is hidden and onClick(false) is sent.
                                if (newWorkOrder.getZone() != null && !idClient.equalsIgnoreCase("0") && newWorkOrder.getService() != null && !newWorkOrder.getService().getName().isEmpty())
                                    if (newWorkOrder.getProvider() != null) {
                                        holderAssigmentSpecialist.progressBarSyncToMe.setVisibility(View.GONE);
                                        holderAssigmentSpecialist.imageDoneSyncOthers.setVisibility(View.GONE);
                                        onClickListenerSpecialist.onClick(false);
                                    } else {
                                        NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_service_invalid), AppMsg.STYLE_ALERT);
                                    }
                                else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(activity, activity.getResources().getString(R.string.msg_client_service_not_selected), AppMsg.STYLE_ALERT);
                                }
                                break;
                            default:
                                break;

                        }
                        return true;
                    });

                }
        }
    }

    @Override
    public int getItemCount() {
        // Always six rows: a header and a content row for each of the three sections.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as the view type, so each row keeps its own holder type and the
        // instanceof checks in onBindViewHolder match exactly one case.
        return position;
    }

    /**
     * Header for the client section. The order and assignment headers below have the same shape
     * but separate classes, so binding can tell the three apart.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        private TextView lblTitle;

        ViewHolderHeader(View view) {
            super(view);
            lblTitle = view.findViewById(R.id.lblTitle);
        }
    }

    private class ViewHolderHeaderOrder extends RecyclerView.ViewHolder {
        private TextView lblTitle;

        ViewHolderHeaderOrder(View view) {
            super(view);
            lblTitle = view.findViewById(R.id.lblTitle);
        }
    }

    private class ViewHolderHeaderAssigmentSpecialist extends RecyclerView.ViewHolder {
        private TextView lblTitle;

        ViewHolderHeaderAssigmentSpecialist(View view) {
            super(view);
            lblTitle = view.findViewById(R.id.lblTitle);
        }
    }


    /**
     * Client section views. The phone and email fields are stored through setPhoneSpecialist and
     * setEmailSpecialist on the client DataUser.
     */
    private class ViewHolderInformationClient extends RecyclerView.ViewHolder {
        private TextView lblTitleNameClient;
        private TextView lblNameClient;
        private TextView lblCodeClient;
        private EditText txtPhoneNumber;
        private EditText txtEmail;
        private RelativeLayout relativeClient;
        private ImageView imgNewClient;


        ViewHolderInformationClient(View view) {
            super(view);
            lblTitleNameClient = view.findViewById(R.id.lblTitleNameClient);
            lblNameClient = view.findViewById(R.id.lblNameClient);
            lblCodeClient = view.findViewById(R.id.lblCodeClient);
            txtPhoneNumber = view.findViewById(R.id.txtNumberPhoneClient);
            txtEmail = view.findViewById(R.id.txtEmailClient);
            relativeClient = view.findViewById(R.id.relativeClient);
            imgNewClient = view.findViewById(R.id.imgNewClient);
        }
    }

    /**
     * Order section views. txtservice and txtAddress are filled from the model or the geocoder,
     * while subject, detail address and description are editable.
     */
    class ViewHolderInformationOrder extends RecyclerView.ViewHolder {

        private TextView lblTitleService;
        private TextView txtservice;
        private TextView lblTitleAddress;
        private TextView txtAddress;
        private EditText txtDetailAddress;
        EditText txtAsunto;
        EditText txtDesciption;
        private RelativeLayout relativeContentService;
        private RelativeLayout relativeContentAddress;
        private ImageView imageAddress;

        ViewHolderInformationOrder(View view) {
            super(view);
            lblTitleService = view.findViewById(R.id.lblTitleService);
            txtservice = view.findViewById(R.id.txtService);
            lblTitleAddress = view.findViewById(R.id.lblAddress);
            txtAddress = view.findViewById(R.id.txtAddress);
            txtDetailAddress = view.findViewById(R.id.txtDetailAddress);
            txtAsunto = view.findViewById(R.id.txtAsunto);
            txtDesciption = view.findViewById(R.id.txtDesciption);
            relativeContentService = view.findViewById(R.id.relativeContentService);
            relativeContentAddress = view.findViewById(R.id.relativeContentAddress);
            imageAddress = view.findViewById(R.id.imageAddress);


        }
    }

    /**
     * Two parallel sets of views, one for assign-to-me and one for assign-to-others, each with a
     * name, attention date, done icon and separator line. Only the to-me block has a progress bar.
     */
    private class ViewHolderAssigmentSpecialist extends RecyclerView.ViewHolder {
        private RelativeLayout relativeAssignToMe;
        private TextView txtlblTAssignToMe;
        private TextView lblName;
        private TextView lblTitleDateAttention;
        private TextView lblDateAttention;
        private ProgressBar progressBarSyncToMe;
        private ImageView imageDoneSyncToMe;
        private View viewLine;
        private RelativeLayout relativeAssignOthers;
        private TextView txtAssignOther;
        private TextView lblNameOthers;
        private TextView lblTitleDateAttentionOthers;
        private TextView lblDateAttentionOthers;
        private ImageView imageDoneSyncOthers;
        private View viewLineOthers;

        private ViewHolderAssigmentSpecialist(View view) {
            super(view);
            relativeAssignToMe = view.findViewById(R.id.relativeAssignToMe);
            txtlblTAssignToMe = view.findViewById(R.id.lblTAssignToMe);
            lblName = view.findViewById(R.id.lblName);
            lblTitleDateAttention = view.findViewById(R.id.lblTitleDateAttention);
            lblDateAttention = view.findViewById(R.id.lblDateAttention);
            // Resource ids differ from the field names: syncToMe is the to-me spinner and img_done
            // is its done icon.
            progressBarSyncToMe = view.findViewById(R.id.syncToMe);
            imageDoneSyncToMe = view.findViewById(R.id.img_done);
            viewLine = view.findViewById(R.id.viewLine);
            relativeAssignOthers = view.findViewById(R.id.relativeAssignOthers);
            txtAssignOther = view.findViewById(R.id.lblAssignOthers);
            lblNameOthers = view.findViewById(R.id.lblNameOthers);
            lblTitleDateAttentionOthers = view.findViewById(R.id.lblTitleDateAttentionOthers);
            lblDateAttentionOthers = view.findViewById(R.id.lblDateAttentionOthers);
            imageDoneSyncOthers = view.findViewById(R.id.img_done_others);
            viewLineOthers = view.findViewById(R.id.viewLineOthers);
        }
    }

    /**
     * Callbacks to the host screen. assignValueOrder receives this adapter's own NewWorkOrder
     * instance. onClick gets true for assign-to-me and false for assign-to-others. onAddressChosen
     * gets each geocoded address on the UI thread.
     */
    public interface OnClickListenerSpecialist {
        void assignValueOrder(NewWorkOrder newWorkOrder);

        void onClick(boolean isFromAssignToMe);

        void onAddressChosen(Address address);
    }

    /**
     * Runs once, from the constructor, and sets exactly one provider flag together with
     * isProviderEnabled. Provider 1 and provider 2 enable their services unconditionally. Any
     * other value goes to Google, whose mode depends on the GoogleType preference.
     */
    private void mapsProvider() {
        // 1 = Nominatim, 2 = ArcGIS, anything else = Google
        switch (AppUtils.getMapsProvider()) {
            case 1:
                isNominatim = true;
                isProviderEnabled = true;
                break;

            case 2:
                isArgis = true;
                isProviderEnabled = true;
                arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                // A new token is requested only when the stored one is null, empty or "-1". This
                // method does not write the token field from that request.
                if (arcGisToken == null || arcGisToken.isEmpty() || arcGisToken.equals("-1")) {
                    ArcGisTokenRequest arcGisTokenRequest = new ArcGisTokenRequest();
                    arcGisTokenRequest.getTokenArcGis();
                }
                break;

            default:
                final String preferenceGoogleType = SharedPreferencesEditor.getString("GoogleType");

                // The comparison ignores case, so "premium" also selects the signed flow. Any
                // other value falls to the standard key flow.
                if (preferenceGoogleType.equalsIgnoreCase("PREMIUM")) {
                    isGooglePremium = true;
                    clientId = SharedPreferencesEditor.getString("ClientId");
                    // Both Google modes read the same APIkey preference; in premium mode it serves
                    // as the signing key.
                    keyPrivateString = SharedPreferencesEditor.getString("APIkey");
                    // Premium is usable only when both the client id and the signing key are
                    // non-empty.
                    isProviderEnabled = !clientId.isEmpty() && !keyPrivateString.isEmpty();
                } else {
                    isGoogle = true;
                    apiKey = SharedPreferencesEditor.getString("APIkey");
                    isProviderEnabled = !apiKey.isEmpty();
                }
                break;
            }
        }

    /**
     * Queues one usage record per reverse-geocoding call when the LogConsuptionMaps preference is
     * on, and does nothing otherwise. Module, functionality, API type and console are fixed name
     * and id pairs for this screen. valueSearch carries the coordinate string built by the caller.
     */
    private void saveCallMap(String valueSearch) {
        if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
            AddConsumptionVO consumptionVO = new AddConsumptionVO();
            consumptionVO.setModuleName("Orden de Trabajo");
            consumptionVO.setModuleId(7L);
            consumptionVO.setFunctionalityName("Creacion/Actualizacion orden de trabajo");
            consumptionVO.setFunctionalityId(2L);
            consumptionVO.setApiTypeName("Geocoding Inverso");
            consumptionVO.setApiTypeId(6L);
            consumptionVO.setConsoleTypeName("Mobile");
            consumptionVO.setConsoleTypeId(2L);
            // The user id is taken from the DataUsers singleton when the record is built.
            consumptionVO.setUserId(DataUsers.getInstance().getIdSpecialist());
            consumptionVO.setConsolidated(0);
            consumptionVO.setValueSearch(valueSearch);
            // The timestamp is the moment of logging, which is after the lookup has returned.
            consumptionVO.setDate(new Date());
            // The record is handed to LocalStorages, not sent directly by this adapter.
            LocalStorages.getInstance().add(consumptionVO);
        }

    }
}
