/*
 * Lets the user download four library parts in a fixed order: work flows, additional fields,
 * surveys and settings, each shown as a row in a list. A button click reads the stored library
 * state, checks the saved network flag and starts the first part not yet synced. Each request
 * reports back through setResult, which marks its row done or failed and, on success, starts the
 * next unsynced part or announces the end with a bus event. While a request runs, the button is
 * greyed and disabled and both back paths are blocked through allowBack.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.SyncSettingsSync;
import co.com.dordavel.aflsnew.onsite_981.entity.CheckAndSync;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IResultSyncListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.request.AdditionalFieldRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.SurveyRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.WorkFlowRequest;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.CheckAndSyncAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the result listener of every request it starts, so setResult is called once
 * per finished step and drives the chain from one part to the next.
 */
public class LibraryUpdateActivity extends AppCompatActivity implements IResultSyncListener {

    /**
     * Rows in a fixed order: index 0 work flow, 1 additional fields, 2 survey, 3 settings.
     * updateCell and setResult rely on these positions, so the order built in asssignValues must
     * not change.
     */
    private List<CheckAndSync> listCheckAndSync;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every updateCell call rather than only being notified.
     */
    private CheckAndSyncAdapter checkAndSyncAdapter;
    /**
     * False from the moment a step starts until its result arrives; onBackPressed and the toolbar
     * home item ignore back while it is false.
     */
    private boolean allowBack;
    /**
     * Library state read on create and again on each click; setResult chooses the next step from
     * this copy, not from a fresh read.
     */
    private Library library;
    private Button btnSync;
    /**
     * Back arrow drawable, tinted white when idle and grey while a step runs.
     */
    private Drawable upArrow;

    /**
     * Metodo de inici activity
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the application context and this activity in the application class; onResume
        // repeats this when the screen comes back.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        // Roboto Regular becomes the default font, applied through the Calligraphy wrapper
        // installed in attachBaseContext.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_library_update);
        // The toolbar must be installed before changeColorBackBtn, which sets the indicator on the
        // support action bar and would get null otherwise.
        agregarToolbar();
        upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        changeColorBackBtn(R.color.back_button_white);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerSync);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(llm);
        listCheckAndSync = asssignValues();
        // May be null; then the button stays enabled but a click does nothing.
        library = LibraryFacade.getInstance().get();
        checkAndSyncAdapter = new CheckAndSyncAdapter(listCheckAndSync, LibraryUpdateActivity.this, library);
        recyclerView.setAdapter(checkAndSyncAdapter);
        checkAndSyncAdapter.notifyDataSetChanged();
        allowBack = true;
        btnSync = (Button) findViewById(R.id.btnSync);
        // The button is disabled only when a library exists and all four parts are already synced;
        // in every other case it gets the click handler.
        if (library != null && library.isSettingsSync() && library.isSurveySync() && library.isWorkFlowSync() &&
                library.isAdditionalFieldsSync()) {
            btnSync.setEnabled(false);
            btnSync.setBackgroundResource(R.drawable.background_grey_btn);
        } else {
            btnSync.setEnabled(true);
            btnSync.setBackgroundResource(R.drawable.border_btn_change_status);
            // The library is re-read on each click so the chosen step follows the latest stored
            // flags. For example, with work flow synced but additional fields not, the click
            // starts callAddFields and setResult continues from there.
            btnSync.setOnClickListener(v -> {
                library = LibraryFacade.getInstance().get();
                // Only the saved network flag is checked; when it is false an alert overlay is
                // shown and no request starts.
                if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                    if (library != null) {
                        if (!library.isWorkFlowSync()) {
                            callServiceFlow();
                        } else if (!library.isAdditionalFieldsSync()) {
                            callAddFields();
                        } else if (!library.isSurveySync()) {
                            callSurvey();
                        } else if (!library.isSettingsSync()) {
                            callSettings();
                        }
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().
                            getString(R.string.title_sync_offline), AppMsg.STYLE_ALERT);
                }
            });
        }
    }

    /**
     * Gestiona los cambios en el color de flecha de retroceso.
     *
     * @param nColor {@link Integer} color
     **/
    private void changeColorBackBtn(final int nColor) {
        // SRC_ATOP keeps the arrow shape and replaces its colour; setting the indicator again
        // makes the toolbar show the retinted drawable.
        upArrow.setColorFilter(getResources().getColor(nColor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }


    /**
     * Agrega el Toolbar personalizado
     */
    private void agregarToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarGeneric);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.title_sync_btn_library);
        ab.setDisplayHomeAsUpEnabled(true);
        // A stored value of 0 means no colour was saved, so the default green is used.
        int nColor = SharedPreferencesEditor.getInt("colorImage");
        if (nColor == 0)
            nColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Translucent status must be cleared and system bar background drawing enabled, or
            // setStatusBarColor has no visible effect; this API exists only from Lollipop on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(nColor);
        }
    }

    /**
     * Metodo de resume activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers context and current activity, since other screens also set the current
        // activity while this one is in the background.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(LibraryUpdateActivity.this);
    }

    /**
     * Asigna el valor a los titulos de las subsecciones
     */
    private List<CheckAndSync> asssignValues() {
        // Titles follow the same order as the sync chain; each row starts with icon id 0 and no
        // progress circle.
        List<CheckAndSync> listaSync = new ArrayList<>();
        listaSync.add(new CheckAndSync(getResources().getString(R.string.title_sync_workflow), 0, false));
        listaSync.add(new CheckAndSync(getResources().getString(R.string.additional_fields_title_lower_case), 0, false));
        listaSync.add(new CheckAndSync(getResources().getString(R.string.title_sync_survey), 0, false));
        listaSync.add(new CheckAndSync(getResources().getString(R.string.title_sync_settings), 0, false));
        return listaSync;
    }

    /**
     * Vincula el base context con el contexto de la app
     *
     * @param newBase Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy default font is applied to the views inflated
        // here.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Actualiza la celda enviada por parametro con las configuraciones indicadas
     *
     * @param position           position a actualizar
     * @param nameResource       mensaje de la celda a actualizar
     * @param iconResource       icono de la celda
     * @param showProgressCircle false si no muestra el progressCircle
     */
    private void updateCell(int position, int nameResource, int iconResource, boolean showProgressCircle) {
        // Replaces the row at position with a new CheckAndSync rather than changing it; position
        // must be 0 to 3 or remove throws IndexOutOfBoundsException.
        listCheckAndSync.remove(position);
        CheckAndSync cellUpdate;
        cellUpdate = new CheckAndSync(getResources().getString(nameResource), iconResource, showProgressCircle);
        listCheckAndSync.add(position, cellUpdate);
        // Each call builds a fresh adapter with the library read from the facade now, not the copy
        // held in the field.
        Library library = LibraryFacade.getInstance().get();
        checkAndSyncAdapter = new CheckAndSyncAdapter(listCheckAndSync, this, library);
        recyclerView.setAdapter(checkAndSyncAdapter);
        checkAndSyncAdapter.notifyDataSetChanged();
    }

    /**
     * Realiza el llamado al servicio para descargar la libreria de flujos de trabajo
     */
    private void callServiceFlow() {
        // Locks the screen before the request starts: button disabled with progress text and grey
        // background, arrow greyed, back blocked, row 0 showing its progress circle.
        btnSync.setEnabled(false);
        btnSync.setText(getResources().getString(R.string.title_btn_check_internet));
        btnSync.setBackgroundResource(R.drawable.background_grey_btn);
        changeColorBackBtn(R.color.grey_cancel_button_color);
        allowBack = false;
        updateCell(0, R.string.title_sync_workflow, 0, true);
        // setResult matches the reported class name against WorkFlowRequest's simple name to find
        // row 0.
        WorkFlowRequest workFlowRequest = new WorkFlowRequest(true);
        workFlowRequest.setiResultSyncListener(this);
        workFlowRequest.reloadWorkFlow();
    }

    /**
     * Realiza el llamado al servicio para descargar los campos adicionales
     */
    private void callAddFields() {
        // Same locking sequence as callServiceFlow, here for row 1.
        btnSync.setEnabled(false);
        btnSync.setText(getResources().getString(R.string.title_btn_check_internet));
        btnSync.setBackgroundResource(R.drawable.background_grey_btn);
        changeColorBackBtn(R.color.grey_cancel_button_color);
        allowBack = false;
        updateCell(1, R.string.additional_fields_title_lower_case, 0, true);
        AdditionalFieldRequest afRequest = new AdditionalFieldRequest(true);
        afRequest.setiResultSyncListener(this);
        afRequest.reloadField();
    }

    /**
     * Realiza el llamado al servicio para descargar la libreria de Encuestas
     */
    private void callSurvey() {
        // Same locking sequence as callServiceFlow, here for row 2.
        btnSync.setEnabled(false);
        btnSync.setText(getResources().getString(R.string.title_btn_check_internet));
        btnSync.setBackgroundResource(R.drawable.background_grey_btn);
        changeColorBackBtn(R.color.grey_cancel_button_color);
        allowBack = false;
        updateCell(2, R.string.title_sync_survey, 0, true);
        SurveyRequest surveyRequest = new SurveyRequest(true);
        surveyRequest.setiResultSyncListener(this);
        surveyRequest.reloadSurvey();
    }

    /**
     * Realiza la sincronizacion de la entidad de configuraciones
     */
    private void callSettings() {
        // Same locking sequence as callServiceFlow, here for row 3, the last part of the chain.
        btnSync.setEnabled(false);
        btnSync.setText(getResources().getString(R.string.title_btn_check_internet));
        btnSync.setBackgroundResource(R.drawable.background_grey_btn);
        changeColorBackBtn(R.color.grey_cancel_button_color);
        allowBack = false;
        updateCell(3, R.string.title_sync_settings, 0, true);
        SyncSettingsSync processSync = new SyncSettingsSync(true, false);
        processSync.setiResultSyncListener(this);
        processSync.synchronize();
    }

    /*
     * Metodo que recibe los resultados de la peticion
     *
     * @param success boolean Flag para indicar si fue exitosa la peticion
     * @param className String Nombre de la clase
     */
    @Override
    public void setResult(boolean success, String className) {
        // Unlocks back before branching; when a further step is chained, its call method locks it
        // again at once. Back therefore stays enabled only after the last step or a failure.
        changeColorBackBtn(R.color.back_button_white);
        allowBack = true;
        // Names are compared ignoring case against each request class's simple name; an unknown
        // name only resets the back arrow and allowBack.
        if (className.equalsIgnoreCase(WorkFlowRequest.class.getSimpleName())) {
            if (success) {
                updateCell(0, R.string.title_sync_workflow, R.drawable.ic_done, false);
                // The next step comes from the library copy read at click time, skipping parts
                // that were already synced then. For example, with additional fields synced but
                // survey not, work flow success goes straight to callSurvey.
                if (!library.isAdditionalFieldsSync()) {
                    callAddFields();
                } else if (!library.isSurveySync()) {
                    callSurvey();
                    updateCell(2, R.string.title_sync_survey, 0, true);
                } else if (!library.isSettingsSync()) {
                    callSettings();
                    updateCell(3, R.string.title_sync_settings, 0, true);
                } else {
                    // Nothing is left: the button stays disabled with the finished text, and a
                    // SyncLibrary event is posted on the bus.
                    btnSync.setText(getResources().getString(R.string.title_btn_end_check_internet));
                    BusProvider.getInstance().post("SyncLibrary");
                }
            } else {
                // Failure stops the chain. Row 0 gets the close icon, the button is re-enabled
                // with restart text, and an alert names the failed part. A new click re-reads the
                // library and resumes from the first unsynced part.
                updateCell(0, R.string.title_sync_workflow, R.drawable.ic_close_24, false);
                btnSync.setEnabled(true);
                btnSync.setBackgroundResource(R.drawable.border_btn_change_status);
                btnSync.setText(R.string.title_btn_update_library_restart);
                String warning = getResources().getString(R.string.title_sync_workflow) + " " + getResources().getString(R.string.title_sync_service_failed);
                NotificationsManager.getInstance().createInAppMessageOverlay(this, warning, AppMsg.STYLE_ALERT);
            }
        } else if (className.equalsIgnoreCase(AdditionalFieldRequest.class.getSimpleName())) {
            if (success) {
                // Row 1 is ticked; the chain then skips any later part that was already synced.
                updateCell(1, R.string.additional_fields_title_lower_case, R.drawable.ic_done, false);
                if (!library.isSurveySync()) {
                    callSurvey();
                } else if (!library.isSettingsSync()) {
                    callSettings();
                    updateCell(3, R.string.title_sync_settings, 0, true);
                } else {
                    btnSync.setText(getResources().getString(R.string.title_btn_end_check_internet));
                    BusProvider.getInstance().post("SyncLibrary");
                }
            } else {
                // Same failure handling as work flow, naming additional fields in the alert.
                updateCell(1, R.string.additional_fields_title_lower_case, R.drawable.ic_close_24, false);
                btnSync.setEnabled(true);
                btnSync.setBackgroundResource(R.drawable.border_btn_change_status);
                btnSync.setText(R.string.title_btn_update_library_restart);
                String warning = getResources().getString(R.string.additional_fields_title_lower_case) + " " + getResources().getString(R.string.title_sync_service_failed);
                NotificationsManager.getInstance().createInAppMessageOverlay(this, warning, AppMsg.STYLE_ALERT);
            }
        } else if (className.equalsIgnoreCase(SurveyRequest.class.getSimpleName())) {
            if (success) {
                // Row 2 is ticked; settings is started only if it was not already synced.
                updateCell(2, R.string.title_sync_survey, R.drawable.ic_done, false);
                if (!library.isSettingsSync()) {
                    callSettings();
                } else {
                    btnSync.setText(getResources().getString(R.string.title_btn_end_check_internet));
                    BusProvider.getInstance().post("SyncLibrary");
                }
            } else {
                // Same failure handling, naming surveys in the alert.
                updateCell(2, R.string.title_sync_survey, R.drawable.ic_close_24, false);
                btnSync.setEnabled(true);
                btnSync.setBackgroundResource(R.drawable.border_btn_change_status);
                btnSync.setText(R.string.title_btn_update_library_restart);
                String warning = getResources().getString(R.string.title_sync_survey) + " " + getResources().getString(R.string.title_sync_service_failed);
                NotificationsManager.getInstance().createInAppMessageOverlay(this, warning, AppMsg.STYLE_ALERT);
            }
        } else if (className.equalsIgnoreCase(SyncSettingsSync.class.getSimpleName())) {
            // Settings is the last part, so success always ends the chain here.
            if (success) {
                updateCell(3, R.string.title_sync_settings, R.drawable.ic_done, false);
                btnSync.setText(getResources().getString(R.string.title_btn_end_check_internet));
                BusProvider.getInstance().post("SyncLibrary");
            } else {
                updateCell(3, R.string.title_sync_settings, R.drawable.ic_close_24, false);
                btnSync.setEnabled(true);
                btnSync.setBackgroundResource(R.drawable.border_btn_change_status);
                btnSync.setText(R.string.title_btn_update_library_restart);
                String warning = getResources().getString(R.string.title_sync_settings) + " " + getResources().getString(R.string.title_sync_service_failed);
                NotificationsManager.getInstance().createInAppMessageOverlay(this, warning, AppMsg.STYLE_ALERT);
            }

        }
    }

    /**
     * Metodo para el manejo del boton retroceder
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home consumes the event even when back is blocked, so default up navigation never runs
        // during a sync.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (allowBack)
                finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gestiona el botón físico retroceder
     */
    @Override
    public void onBackPressed() {
        // Hardware back is swallowed while allowBack is false.
        if (allowBack)
            super.onBackPressed();
    }
}
