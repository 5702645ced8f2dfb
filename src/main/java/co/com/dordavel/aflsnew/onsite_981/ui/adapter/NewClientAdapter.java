/*
 * Drives a two-row list screen for entering or viewing a client: row 0 is a title header and row 1
 * is the client form. Form values are written to shared preferences under fixed keys as fields
 * lose focus, so a rebind refills the form from them. Required name and code checks, the code
 * checked against a remote unique-reference service, are reported through
 * ValidateSaveListener.save. Optional email and phone checks go through saveValidationFields. The
 * address row either opens a location search screen or reverse-geocodes the position captured at
 * construction, using the provider picked by mapsProvider. setSaveListener must be called before
 * any form field loses focus, because the listeners call saveListener without a null check.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.remote.request.ArcGisTokenRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.HttpUrlRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.NewWorkOrderActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.SearchLocationActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.UrlSigner;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the state shared by the form's listeners and the remote callbacks, so one instance serves
 * one client form. Its flags are read at bind time and again when a listener fires later.
 */
public class NewClientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Token appended to ArcGIS reverse-geocode requests. It is read from preferences in
     * mapsProvider and read again on each lookup, so a token stored after construction is still
     * used.
     */
    private String arcGisToken;
    /**
     * Must be an Activity rather than a plain Context because the adapter calls
     * startActivityForResult and runOnUiThread on it.
     */
    private Activity context;
    /**
     * Signed-in specialist from DataUsers. Its user name and password go into the unique-reference
     * request body.
     */
    private DataUser userInSesion;
    /**
     * Client passed unchanged to NewWorkOrderActivity when the new-order button is pressed.
     */
    private DataUser client;
    /**
     * Last resolved address. It starts as the constructor argument, is sent to the search screen,
     * and is overwritten by every reverse-geocode result, including with null when a provider
     * returns nothing usable.
     */
    private Address address;
    /**
     * When true, the form is read-only: every field is disabled and no listeners are attached.
     */
    private boolean isSave;
    private boolean enableBtnNewOrden;
    private boolean enableBtnNewCient;
    private GPSTracker gpsTracker;
    /**
     * Device position taken once in the constructor. It stays null when GPS gave no fix, and the
     * address icon then only shows the no-address alert.
     */
    private LatLng latLng;
    /**
     * Code validity as last known. It is seeded by the constructor, cleared when a new check
     * starts, and set from the server answer.
     */
    private boolean isValidCode;
    /**
     * Flag that actually gates saving. It is copied from isValidCode when the name field blurs and
     * set directly by the unique-reference callbacks.
     */
    private boolean isAllowedCode;
    /**
     * Receiver of save-state changes. Every focus listener and every remote callback calls it
     * directly.
     */
    private ValidateSaveListener saveListener;
    /**Variables to validate providers*/
    private boolean isProviderEnabled;
    /**
     * Only one of the four provider flags is set, by mapsProvider, and the address icon picks its
     * branch from it in the order ArcGIS, Nominatim, Google premium, Google.
     */
    private boolean isArgis;
    private boolean isNominatim;
    private boolean isGoogle;
    private boolean isGooglePremium;
    /**
     * Google premium credentials. They are used together to build a signed request URL.
     */
    private String clientId;
    private String keyPrivateString;
    /**
     * Key for the non-premium Google geocoding request.
     */
    private String apiKey;

    /**
     * The GPS tracker is created here and kept, because the address search click later stops it.
     * mapsProvider runs before any lookup can happen, so the provider flags and credentials are
     * set by the time a click reads them.
     */
    public NewClientAdapter(boolean enableBtnNewOrden, boolean enableBtnNewCient, boolean isValidCode, Activity context, DataUser client, boolean isSave, Address address){
        this.enableBtnNewOrden = enableBtnNewOrden;
        this.isValidCode = isValidCode;
        this.userInSesion = DataUsers.getInstance().getSpecialist();
        isAllowedCode = false;
        this.context = context;
        this.client = client;
        this.isSave = isSave;
        this.enableBtnNewCient = enableBtnNewCient;
        this.address = address;
        gpsTracker = new GPSTracker(context);
        mapsProvider();
        // Takes the position once. A later change of position is not picked up until a new adapter
        // is built.
        if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
            latLng = new LatLng(gpsTracker.getLocation().getLatitude(), gpsTracker.getLocation().getLongitude());
        }
    }

    /**
     * Returns the position itself as the view type, so position 0 gets the header layout and
     * position 1 gets the client form. This only works because getItemCount is fixed at 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        switch (i) {

            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header, viewGroup, false);
                return new ViewHolderHeader(view);

            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_client_layout, viewGroup, false);
                return new ViewHolderClient(view);
            default:
                return null;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Case 0 has no break, so control continues into case 1. The instanceof check there keeps
        // the header holder from being treated as a form holder.
        switch (position) {
            case 0:
                if (viewHolder instanceof ViewHolderHeader) {
                    ViewHolderHeader h = (ViewHolderHeader) viewHolder;
                    // The title string is upper-cased using the device's default locale.
                    h.lblTitle.setText((context.getResources().getString(R.string.title_information_client)).toUpperCase());

                }
            case 1:

                if (viewHolder instanceof ViewHolderClient) {
                    ViewHolderClient viewHolderClient = (ViewHolderClient) viewHolder;
                    // An asterisk is appended to the name and code hints to mark them as required.
                    // Email, phone and address hints are left as the layout defines them.
                    viewHolderClient.textInputLayoutnameClient.setHint(context.getResources().getString(R.string.title_name_specialist) + "*");
                    viewHolderClient.textInputLayoutCodeClient.setHint(context.getResources().getString(R.string.title_code_specialist) + "*");
                    // Each field is refilled from its preference key only when that key holds
                    // text. An empty stored value leaves whatever the layout or recycled view
                    // already shows.
                    if(!SharedPreferencesEditor.getString("nameClient").isEmpty())
                        viewHolderClient.txtNameClient.setText(SharedPreferencesEditor.getString("nameClient"));

                    if(!SharedPreferencesEditor.getString("codeClient").isEmpty())
                        viewHolderClient.txtCodigo.setText(SharedPreferencesEditor.getString("codeClient"));

                    if(!SharedPreferencesEditor.getString("emailClient").isEmpty())
                        viewHolderClient.txtEmailClient.setText(SharedPreferencesEditor.getString("emailClient"));

                    if(!SharedPreferencesEditor.getString("phoneClient").isEmpty())
                        viewHolderClient.txtPhoneClient.setText(SharedPreferencesEditor.getString("phoneClient"));

                    if(!SharedPreferencesEditor.getString("addressClient").isEmpty())
                        viewHolderClient.txtAddressClient.setText(SharedPreferencesEditor.getString("addressClient"));

                    if(!SharedPreferencesEditor.getString("detailAddressClient").isEmpty())
                        viewHolderClient.txtAddressDetailClient.setText(SharedPreferencesEditor.getString("detailAddressClient"));


                    // Editable mode. Each text field uses "..." as a placeholder: it is cleared
                    // when the field gains focus and put back when the field loses focus empty.
                    // Every emptiness check below therefore also rejects "...".
                    if(!isSave) {
                        viewHolderClient.txtNameClient.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                viewHolderClient.txtNameClient.setHint("...");
                                if (viewHolderClient.txtNameClient.getText().toString().equalsIgnoreCase("...")) {
                                    viewHolderClient.txtNameClient.setText("");
                                }
                                AppUtils.showKeyBoard(context, viewHolderClient.txtNameClient);
                            } else {
                                if (viewHolderClient.txtNameClient.getText().toString().isEmpty()) {
                                    viewHolderClient.txtNameClient.setText("...");
                                }

                                // Copies the stored code result. A code whose check is still
                                // pending, offline or failed keeps saving disabled even when both
                                // texts are filled.
                                isAllowedCode = !isValidCode ? false : true;
                                // Example: name "Ana", code "C-10" and a code the server confirmed
                                // call save(true). With the same texts and isValidCode false,
                                // save(false) is called.
                                if (!viewHolderClient.txtNameClient.getText().toString().isEmpty() && !viewHolderClient.txtNameClient.getText().toString().equalsIgnoreCase("...") &&
                                        !viewHolderClient.txtCodigo.getText().toString().isEmpty() && !viewHolderClient.txtCodigo.getText().toString().equalsIgnoreCase("...") && isAllowedCode)
                                    saveListener.save(true);
                                else
                                    saveListener.save(false);

                            }
                            // Runs on both gain and loss of focus, so the preference always
                            // matches the text, including the "..." placeholder after an empty
                            // blur.
                            SharedPreferencesEditor.putString("nameClient",viewHolderClient.txtNameClient.getText().toString());
                        });

                        viewHolderClient.txtCodigo.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                // Hides the spinner left over from a previous check before the
                                // user edits the code again.
                                viewHolderClient.progressBar.setVisibility(View.GONE);
                                viewHolderClient.txtCodigo.setHint("...");
                                if (viewHolderClient.txtCodigo.getText().toString().equalsIgnoreCase("...")) {
                                    viewHolderClient.txtCodigo.setText("");
                                }
                                AppUtils.showKeyBoard(context, viewHolderClient.txtCodigo);
                            } else {
                                if (viewHolderClient.txtCodigo.getText().toString().isEmpty()) {
                                    viewHolderClient.txtCodigo.setText("...");
                                }

                                // A real code starts the remote check, which reports through
                                // validationCodeUnique once the answer arrives. An empty code
                                // disables saving right away.
                                if (!viewHolderClient.txtCodigo.getText().toString().isEmpty() && !viewHolderClient.txtCodigo.getText().toString().equalsIgnoreCase("..."))
                                    callServiceUniqueReference(viewHolderClient.txtCodigo.getText().toString(), viewHolderClient.progressBar, viewHolderClient.txtNameClient);
                                else {
                                    saveListener.save(false);
                                }

                            }
                            SharedPreferencesEditor.putString("codeClient",viewHolderClient.txtCodigo.getText().toString());
                        });

                        viewHolderClient.txtEmailClient.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                viewHolderClient.txtEmailClient.setHint("...");
                                if (viewHolderClient.txtEmailClient.getText().toString().equalsIgnoreCase("...")) {
                                    viewHolderClient.txtEmailClient.setText("");
                                }
                                AppUtils.showKeyBoard(context, viewHolderClient.txtEmailClient);
                            } else {
                                if (viewHolderClient.txtEmailClient.getText().toString().isEmpty()) {
                                    viewHolderClient.txtEmailClient.setText("...");
                                }

                                // Email and phone are optional. A field left empty or at "..."
                                // counts as valid, an email counts as valid only when
                                // AppUtils.isEmailValid accepts it, and a phone counts as valid
                                // only when it has at least 6 characters. The first argument
                                // reports email validity and the second reports phone validity.
                                if (!viewHolderClient.txtEmailClient.getText().toString().isEmpty() && !viewHolderClient.txtEmailClient.getText().toString().equalsIgnoreCase("...")) {
                                    if (AppUtils.isEmailValid(viewHolderClient.txtEmailClient.getText().toString())) {
                                        if (!viewHolderClient.txtPhoneClient.getText().toString().isEmpty() && !viewHolderClient.txtPhoneClient.getText().toString().equalsIgnoreCase("...")) {
                                            if (viewHolderClient.txtPhoneClient.getText().length() >= 6)
                                                saveListener.saveValidationFields(true, true);
                                            else
                                                saveListener.saveValidationFields(true, false);
                                        } else
                                            saveListener.saveValidationFields(true, true);

                                    } else {
                                        // Same phone rule as above, but with the email flag set to
                                        // false because the email failed validation.
                                        if (!viewHolderClient.txtPhoneClient.getText().toString().isEmpty() && !viewHolderClient.txtPhoneClient.getText().toString().equalsIgnoreCase("...")) {
                                            if (viewHolderClient.txtPhoneClient.getText().length() >= 6)
                                                saveListener.saveValidationFields(false, true);
                                            else
                                                saveListener.saveValidationFields(false, false);
                                        } else
                                            saveListener.saveValidationFields(false, true);
                                    }
                                } else {

                                    // This branch is for an empty or "..." email, so the email
                                    // counts as valid and only the phone length decides the second
                                    // flag.
                                    if (!viewHolderClient.txtPhoneClient.getText().toString().isEmpty() && !viewHolderClient.txtPhoneClient.getText().toString().equalsIgnoreCase("...")) {
                                        if (viewHolderClient.txtPhoneClient.getText().length() >= 6)
                                            saveListener.saveValidationFields(true, true);
                                        else
                                            saveListener.saveValidationFields(true, false);
                                    } else
                                        saveListener.saveValidationFields(true, true);
                                }

                            }
                            SharedPreferencesEditor.putString("emailClient",viewHolderClient.txtEmailClient.getText().toString());
                        });

                        // Opening the search screen requires the stored network flag. It passes
                        // the code-allowed state, the GPS position (which may be null) and the
                        // current address, then stops GPS updates.
                        viewHolderClient.relativeLayoutAddress.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                                    Intent intent = new Intent(view.getContext(), SearchLocationActivity.class);
                                    intent.putExtra("validCode", isAllowedCode);
                                    intent.putExtra("myLocation", latLng);
                                    intent.putExtra("address", address);
                                    intent.putExtra("isFromClient", true);
                                    // Result code 1002 is returned to the hosting activity's
                                    // onActivityResult, not to this adapter.
                                    context.startActivityForResult(intent, 1002);
                                    gpsTracker.stopUsingGPS();
                                }else
                                    NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);
                            }
                        });

                        // Limits phone input to lowercase letters, digits and space. The
                        // 6-character minimum counts all of these, so "abcdef" passes the length
                        // check.
                        viewHolderClient.txtPhoneClient.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyz1234567890 "));
                        // Disabling long-press blocks the paste menu, which would otherwise let
                        // through characters the key listener rejects.
                        viewHolderClient.txtPhoneClient.setLongClickable(false);

                        viewHolderClient.txtPhoneClient.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                viewHolderClient.txtPhoneClient.setHint("...");
                                if (viewHolderClient.txtPhoneClient.getText().toString().equalsIgnoreCase("..."))
                                    viewHolderClient.txtPhoneClient.setText("");

                                AppUtils.showKeyBoard(context, viewHolderClient.txtPhoneClient);
                            } else {
                                if (viewHolderClient.txtPhoneClient.getText().toString().isEmpty()) {
                                    viewHolderClient.txtPhoneClient.setText("...");
                                }

                                // Mirror of the email listener with the checks reversed: the phone
                                // length sets the second flag and the current email text sets the
                                // first.
                                if (!viewHolderClient.txtPhoneClient.getText().toString().isEmpty() && !viewHolderClient.txtPhoneClient.getText().toString().equalsIgnoreCase("...")) {
                                    if (viewHolderClient.txtPhoneClient.getText().length() >= 6) {
                                        // Example: phone "3001234" (7 characters) with an email
                                        // that AppUtils.isEmailValid rejects gives
                                        // saveValidationFields(false, true).
                                        if(!viewHolderClient.txtEmailClient.getText().toString().isEmpty() && !viewHolderClient.txtEmailClient.getText().toString().equalsIgnoreCase("...")) {
                                            if (AppUtils.isEmailValid(viewHolderClient.txtEmailClient.getText().toString())) {
                                                saveListener.saveValidationFields(true, true);
                                            } else
                                                saveListener.saveValidationFields(false, true);
                                        }else
                                            saveListener.saveValidationFields(true, true);
                                    } else {
                                        if(!viewHolderClient.txtEmailClient.getText().toString().isEmpty() && !viewHolderClient.txtEmailClient.getText().toString().equalsIgnoreCase("...")) {
                                            if (AppUtils.isEmailValid(viewHolderClient.txtEmailClient.getText().toString())) {
                                                saveListener.saveValidationFields(true, false);
                                            } else
                                                saveListener.saveValidationFields(false, false);
                                        }else
                                            saveListener.saveValidationFields(true, false);
                                    }

                                } else {
                                    if(!viewHolderClient.txtEmailClient.getText().toString().isEmpty() && !viewHolderClient.txtEmailClient.getText().toString().equalsIgnoreCase("...")) {
                                        if (AppUtils.isEmailValid(viewHolderClient.txtEmailClient.getText().toString())) {
                                            saveListener.saveValidationFields(true, true);
                                        } else
                                            saveListener.saveValidationFields(false, true);
                                    } else
                                        saveListener.saveValidationFields(true, true);
                                }
                            }
                            SharedPreferencesEditor.putString("phoneClient",viewHolderClient.txtPhoneClient.getText().toString());
                        });

                        // The address detail is free text with no validation. It does not call the
                        // save listener at all.
                        viewHolderClient.txtAddressDetailClient.setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                viewHolderClient.txtAddressDetailClient.setHint("...");
                                if (viewHolderClient.txtAddressDetailClient.getText().toString().equalsIgnoreCase(("..."))) {
                                    viewHolderClient.txtAddressDetailClient.setText("");
                                }
                                AppUtils.showKeyBoard(context, viewHolderClient.txtAddressDetailClient);
                            } else {
                                if (viewHolderClient.txtAddressDetailClient.getText().toString().isEmpty()) {
                                    viewHolderClient.txtAddressDetailClient.setText("...");
                                }
                            }

                            // This watcher is registered inside the focus callback, so it is
                            // attached only after the field first gains or loses focus. From then
                            // on it writes the text to preferences on each change.
                            viewHolderClient.txtAddressDetailClient.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void afterTextChanged(Editable s) {
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    SharedPreferencesEditor.putString("detailAddressClient",viewHolderClient.txtAddressDetailClient.getText().toString());
                                }
                            });
                        });

                        // The locate icon is shown only in editable mode. In read-only mode it
                        // keeps the visibility set by the layout.
                        viewHolderClient.imageAddress.setVisibility(View.VISIBLE);
                        viewHolderClient.imageAddress.setOnClickListener(view -> {

                            // Without a GPS fix no lookup is made, and the stored address and
                            // coordinates are cleared.
                            if (latLng != null) {
                                // No configured provider, or a Google provider with empty
                                // credentials, falls back to the platform Geocoder.
                                if (!isProviderEnabled) {
                                    Geocoder geocoder = new Geocoder(context);
                                    // Geocoder.getFromLocation blocks on network I/O, so it runs
                                    // on a new thread. UI and preference updates are moved back to
                                    // the UI thread.
                                    new Thread(() -> {
                                    try {

                                        // Asks for at most one result. The first address line of
                                        // that result becomes the displayed address.
                                        List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                                        // Usage is logged after the call returns, whether or not a
                                        // result came back. An IOException skips the logging.
                                        saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " + latLng.latitude);
                                        context.runOnUiThread(() -> {
                                        if (!addresses.isEmpty()) {
                                            address = addresses.get(0);
                                            if (address != null) {
                                                context.runOnUiThread(() -> {
                                                    viewHolderClient.txtAddressClient.setText(address.getAddressLine(0));
                                                    // Keys "lat" and "lot" hold the latitude and
                                                    // longitude as decimal strings. They are written
                                                    // together with the address so the three stay
                                                    // consistent.
                                                    SharedPreferencesEditor.putString("addressClient",address.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("lat",String.valueOf(latLng.latitude));
                                                    SharedPreferencesEditor.putString("lot",String.valueOf(latLng.longitude));
                                                });
                                            } else {
                                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                                SharedPreferencesEditor.putString("addressClient","");
                                                SharedPreferencesEditor.putString("lat","");
                                                SharedPreferencesEditor.putString("lot","");
                                            }
                                        } else {
                                            // An empty result list is treated like an unusable
                                            // address: the alert is shown and all three stored
                                            // values are cleared.
                                            NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                            SharedPreferencesEditor.putString("addressClient","");
                                            SharedPreferencesEditor.putString("lat","");
                                            SharedPreferencesEditor.putString("lot","");
                                        }
                                        });
                                    } catch (IOException e) {
                                        // An I/O failure from the Geocoder produces the same alert
                                        // and clearing as an empty result.
                                        context.runOnUiThread(() -> {
                                        NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                        SharedPreferencesEditor.putString("addressClient","");
                                        SharedPreferencesEditor.putString("lat","");
                                        SharedPreferencesEditor.putString("lot","");
                                        });
                                    }
                                    }).start();
                                } else {
                                    GeoPoint geoPoint;
                                    // Each provider branch follows the same pattern: build the
                                    // request URL, parse the JSON reply with
                                    // AppUtils.getAddressFrom using that provider's selector,
                                    // update the field and preferences, then log the usage.
                                    if (isArgis) {
                                        //Reverse Arcgis
                                        arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                                        geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
                                        // This request sends the location as longitude then
                                        // latitude, the reverse of the other providers.
                                        String urlStr = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?" + "f=pjson&featureTypes=&location=" + String.valueOf(geoPoint.getLongitude() + "," + geoPoint.getLatitude()) + "&forStorage=false" + "&token=" + arcGisToken;
                                        HttpUrlRequest.HttpUrlRequest(jsonObject -> {
                                            // Selector 2 is used for ArcGIS replies, 1 for
                                            // Nominatim and 3 for both Google variants.
                                            final Address found = AppUtils.getAddressFrom((JSONObject) jsonObject, 2);
                                            address = found;
                                            if (found != null) {
                                                context.runOnUiThread(() -> {
                                                    viewHolderClient.txtAddressClient.setText(found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("addressClient",found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("lat",String.valueOf(latLng.latitude));
                                                    SharedPreferencesEditor.putString("lot",String.valueOf(latLng.longitude));
                                                });
                                            } else {
                                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                                SharedPreferencesEditor.putString("addressClient","");
                                                SharedPreferencesEditor.putString("lat","");
                                                SharedPreferencesEditor.putString("lot","");
                                            }
                                            // Logged after every reply, found or not, so each
                                            // lookup counts as one usage entry.
                                            saveCallMap("Longitud: " + geoPoint.getLongitude() + " - Latitud: " + geoPoint.getLatitude());
                                        }, urlStr);

                                    } else if (isNominatim) {
                                        //Reverse Nominatim
                                        geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
                                        // Nominatim needs no key. Latitude and longitude are sent
                                        // as separate parameters.
                                        String urlStr = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + geoPoint.getLatitude() + "&lon=" + geoPoint.getLongitude();
                                        HttpUrlRequest.HttpUrlRequest(jsonObject -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) jsonObject, 1);
                                            address = found;
                                            if (found != null) {
                                                context.runOnUiThread(() -> {
                                                    viewHolderClient.txtAddressClient.setText(found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("addressClient",found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("lat",String.valueOf(latLng.latitude));
                                                    SharedPreferencesEditor.putString("lot",String.valueOf(latLng.longitude));
                                                });
                                            } else {
                                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                                SharedPreferencesEditor.putString("addressClient","");
                                                SharedPreferencesEditor.putString("lat","");
                                                SharedPreferencesEditor.putString("lot","");
                                            }
                                            saveCallMap("Longitud: " + geoPoint.getLongitude() + " - Latitud: " + geoPoint.getLatitude());
                                        }, urlStr);

                                    } else if (isGooglePremium) {
                                        //Reverse Google premium
                                        String urlStr = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + latLng.latitude + "," + latLng.longitude + "&client=" + clientId;
                                        // The premium request carries only the client ID in clear
                                        // text. UrlSigner adds a signature made with the private
                                        // key, and the signed URL is what gets sent.
                                        String urlSigned = new UrlSigner(keyPrivateString, urlStr).getUrlResponse();
                                        HttpUrlRequest.HttpUrlRequest(jsonObject -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) jsonObject, 3);
                                            address = found;
                                            if (found != null) {
                                                context.runOnUiThread(() -> {
                                                    viewHolderClient.txtAddressClient.setText(found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("addressClient",found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("lat",String.valueOf(latLng.latitude));
                                                    SharedPreferencesEditor.putString("lot",String.valueOf(latLng.longitude));
                                                });
                                            } else {
                                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                                SharedPreferencesEditor.putString("addressClient","");
                                                SharedPreferencesEditor.putString("lat","");
                                                SharedPreferencesEditor.putString("lot","");
                                            }
                                            saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " + latLng.latitude);
                                        }, urlSigned);

                                    } else if (isGoogle) {
                                        //Reverse Google free
                                        String urlStr = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + apiKey;
                                        HttpUrlRequest.HttpUrlRequest(jsonObject -> {
                                            final Address found = AppUtils.getAddressFrom((JSONObject) jsonObject, 3);
                                            address = found;
                                            if (found != null) {
                                                context.runOnUiThread(() -> {
                                                    viewHolderClient.txtAddressClient.setText(found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("addressClient",found.getAddressLine(0));
                                                    SharedPreferencesEditor.putString("lat",String.valueOf(latLng.latitude));
                                                    SharedPreferencesEditor.putString("lot",String.valueOf(latLng.longitude));
                                                });
                                            } else {
                                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                                                SharedPreferencesEditor.putString("addressClient","");
                                                SharedPreferencesEditor.putString("lat","");
                                                SharedPreferencesEditor.putString("lot","");
                                            }
                                            saveCallMap("Longitud: " + latLng.longitude + " - Latitud: " + latLng.latitude);
                                        }, urlStr);
                                    }
                                }
                            }else {
                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getResources().getString(R.string.title_no_address_specialist), AppMsg.STYLE_ALERT);
                                SharedPreferencesEditor.putString("addressClient","");
                                SharedPreferencesEditor.putString("lat","");
                                SharedPreferencesEditor.putString("lot","");
                            }
                        });
                    } else {
                        // Read-only mode disables every field and greys the address text. Values
                        // refilled from preferences above stay visible but cannot be edited.
                        viewHolderClient.txtNameClient.setEnabled(false);
                        viewHolderClient.txtCodigo.setEnabled(false);
                        viewHolderClient.txtEmailClient.setEnabled(false);
                        viewHolderClient.txtPhoneClient.setEnabled(false);
                        viewHolderClient.txtAddressClient.setEnabled(false);
                        viewHolderClient.txtAddressDetailClient.setEnabled(false);
                        viewHolderClient.txtAddressClient.setTextColor(context.getResources().getColor(R.color.color_d0ced0));
                    }


                    // The new-order button is made visible and wired only when this flag is set.
                    // Its intent passes the client and both button flags, and marks the order as
                    // started from this screen.
                    if (enableBtnNewOrden) {
                        viewHolderClient.relativeLayoutBtnNewOrder.setVisibility(View.VISIBLE);
                        viewHolderClient.btnNewOrder.setVisibility(View.VISIBLE);
                        viewHolderClient.btnNewOrder.setOnClickListener(v -> {
                            Intent intent = new Intent(context, NewWorkOrderActivity.class);
                            intent.putExtra("client", client);
                            intent.putExtra("enableBtnNewWorkOrder", enableBtnNewOrden);
                            intent.putExtra("enableBtnNewClient", enableBtnNewCient);
                            intent.putExtra("fromCreateWorkOrder", true);
                            context.startActivity(intent);
                        });
                    }


                }
                break;
        }
    }

    /**
     * Holder for the header row. Its only view is the title label set in onBindViewHolder.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        private TextView lblTitle;

        ViewHolderHeader(@NonNull View itemView) {
            super(itemView);
            lblTitle = itemView.findViewById(R.id.lblTitle);

        }
    }

    /**
     * Holder for the form row. It caches the views the bind code and listeners use, so the
     * listeners act on the views of the holder that was bound.
     */
    class ViewHolderClient extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayoutBtnNewOrder, relativeLayoutAddress;
        private EditText txtNameClient, txtCodigo, txtEmailClient, txtPhoneClient;
        private TextView txtAddressClient;
        private ProgressBar progressBar;
        EditText txtAddressDetailClient;
        private Button btnNewOrder;
        private TextInputLayout textInputLayoutnameClient, textInputLayoutCodeClient;
        private ImageView imageAddress;

        private ViewHolderClient(View view) {
            super(view);

            relativeLayoutBtnNewOrder = view.findViewById(R.id.relativeBtnCreateOrden);
            txtNameClient = view.findViewById(R.id.txtNameClient);
            txtCodigo = view.findViewById(R.id.txtCodClient);
            txtEmailClient = view.findViewById(R.id.txtEmailClient);
            txtPhoneClient = view.findViewById(R.id.txtPhoneClient);
            txtAddressClient = view.findViewById(R.id.txtAddressClient);
            txtAddressDetailClient = view.findViewById(R.id.txtDetailAddressClient);
            btnNewOrder = view.findViewById(R.id.btnNewOrder);
            // This progress bar is the spinner for the unique-code request.
            // callServiceUniqueReference receives it directly.
            progressBar = view.findViewById(R.id.progressSync);
            relativeLayoutAddress = view.findViewById(R.id.relativeContentAddress);
            textInputLayoutnameClient = view.findViewById(R.id.layout_name);
            textInputLayoutCodeClient = view.findViewById(R.id.layoutCod_Client);
            imageAddress = view.findViewById(R.id.imageAddress);

        }
    }

    /**
     * Fixed at two rows, which getItemViewType and onCreateViewHolder rely on to map positions to
     * layouts.
     */
    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * Method to save into localStorage that maps has been consumed
     */
    private void saveCallMap(String valueSearch) {
        // Only records usage when the LogConsuptionMaps preference is true. The module,
        // functionality, API type and console fields are constants for this screen, and only the
        // searched coordinates, the user and the date change between entries.
        if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
            AddConsumptionVO data = new AddConsumptionVO();
            data.setModuleName("Clientes");
            data.setModuleId(2L);
            data.setFunctionalityName("Creacion/edicion clientes");
            data.setFunctionalityId(2L);
            data.setApiTypeName("Geocoding Inverso");
            data.setApiTypeId(6L);
            data.setConsoleTypeName("Mobile");
            data.setConsoleTypeId(2L);
            data.setUserId(DataUsers.getInstance().getIdSpecialist());
            // Each new entry starts as not consolidated. Entries are queued in LocalStorages
            // rather than sent from here.
            data.setConsolidated(0);
            data.setValueSearch(valueSearch);
            data.setDate(new Date());
            LocalStorages.getInstance().add(data);
        }
    }

    /**
     * Checks the typed client code with the server and reports the outcome through
     * validationCodeUnique. The spinner and name field are passed in so the callback can update
     * the holder that started the check.
     */
    private void callServiceUniqueReference(String uniqueReference, final ProgressBar progressBar, EditText txtClientName) {
        // Clearing this first means a name blur during the request sees the code as invalid until
        // the answer arrives.
        isValidCode = false;
        // Offline, the request is not sent and isAllowedCode is cleared, but the save listener is
        // not called from here.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            try {
                // The service base URL comes from the authenticator metadata stored in
                // preferences. The path is passed along with it to RetrofitClient.
                APIService apiService = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), "mobv1/userinfo.svc/json/ValidateUniqueReference").create(APIService.class);

                AppUtils.hideSoftKeyboard(context);

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Username", userInSesion.getUserName());
                jsonObject.addProperty("Password", userInSesion.getPassword());
                jsonObject.addProperty("UniqueReference", uniqueReference);
                // The body carries the specialist's credentials, the code to check and the current
                // auth type from AccountsFacade.
                jsonObject.addProperty("defaultAuth", AccountsFacade.geAuthType());
                // The progress bar is shown before the request is queued. The 200 branch with a
                // body, the non-200 branch, the exception branch and the failure callback all hide it.
                progressBar.setVisibility(View.VISIBLE);
                Call<JsonObject> call = apiService.callUniqueReference(jsonObject);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        int code = response.code();

                        // Only a 200 with a body reads the result. A 200 with a null body changes
                        // neither the flags nor the save state.
                        if (code == ServerResponseCodes.SUCCESS) {
                            try {

                                if (response.body() != null) {
                                    // Gson returns null for a missing key. getAsBoolean then
                                    // throws, and the catch below treats that like an invalid
                                    // code.
                                    JsonPrimitive jResponse = response.body().getAsJsonPrimitive("ValidateUniqueReferenceResult");
                                    progressBar.setVisibility(View.GONE);
                                    isAllowedCode = jResponse.getAsBoolean();
                                    // Both flags take the server's answer, so a later name blur
                                    // reuses it through isValidCode without a new request.
                                    isValidCode = isAllowedCode;

                                    if (!isAllowedCode)
                                        NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getString(R.string.msg_client_code_no_valid), AppMsg.STYLE_ALERT);

                                    // Re-checks the name together with the new code result, so
                                    // saving turns on only when both are acceptable.
                                    validationCodeUnique(txtClientName);
                                }

                            } catch (Exception e) {
                                Log.i("Exceptioon", String.valueOf(e));
                                NotificationsManager.getInstance().createInAppMessageOverlay(context, context.getString(R.string.msg_client_code_no_valid), AppMsg.STYLE_ALERT);
                                progressBar.setVisibility(View.GONE);
                                isAllowedCode = false;
                                validationCodeUnique(txtClientName);
                            }

                        } else {
                            // Errors other than 200 are shown on the app's current activity rather
                            // than on the adapter's context.
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            progressBar.setVisibility(View.GONE);
                            isAllowedCode = false;
                            validationCodeUnique(txtClientName);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The failure alert is shown only when an activity is current. The state
                        // reset and the save re-check after it run either way.
                        if (FieldServiceApplication.getCurrentActivity() != null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            isAllowedCode = false;
                        }
                        progressBar.setVisibility(View.GONE);
                        isAllowedCode = false;
                        validationCodeUnique(txtClientName);
                    }
                });

            } catch (Exception e) {
                // An exception while building or queuing the request shows an alert when an
                // activity is current, but does not call the save listener.
                if (FieldServiceApplication.getCurrentActivity() != null) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    isAllowedCode = false;
                }
            }
        } else {
            isAllowedCode = false;
        }
    }

    /**
     * Allows saving only when the code was accepted and the name holds real text rather than being
     * empty or "...". The code text is not checked again here because this method runs only after
     * a non-empty code started a check.
     */
    private void validationCodeUnique(EditText txtNameClient) {
        if (isAllowedCode && !txtNameClient.getText().toString().isEmpty() && !txtNameClient.getText().toString().equalsIgnoreCase("...")) {
            saveListener.save(true);
        } else {
            saveListener.save(false);
        }

    }

    /**
     * Callback to the host screen. save reports whether the required name and code allow saving,
     * and saveValidationFields reports the optional email and phone separately.
     */
    public interface ValidateSaveListener {
        void save(boolean isSave);

        void saveValidationFields(boolean isValidEmail, boolean isValidPhone);
    }

    public void setSaveListener(ValidateSaveListener listener) {
        saveListener = listener;
    }

    /**
     * Forces the save state to false so the host disables saving until a field change enables it
     * again.
     */
    public void updateAfterSave(){
        saveListener.save(false);
    }

    /**
     * Reads the provider number from AppUtils and sets exactly one provider flag.
     * isProviderEnabled tells whether that provider can be used or lookups must fall back to the
     * platform Geocoder.
     */
    private void mapsProvider(){
        int provider = AppUtils.getMapsProvider();
        switch (provider) {
            //OSM
            case 1:
                isNominatim = true;
                isProviderEnabled = true;
                break;
            //ARGIS
            case 2:
                isArgis = true;
                isProviderEnabled = true;
                arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                // A missing or empty token, or one stored as "-1", triggers a new token request.
                // The lookup code reads the token again from preferences at click time.
                if (arcGisToken == null || arcGisToken.isEmpty() || arcGisToken.equals("-1")) {
                    new ArcGisTokenRequest().getTokenArcGis();
                }
                break;
            //GOOGLE
            default:
                // Any provider number other than 1 or 2 selects Google. The "GoogleType"
                // preference decides between premium and the plain key.
                if (SharedPreferencesEditor.getString("GoogleType").equalsIgnoreCase("PREMIUM")) {
                    isGooglePremium = true;
                    clientId = SharedPreferencesEditor.getString("ClientId");
                    keyPrivateString = SharedPreferencesEditor.getString("APIkey");
                    // Premium is usable only when both the client ID and the private key are
                    // present. Example: a ClientId of "" makes this false, and address lookups
                    // then go through the platform Geocoder.
                    isProviderEnabled = !clientId.isEmpty() && !keyPrivateString.isEmpty();
                } else {
                    isGoogle = true;
                    apiKey = SharedPreferencesEditor.getString("APIkey");
                    // Plain Google is usable only with a non-empty API key.
                    isProviderEnabled = !apiKey.isEmpty();
                }
                break;
        }
    }
}
