/*
 * Shows one work order's detail screen and drives its workflow state changes. onCreate loads the
 * order, its default transition and child counts through loadInitialConfig, then builds a
 * WorkDetailAdapter list whose rows open related screens; onResume reloads the order and rebuilds
 * the adapter. A transition chosen from the options menu goes through changeFlow or changeToClosed
 * to a reasons sheet, whose onItemClick runs prepareToSave and save to persist the order and start
 * a sync. Observed business objects report changes to update. showMenuDetail, disabledBack and the
 * progress overlay decide whether the menu, up button and back key work.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.ActionFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFields;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Changes;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.QuickAnswers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reasons;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Signatures;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineStates;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineTransitions;
import co.com.dordavel.aflsnew.onsite_981.businessrule.States;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.businessrule.VehicleTypes;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Action;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Reason;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.facade.AttachmentsFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.ReviewsFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.task.ListWorkOrderTaskActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ItemAdapter;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.WorkDetailAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.Item;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.devspark.appmsg.AppMsg;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Receives callbacks from three sources: the adapter's click listener (map and state buttons),
 * Observer notifications from the business objects it registers with, and ItemListener clicks from
 * the reasons sheet.
 */
public class WorkDetailActivity extends AppCompatActivity implements WorkDetailAdapter.OnClickListener, Observer, ItemListener {


    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; their values
     * must stay distinct from each other.
     */
    private static final int REQUEST_SAVE_NOTE = 100;
    private static final int REQUEST_STREET_VIEW = 300;

    /**
     * Public request codes: REQUEST_QUICK_ANSWER is used for the quick answer list, and
     * REQUEST_ADDITIONAL_FIELDS for the closing flow started by goToCloseOrder.
     */
    public static final int REQUEST_QUICK_ANSWER = 250;
    public static final int REQUEST_ADDITIONAL_FIELDS = 251;


    /**
     * Id of the displayed order, read from the "ID" extra. Every reload and count queries by it,
     * and it stays 0 when no extras are given.
     */
    private long idWO;
    public static String LOG_TAG = "WorkDetailActivity";

    private ListView list;

    /**
     * The order being shown. onResume and reloadWithTransition replace it from the database, and
     * prepareToSave and save change it in place before it is persisted.
     */
    private WorkOrder workOrder;
    private WorkOrdersFacade workOrdersFacade;
    private ReviewsFacade reviewsFacade;
    private AttachmentsFacade attachmentsFacade;
    /**
     * Child record counts passed to the adapter. loadCountSections fills them, and updateAdapter
     * also refreshes comments.
     */
    private int comments;
    private int attachments;
    private int spareParts;
    /**
     * True when no survey exists for the order's service. It is set once in onCreate and used both
     * for the adapter's survey flag and for the survey row click.
     */
    private boolean surveyIsEmpty;
    private List<WorkOrdersProduct> listPart;
    private WorkOrdersProducts workOrdersProducts;
    /**
     * Transitions that leave the order's current sub-state. onCreateOptionsMenu renders them and
     * selectItemStatetransition matches clicked menu ids against them, so both must see the same
     * list.
     */
    private List<StateMachineTransition> listStateMachineTransition;
    private ArrayList<WorkOrderSummary> listOrders;
    /**
     * Whether the additional fields row and the CI update row are active. showAdditionalField and
     * showCIUpdateField recompute them.
     */
    private boolean showAdditionalField;
    private boolean showCIUpdate;
    /**
     * Default outgoing transition of the current sub-state and the state it starts from.
     * stateMachineStateDefault keeps its previous value (null at first) when no default transition
     * is found.
     */
    private StateMachineTransition stateMachineTransition;
    private StateMachineState stateMachineStateDefault;
    /**
     * Reasons sheet currently shown. It is nulled on dismiss and dismissed in onItemClick.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private List<Reason> listreasons;
    /**
     * Reason list built by reloadItemSheet and shown by showDialog; it must be built before the
     * sheet opens.
     */
    private ItemAdapter mAdapter;
    private FloatingActionsMenu fab;
    /**
     * Specialist id of the logged-in user. It is compared with the order's specialist to decide
     * ownership.
     */
    private long idSpecilist;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayoutProgress;
    /**
     * showMenuDetail gates the state menu in onCreateOptionsMenu. disabledBack blocks the back key
     * while the progress overlay is up. fromCreateOrder makes leaving bring up DrawerMainActivity.
     */
    private boolean showMenuDetail,disabledBack,fromCreateOrder;
    /**
     * Transport mode from VehicleTypes. It is passed to the adapter and used by callMapDetail to
     * pick the navigation mode.
     */
    private String transportMode;
    private WorkDetailAdapter adapter;
    private FloatingActionButton btnAddTime;
    private ActionBar actionBar;

    /**
     * Token fetched by callCIToken and URL read from preferences by showCIUpdateField;
     * intentToCIActivity uses both.
     */
    private String tokenCI;
    private String urlCIUpdate;

    /**
     * Creates the facades and registers this activity as observer on each, then loads the order
     * and its workflow state from the "ID" extra. The transition, menu and reasons sheet are
     * prepared only when the order exists. Counts are computed last so that they see listPart. It
     * calls validateShowMenu, which touches actionBar, so it must run after onCreate has set
     * actionBar.
     */
    private void loadInitialConfig() {
        // Crear instancia de la base de datos.
        workOrdersFacade = new WorkOrdersFacade();

        reviewsFacade = new ReviewsFacade();
        reviewsFacade.setObserver(this);

        attachmentsFacade = new AttachmentsFacade();
        attachmentsFacade.setObserver(this);

        // Signature changes make update re-check the signature file.
        Signatures.getInstance().setObserver(this);

        // Inicializar los objetos de negocio.
        workOrdersProducts = WorkOrdersProducts.getInstance();
        listStateMachineTransition = new ArrayList<>();
        workOrdersProducts.setObserver(this);

        workOrdersFacade.setObserver(this);
        disabledBack = false;
        // Ordered list of all orders. validateOrderProcess uses it to look at the order placed
        // before this one.
        listOrders = workOrdersFacade.getAllWorkOrdersList();
        idSpecilist = DataUsers.getInstance().getIdSpecialist();
        try {

            // Without extras, idWO stays 0 and workOrder stays null.
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                idWO = bundle.getLong("ID");
                workOrder = workOrdersFacade.get(idWO);
                 fromCreateOrder = bundle.getBoolean("fromCreateWorkOrder");
                 if (workOrder != null){
                     // Sub-state plus workflow select the default transition. Its source state
                     // becomes stateMachineStateDefault, and its id selects the reasons for the
                     // sheet.
                     stateMachineTransition = getDefaultTransition(workOrder.getSubStateId(), workOrder.getWorkFlowId());
                     showAdditionalField();
                     showCIUpdateField();
                     if (stateMachineTransition != null) {
                         stateMachineStateDefault = StateMachineStates.getInstance().findById(stateMachineTransition.getStateCatalogSourceId());
                         reloadItemSheet(stateMachineTransition.getStateMachineTransitionId());
                     }

                     // validateShowMenu runs before hideMenuOverFlow because the latter can only
                     // switch the menu off after the former has decided whether to show it.
                     validateShowMenu();
                     if (stateMachineStateDefault != null){
                         hideMenuOverFlow(stateMachineStateDefault);
                     }
                 }
                // Parts are loaded whenever extras exist, even if the order lookup returned null.
                listPart = WorkOrdersProducts.getInstance().getWorkOrdersProductByOrderId(idWO);
            }
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Error de argumentos incorrecto al intentar recuperar la orden de trabajo " + idWO, e);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error al intentar recuperar la orden de trabajo " + idWO, e);
            e.printStackTrace();
        }
        // Transport mode and counts are loaded even if the order lookup failed.
        transportMode = VehicleTypes.getInstance().getTransportMode();
        loadCountSections();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The context and current activity are registered first because message overlays elsewhere
        // in this class read FieldServiceApplication.getCurrentActivity().
        super.onCreate(savedInstanceState);

        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        // Default font used by the Calligraphy wrapper installed in attachBaseContext.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");

        setContentView(R.layout.activity_work_detail);

        Toolbar toolbar = findViewById(R.id.toolBarDetail);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        toolbar.setTitle(getResources().getString(R.string.title_section_detail));
        setSupportActionBar(toolbar);
        AppUtils.changeColorActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        //Consultar color de Titulo Status Bar
       int ColorDark = SharedPreferencesEditor.getInt("colorImage");
        // A stored value of 0 is treated as unset, and the green pressed color is used instead.
        if (ColorDark == 0) {
            ColorDark = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        // Coloring the status bar needs API 21. Translucency is cleared so that the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorDark);
        }

        progressBar = findViewById(R.id.loading_spinner);
        relativeLayoutProgress = findViewById(R.id.relativeProgress);
         list = findViewById(R.id.list_detail);
         fab = findViewById(R.id.menu_fab);
        btnAddTime = findViewById(R.id.addTime);
        // Order matters here: the views and actionBar must exist before loadInitialConfig, and
        // workOrder must be loaded before searchStateTransition and the survey check below.
        loadInitialConfig();
        // Reloads the transition list for the menu through WorkOrders, separately from the list
        // that getDefaultTransition filled.
        searchStateTransition();
        // Surveys are looked up by the order's service id here, not by the order id.
        surveyIsEmpty = Surveys.getInstance().findSurveyForServiceId(workOrder.getServiceId()).isEmpty();

        // The adapter receives a snapshot of flags and counts. Later changes reach it through
        // setCounts, setExistFile, updateCellAddFieldsAndCIUpdate or a new adapter.
        adapter = new WorkDetailAdapter(this, workOrder, listPart, comments, spareParts, attachments, transportMode, validateExistFile(), stateMachineTransition, stateMachineStateDefault, showAdditionalField, !surveyIsEmpty, showCIUpdate);
        adapter.setOnClickListener(this);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final View backGroundWhite = findViewById(R.id.background_dimmer);


        // Clicks are ignored while the dimmer is visible, that is, while the floating menu is
        // expanded. Positions are row indices of WorkDetailAdapter, so any reordering of its rows
        // must be mirrored in these cases.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (backGroundWhite.getVisibility() != View.VISIBLE) {
                switch (position) {
                    // Job row: passes the subject and description to JobInformationActivity.
                    case 2:
                        Intent intentJob = new Intent(getApplicationContext(), JobInformationActivity.class);
                        Bundle bundleJob = new Bundle();
                        bundleJob.putString("title", workOrder.getSubject());
                        bundleJob.putString("description", workOrder.getDescription());
                        intentJob.putExtras(bundleJob);
                        startActivity(intentJob);
                        break;
                    // Task row: opens the task list only when the order has tasks; otherwise it
                    // shows a message.
                    case 3:
                        if (WorkOrderTaskFacade.getInstance().hasTask(workOrder.getId())) {
                            Intent intentTask = new Intent(getApplicationContext(), ListWorkOrderTaskActivity.class);
                            Bundle bundleTask = new Bundle();
                            bundleTask.putLong("idWorkOrder", workOrder.getId());
                            intentTask.putExtras(bundleTask);
                            startActivity(intentTask);
                        } else {
                            launchMessage(getResources().getString(R.string.message_no_task_available));
                        }
                        break;
                    // Phone row: opens the dialer prefilled with the contact number. Nothing
                    // happens when the number is null or empty.
                    case 9: {
                        if (null != workOrder.getContactPhone() && !workOrder.getContactPhone().isEmpty()) {
                            Intent intentCall = new Intent(Intent.ACTION_DIAL);
                            intentCall.setData(Uri.parse("tel:" + workOrder.getContactPhone()));
                            startActivity(intentCall);
                        }
                        break;
                    }
                    // Email row: opens a chooser for sending mail to the contact address. It is
                    // skipped when the address is null or empty.
                    case 10: {
                        if (null != workOrder.getContactEmail() && !workOrder.getContactEmail().isEmpty()) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("plain/text");
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{workOrder.getContactEmail()});
                            startActivity(Intent.createChooser(i, "Email"));
                        }
                        break;
                    }
                    // CI row: when CI update applies to this order, a token is fetched first, and
                    // the CI screen opens from the token callback.
                    case 13: {
                        if (showCIUpdate){
                            callCIToken();
                        }else{
                            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.msg_no_ci_field), AppMsg.STYLE_ALERT);
                        }
                        break;
                    }
                    // Comments row: opens CommentsActivity keyed by the order id.
                    case 14: {
                        Intent intentComment = new Intent(getApplicationContext(), CommentsActivity.class);
                        intentComment.putExtra("keyID", workOrder.getId());
                        startActivity(intentComment);
                        break;
                    }
                    // Attachments row: only the order's owner is offered the add button, through
                    // the showFab extra.
                    case 15: {
                        Intent intentAttachment = new Intent(getApplicationContext(), AttachmentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", workOrder.getId());
                        bundle.putBoolean("showFab", isUserInsession());
                        intentAttachment.putExtras(bundle);
                        startActivity(intentAttachment);
                        break;
                    }
                    // Additional fields row in view mode: isFinish is false, and the order's
                    // sub-state id is passed as both the transition id and the status id.
                    // goToCloseOrder instead passes the chosen transition and isFinish true.
                    case 16: {
                        if (showAdditionalField) {
                            Intent intentAdditionalField = new Intent(getApplicationContext(), AdditionalFieldsActivity.class);
                            Bundle bundleextra = new Bundle();
                            bundleextra.putLong("idWorkOrder", workOrder.getId());
                            bundleextra.putLong("stateMachineTransitionId", workOrder.getSubStateId());
                            bundleextra.putString("displayName", "");
                            bundleextra.putLong("modelId", workOrder.getModelId());
                            bundleextra.putLong("statusId", workOrder.getSubStateId());
                            bundleextra.putBoolean("isFinish", false);
                            bundleextra.putBoolean("showFab", isUserInsession());
                            intentAdditionalField.putExtras(bundleextra);
                            startActivity(intentAdditionalField);
                        } else {
                            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.msg_no_additional_field), AppMsg.STYLE_ALERT);
                        }
                        break;
                    }
                    // Related orders row: acts only when the order has relations and the device is
                    // online.
                    case 17: {
                        if (workOrder.getRelationshipQty() > 0) {
                            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                                Intent intentRO = new Intent(getApplicationContext(), ListWorkOrderRelationsActivity.class);
                                intentRO.putExtra("work_master_id", workOrder.getId());
                                startActivity(intentRO);
                            } else {
                                launchMessage(getResources().getString(R.string.msg_functionality_available_online));
                            }
                        }
                        break;
                    }
                    // Survey row, for the owner only. A closed or cancelled order needs a survey
                    // linked to the order itself; any other order needs a survey for its service.
                    case 20: {
                        if (isUserInsession()) {
                            if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) {
                                if (Surveys.getInstance().findSurveyForWorkOrderId(workOrder.getId()) != null) {
                                    Intent intentSurvey = new Intent(getApplicationContext(), SurveyActivity.class);
                                    intentSurvey.putExtra("idWorkOrder", idWO);
                                    startActivity(intentSurvey);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.survey_not_available), AppMsg.STYLE_ALERT);
                                }
                            } else {
                                if (!surveyIsEmpty) {
                                    Intent intentSurvey = new Intent(getApplicationContext(), SurveyActivity.class);
                                    intentSurvey.putExtra("idWorkOrder", idWO);
                                    startActivity(intentSurvey);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.No_survey_was_found_for_the_order), AppMsg.STYLE_ALERT);
                                }
                            }
                        }
                        break;
                    }
                    // Signature row, for the owner only.
                    case 19: {
                        if (isUserInsession()) {
                            Intent intentSignature = new Intent(getApplicationContext(), SignatureActivity.class);
                            intentSignature.putExtra("idWorkOrder", idWO);
                            startActivity(intentSignature);
                        }
                        break;
                    }
                }
            }
        });

        // Expanding the floating menu shows the dimmer that the list click handler checks.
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

        final FloatingActionButton btnNota = findViewById(R.id.addNote);
        final FloatingActionButton btnRespuestaRapida = findViewById(R.id.addQuickAnswer);
        final FloatingActionButton btnAddAttachment = (FloatingActionButton) findViewById(R.id.addAttachment);

        // Opens AddTimeActivity with the order id and ticket id, then collapses the floating menu.
        btnAddTime.setOnClickListener(v -> {
            if (btnAddTime.getVisibility() == View.VISIBLE) {
                Intent addTimeIntent =new Intent(getApplicationContext(),AddTimeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", workOrder.getId());
                bundle.putString("TicketId", workOrder.getTicketID());
                addTimeIntent.putExtras(bundle);
                startActivity(addTimeIntent);
                fab.collapseImmediately();
            }
        });


        // The note entered here comes back through onActivityResult with REQUEST_SAVE_NOTE.
        btnNota.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), AddNoteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("titleSection", getResources().getString(R.string.add_note));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SAVE_NOTE, bundle);
            fab.collapseImmediately();
        });
        // The quick answer button is removed when the order's service has no quick answers.
        if (validateQuickAnswer()) {
            btnRespuestaRapida.setOnClickListener(v -> {
                Intent intentQuickAnswer = new Intent(v.getContext(), ListQuickAnswerActivity.class);
                Bundle bundleQuickAnswer = new Bundle();
                bundleQuickAnswer.putLong("keyId", workOrder.getId());
                intentQuickAnswer.putExtras(bundleQuickAnswer);
                startActivityForResult(intentQuickAnswer, REQUEST_QUICK_ANSWER);
                fab.collapseImmediately();
            });

        }else {
            btnRespuestaRapida.setVisibility(View.GONE);
        }

        // The attachment button in the floating menu opens AttachmentsActivity without the showFab
        // extra.
        btnAddAttachment.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AttachmentsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("ID", workOrder.getId());
            intent.putExtras(bundle);
            startActivity(intent);
            fab.collapseImmediately();
        });

    }
    /**
     * Requests a CI token when online and shows the progress overlay until the Retrofit callback
     * arrives. On a SUCCESS code the body's Token field is stored and intentToCIActivity opens the
     * CI screen. Any other code, a failure callback or a synchronous exception hides the overlay
     * and shows a connection error on the current activity, if there is one. Offline, it only
     * shows the online-only message.
     */
    private void callCIToken(){
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            try {
                relativeLayoutProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);


                // Endpoint path that RetrofitClient combines with the authenticator metadata URL.
                String path = "mobv1/MobileSettings.svc/json/cmdbtoken";
                APIService service = RetrofitClient
                        .getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(), path)
                        .create(APIService.class);
                Call<JsonObject> callCIUpdate = service.callCIToken();
                callCIUpdate.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.code() == ServerResponseCodes.SUCCESS) {

                            JsonObject resultCICall = response.body();
                            // The token must be stored before intentToCIActivity reads it.
                            tokenCI = resultCICall.get("Token").getAsString();
                            intentToCIActivity();
                            relativeLayoutProgress.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            relativeLayoutProgress.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            if (FieldServiceApplication.getCurrentActivity() != null)
                                NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        relativeLayoutProgress.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        if (FieldServiceApplication.getCurrentActivity() != null)
                            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                });
            } catch (Exception e) {
                relativeLayoutProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (FieldServiceApplication.getCurrentActivity() != null)
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);

            }
        } else {
            launchMessage(getResources().getString(R.string.msg_functionality_available_online));
        }
    }

    /**
     * Opens the CI editor for the order's CI id using urlCIUpdate and tokenCI, after checking
     * again that the device is online. On API 21 and above it starts the in-app
     * CIConfigurationActivity. Below that it builds a browser URL; for CI id 7 the query is
     * ?id=7&token= followed by the token. If no app can open that URL, it shows a message.
     */
    private void intentToCIActivity(){
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intentCIChange = new Intent(getApplicationContext(), CIConfigurationActivity.class);
                intentCIChange.putExtra("ci_id", workOrder.getCiId());
                intentCIChange.putExtra("ci_url", urlCIUpdate);
                intentCIChange.putExtra("ci_token", tokenCI);
                startActivity(intentCIChange);

            } else {
                Uri uri = Uri.parse(urlCIUpdate + "?id=" + workOrder.getCiId() + "&token=" + tokenCI);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                boolean isIntentSafe = intent.resolveActivity(getPackageManager()) != null;
                if (isIntentSafe) {
                    startActivity(intent);
                } else {
                    launchMessage(getResources().getString(R.string.message_not_browser_available));
                }
            }
        } else {
            launchMessage(getResources().getString(R.string.msg_functionality_available_online));
        }
    }

    /**
     * Ownership check: the order's specialist must equal the logged-in specialist. This gates the
     * floating menu, adding attachments, and the survey and signature rows.
     */
    private boolean isUserInsession() {
        return (workOrder.getIdSpecialist() == idSpecilist);
    }

    /**
     * Shows the floating menu only to the order's owner.
     */
    private void showButtonMore() {
        if (isUserInsession()) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

    }

    public void launchMessage(String message) {
        NotificationsManager.getInstance().createInAppMessageOverlay(this, message, AppMsg.STYLE_ALERT);
    }


    /**
     * Uses the fields for the order's model and sub-state, and falls back to the general fields
     * when none apply. The flag is left unchanged when workOrder is null.
     */
    public void showAdditionalField(){
        if (workOrder != null){
            showAdditionalField = AdditionalFields.getInstance().showRowAddField(workOrder.getModelId(),workOrder.getSubStateId());
            if (!showAdditionalField){
                showAdditionalField = AdditionalFields.getInstance().showRowAddFieldGeneral();
            }
        }
        Log.d("QUERYCAMPOS ", "VALUE " + showAdditionalField);
    }
    /**
     * CI update is enabled only when a CI update URL is stored and the order has a non-empty CI
     * id. Like showAdditionalField, it keeps the previous value when workOrder is null.
     */
    public void showCIUpdateField(){
        if (workOrder != null){
            urlCIUpdate = SharedPreferencesEditor.getString("urlCIUpdate");
            Log.d("urlCIUpdate",urlCIUpdate+"");
            if (urlCIUpdate.isEmpty() || workOrder.getCiId() == null || workOrder.getCiId().isEmpty()){
                showCIUpdate = false;
            }else{
                showCIUpdate = true;
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    /**
     * Metodo para cargar la interfaz con los motivos de un objeto Object.
     */
    public void reloadItemSheet(long idStateMachineTransition) {
        // Builds a new ItemAdapter from the transition's reasons plus a trailing cancel item.
        // showDialog shows whichever adapter was built last.
        listreasons = Reasons.getInstance().findByIdStateMachineTransition(idStateMachineTransition);
        mAdapter = new ItemAdapter(setItems(listreasons, idStateMachineTransition), this);
        mAdapter.setListener(this);
    }

    /**
     * Metodo que obtiene la transicion por defecto
     *
     * @param IdSource       id del status padre
     * @param idWorkFlowUtil id del workflow
     */
    public StateMachineTransition getDefaultTransition(long IdSource, long idWorkFlowUtil) {
        StateMachineTransition stateMachineTransition = null;
        // As a side effect, this overwrites listStateMachineTransition, which changes what the
        // options menu shows. It returns the first transition whose default flag is 1, or null
        // when none has it.
        listStateMachineTransition = StateMachineTransitions.getInstance().findByIdSource(IdSource, idWorkFlowUtil);
        for (StateMachineTransition it : listStateMachineTransition) {
            if (it.getIsDefautlTransition() == 1) {
                stateMachineTransition = it;
                break;
            }
        }
        return stateMachineTransition;
    }

    /**
     * Metodo que arma los elementos de la interfaz a partir de los motivos
     * y agrega el elemento de cancelar.
     *
     * @param reasons motivos de la transicion
     */
    public List<Item> setItems(List<Reason> reasons, long stateMachineTransitionId) {
        List<Item> list = new ArrayList<>();
        Item item;
        for (Reason reason : reasons) {
            item = new Item();
            item.setReasonsId(reason.getReasonId());
            item.setStateMachineTransitionId(stateMachineTransitionId);
            item.setmTitle(reason.getDescriptions());
            list.add(item);
        }
        // The cancel item uses transition id 0, which onItemClick treats as dismiss only. With two
        // reasons, the sheet has three items, and the last one is cancel.
        item = new Item();
        item.setReasonsId((long) 0);
        item.setStateMachineTransitionId((long) 0);
        item.setmTitle(getResources().getString(R.string.btnCancel));
        list.add(item);
        return list;
    }


    @Override
    public void onResume() {
        // Registers this activity as current again, reloads the order, transition, flags and
        // parts, then rebuilds the adapter with them. validateHideFloatingButton and
        // changeViewAddTimeBtn run before the reload, so they use the order and state from before
        // it.
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
        if (!SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.msg_mode_offline, AppMsg.STYLE_ALERT);
        }
        validateHideFloatingButton();
        changeViewAddTimeBtn(stateMachineStateDefault);
        try {
            workOrder = workOrdersFacade.get(idWO);
            if (workOrder != null){
                stateMachineTransition = getDefaultTransition(workOrder.getSubStateId(), workOrder.getWorkFlowId());
                showAdditionalField();
                showCIUpdateField();
                if (stateMachineTransition != null){
                    stateMachineStateDefault = StateMachineStates.getInstance().findById(stateMachineTransition.getStateCatalogSourceId());
                    reloadItemSheet(stateMachineTransition.getStateMachineTransitionId());
                }
                validateShowMenu();
                if (stateMachineStateDefault != null){
                    hideMenuOverFlow(stateMachineStateDefault);
                }
            }
            listPart = WorkOrdersProducts.getInstance().getWorkOrdersProductByOrderId(idWO);
            // The counts passed here are the values last computed by loadCountSections or update;
            // only listPart is re-read above.
            adapter = new WorkDetailAdapter(this, workOrder, listPart, comments, spareParts, attachments, transportMode, validateExistFile(), stateMachineTransition, stateMachineStateDefault, showAdditionalField, !surveyIsEmpty, showCIUpdate);
             list.setAdapter(adapter);
            adapter.setOnClickListener(this);
            adapter.notifyDataSetChanged();
            // If the progress overlay is still showing, the locked state from showProgressBar is
            // applied again, because validateShowMenu above re-enabled the up button.
            if (relativeLayoutProgress.getVisibility() == View.VISIBLE) {
                fab.setVisibility(View.GONE);
                disabledBack = true;
                showMenuDetail = false;
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            Log.d("WorkDetailActivity", "LoadOrderSelected");
            e.printStackTrace();
        }
    }


    /**
     * Acts only for orders that are not closed or cancelled: it shows or hides the floating menu
     * by ownership and collapses it. For closed or cancelled orders the visibility is left as it
     * is.
     */
    public void validateHideFloatingButton(){

        if (!WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())){
            showButtonMore();
            fab.collapse();
        }
    }

    /**
     * True when the order's service has at least one quick answer; false when workOrder is null.
     */
    public boolean validateQuickAnswer(){
        QuickAnswers quickAnswers = QuickAnswers.getInstance();
        boolean validRapidAnswer = false;
        if (workOrder != null) {
            if (!quickAnswers.all(workOrder.getServiceId()).isEmpty()){
                validRapidAnswer = true;
            }

        }
        return validRapidAnswer;
    }

    public void validateShowMenu(){
        // Sets showMenuDetail. It is false for non-owners. For open or in-process orders it is
        // true unless the current state exists and is not a specialist-role state. Closed or
        // cancelled orders get false, and any other state keeps the previous value. It then
        // re-enables the up button, undoing the lock set by showProgressBar, and rebuilds the
        // menu.
        long idSpecilits =  DataUsers.getInstance().getIdSpecialist();

        if (workOrder.getIdSpecialist() != idSpecilits){
            showMenuDetail = false;
        }else{

        if (WorkFlowUtils.validateStateOrderOpen(workOrder.getState().getName()) ||
                        WorkFlowUtils.validateStateOrderProcess(workOrder.getState().getName())){
            if (stateMachineStateDefault !=  null && stateMachineStateDefault.getIsRoleSpecialist() == 0){
                showMenuDetail = false;
            }else{
                showMenuDetail = true;
            }

        }else{
            if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) showMenuDetail = false;
        }
        }
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        invalidateOptionsMenu();

    }
    public void hideMenuOverFlow(StateMachineState stateMachineState) {
        // Turns the menu off for states not flagged for the specialist role; it never turns the
        // menu on.
        if (stateMachineState.getIsRoleSpecialist() == 0) showMenuDetail = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is rebuilt on each invalidateOptionsMenu call. It starts with a disabled header
        // item with id 1, then adds one item per transition, using the transition id cast to int,
        // which selectItemStatetransition matches against.
        if (showMenuDetail) {
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.title_change_state)).setCheckable(false).setChecked(false).setEnabled(false);
            for (StateMachineTransition itemStatus : listStateMachineTransition) {
                if (itemStatus.getIsDefautlTransition() == 1) {
                    // The default transition gets a star image over the first of two leading
                    // spaces (span 0 to 1), so the label text after the icon stays intact.
                    ImageSpan image = new ImageSpan(this, R.drawable.starselected_1x, ImageSpan.ALIGN_BASELINE);
                    String prefix = "  ";
                    String strSpannable = prefix + itemStatus.getDisplayName();
                    SpannableString spannableString = new SpannableString(strSpannable);
                    AppUtils.changeColorImage(image.getDrawable());
                    spannableString.setSpan(image, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    menu.add(R.id.groupDetailOnHold, (int) itemStatus.getStateMachineTransitionId(), Menu.NONE, spannableString).setChecked(false);
                } else {
                    menu.add(R.id.groupDetailOnHold, (int) itemStatus.getStateMachineTransitionId(), Menu.NONE, itemStatus.getDisplayName());
                }
            }
            // The group is exclusive-checkable, so at most one transition item shows as checked.
            menu.setGroupCheckable(R.id.groupDetailOnHold, true, true);
        }

        return true;
    }

    public void validateOpenRelationOrders(final String rotuloBotonMenu){
        // When the order has open related orders, it asks for confirmation before showing the
        // reasons sheet; choosing No only closes the dialog.
        if (workOrder.getRelationshipsOpenQty() > 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.title_precended_orders));
            builder.setMessage(getResources().getString(R.string.msg_precency_order));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.title_yes), (dialog, which) -> {
                showBottomSheetDialog(rotuloBotonMenu);
                dialog.cancel();
            });
            builder.setNegativeButton(getResources().getString(R.string.title_no), (dialog, which) -> dialog.cancel());

            AlertDialog alert = builder.create();
            alert.show();
        }else{
            showBottomSheetDialog(rotuloBotonMenu);
        }
    }

    public void showBottomSheetDialog(final String rotuloBotonMenu) {
        // Online, the sheet opens only when the stored countSync is 0; otherwise a
        // sync-in-progress message is shown. Offline, the sheet opens regardless of countSync.
        int countSync = SharedPreferencesEditor.getInt("countSync");
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")){
            if (countSync == 0){
                showDialog(rotuloBotonMenu);

            }else{
                runOnUiThread(() -> {
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.sinc_in_progress), AppMsg.STYLE_ALERT);
                });

            }
    }else{
            showDialog(rotuloBotonMenu);
        }
    }
    public void showDialog(String rotuloBotonMenu) {

        // Builds the bottom sheet from mAdapter, so reloadItemSheet must first have prepared the
        // reasons of the chosen transition. The sheet expands fully on show and clears
        // mBottomSheetDialog on dismiss.
        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        View sheetTitle = getLayoutInflater().inflate(R.layout.sheet, null);
        RecyclerView recyclerView = sheetTitle.findViewById(R.id.recyclerView);
        TextView txtTitleReasons = sheetTitle.findViewById(R.id.txtReasosnTitle);
        TextView txtTitle = sheetTitle.findViewById(R.id.txt_Title);
        AppUtils.changeColorText(txtTitle);
        txtTitleReasons.setText(rotuloBotonMenu);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mBottomSheetDialog.setContentView(sheetTitle);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);
    }

    @Override
    public void changeToStart(long stateMachineTransitionId, String rotuloBotonMenu) {

        // A state button in the adapter for a non-final transition goes through the same checks as
        // the menu.
        changeFlow(stateMachineTransitionId, rotuloBotonMenu);
    }

    public boolean validateGeneralField(){
        // False when any visible general field is required and its value equals ""; a null value
        // does not match and counts as filled. An empty field list gives true.
        AdditionalFields instanceAdditionalFields = AdditionalFields.getInstance();
        List<AdditionalField> additionalFields =instanceAdditionalFields.getAllGeneralAddittionalFieldsVisible(workOrder.getId());
        boolean existFiled = true;
        for (AdditionalField additionalField : additionalFields) {
            if (additionalField.isRequired() == true && "".equals(additionalField.getValue())) {
                existFiled = false;
                break;
            }
        }
        return existFiled;
    }


    public void changeFlow(long stateMachineTransitionId, String rotuloBotonMenu) {
        // Checks required fields before opening the reasons sheet for a non-final transition; the
        // label is quoted for the sheet title, so Start becomes "Start". Actions are looked up by
        // the current default state and the model, so stateMachineStateDefault must be set. When
        // validateOrderProcess is false and the order is not yet in process, a confirmation dialog
        // comes first, and Confirm sets requireSchedule, which save later clears. Otherwise the
        // sheet path starts directly.
        final String rotulo =  "\"" + rotuloBotonMenu + "\"";
        listreasons = Reasons.getInstance().findByIdStateMachineTransition(stateMachineTransitionId);
        reloadItemSheet(stateMachineTransitionId);
        List<Action> actions = ActionFacade.getInstance().searchByModelIdAndStatusId(stateMachineStateDefault.getStateMachineStateId(), workOrder.getModelId());
        if (!validateOrderProcess()) {
            // An empty action list counts as valid here, because areActionFieldsFilled
            // returns false for an empty list.
            boolean isvalidFieldAddRequired = actions.isEmpty() ? true : areActionFieldsFilled(actions);
            boolean validateGeneralField = validateGeneralField();
            if (isvalidFieldAddRequired && validateGeneralField){
                if (!WorkFlowUtils.validateStateOrderProcess(workOrder.getState().getName())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.change_order_main_message));
                    builder.setMessage(getResources().getString(R.string.message_continue_order_change));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            getResources().getString(R.string.title_button_confirm),
                            (dialog, id) -> {
                                SharedPreferencesEditor.putBoolean("requireSchedule", true);
                                validateOpenRelationOrders(rotulo);
                                dialog.cancel();
                            });
                    builder.setNegativeButton(
                            getResources().getString(R.string.btnCancel),
                            (dialog, id) -> {
                                dialog.cancel();
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    validateOpenRelationOrders(rotulo);
                }

            } else {
                NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.message_additional_fields_required, AppMsg.STYLE_ALERT);
            }


        } else {
            boolean isvalidFieldAddRequired = actions.isEmpty() ? true : areActionFieldsFilled(actions);

            boolean validateGeneralField = validateGeneralField();
            if (isvalidFieldAddRequired && validateGeneralField){
                validateOpenRelationOrders(rotulo);

            }else{
                NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.message_additional_fields_required, AppMsg.STYLE_ALERT);
            }
        }
    }
    public boolean validateOrderProcess(){
        // Finds this order in listOrders. The first order gives true, a later order gives true
        // only if the order just before it is in process, and an order missing from the list gives
        // false. For example, with [A in process, B], B yields true; with [A open, B], B yields
        // false.
        boolean isProcess = false;
        for (int i = 0; i < listOrders.size(); i++) {
            if (idWO == listOrders.get(i).getId()) {
                if (i > 0) {
                    isProcess = WorkFlowUtils.validateStateOrderProcess(listOrders.get(i - 1).getStatus().getName());
                } else {
                    isProcess = true;
                }
                break;
            }
        }
        return isProcess;
    }


    @Override
    public void changeToClosed(final long stateMachineTransitionId, final String rotuloBotonMenu) {
        // Uses the same sync check as showBottomSheetDialog, but leads to the closing flow.
        int countSync = SharedPreferencesEditor.getInt("countSync");
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")){
            if (countSync == 0){
                goToCloseOrder(stateMachineTransitionId,rotuloBotonMenu);
            }else{
                runOnUiThread(() -> {
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.sinc_in_progress), AppMsg.STYLE_ALERT);
                });

            }
        }else {
            goToCloseOrder(stateMachineTransitionId,rotuloBotonMenu);
        }

    }

    public void goToCloseOrder(final long stateMachineTransitionId, final String rotuloBotonMenu){
        // Closing goes through AdditionalFieldsActivity in finish mode with the chosen transition,
        // and its result comes back as REQUEST_ADDITIONAL_FIELDS. An open task blocks closing.
        if (!hasWorkOrdenTask()) {
            Intent intent = new Intent(this, AdditionalFieldsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("idWorkOrder", workOrder.getId());
            bundle.putLong("stateMachineTransitionId", stateMachineTransitionId);
            bundle.putString("displayName", rotuloBotonMenu);
            bundle.putLong("modelId", workOrder.getModelId());
            bundle.putLong("statusId", workOrder.getSubStateId());
            bundle.putBoolean("isFinish", true);
            intent.putExtras(bundle);
            startActivityForResult(intent,REQUEST_ADDITIONAL_FIELDS);
        } else {
            launchMessage(getResources().getString(R.string.message_task_open));
        }
    }

    /**
     * Método para validar si existe alguna tarea abierta
     * en base de datos.
     *
     */
    private boolean hasWorkOrdenTask() {
        // Asks the task store whether this order has an open task.
        return WorkOrderTaskFacade.getInstance().validateTaskOpen(workOrder.getId());
    }

    @Override
    public void callMapDetail() {
            // Waze is used only for the Car mode and only when it is installed. Otherwise a map
            // app opens with a mode code: Car and unknown modes give d, Walking and Bike give w,
            // and Transit gives r.
            LatLng latLng = new LatLng(workOrder.getLatitude(), workOrder.getLongitude());
            if (AppUtils.isAppInstalled(this, "com.waze") && transportMode.equals("Car")) {
                AppUtils.openWaze(this, latLng);
            } else {
                String mode = "";
                if (transportMode.equals("Car")) {
                    mode = "d";
                } else if (transportMode.equals("Walking") || transportMode.equals("Bike")) {
                    mode = "w";
                } else if (transportMode.equals("Transit")) {
                    mode = "r";
                } else {
                    mode = "d";
                }

                AppUtils.openMaps(this, null, latLng, mode);
            }
        }

    @Override
    public void changeVisibilityBtnStates() {
        // Hides the state menu when the adapter asks for it.
        showMenuDetail = false;
        invalidateOptionsMenu();
    }

    /**
     * Solo guarda
     * @param nameStateCurrent
     */
    public void save(String nameStateCurrent,StateMachineState stateMachineState){

        try {

            // State names are compared with localized string resources, so they must match the
            // names stored for states. In process sets the start date. Closed keeps an existing
            // start date, sets the end date and stops the adapter timer. Cancelled sets the end
            // date only if the order had started, otherwise clears it.
            if (getString(R.string.in_process).equals(nameStateCurrent)) {
                workOrder.setStartDate(new Date());
            }
            if (getString(R.string.closed).equals(nameStateCurrent)) {
                if (workOrder.getStartDate() == null) {
                    workOrder.setStartDate(new Date());
                }
                workOrder.setEndDate(new Date());
                if (adapter != null) {
                    adapter.stopTimer();
                }
            } else if (getString(R.string.cancel).equals(nameStateCurrent)) {
                if (workOrder.getStartDate() != null) {
                    workOrder.setEndDate(new Date());
                } else {
                    workOrder.setEndDate(null);
                }
                if (adapter != null) {
                    adapter.stopTimer();
                }
            }
             // Persists the order and records the change-state date, then marks the order
             // unsynchronized and persists it again so that the sync flag is stored.
             workOrdersFacade.updateWorkOrder(workOrder);
            workOrdersFacade.updateChangeStateDate(workOrder.getId(), new Date());
            workOrder.setSync(WorkOrderStateEnum.Unsynchronized); //  establecer la orden para sincronizar.
            workOrdersFacade.update(workOrder);

            // validateShowMenu still sees the previous state. The new state is applied after it
            // through hideMenuOverFlow, which can only hide the menu.
            validateShowMenu();
            this.stateMachineStateDefault = stateMachineState;
            hideMenuOverFlow(stateMachineStateDefault);
            changeViewAddTimeBtn(this.stateMachineStateDefault);
            // Starts a sync at once, then clears the requireSchedule flag set by the confirmation
            // dialog in changeFlow.
            sync();
            cancelRequireSchedule();
            updateAdapter();
            validateHideFloatingButton();


        } catch (Exception e) {
            Log.d("SaveWorkDetailActivity",String.valueOf(e));
        }

    }

    /**
     * Runs a sync on a new SyncServer instance.
     */
    public void sync() {
        Log.d("Sincronizando", "WorkDetailActivity");
        SyncServer syncServer = new SyncServer();
        syncServer.sync();
    }


    @Override
    public void update(Observable observable, Object data) {
        // The body is posted to the UI thread from a new thread, so all view updates here happen
        // on the UI thread. Reviews and Attachments refresh the counts, Signatures refresh the
        // signature flag, and product changes re-read the parts before recounting.
        Thread thread = new Thread(() -> runOnUiThread(() -> runOnUiThread(() -> {
            if (observable instanceof Reviews) {
                loadCountSections();
                adapter.setCounts(comments, attachments, spareParts, listPart);
            } else if (observable instanceof Attachments) {
                loadCountSections();
                adapter.setCounts(comments, attachments, spareParts, listPart);
            } else if (observable instanceof Signatures) {
                boolean isValidateFile = validateExistFile();
                adapter.setExistFile(isValidateFile);
            } else if (observable instanceof WorkOrdersProducts) {
                listPart = workOrdersProducts.getWorkOrdersProductByOrderId(idWO);
                loadCountSections();
                adapter.setCounts(comments, attachments, spareParts, listPart);
            }else if (observable instanceof WorkOrders){
                // WorkOrders sends a Boolean that says whether the progress overlay should show.
                // Online, the overlay follows that value; offline, it is only hidden, and an
                // offline warning appears. When the overlay goes away, the additional field and CI
                // flags are recomputed for the adapter.
                if (data != null){
                    boolean isVisible = (Boolean) data;
                    if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                        showProgressBar(isVisible);
                    } else {
                        if (!isVisible) showProgressBar(isVisible);

                        NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.msg_mode_offline, AppMsg.STYLE_ALERT);
                    }
                    if (!isVisible){
                        showAdditionalField();
                        showCIUpdateField();
                        adapter.updateCellAddFieldsAndCIUpdate(showAdditionalField, showCIUpdate);
                    }
                }
            }
        })));
        thread.start();
    }

    public void showProgressBar(boolean isVisible){
        // Locks or unlocks the screen during a sync, with the UI work posted to the UI thread.
        // Showing the overlay hides the floating menu and the state menu and disables back and the
        // up button. Hiding it restores the floating menu by ownership, reapplies the menu rules
        // and enables back again.
        Thread thread = new Thread(() -> runOnUiThread(() -> {
            if (!isVisible) {
                relativeLayoutProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                showButtonMore();
                if (stateMachineStateDefault != null) {
                    hideMenuOverFlow(stateMachineStateDefault);
                }
                disabledBack = false;
                validateShowMenu();
                invalidateOptionsMenu();
            } else {
                relativeLayoutProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
                disabledBack = true;
                showMenuDetail = false;
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                invalidateOptionsMenu();
            }
        }));
        thread.start();
    }
    public void changeViewAddTimeBtn(StateMachineState stateMachineState){
        // The add-time button is visible only for an order that is not closed or cancelled and
        // whose state has the attention flag 1. INVISIBLE keeps the button's layout space.
        if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) {
            btnAddTime.setVisibility(View.INVISIBLE);
        }else {
            if (stateMachineState != null && stateMachineState.getIsAttentionState() == 1) {
                btnAddTime.setVisibility(View.VISIBLE);
            } else {
                btnAddTime.setVisibility(View.INVISIBLE);
            }
        }
    }

    public boolean validateExistFile() {
        // Checks for a signature image named signature_<id>.png, such as signature_42.png for
        // order 42, under the app's external Downloads folder plus the app and image subfolders.
        // An empty file counts as missing, and errors are logged and give false.
        boolean existFile = false;
        try {
            if (workOrder == null) {
                return existFile;
            }

            String imageName = "signature_" + workOrder.getId() + ".png";

            String root = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_folder_path) + getString(R.string.image_folder_path);
            File signatureFile = new File(root + imageName);

            if (signatureFile.exists() && (signatureFile.length() > 0)) {
                existFile = true;
            }

        } catch (Exception e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }

        return existFile;
    }

    public void searchStateTransition(){
        // Reloads the order through WorkOrders, fills listStateMachineTransition with the
        // transitions leaving its sub-state, then rebuilds the menu. Failures are printed and
        // leave the list unchanged.
        try {
            WorkOrder workOrderObj = WorkOrders.getInstance().get(idWO);
            listStateMachineTransition = StateMachineTransitions.getInstance().findByIdSource(workOrderObj.getSubStateId(),workOrderObj.getWorkFlowId());
            invalidateOptionsMenu();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every action points to an additional field
     * that exists and has a non-empty value. It returns false as soon as one is missing or blank,
     * and also returns false for an empty list. Both callers avoid that last case by treating an
     * empty action list as valid before calling here.
     */
    public boolean areActionFieldsFilled(List<Action> actions){
        boolean isvalidFieldAddRequired = false;
        for(Action action : actions){
            AdditionalField additionalField = AdditionalFields.getInstance().getById(action.getFielId(), workOrder.getId());
            if(additionalField == null ||  additionalField.getValue() == null || additionalField.getValue().toString().isEmpty()){
               return false;
            }
            isvalidFieldAddRequired = true;
        }
        return isvalidFieldAddRequired;
    }

    @Override
    public void onItemClick(Object o) {
        // Requires the sheet created by showDialog, since it is dismissed before the item is
        // handled.
        mBottomSheetDialog.dismiss();
        Item reason = (Item) o;

        // Cancel items carry transition id 0 and only close the sheet.
        if (reason.getStateMachineTransitionId() > 0) {
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")){
                invalidateOptionsMenu();
            }

            // Resolves the chosen transition to its target state, that state's own default
            // transition, and the parent State. prepareToSave must run before save, because save
            // persists the order fields that prepareToSave sets.
            StateMachineTransition stateMachineTransition = StateMachineTransitions.getInstance().findById(reason.getStateMachineTransitionId());

            StateMachineState stateMachineState = StateMachineStates.getInstance().findById(stateMachineTransition.getStateCatalogTargetId());
            StateMachineTransition nextDefaultTransition = getDefaultTransition(stateMachineState.getStateMachineStateId(),stateMachineState.getWorkFLowId());
            State state = States.getInstance().get(stateMachineState.getParent());
            prepareToSave(reason, stateMachineState, state);
            save(state.getName(),stateMachineState);
            // When the target state has a default transition, the reasons sheet and the menu list
            // move to it; otherwise they keep the old ones.
            if (nextDefaultTransition != null){
                 reloadItemSheet(nextDefaultTransition.getStateMachineTransitionId());
                 searchStateTransition();
            }
           // Rebuilds the adapter with the new state and its default transition, which may be
           // null.
           updateAdapterDetail(stateMachineState,nextDefaultTransition);



        }
    }

    public void cancelRequireSchedule(){
        // Clears the requireSchedule preference that the confirmation dialog in changeFlow set.
        SharedPreferencesEditor.putBoolean("requireSchedule", false);
    }

    public void updateAdapterDetail(StateMachineState stateMachineState,StateMachineTransition stateMachineTransition){
        // Recomputes the row flags and replaces the adapter, using the given state and transition
        // rather than the fields.
        showAdditionalField();
        showCIUpdateField();
        adapter = new WorkDetailAdapter(this, workOrder, listPart, comments, spareParts, attachments, transportMode, validateExistFile(), stateMachineTransition, stateMachineState, showAdditionalField, !surveyIsEmpty, showCIUpdate);
         adapter.setOnClickListener(this);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }



    public void prepareToSave(final Item reasons, final StateMachineState stateMachineState, final State state) {
        // Copies the target state's workflow attributes onto the order and records two reviews:
        // one holding the reason text, and one holding the state, transition and reason ids. When
        // the parent state differs from the order's current state, the state is switched and a
        // StatusId change is saved against the first review; for example, old 2 and new 3. The
        // order is then flagged for sync, and a failure there is only printed.
        workOrder.setActions(null);
        workOrder.setDescriptions(stateMachineState.getHelpDescription());
        workOrder.setIsEnd(stateMachineState.getIsEnd());
        workOrder.setIsInitial(stateMachineState.getIsInitial());
        workOrder.setPosition(stateMachineState.getPosition());
        workOrder.setReferenceAppId(stateMachineState.getParent());
        workOrder.setSubStateId(stateMachineState.getStateMachineStateId());
        workOrder.setSubStateName(stateMachineState.getDisplayName());
        workOrder.setWorkFlowId(stateMachineState.getWorkFLowId());
        String value = Accounts.getInstance().getUserAccount().getSpecialistName();
        Reviews.getInstance();
        String type = Reviews.getType(WorkOrder.class);
        Review reviewActivity = new Review(value, 0, reasons.getmTitle(), new Date(), workOrder.getId(), type, 0, 0, 0);
        reviewActivity.setId(reviewsFacade.add(reviewActivity));

        Review review = new Review(value, 0, new Date(), workOrder.getId(), type, 0, stateMachineState.getStateMachineStateId(),reasons.getStateMachineTransitionId(),reasons.getReasonsId());

        review.setId(reviewsFacade.add(review));
        // States are compared by id, so a move between sub-states of the same parent state records
        // no Change.
        if (!Long.valueOf(workOrder.getState().getId()).equals(stateMachineState.getParent())) {
            long oldValue = workOrder.getState().getId();
            workOrder.setState(state);
            Change cambio = new Change();
            cambio.setChangeType("Review");
            cambio.setAttribute("StatusId");
            cambio.setOldValue(String.valueOf(oldValue));
            cambio.setNewValue(String.valueOf(state.getId()));
            cambio.setRelaId(0L);
            cambio.setReviId(reviewActivity.getId());
            Changes objDBChange = new Changes();
            objDBChange.save(cambio);
            List<Change> changes = new ArrayList<>();
            changes.add(cambio);
            reviewActivity.setChanges(changes);
        }
        try {
            WorkOrders.getInstance().setToSync(workOrder.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Conteo de registros hijos
     */
    private void loadCountSections() {
        // Counts comments and attachments by order id and parts from listPart, using 0 when the
        // parts list is null.
        comments = reviewsFacade.count(idWO);
        spareParts = (listPart == null) ? 0 : listPart.size();
        attachments = attachmentsFacade.count(idWO);
    }

    private void updateAdapter(){
        // Refreshes only the comment count, along with the updated order.
        comments = reviewsFacade.count(idWO);
        adapter.setWorkOrder(workOrder,comments);
    }


    @Override
    public void onDestroy() {
        // Detaches this activity from the observed singletons and stops the adapter timer.
        Reviews.getInstance().deleteObserver(this);
        Attachments.getInstance().deleteObserver(this);
        Signatures.getInstance().deleteObserver(this);
        WorkOrdersProducts.getInstance().deleteObserver(this);
        WorkOrders.getInstance().deleteObserver(this);
        super.onDestroy();
        if (adapter != null){
            adapter.stopTimer();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Notes and quick answers both carry comment and
        // isPublic (default 0); when the review is stored, the order is marked for sync and the
        // sync timer starts.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SAVE_NOTE:
                    if (data.getExtras() != null) {
                        try {
                            String comment = data.getExtras().get("comment").toString();
                            int isPublic = data.getIntExtra("isPublic", 0);

                            if (reviewsFacade.add(comment, idWO, isPublic) != null) {
                                WorkOrders.getInstance().setToSync(idWO);
                                SyncServer syncServer = new SyncServer();
                                syncServer.starTimer(SharedPreferencesEditor.getPreferences());
                                return;
                            } else {
                                return;
                            }
                        } catch (Exception e) {
                            Log.d(LOG_TAG, String.valueOf(e));
                        }

                    }
                    break;
                case REQUEST_QUICK_ANSWER:
                    if (data.getExtras() != null) {
                        try {
                            String comment = data.getExtras().get("comment").toString();
                            int isPublic = data.getIntExtra("isPublic", 0);

                            if (reviewsFacade.add(comment, idWO, isPublic) != null) {
                                WorkOrders.getInstance().setToSync(idWO);
                                SyncServer syncServer = new SyncServer();
                                syncServer.starTimer(SharedPreferencesEditor.getPreferences());
                                return;
                            } else {
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_ADDITIONAL_FIELDS:
                    if (data.getExtras() != null) {
                        // Returning from the closing flow, the transition id is 0 when the extra
                        // is missing. The order is reloaded with that transition, the floating
                        // menu, back key and overlay are restored, and the menu rules are applied
                        // again.
                        long stateMachineTransitionId = data.getLongExtra("stateMachineTransitionId", 0);

                       Log.d("CERRANDO_LA_ORDEN","workdetailactivity finalizando->" + stateMachineTransitionId);
                        reloadWithTransition(stateMachineTransitionId);
                        showButtonMore();
                        showMenuDetail = false;
                        disabledBack = false;
                        relativeLayoutProgress.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        validateShowMenu();
                        invalidateOptionsMenu();
                        break;
                    }
                    break;
                default:
            }
        }
    }
    public void reloadWithTransition( final long stateMachineTransitionId) {
        // Re-reads the order and the given transition and rebuilds the adapter with the current
        // default state; errors are only logged.
        try {

            workOrder = workOrdersFacade.get(idWO);
            stateMachineTransition = StateMachineTransitions.getInstance().findById(stateMachineTransitionId);

            updateAdapterDetail(stateMachineStateDefault,stateMachineTransition);
            validateShowMenu();
            updateAdapter();
            validateHideFloatingButton();
        } catch (Exception e) {
            Log.d("Error", "reloadWithTransition");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the screen. When the screen was opened from order creation,
        // DrawerMainActivity is brought to the top with CLEAR_TOP and SINGLE_TOP.
        if (id == android.R.id.home) {
            finish();
            if (fromCreateOrder){
                Intent intentMain = new Intent(getApplicationContext(), DrawerMainActivity.class);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMain);
             }
            return true;
        } else {
            // Any other item is treated as a transition, and the call then still falls through to
            // the superclass.
            selectItemStatetransition(item);
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectItemStatetransition(MenuItem item){
        // Matches the clicked menu id against the transition list. A target state with isEnd 1
        // goes to the closing flow, and any other goes to changeFlow.
        for (StateMachineTransition itemStatus : listStateMachineTransition) {
            if (item.getItemId() == itemStatus.getStateMachineTransitionId()) {
                StateMachineState stateMachineState = StateMachineStates.getInstance().findById(itemStatus.getStateCatalogTargetId());
                if (stateMachineState.getIsEnd() == 1) {
                    changeToClosed(itemStatus.getStateMachineTransitionId(), itemStatus.getDisplayName());
                } else {
                    changeFlow(itemStatus.getStateMachineTransitionId(), itemStatus.getDisplayName());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while disabledBack is set by the progress overlay.
        if (!disabledBack) {
            if (fromCreateOrder){
                Intent intentMain = new Intent(getApplicationContext(), DrawerMainActivity.class);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMain);
            }
            finish();
        }

    }
}
