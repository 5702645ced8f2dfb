/*
 * Lists the map layers the server offers and downloads the points and icons of the layers the user
 * ticks. onCreate binds views to static fields, loads the stored layers into dataSource and calls
 * callMapLayersService, whose Retrofit callback merges the active server layers with the stored
 * ones through compareListLayer and rebuilds the list with updateAdapter. Checkbox callbacks
 * collect layer ids in listIdsLayers, and the sync button starts AsyncTaskGetPoints, which posts
 * those ids, replaces each layer's stored points, starts one AsyncTaskDownload per active layer
 * for its icon, and records the sync time in private preferences. The nested tasks are static and
 * reach the screen only through the static view fields and the application's current activity, so
 * onCreate must have run before a sync starts.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LayerPoints;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Layers;
import co.com.dordavel.aflsnew.onsite_981.entity.Layer;
import co.com.dordavel.aflsnew.onsite_981.entity.LayerPoint;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.MapLayerAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DividerItemDecoration;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the adapter's CheckBoxListener so that each row's checkbox and delete action report
 * back to this activity.
 */
public class MapLayerActivity extends AppCompatActivity implements MapLayerAdapter.CheckBoxListener {

    private RecyclerView recyclerViewLayer;
    /**
     * Static so that the static AsyncTaskGetPoints can reset its check selection after a sync; a
     * new instance replaces it on every updateAdapter call.
     */
    private static MapLayerAdapter adapter;
    private static Layers layers;
    /**
     * The progress bar, empty-state panel, sync button and sync label are static so the static
     * tasks' callbacks can change them without an activity reference.
     */
    private static ProgressBar progressBar;
    private static RelativeLayout relativeMarkEmpty;
    /**
     * Holds the list bound to the adapter: the stored layers at first, plus any active server
     * layers not already stored after a successful list call.
     */
    private List<Layer> dataSource;
    /**
     * Holds the ids of checked layers as decimal strings, in check order; it is rebuilt in
     * onCreate and replaced with an empty list after a successful sync.
     */
    private static List<String> listIdsLayers;
    private static Button btnSync;
    private static TextView txtSync;

    public static final String LOG_TAG = "MapLayerActivity";

    /**
     * This key and the preference file name below locate the last sync time string, which onCreate
     * reads and a successful sync writes.
     */
    private static final String keySharedPrefLayerSyncDate = "Layer_Sync_Date";
    private static final String sharedPreferencesLayerDate = "Layer_Sync_Preference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        // Sets the default font for contexts wrapped by attachBaseContext; it is set here, before
        // setContentView inflates the layout.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_map_layer);
        Toolbar mToolbar = findViewById(R.id.toolBarLayer);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(mToolbar);
        mToolbar.setTitle(getResources().getString(R.string.lbl_layer_title));
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A stored value of 0 is treated as "no colour saved" and replaced with the green resource
        // colour.
        int color = SharedPreferencesEditor.getInt("colorImage");
        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Status bar colouring exists only from Lollipop on, and setStatusBarColor only shows once
        // the translucent flag is cleared and system bar backgrounds are drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        recyclerViewLayer = findViewById(R.id.recyclerLayer);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewLayer.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL, 0);
        recyclerViewLayer.addItemDecoration(dividerItemDecoration);
        recyclerViewLayer.setLayoutManager(mLayoutManager);
        layers = Layers.getInstance();
        progressBar = findViewById(R.id.progressLayer);
        relativeMarkEmpty = findViewById(R.id.relativeMarkEmpty);
        // Starts each new screen with no checked ids.
        listIdsLayers = new ArrayList<>();
        btnSync = findViewById(R.id.btnSync);
        SharedPreferences settingsSync = getSharedPreferences(sharedPreferencesLayerDate, Context.MODE_PRIVATE);
        // The empty default means no sync has been recorded, in which case the label is hidden
        // rather than shown blank.
        String dateSync = settingsSync.getString(keySharedPrefLayerSyncDate, "");
        txtSync = findViewById(R.id.txtSync);
        if (dateSync.isEmpty()) {
            txtSync.setVisibility(View.GONE);
        } else {
            txtSync.setText(AppUtils.ucFirstCharacter(dateSync));
        }
        // Stored layers are loaded before the request so that every fallback branch of
        // callMapLayersService has something to show.
        dataSource = layers.list();
        callMapLayersService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen again as the application's context and current activity, which the
        // static tasks use for messages, preferences and the files directory.
        FieldServiceApplication.setContext(this);
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the Calligraphy font applies to the views this activity
        // inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the server only when the stored network flag is true. Every path that does not
     * produce new layers uses the same fallback: a non-empty dataSource hides the empty panel,
     * shows the sync button and rebuilds the adapter, while an empty one shows the panel and hides
     * the button.
     */
    public void callMapLayersService() {
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            String url = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
            String endPoint = "mobv1/layers.svc/json/list";
            final APIService apiService = RetrofitClient.getClient(url, endPoint).create(APIService.class);
            progressBar.setVisibility(View.VISIBLE);
            JsonObject dataBody = new JsonObject();
            // The request body carries a single "word" property set to the empty string.
            dataBody.addProperty("word", "");
            apiService.callListLayerMap(dataBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (response.body() != null) {
                            // A JSON null ListResult takes the same fallback as an empty array.
                            if (!response.body().get("ListResult").isJsonNull()) {
                                final JsonArray jsonArrayLayers = response.body().get("ListResult").getAsJsonArray();
                                if (jsonArrayLayers != null && jsonArrayLayers.size() > 0) {
                                    List<Layer> listLayerTransient = new ArrayList<>();
                                    JSONObject jsonLayer;
                                    Layer layer;
                                    List<Layer> listNewLayers = new ArrayList<>();
                                    for (int i = 0; i < jsonArrayLayers.size(); i++) {
                                        // Each Gson element is written back to text and parsed as
                                        // an org.json JSONObject, the type Layer.convertFrom
                                        // reads.
                                        jsonLayer = new JSONObject(jsonArrayLayers.get(i).toString());
                                        layer = new Layer();
                                        layer.convertFrom(jsonLayer);
                                        // Inactive server layers are dropped, so compareListLayer
                                        // does not count them as present. Active ones not already
                                        // in dataSource (by Layer equality) are queued to be
                                        // appended.
                                        if (layer.isActive()) {
                                            listLayerTransient.add(layer);
                                            if (!dataSource.contains(layer)) {
                                                listNewLayers.add(layer);
                                            }
                                        }
                                    }
                                    // Runs before the list is rebuilt so that layers.list() below
                                    // returns the saved deactivations and refreshed server copies.
                                    compareListLayer(listLayerTransient);
                                    runOnUiThread(() -> {
                                        // Example: stored A and B, server active B and C;
                                        // compareListLayer saves A as inactive and saves B again,
                                        // so dataSource becomes whatever layers.list() now
                                        // returns, followed by C.
                                        dataSource = layers.list();
                                        dataSource.addAll(listNewLayers);
                                        if (!dataSource.isEmpty()) {
                                            relativeMarkEmpty.setVisibility(View.GONE);
                                            btnSync.setVisibility(View.VISIBLE);
                                            updateAdapter();
                                        } else {
                                            relativeMarkEmpty.setVisibility(View.VISIBLE);
                                            btnSync.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    if (!dataSource.isEmpty()) {
                                        relativeMarkEmpty.setVisibility(View.GONE);
                                        btnSync.setVisibility(View.VISIBLE);
                                        updateAdapter();
                                    } else {
                                        relativeMarkEmpty.setVisibility(View.VISIBLE);
                                        btnSync.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (!dataSource.isEmpty()) {
                                    relativeMarkEmpty.setVisibility(View.GONE);
                                    btnSync.setVisibility(View.VISIBLE);
                                    updateAdapter();
                                } else {
                                    relativeMarkEmpty.setVisibility(View.VISIBLE);
                                    btnSync.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (!dataSource.isEmpty()) {
                                relativeMarkEmpty.setVisibility(View.GONE);
                                btnSync.setVisibility(View.VISIBLE);
                                updateAdapter();
                            } else {
                                relativeMarkEmpty.setVisibility(View.VISIBLE);
                                btnSync.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        if (!dataSource.isEmpty()) {
                            relativeMarkEmpty.setVisibility(View.GONE);
                            btnSync.setVisibility(View.VISIBLE);
                            updateAdapter();
                        } else {
                            relativeMarkEmpty.setVisibility(View.VISIBLE);
                            btnSync.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // On a network failure the stored layers are shown and a connection-error
                    // overlay is displayed over this screen.
                    Log.i("onFailure", String.valueOf(t));
                    progressBar.setVisibility(View.GONE);
                    if (!dataSource.isEmpty()) {
                        relativeMarkEmpty.setVisibility(View.GONE);
                        btnSync.setVisibility(View.VISIBLE);
                        updateAdapter();
                    } else {
                        relativeMarkEmpty.setVisibility(View.VISIBLE);
                        btnSync.setVisibility(View.GONE);
                    }
                    updateAdapter();
                    NotificationsManager.getInstance().createInAppMessageOverlay(MapLayerActivity.this,
                            getResources().getString(R.string.error_connection_server),
                            AppMsg.STYLE_ALERT);
                }
            });
        } else {
            // Offline: no request is made and the stored layers go straight to the fallback
            // display.
            progressBar.setVisibility(View.GONE);
            if (!dataSource.isEmpty()) {
                relativeMarkEmpty.setVisibility(View.GONE);
                btnSync.setVisibility(View.VISIBLE);
                updateAdapter();
            } else {
                relativeMarkEmpty.setVisibility(View.VISIBLE);
                btnSync.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For each stored layer missing from the server list, the layer is marked inactive and saved.
     * For each stored layer that is present, every server layer that is both stored and active is
     * saved. Example: stored A and B, server B and C: A is saved as inactive and B is saved from
     * the server copy, while C is not stored and is skipped. Membership relies on Layer's equals.
     */
    private void compareListLayer(List<Layer> listFromServices) {
        List<Layer> listLayerDB = layers.list();
        for (Layer layerAFLS : listLayerDB) {
            if (!listFromServices.contains(layerAFLS)) {
                layerAFLS.setActive(false);
                layers.saveLayer(layerAFLS);
            } else {
                for (Layer layerServices : listFromServices) {
                    if (listLayerDB.contains(layerServices) && layerServices.isActive()) {
                        layers.saveLayer(layerServices);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh adapter over the current dataSource, with this activity as its listener, and
     * attaches it, so each call starts from a new adapter instance.
     */
    private void updateAdapter() {
        adapter = new MapLayerAdapter(dataSource, this);
        recyclerViewLayer.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The View parameter lets the layout bind this as a click handler. With no checked layers it
     * does nothing, so no empty request is sent.
     */
    public void syncMapPoints(View view) {
        if (!listIdsLayers.isEmpty()) {
            new MapLayerActivity.AsyncTaskGetPoints().execute();
        }
    }

    /**
     * Ids of 0 or below are ignored. Checking appends the id string and unchecking removes its
     * first match. Example: check 7 then 12 gives ["7","12"], and unchecking 7 leaves ["12"].
     */
    @Override
    public void onCLickListener(long id, boolean isChecked) {
        if (id > 0) {
            String idLayer = String.valueOf(id);
            if (isChecked) {
                listIdsLayers.add(idLayer);
            } else {
                listIdsLayers.remove(idLayer);
            }
        }
    }

    @Override
    public void deleteLayerListener() {
        // Posts the same "updateDataLayer" event that a finished sync posts, so bus subscribers
        // reload their layer data.
        BusProvider.getInstance().post("updateDataLayer");
    }

    /**
     * Static, so it keeps no reference to the activity and uses only the static fields and
     * FieldServiceApplication's current activity.
     */
    public static class AsyncTaskGetPoints extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; the bar is hidden again in the
            // Retrofit callbacks, not in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only enqueues the request and returns, so the task ends before the
            // response arrives and all result handling happens in the callbacks.
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                String url = SharedPreferencesEditor.getAuthenticatorMetadataUrl();
                String endPoint = "mobv1/layers.svc/json/get";
                final APIService apiService = RetrofitClient.getClient(url, endPoint).create(APIService.class);
                // Example: ids ["3","12"] become the text "[3, 12]", which Gson parses as the JSON
                // array [3,12], so the server receives numbers rather than strings.
                String ids = Arrays.toString(listIdsLayers.toArray());
                StringReader stringReader = new StringReader(ids);
                JsonReader reader = new JsonReader(stringReader);
                JsonElement listIds = Streams.parse(reader);
                JsonObject dataBody = new JsonObject();
                dataBody.add("ids", listIds);
                apiService.callGetLayerPointsMap(dataBody).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call,
                                           @NonNull Response<JsonObject> response) {
                        try {
                            if (response.body() != null) {
                                // A JSON null, an empty array or a missing body only hides the
                                // progress bar and logs. The checked ids and the sync date stay
                                // unchanged, so the same sync can be retried.
                                if (!response.body().get("GetByIdsResult").isJsonNull()) {
                                    final JsonArray jsonArrayLayers = response.body().get("GetByIdsResult").getAsJsonArray();
                                    if (jsonArrayLayers != null && jsonArrayLayers.size() > 0) {
                                        MapLayerActivity.AsyncTaskDownload asyncTaskDownload;
                                        JSONObject jsonLayer;
                                        Layer layer;
                                        for (int i = 0; i < jsonArrayLayers.size(); i++) {
                                            // The same re-parse into org.json as in the list call,
                                            // because Layer.convertFrom reads a JSONObject.
                                            jsonLayer = new JSONObject(jsonArrayLayers.get(i).toString());
                                            layer = new Layer();
                                            layer.convertFrom(jsonLayer);
                                            if (layer.isActive()) {
                                                // Only active layers are saved; inactive ones get no
                                                // points or icon download.
                                                layers.saveLayer(layer);
                                                // When a layerPoints array is present, the layer's
                                                // old points are removed before the new ones are
                                                // saved in one batch, so a re-sync replaces points
                                                // rather than duplicating them. Without the array,
                                                // the stored points are left as they were.
                                                if (jsonLayer.optJSONArray("layerPoints") != null) {
                                                    JSONArray jsonArrayPoints = jsonLayer.optJSONArray("layerPoints");
                                                    LayerPoints.getInstance().removeLayerPointByLayerId(layer.getId());
                                                    LayerPoint layerPoint;
                                                    final List<LayerPoint> listLayerPointTransient = new ArrayList<>();
                                                    for (int j = 0; j < jsonArrayPoints.length(); j++) {
                                                        layerPoint = new LayerPoint();
                                                        layerPoint.convertFrom(jsonArrayPoints.getJSONObject(j));
                                                        listLayerPointTransient.add(layerPoint);
                                                    }
                                                    LayerPoints.getInstance().saveLayerPoint(listLayerPointTransient);
                                                }
                                                // Each active layer's icon is fetched in its own
                                                // task, keyed by layer id, once its points are stored.
                                                asyncTaskDownload = new MapLayerActivity.AsyncTaskDownload();
                                                // The icon URL goes first and the id second,
                                                // matching the order in which AsyncTaskDownload
                                                // reads params[0] and params[1].
                                                asyncTaskDownload.execute(layer.getIconPath(),
                                                        String.valueOf(layer.getId()));
                                            }
                                        }
                                        BusProvider.getInstance().post("updateDataLayer");
                                        // Replaces the list rather than clearing it, so the next
                                        // sync starts with no ids until the user checks rows
                                        // again.
                                        listIdsLayers = new ArrayList<>();
                                        // The adapter is told to use a check selection of -1L and
                                        // is then redrawn.
                                        adapter.setOptionCheckSelected(-1L);
                                        adapter.notifyDataSetChanged();
                                        // Preferences are reached through the current activity
                                        // because this static class holds no context; the file and
                                        // key match the ones onCreate reads.
                                        SharedPreferences sharedPref = FieldServiceApplication.getCurrentActivity().getSharedPreferences(sharedPreferencesLayerDate, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        java.text.SimpleDateFormat sdf = DateUtils.getSimpleDateFormat();
                                        // The current time is formatted with DateUtils' format,
                                        // then stored and shown with its first character
                                        // upper-cased, as onCreate shows it.
                                        String strDate = sdf.format(new Date());
                                        editor.putString(keySharedPrefLayerSyncDate, strDate);
                                        editor.apply();
                                        txtSync.setVisibility(View.VISIBLE);
                                        txtSync.setText(AppUtils.ucFirstCharacter(strDate));
                                        progressBar.setVisibility(View.GONE);
                                        // The completion message is posted to the UI thread of
                                        // whichever activity is current at that moment.
                                        FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> NotificationsManager.getInstance()
                                                .createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.lbl_layer_sync_end),
                                                        AppMsg.STYLE_ALERT));
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        Log.d(LOG_TAG, "GetByIdsResult null");
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Log.d(LOG_TAG, "response.body() points null");
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Log.d(LOG_TAG, "response.body() points null");
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Log.d(LOG_TAG, String.valueOf(e));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        Log.i("onFailure", String.valueOf(t));
                        progressBar.setVisibility(View.GONE);
                        // On a network failure the progress bar is hidden and a connection-error
                        // overlay appears; the checked ids are kept.
                        NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server),
                                AppMsg.STYLE_ALERT);
                    }
                });
            } else {
                // This branch runs on the task's worker thread, so the progress bar and the
                // "available online" message are posted to the UI thread.
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    NotificationsManager.getInstance()
                            .createInAppMessageOverlay(FieldServiceApplication
                                            .getCurrentActivity(),
                                    FieldServiceApplication.
                                            getCurrentActivity().getResources()
                                            .getString(R.string.msg_functionality_available_online),
                                    AppMsg.STYLE_ALERT);
                });
            }
            // The return value is unused; results are handled in the callbacks.
            return null;
        }
    }

    /*ASYNC TASK TO DOWNLOAD IMAGE LAYERS TO PHONE*/
    static class AsyncTaskDownload extends AsyncTask<String, Void, Void> {
        /**
         * Takes the icon URL in params[0] and the layer id in params[1], streams the image to <app
         * downloads dir>/<image_layer_path>/<id>.png, then records that absolute path for the
         * layer through LayerPoints. Any exception, including a bad URL or a non-numeric id in
         * Long.valueOf, is logged and swallowed, so the layer keeps whatever icon path it had
         * before.
         */
        @Override
        protected Void doInBackground(String... params) {
            InputStream inputStream = null;
            FileOutputStream outStream = null;
            try {
                String linkUrl = params[0];
                String idLayer = params[1];
                URL url;
                File fileCreatePath;
                File file;
                url = new URL(linkUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                // Builds the path in the app-specific external downloads directory of the current
                // activity, with a folder name from resources.
                String strPath = FieldServiceApplication.getCurrentActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + FieldServiceApplication.getCurrentActivity().getString(R.string.image_layer_path);
                fileCreatePath = new File(strPath);
                // Naming the file by layer id means a re-sync writes to the same file;
                // createNewFile does nothing if it exists, and FileOutputStream truncates it.
                file = new File(fileCreatePath.getAbsoluteFile(), idLayer + ".png");
                // Creates any missing parent directories before the file is opened.
                if (!fileCreatePath.exists()) {
                    fileCreatePath.mkdirs();
                }
                file.createNewFile();
                outStream = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buff = new byte[1024];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    outStream.write(buff, 0, len);
                }
                LayerPoints.getInstance().updateLayerIconPath(file.getAbsolutePath(), Long.valueOf(idLayer));
                outStream.flush();
                outStream.close();
                inputStream.close();
            } catch (Exception ignore) {
                Log.d("das", "err");
            } finally {
                // Closes the streams again on every exit, which covers the paths where an
                // exception skipped the explicit close calls.
                closeQuietly(outStream);
                closeQuietly(inputStream);
            }
            return null;
        }

        /**
         * Ignores null so it can be called for streams that were never opened; a failing close is
         * logged rather than thrown.
         */
        private static void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Log.d(LOG_TAG, String.valueOf(e));
                }
            }
        }
    }
}
