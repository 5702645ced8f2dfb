/*
 * Fetches the server's mobile settings, reads the values inside the response's CurrentResult
 * object and writes each one to shared preferences, to the location and sync preference managers,
 * and to a LocationConfiguration saved through LocationConfigurations. synchronize() only starts
 * the asynchronous request, and all parsing and storing happens later in the Retrofit callback.
 * Each outcome marks the Library's settings-sync flag, posts a ResultBusProviderLayer and calls
 * the optional listener, but only when a Library exists and the instance was built with
 * isFromLibrary or isFromLogin. The listener must be set before the response arrives to be called.
 * Successful login runs also reset the sync counter and start the app services.
 */
package co.com.dordavel.aflsnew.onsite_981.businessrule.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocationConfigurations;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.entity.LocationConfiguration;
import co.com.dordavel.aflsnew.onsite_981.helper.JsonHelper;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IResultSyncListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.preference.LocationPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.preference.SyncPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Produce;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncSettingsSync
{
    /**
     * KEY_CURRENT_RESULT names the object every getter below reads, so a response without it makes
     * getJSONObject throw JSONException and the whole pass counts as a failure.
     */
    private final String KEY_LEVEL = "Level";
    private final String KEY_CURRENT_RESULT = "CurrentResult";
    private Context mContext;
    private boolean isFromLibrary;
    private boolean isFromLogin;
    /**
     * Collects priority and max_accuracy from the settings map and is persisted by
     * getPriorityLocation; it is set in the constructor and never reassigned.
     */
    private LocationConfiguration locationConfiguration;
    /**
     * Returned by getPriorityLocation only when locationConfiguration is null.
     */
    private final static int VALUE_PRIORITY_HIGH = 100;
    /**
     * Optional; every place that reports a result checks it for null first.
     */
    private IResultSyncListener iResultSyncListener;

    /**
     * The flags control reporting only: with both false the settings are still fetched and stored,
     * but the Library flag, bus post and listener are skipped. isFromLogin also creates a missing
     * Library.
     */
    public SyncSettingsSync(boolean isFromLibrary, boolean isFromLogin)
    {
        // The application context feeds the preference managers used by the storage helpers.
        mContext = FieldServiceApplication.getAppContext();
        locationConfiguration = new LocationConfiguration();
        this.isFromLibrary = isFromLibrary;
        this.isFromLogin = isFromLogin;
    }

    /**
     * Consulta las configuraciones en el servidor y las almacena localmente
     */
    private void sendDataToSync()
    {
        try
        {
            // The base URL comes from the stored authenticator metadata, and the settings path is
            // passed separately to the client factory.
            String URL = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
            APIService service = RetrofitClient.getClient(URL, "mobv1/MobileSettings.svc/json/Current").create(APIService.class);
            Call<JsonObject> call = service.sendSettings();

            // enqueue returns at once, so sendDataToSync ends before any setting is stored and the
            // results arrive through the callback methods below.
            call.enqueue(new Callback<JsonObject>()
            {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                {
                    // Read once per response and reused by every result branch below.
                    Library library = LibraryFacade.getInstance().get();
                    // Only a login run creates and saves a Library when none exists, so the result
                    // flag has a record to update; for a library-only run a missing Library means
                    // no result is reported at all.
                    if (isFromLogin && library == null)
                    {
                        library = new Library();
                        LibraryFacade.getInstance().add(library);
                    }

                    // Only the SUCCESS code has its body parsed; any other code is handled like a
                    // network failure, with a false result and an error overlay.
                    if (response.code() == ServerResponseCodes.SUCCESS)
                    {
                        JsonParser jsonParser = new JsonParser();
                        // The Gson body is serialized back to text and parsed again, then turned
                        // into an org.json JSONObject, because the getters below use the org.json
                        // API.
                        JsonObject jsonResponse = jsonParser.parse(response.body().toString()).getAsJsonObject();

                        try
                        {
                            JSONObject jsonObjectSettings = new JSONObject(jsonResponse.toString());
                            // Level is read first and with getInt, so a missing or non-numeric
                            // Level throws before any other value is written; for example
                            // CurrentResult {"NewsUrl":"x"} stores nothing and reports false.
                            int level = getLevelOfSettings(jsonObjectSettings);
                            storageLevelSettings(level);

                            // The string getters use optString, so a missing key stores an empty
                            // string instead of failing.
                            String newsUrl = getUrlNewsOfSettings(jsonObjectSettings);
                            storageUrlNewsSettings(newsUrl);

                            String CIupdateUrl = getUrlUpdateCISettings(jsonObjectSettings);
                            storageUrlCIUpdateSettings(CIupdateUrl);

                            String arcGisToken = getArcgisToken(jsonObjectSettings);
                            storageArcGisToken(arcGisToken);

                            String APIKey = getApiKeyGoogle(jsonObjectSettings);
                            storageApiKeyGoogle(APIKey);

                            boolean consuptionMaps = getEnableConsumptionMap(jsonObjectSettings);
                            storageEnableConsumptionMap(consuptionMaps);

                            String clientId = getClientIdGoogle(jsonObjectSettings);
                            storageClientIdGoogle(clientId);

                            String googleTypeAccount = getGoogleTypeAccount(jsonObjectSettings);
                            storageGoogleTypeAccount(googleTypeAccount);

                            String mapProvider = getMapsProvider(jsonObjectSettings);
                            storageMapsProvider(mapProvider);

                            // getEnableWorkOrder catches its own exceptions and returns false, so
                            // this field can never make the pass fail.
                            boolean isEnableCreateWorkOrder = getEnableWorkOrder(jsonObjectSettings);
                            storageEnableWorkOrder(isEnableCreateWorkOrder);

                            boolean isEnabledCreateClient = getEnableClient(jsonObjectSettings);
                            storageEnableClient(isEnabledCreateClient);

                            boolean isEnableUpdateClient = getEnableUpdateClient(jsonObjectSettings);
                            storageEnableUpdateClient(isEnableUpdateClient);

                            String versionApp = getVersionApp(jsonObjectSettings);
                            storageVersionApp(versionApp);

                            // The "update-map" local broadcast goes out after the map provider,
                            // token and keys are stored, so receivers read the new values.
                            Intent mapIntent = new Intent("update-map");
                            LocalBroadcastManager.getInstance(FieldServiceApplication.getAppContext()).sendBroadcast(mapIntent);

                            // Settings is optional: when it is missing or not an array this step
                            // is skipped and the pass can still report success.
                            JSONArray jsonArraySettings = parseJsonSettings(jsonObjectSettings);
                            if (jsonArraySettings != null)
                            {
                                HashMap<String, String> map = getMapSettings(jsonArraySettings);
                                if (map != null)
                                {
                                    // Every numeric entry used below must be an integer string,
                                    // because Integer.parseInt throws NumberFormatException
                                    // otherwise, which the catch below reports as a failure.
                                    storageSyncSettings(map);
                                    // Runs after storageLevelSettings, so a "Level" entry in the
                                    // array overrides the CurrentResult level, and
                                    // minimum_distance is chosen from that final level.
                                    storageLocationSettings(map);
                                    storageLocationFilterSettings(map);
                                    // Called after storageLocationSettings and
                                    // storageLocationFilterSettings have set priority and
                                    // accuracy, so the saved configuration holds both; the
                                    // returned priority is not used here.
                                    getPriorityLocation();
                                }
                            }

                            // Success is reported only after the body is parsed and stored.
                            if (library != null
                                    && (isFromLibrary || isFromLogin))
                            {
                                // The flag is updated on the stored Library before the bus post,
                                // so subscribers that reread the Library see the new state.
                                library.setSettingsSync(true);
                                LibraryFacade.getInstance().update(library);
                                BusProvider.getInstance().post(new ResultBusProviderLayer(true, SyncSettingsSync.class.getSimpleName()));
                                if (iResultSyncListener != null)
                                    iResultSyncListener.setResult(true, SyncSettingsSync.class.getSimpleName());
                            }

                            // Login-only steps run after a successful parse: the "countSync"
                            // counter returns to 0, the account records the settings sync and the
                            // app services start. Failures skip all of this.
                            if (isFromLogin)
                            {
                                SharedPreferencesEditor.putInt("countSync", 0);
                                Accounts.getInstance().setSyncSettings();
                                AppUtils.fireServicesApp(FieldServiceApplication.getAppContext());
                            }
                        }
                        catch (JSONException | NumberFormatException e)
                        {
                            // Values read before the failing one stay stored, because each is
                            // written as soon as it is read; only the reported result is false.
                            if (library != null
                                    && (isFromLibrary || isFromLogin))
                            {
                                library.setSettingsSync(false);
                                LibraryFacade.getInstance().update(library);
                                BusProvider.getInstance().post(new ResultBusProviderLayer(false, SyncSettingsSync.class.getSimpleName()));
                                if (iResultSyncListener != null)
                                    iResultSyncListener.setResult(false, SyncSettingsSync.class.getSimpleName());
                            }
                        }
                    }
                    else
                    {
                        if (library != null
                                && (isFromLibrary || isFromLogin))
                        {
                            library.setSettingsSync(false);
                            LibraryFacade.getInstance().update(library);
                            BusProvider.getInstance().post(new ResultBusProviderLayer(false, SyncSettingsSync.class.getSimpleName()));
                            if (iResultSyncListener != null)
                                iResultSyncListener.setResult(false, SyncSettingsSync.class.getSimpleName());
                        }

                        // The error overlay needs an activity and is posted to its UI thread;
                        // without a current activity nothing is shown.
                        if (FieldServiceApplication.getCurrentActivity() != null)
                        {
                            FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                                    .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                                            FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT ));
                        }
                    }
                }

                // A network or conversion failure is reported exactly like a non-success response
                // code.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {
                    // Unlike onResponse, no Library is created here, so a login run with no
                    // Library reports nothing.
                    Library library = LibraryFacade.getInstance().get();

                    if (library != null
                            && (isFromLibrary || isFromLogin))
                    {
                        library.setSettingsSync(false);
                        LibraryFacade.getInstance().update(library);
                        BusProvider.getInstance().post(new ResultBusProviderLayer(false, SyncSettingsSync.class.getSimpleName()));
                        if (iResultSyncListener != null)
                            iResultSyncListener.setResult(false, SyncSettingsSync.class.getSimpleName());
                    }

                    if (FieldServiceApplication.getCurrentActivity() != null)
                    {
                        FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                                .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT ));
                    }
                }
            });
        }
        catch (Exception e)
        {
            Library library = LibraryFacade.getInstance().get();
            if (library != null
                    && (isFromLibrary || isFromLogin))
            {
                library.setSettingsSync(false);
                LibraryFacade.getInstance().update(library);
                BusProvider.getInstance().post(new ResultBusProviderLayer(false, SyncSettingsSync.class.getSimpleName()));
                if (iResultSyncListener != null)
                    iResultSyncListener.setResult(false, SyncSettingsSync.class.getSimpleName());
            }

            if (FieldServiceApplication.getCurrentActivity() != null)
            {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                        .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT ));
            }
        }
    }

    /**
     * Obtiene el nivel de las settings
     *
     * @param jsonObjectSettings
     * @return level de las settings
     */
    private int getLevelOfSettings(JSONObject jsonObjectSettings) throws JSONException
    {
        // getInt throws JSONException when Level is missing or cannot be read as a number, which
        // the caller turns into a false result.
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).getInt(KEY_LEVEL);
    }

    /**
     * Obtiene la url de las news
     *
     * @param jsonObjectSettings
     * @return url de las news
     */
    private String getUrlNewsOfSettings(JSONObject jsonObjectSettings) throws JSONException
    {
        // optString returns an empty string when NewsUrl is missing.
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("NewsUrl");
    }
    /**
     * Obtiene la url para actualizar el estado del CI
     *
     * @param jsonObjectSettings
     * @return url de actualizacion del CI
     */
    private String getUrlUpdateCISettings(JSONObject jsonObjectSettings) throws JSONException {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("ASDKUpdateCIStateURL");
    }

    /**
     * Obtiene el ArcgisToken
     *
     * @param jsonObjectSettings
     * @return token de Arcgis
     */
    private String getArcgisToken(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("ArcgisToken");
    }

    /**
     * Obtiene la llave de Google
     *
     * @param jsonObjectSettings
     * @return llave de Google
     */
    private String getApiKeyGoogle(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("APIkey");
    }

    /**
     * Indica si se registra el consumo de maps; vacio se toma como habilitado
     *
     * @param jsonObjectSettings
     * @return true si el registro del consumo de maps esta habilitado
     */
    private boolean getEnableConsumptionMap(JSONObject jsonObjectSettings) throws JSONException
    {
        // A missing or empty value counts as enabled: "" gives true, "TRUE" gives true, "false"
        // and "no" give false.
        String consuptionMapsLog = jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("LogConsuptionMaps");
        return consuptionMapsLog.isEmpty() || consuptionMapsLog.equalsIgnoreCase("true");
    }

    /**
     * Obtiene el Id del cliente de google
     *
     * @param jsonObjectSettings
     * @return Id del cliente de google
     */
    private String getClientIdGoogle(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("ClientId");
    }

    /**
     * Obtiene el tipo de cuenta de google
     *
     * @param jsonObjectSettings
     * @return tipo de cuenta de google
     */
    private String getGoogleTypeAccount(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("GoogleType");
    }

    /**
     * Obtiene el proveedor de mapas
     *
     * @param jsonObjectSettings
     * @return proveedor de mapas
     */
    private String getMapsProvider(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("MapsProvider");
    }
    /**
     * Indica si esta habilitada la creacion de ordenes de trabajo y guarda si el servidor
     * envia ese campo
     *
     * @param jsonObjectSettings
     * @return true si la creacion de ordenes de trabajo esta habilitada
     */
    private boolean getEnableWorkOrder(JSONObject jsonObjectSettings)
    {
        // The result is false unless IsEnableCreateWorkOrder reads as true. The same call records
        // under "IsServer_9_8_1" whether the server sent that field at all.
        JSONObject currentResult = null;
        boolean isEnableCreateWorkOrder = false;
        try
        {
            currentResult = jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT);
            if (currentResult != null)
            {
                // JSONObject.get throws JSONException for a missing key, so an absent field lands
                // in the catch, which stores false for "IsServer_9_8_1" and returns false.
                Object isEnableObject = currentResult.get("IsEnableCreateWorkOrder");
                if(isEnableObject != null)
                    SharedPreferencesEditor.putBoolean("IsServer_9_8_1", true);
                else
                    SharedPreferencesEditor.putBoolean("IsServer_9_8_1", false);
            }
            // optBoolean accepts true or the string "true" in any case; anything else gives false.
            isEnableCreateWorkOrder = currentResult != null ? currentResult.optBoolean("IsEnableCreateWorkOrder") : false;
        }catch(Exception e)
        {
            SharedPreferencesEditor.putBoolean("IsServer_9_8_1", false);
        }
        return isEnableCreateWorkOrder;
    }

    /**
     * Indica si esta habilitada la creacion de clientes
     *
     * @param jsonObjectSettings
     * @return true si la creacion de clientes esta habilitada
     */
    private boolean getEnableClient(JSONObject jsonObjectSettings) throws JSONException
    {
        // optBoolean gives false when IsEnableCreateClient is missing or not a boolean.
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optBoolean("IsEnableCreateClient");
    }

    /**
     * Indica si esta habilitada la edicion de clientes
     *
     * @param jsonObjectSettings
     * @return true si la edicion de clientes esta habilitada
     */
    private boolean getEnableUpdateClient(JSONObject jsonObjectSettings) throws JSONException
    {
        // optBoolean gives false when IsEnableEditClient is missing or not a boolean.
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optBoolean("IsEnableEditClient");
    }

    /**
     * Obtiene la version de la app
     *
     * @param jsonObjectSettings
     * @return version de la app
     */
    private String getVersionApp(JSONObject jsonObjectSettings) throws JSONException
    {
        return jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optString("app_Version");
    }

    /**
     * Obtiene el jsonArray de las configuraciones
     *
     * @param jsonObjectSettings
     * @return JSONArray de las settings
     */
    private JSONArray parseJsonSettings(JSONObject jsonObjectSettings) throws JSONException, NullPointerException
    {
        JSONArray jsonArraySettings;
        // optJSONArray returns null when Settings is missing or not an array, and sendDataToSync
        // checks for that null.
        jsonArraySettings = jsonObjectSettings.getJSONObject(KEY_CURRENT_RESULT).optJSONArray("Settings");

        return jsonArraySettings;
    }

    /**
     * Se parsea JSON a un HashMap, donde el par clave valor corresponde a los campos "key" y
     * "value" de cada objeto
     * <p>
     * jsonSettings Representacion en formato JSON de las configuraciones, los elementos estan
     * compuestos por un par clave - valor
     *
     * @throws JSONException
     */
    private HashMap<String, String> getMapSettings(JSONArray jsonSettings) throws JSONException
    {
        HashMap<String, String> map;
        // Each array element's "key" field becomes a map key and its "value" field the value, via
        // JsonHelper.
        map = JsonHelper.toMap(jsonSettings, "key", "value");

        return map;
    }

    /**
     * Almacena en las preferencias los valores del mapa correspondientes a la ubicacion
     *
     * @param configurationsMap
     */
    private void storageLocationSettings(Map<String, String> configurationsMap)
    {
        // Each entry is applied only when its key is present; missing keys leave the earlier
        // stored preference unchanged.
        Log.d("PreferenceLocation", String.valueOf(configurationsMap.toString()));
        LocationPreferencesManager preferencesManager = LocationPreferencesManager.getInstance(mContext);

        if (configurationsMap.containsKey("Level"))
            preferencesManager.setLevel(Integer.parseInt(configurationsMap.get("Level")));

        if (configurationsMap.containsKey("priority"))
        {
            preferencesManager.setPriority(Integer.parseInt(configurationsMap.get("priority")));
            // Priority goes both to preferences and to locationConfiguration, which
            // getPriorityLocation persists.
            locationConfiguration.setPriority(Integer.parseInt(configurationsMap.get("priority")));
        }

        if (configurationsMap.containsKey("update_interval"))
            preferencesManager.setLocationPreferenceUpdateIntervalFromPlayServices(Integer.parseInt(configurationsMap.get("update_interval")));

        if (configurationsMap.containsKey("fastest_update_interval"))
            preferencesManager.setLocationPreferenceUpdateFastInterval(Integer.parseInt(configurationsMap.get("fastest_update_interval")));

        // The minimum_distance value is never parsed; its presence only triggers a distance picked
        // from the stored level: 0 gives 600, 1 gives 1000, any other level such as 2 or -1 gives
        // 5000.
        if (configurationsMap.containsKey("minimum_distance"))
        {
            int level = preferencesManager.getLevel();
            if (level == 0)
                preferencesManager.setLocationPreferencesMinDistance(600);
            else if (level == 1)
                preferencesManager.setLocationPreferencesMinDistance(1000);
            else
                preferencesManager.setLocationPreferencesMinDistance(5000);
        }
    }

    private void storageLocationFilterSettings(Map<String, String> configurationsMap) throws NumberFormatException
    {
        // Accuracy is kept only in locationConfiguration, not in preferences, and reaches storage
        // through getPriorityLocation.
        if (configurationsMap.containsKey("max_accuracy"))
            locationConfiguration.setAccuracy(Integer.parseInt(configurationsMap.get("max_accuracy")));
    }

    private void storageSyncSettings(Map<String, String> configurationsMap) throws NumberFormatException
    {
        SyncPreferencesManager syncPreferencesManager = SyncPreferencesManager.getInstance(mContext);

        // Stores the availabilities update interval only when the server sends it; a non-integer
        // value throws and fails the pass.
        if (configurationsMap.containsKey("availabilities_update_interval"))
            syncPreferencesManager.setAvailabilitySync(Integer.parseInt(configurationsMap.get("availabilities_update_interval")));
    }

    /**
     * Stores the level read from CurrentResult; a "Level" entry in the settings array written
     * later in the same pass replaces it.
     */
    private void storageLevelSettings(int level)
    {
        LocationPreferencesManager preferencesManager = LocationPreferencesManager.getInstance(mContext);
        preferencesManager.setLevel(level);
    }

    private void storageUrlNewsSettings(String urlNews)
    {
        // An empty string is stored when the server omits NewsUrl.
        SharedPreferencesEditor.putString("urlNews", urlNews);
    }

    private void storageUrlCIUpdateSettings(String urlCIUpdate)
    {
        SharedPreferencesEditor.putString("urlCIUpdate", urlCIUpdate);
    }

    private void storageArcGisToken(String arcGisToken)
    {
        SharedPreferencesEditor.putString("ArcgisToken", arcGisToken);
    }

    private void storageEnableConsumptionMap(boolean consuptionMaps)
    {
        // Stores the value computed by getEnableConsumptionMap, which is true when the server sent
        // nothing.
        SharedPreferencesEditor.putBoolean("LogConsuptionMaps", consuptionMaps);
    }

    private void storageApiKeyGoogle(String APIKey)
    {
        SharedPreferencesEditor.putString("APIkey", APIKey);
    }

    private void storageClientIdGoogle(String clientId)
    {
        SharedPreferencesEditor.putString("ClientId", clientId);
    }

    private void storageGoogleTypeAccount(String googleTypeAccount)
    {
        SharedPreferencesEditor.putString("GoogleType", googleTypeAccount);
    }

    private void storageMapsProvider(String mapProvider)
    {
        SharedPreferencesEditor.putString("MapsProvider", mapProvider);
    }

    private void storageEnableWorkOrder(boolean isEnableCreateWorkOrder)
    {
        SharedPreferencesEditor.putBoolean("IsEnableCreateWorkOrder", isEnableCreateWorkOrder );
    }

    private void storageEnableClient(boolean isEnabledCreateClient)
    {
        SharedPreferencesEditor.putBoolean("IsEnableCreateClient", isEnabledCreateClient);
    }

    private void storageEnableUpdateClient(boolean isEnabledUpdateClient)
    {
        SharedPreferencesEditor.putBoolean("IsEnableEditClient", isEnabledUpdateClient);
    }

    /**
     * The version is the last single value stored in a pass, and the "updateDataAvailability" bus
     * event follows it, once per successful parse up to this point.
     */
    private void storageVersionApp(String versionApp)
    {
        SharedPreferencesEditor.putString("app_Version", versionApp);
        BusProvider.getInstance().post("updateDataAvailability");
    }

    /**
     * Se invoca el metodo sendDataToSync en esta clase
     * <p>
     */
    public void synchronize()
    {
        // Public entry point; it returns before the request completes, and results arrive through
        // the bus and the listener.
        sendDataToSync();
    }

    /**
     * Marked as an Otto producer of Integer values, and also called directly after the settings
     * map is stored. It deletes every stored location configuration before adding the current one,
     * so at most this one remains, and it returns its priority.
     */
    @Produce
    public Integer getPriorityLocation()
    {
        LocationConfigurations.getInstance().deleteAll();
        if (locationConfiguration != null)
        {
            LocationConfigurations.getInstance().add(locationConfiguration);
            return Long.valueOf(locationConfiguration.getPriority()).intValue();
        }
        else return VALUE_PRIORITY_HIGH;
    }

    /**
     * Must be set before the response arrives to be notified; passing null turns notification off.
     */
    public void setiResultSyncListener(IResultSyncListener iResultSyncListener)
    {
        this.iResultSyncListener = iResultSyncListener;
    }
}
