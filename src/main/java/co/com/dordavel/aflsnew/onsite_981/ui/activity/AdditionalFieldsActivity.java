/*
 * Shows the additional fields of one work order in a RecyclerView through AdditionalFieldsAdapter,
 * or a field list passed in the intent when opened for a related order, and lets the user edit
 * them with a date picker and an option-picking screen. Confirming calls save(), which either
 * stores the fields and finishes, or opens a bottom sheet of reasons for the incoming state
 * machine transition. Picking a reason in onItemClick moves the order to the target state, writes
 * reviews, dates, stock, survey and fields, then either starts a server sync or finishes at once.
 * During a sync, WorkOrders notifies this observer; showProgressBar locks the screen and, when
 * progress ends, returns the transition id and closes if closeActivity was set.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Account.Accounts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.AdditionalFields;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Changes;
import co.com.dordavel.aflsnew.onsite_981.businessrule.OrderSurveyFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reasons;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineStates;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineTransitions;
import co.com.dordavel.aflsnew.onsite_981.businessrule.States;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StockProducts;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrdersProducts;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.AdditionalField;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Reason;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.entity.Survey;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.facade.SignatureFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.AdditionalFieldsAdapter;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ItemAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.Item;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.devspark.appmsg.AppMsg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * This activity is used to show and update the additional fields of a specific
 * work order.
 */
public class AdditionalFieldsActivity extends AppCompatActivity implements ItemListener,
        AdditionalFieldsAdapter.OnClickListener, Observer {
    /**
     * Request code for VisitTypeActivity; onActivityResult only handles results that carry this
     * code.
     */
    private static final int REQUEST_VISIT_TYPE = 300;

    /**
     * Prefix of the signature image name, so order 42 gives "signature_42.png" in
     * validateIfExistsSignature.
     */
    private static final String SIGNATURE = "signature";
    /**
     * Reason sheet currently on screen; the dismiss listener sets it back to null, and onItemClick
     * dismisses it before acting on the chosen reason.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Reason list adapter for the bottom sheet, rebuilt by reloadItemSheet before each
     * showBottomSheetDialog call.
     */
    private ItemAdapter mAdapter;
    private RecyclerView additionalFieldsListView;
    /**
     * Loaded from WorkOrders by idWorkOrder only when the activity is not in order-relation mode;
     * it stays null if that lookup throws.
     */
    private WorkOrder workOrder;
    /**
     * Status id that, with modelId and idWorkOrder, selects the model-specific fields to show.
     */
    private long statusId;
    private long modelId;
    /**
     * Products of the order, loaded only outside order-relation mode; validateInventory checks
     * them and updateQuantityStock applies them to stock.
     */
    private List<WorkOrdersProduct> listPart;
    /**
     * General fields of the order; it stays an empty list in order-relation mode so the adapter
     * never receives null for it.
     */
    private List<AdditionalField> listAddFieldsgeneral;
    /**
     * Model and status fields, or the serialized list taken from the intent in order-relation
     * mode.
     */
    private List<AdditionalField> listFields;
    private SignatureFacade signatureFacade;
    private AdditionalFieldsAdapter adapter;
    private String displayName;
    /**
     * Current text of the field whose date is being edited; onCreateDialog parses it to preset the
     * picker.
     */
    private String valueDate;
    /**
     * Id of the field that updateDate writes the picked date into.
     */
    private long fieldIdSelected;
    /**
     * Adapter row waiting for a VisitTypeActivity result, because that result only carries the
     * option id and value.
     */
    private int position;
    private long idWorkOrder;
    /**
     * When true, the fields come from the intent, the confirm item is hidden and no order,
     * products or signature are loaded.
     */
    private boolean isOrderRelation;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayoutProgress;
    /**
     * Hides the confirm item in onPrepareOptionsMenu.
     */
    private boolean disabledMenu;
    private ActionBar actionBar;
    /**
     * True while the sync progress overlay is visible; it blocks back navigation and keeps the
     * menu from being inflated.
     */
    private boolean disabledBack;
    /**
     * Set by onItemClick only when it starts a sync, so that showProgressBar returns the result
     * and closes when progress ends; it is reset after use.
     */
    private boolean closeActivity;
    /**
     * When true, the screen is a summary and a valid save opens the reason sheet instead of saving
     * the fields and finishing.
     */
    private boolean stateIsEnd;
    private boolean showFab;
    /**
     * Transition whose reasons fill the sheet; sendIntent also returns it to the caller.
     */
    private long idStateMachineTransition;

    // Listener that stores the date chosen in the date picker.
    private final DatePickerDialog.OnDateSetListener myDateListener = (view, year, month, dayOfMonth) -> updateDate(year, month, dayOfMonth);

    /**
     * Method called when the activity is created.
     *
     * @param savedInstanceState Contains the data it most recently supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen as the application's current activity, also redone in onResume.
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_additional_fields);
        setToolbar();
        signatureFacade = new SignatureFacade();
        additionalFieldsListView = findViewById(R.id.listAditionalField);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        additionalFieldsListView.setItemAnimator(new DefaultItemAnimator());
        additionalFieldsListView.setLayoutManager(mLayoutManager);
        relativeLayoutProgress = findViewById(R.id.relativeProgress);
        progressBar = findViewById(R.id.loading_spinner);
        disabledBack = false;
        closeActivity = false;
        boolean existSignature = false;
        // Observer registration happens before any sync can start so that progress updates reach
        // this screen; onDestroy removes it.
        WorkOrders.getInstance().addObserver(this);
        if (getIntent().getExtras() != null) {
            // With extras the default is true, but without extras showFab stays false, so the
            // confirm item is then hidden.
            showFab = getIntent().getBooleanExtra("showFab", true);
            isOrderRelation = getIntent().getBooleanExtra("is_order_relation", false);
            if (isOrderRelation) {
                listFields = (List<AdditionalField>) getIntent().getSerializableExtra("additional_field_list");
            } else {
                // Missing extras fall back to 0 or null, which load empty or unmatched data rather
                // than failing here.
                idWorkOrder = getIntent().getLongExtra("idWorkOrder", 0);
                idStateMachineTransition = getIntent().getLongExtra("stateMachineTransitionId", 0);
                displayName = getIntent().getStringExtra("displayName");
                modelId = getIntent().getLongExtra("modelId", 0);
                statusId = getIntent().getLongExtra("statusId", 0);
                stateIsEnd = getIntent().getBooleanExtra("isFinish", false);
            }
        }
        listAddFieldsgeneral = new ArrayList<>();
        if (isOrderRelation) {
            disabledMenu = true;
            stateIsEnd = false; //forzarlo a false para cuando se llame siempre entre dentro del if para guardar no los del bootonsheet (cuando se recibe stateIsEnd=true)
            actionBar.setTitle(getResources().getString(R.string.additional_fields_title_lower_case));
        } else {
            if (showFab) {
                disabledMenu = false;
            } else {
                disabledMenu = true;
            }
            // A failed lookup is only printed, leaving workOrder null.
            try{
                workOrder = WorkOrders.getInstance().get(idWorkOrder);
            }catch (Exception e){
                e.printStackTrace();
            }
            listPart = WorkOrdersProducts.getInstance().getWorkOrdersProductByOrderId(idWorkOrder);
            // Model fields depend on both the model and the current status, so the same order can
            // show different fields in different states.
            listFields = AdditionalFields.getInstance().getAllByModelIdAndStausIdOrderIdVisible(modelId, statusId, idWorkOrder);
            listAddFieldsgeneral = AdditionalFields.getInstance().getAllGeneralAddittionalFieldsVisible(idWorkOrder);
            // A final state shows the summary title; any other state shows the normal fields
            // title.
            if (stateIsEnd) {
                actionBar.setTitle(getResources().getString(R.string.title_item_summary));
            } else {
                actionBar.setTitle(getResources().getString(R.string.additional_fields_title_lower_case));
            }
            // Signature state is checked only for a real order, since relation mode has no order
            // id.
            existSignature = validateIfExistsSignature();
        }
        // Both lists are handed to one adapter, which renders general and model fields and a
        // signature row based on existSignature and stateIsEnd.
        adapter = new AdditionalFieldsAdapter(this, listAddFieldsgeneral, listFields, existSignature, stateIsEnd);
        additionalFieldsListView.setAdapter(adapter);
        adapter.setOnClickListener(this);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the base context so the Calligraphy fonts are applied.
     *
     * @param newBase The base context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Method in charge of initialize and configure the action bar component
     * within the activity.
     *
     * @return void
     */
    private void setToolbar() {
        Toolbar actionToolBar = findViewById(R.id.toolBarFields);
        actionToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(actionToolBar);
        setSupportActionBar(actionToolBar);
        // actionBar is kept because onCreate sets titles on it and showProgressBar toggles its
        // home button.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A stored colour of 0 is taken to mean none was saved, so the fixed green is used
        // instead.
        int color = SharedPreferencesEditor.getInt("colorImage");
        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Status bar colour can only be set from API 21 onwards; older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
        // onCreate always builds the adapter, so this branch only runs if it is still null,
        // rebuilding it with a fresh signature check.
        if (adapter == null) {
            boolean existSignature = validateIfExistsSignature();
            adapter = new AdditionalFieldsAdapter(this, listAddFieldsgeneral, listFields, existSignature, stateIsEnd);
            additionalFieldsListView.setAdapter(adapter);
            adapter.setOnClickListener(this);
        }
        // Redraws the rows each time the screen comes back, for example after the option or
        // signature screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops WorkOrders from calling back into a destroyed activity.
        WorkOrders.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Callback method for Confirm Fields into the Activity.
     *
     * @param menu The menu for setting actions.
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While sync progress is shown no menu is inflated; showProgressBar calls
        // invalidateOptionsMenu so this runs again once it ends.
        if (!disabledBack) {
            getMenuInflater().inflate(R.menu.confirm_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_done);
        // The menu is not inflated while the progress is shown.
        if (disabledMenu && item != null) {
            // The item is hidden rather than left out, so a later invalidateOptionsMenu still
            // finds it.
            item.setVisible(false);
        }
        return true;
    }

    /**
     * Update menu options.
     *
     * @param item The selected menu item.
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // The focused view is read before the posted task runs so its window token can be
                // used to hide the keyboard.
                final View focusView = this.getCurrentFocus();
                runOnUiThread(() -> {
                    if (focusView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        );
                        if (imm != null)
                            imm.hideSoftInputFromWindow(
                                    focusView.getWindowToken(),
                                    InputMethodManager.RESULT_UNCHANGED_SHOWN
                            );
                    }
                });
                // Fields are validated and saved right after the keyboard request; save does not
                // wait for the keyboard to close.
                save();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method in chage of Save the field entity into the database.
     *
     * @return void
     */
    public void save() {
        // If the adapter reports no field, nothing is validated and the reason sheet opens
        // directly; in that case fields are only saved later in onItemClick.
        boolean isRequiredVisible = adapter != null && adapter.existField();
        if (isRequiredVisible) {
            // A failed validation does nothing more here, leaving the user on the screen to
            // correct the values.
            if (validateAddField()) {
                Log.d("CERRANDO_LA_ORDEN", "additionalfieldactivity stateEnd->" + stateIsEnd);
                if (stateIsEnd) {
                    // The transition name is shown quoted, so a displayName of Close appears as
                    // "Close" in the sheet title.
                    String title = "\"" + displayName + "\"";
                    // reloadItemSheet must run first because showBottomSheetDialog attaches the
                    // mAdapter it builds.
                    reloadItemSheet(idStateMachineTransition);
                    showBottomSheetDialog(title);
                } else {
                    saveAdditionalField();
                    finish();
                }
            }
        } else {
            String title = "\"" + displayName + "\"";
            reloadItemSheet(idStateMachineTransition);
            showBottomSheetDialog(title);
        }
    }

    /**
     * saveAdditionalField.
     *
     * @return void
     */
    private void saveAdditionalField() {
        // Writes the adapter's current values under the order id, then marks the order
        // unsynchronized so the next sync uploads it.
        adapter.saveField(workOrder.getId());
        workOrder.setSync(WorkOrderStateEnum.Unsynchronized);
        WorkOrders.getInstance().update(workOrder);
    }

    /**
     * Method used to validate the additionalfield entered by the user.
     *
     * @return boolean
     * @see boolean
     */
    private boolean validateAddField() {
        return adapter.validateAddField();
    }

    /**
     * Method in charge of show the BottomSheet Dialog.
     *
     * @param titleReasonChange The reason change title for display.
     * @return void
     */
    public void showBottomSheetDialog(String titleReasonChange) {
        Log.d("CERRANDO_LA_ORDEN", "additionalfieldactivity showbottonsheetdialog-> titleReasonChange->" + titleReasonChange);
        mBottomSheetDialog = new BottomSheetDialog(this);
        // Expands the sheet as soon as it is shown so that every reason is visible without
        // dragging it up.
        mBottomSheetDialog.setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        View sheetView = getLayoutInflater().inflate(R.layout.sheet, null);
        RecyclerView rv = sheetView.findViewById(R.id.recyclerView);
        TextView txtReasosnTitle = sheetView.findViewById(R.id.txtReasosnTitle);
        txtReasosnTitle.setText(titleReasonChange);
        TextView txt_Title = sheetView.findViewById(R.id.txt_Title);
        AppUtils.changeColorText(txt_Title);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // mAdapter must already hold the reasons, which is why save calls reloadItemSheet before
        // this method.
        rv.setAdapter(mAdapter);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        // Clearing the field on dismiss ties mBottomSheetDialog to the sheet that is actually on
        // screen.
        mBottomSheetDialog.setOnDismissListener(dialog -> mBottomSheetDialog = null);
    }

    /**
     * Method in charge of reload the sheet Item.
     *
     * @param stateMachineTransitionId The state Machine id for details.
     * @return void
     */
    public void reloadItemSheet(long stateMachineTransitionId) {
        // Only reasons linked to this transition are listed; setItems then appends a Cancel entry.
        List<Reason> listReasons = Reasons.getInstance().findByIdStateMachineTransition(stateMachineTransitionId);
        mAdapter = new ItemAdapter(setItems(listReasons, stateMachineTransitionId), this);
        // The listener routes taps on a reason back to onItemClick.
        mAdapter.setListener(this);
    }

    /**
     * Method in charge of set the Items in the sheet.
     *
     * @param listReasons     The list of reason entities.
     * @param stateMachineTransitionId The state machine id.
     * @return List
     * @see List
     */
    public List<Item> setItems(List<Reason> listReasons, long stateMachineTransitionId) {
        List<Item> items = new ArrayList<>();
        // Each reason becomes one item carrying its reason id, description and the transition id,
        // which onItemClick uses to find the target state.
        for (Reason reason : listReasons) {
            Item item = new Item();
            item.setReasonsId(reason.getReasonId());
            item.setStateMachineTransitionId(stateMachineTransitionId);
            item.setmTitle(reason.getDescriptions());
            items.add(item);
        }
        // Cancel is added last with transition id 0, so onItemClick only closes the sheet for it;
        // two reasons give three items.
        Item itemCancel = new Item();
        itemCancel.setReasonsId(0L);
        itemCancel.setStateMachineTransitionId(0L);
        itemCancel.setmTitle(getResources().getString(R.string.btnCancel));
        items.add(itemCancel);
        return items;
    }

    /**
     * Method used to validate when exists a signature.
     *
     * @return boolean
     * @see boolean
     */
    public boolean validateIfExistsSignature() {
        // Builds the expected image path under the app's external Downloads folder plus the
        // configured app and image subfolders.
        String fileName = SIGNATURE + "_" + idWorkOrder + ".png";
        String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_folder_path) + getString(R.string.image_folder_path) + fileName;
        File imgFile = new File(path);
        // An empty signature file is removed first so a zero-byte image is not kept on disk.
        if (imgFile.exists() && imgFile.length() == 0) {
            imgFile.delete();
        }
        // The result comes from the signature record lookup by name and order, not from whether
        // the file exists.
        return signatureFacade.findSignatureByName(fileName, idWorkOrder) != null;
    }

    /**
     * Method called when item in sheet clicked.
     *
     * @param item The clicked item.
     * @return void
     */
    @Override
    public void onItemClick(Object item) {
        // The sheet closes before any work so that a failed check leaves the user back on the
        // fields screen.
        mBottomSheetDialog.dismiss();
        Item reasonItem = (Item) item;
        // The Cancel item has transition id 0, so nothing below runs for it.
        if (reasonItem.getStateMachineTransitionId() > 0) {
            // Transition leads to its target substate, whose parent State supplies the name that
            // decides close or cancel rules and the saved dates.
            StateMachineTransition stateMachineTransition = StateMachineTransitions.getInstance().findById(reasonItem.getStateMachineTransitionId());
            StateMachineState stateMachineState = StateMachineStates.getInstance().findById(stateMachineTransition.getStateCatalogTargetId());
            State state = States.getInstance().get(stateMachineState.getParent());
            boolean canClose = WorkFlowUtils.validateStateOrderCloseCancel(state.getName());
            Log.d("CERRANDO_LA_ORDEN", "Addtionalfieldactivity idStateTransition->" + reasonItem.getStateMachineTransitionId());
            // Both checks must pass; validateInventory has already shown a message when stock is
            // short.
            if (canClose && validateInventory()) {
                // Order matters: prepareToSave sets the new state and reviews, save sets dates and
                // updates stock, then the survey link and the field values are written.
                prepareToSave(reasonItem, stateMachineState, state);
                save(state.getName());
                updateSurvey();
                saveAdditionalField();
                List<Attachment> listAttachment = Attachments.getInstance().listUnSynced();
                List<Attachment> listProccess = Attachments.getInstance().listProccessUpload();
                boolean isConnectedToNetwork = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");
                // Sync starts only when no attachment is unsynced or mid-upload and the stored
                // connectivity flag is true. In that case the activity stays open until the
                // WorkOrders observer reports the end of progress, and showProgressBar then closes
                // it with the transition result because closeActivity is set here. Otherwise it
                // finishes here without syncing.
                if (listAttachment.isEmpty() && listProccess.isEmpty() && isConnectedToNetwork) {
                    closeActivity = true;
                    sync();
                } else {
                    sendIntent();
                    finish();
                }
            }
        }
    }

    /**
     * Method used to validate the product inventory in Stock.
     *
     * @return boolen
     * @see boolean
     */
    public boolean validateInventory() {
        // Returns at the first product that fails, so only one message is shown; type "0" products
        // are checked against stock, every other type only needs a serial number.
        for (WorkOrdersProduct part : listPart) {
            if (part.getProductType().equalsIgnoreCase("0")) {
                // For example, a part with quantity 3 and total stock 2 fails here and blocks the
                // transition.
                if (StockProducts.getInstance().getQuantityTotalStock(part.getIdProduct()) < part.getQuantity()) {
                    String productName = part.getNameProduct();
                    Log.d("OrderDetailFragment ", "validateInventory");
                    showMessageNotPartAvailable(productName);
                    return false;
                }
            } else if (part.getSerialNumber() == null) {
                Log.d("OrderDetailFragment ", "getSerialNumber() == null");
                showMessageNotPartAvailable(part.getNameProduct());
                return false;
            }
        }
        return true;
    }

    /**
     * Method used to show the notice of insufficient stock for a product.
     *
     * @param productName The product name.
     */
    private void showMessageNotPartAvailable(String productName) {
        // The product name is appended after a space to the stock warning text.
        String msg = getResources().getString(R.string.message_there_is_no_stock_for_the_product) + " " + productName;
        NotificationsManager.getInstance().createInAppMessageOverlay(this, msg, AppMsg.STYLE_ALERT);
    }

    /**
     * Method in charge of prepare to save the information entered by the user.
     *
     * @param item                 The selected reason item.
     * @param stateMachineState    The state machine state entity.
     * @param stateReferenceParent The state reference entity parent.
     * @return void
     */
    public void prepareToSave(Item item, StateMachineState stateMachineState, State stateReferenceParent) {
        try {
            // Copies the target substate's description, flags, position, parent, id, name and
            // workflow onto the order.
            workOrder.setActions(null);
            workOrder.setDescriptions(stateMachineState.getHelpDescription());
            workOrder.setIsEnd(stateMachineState.getIsEnd());
            workOrder.setIsInitial(stateMachineState.getIsInitial());
            workOrder.setPosition(stateMachineState.getPosition());
            workOrder.setReferenceAppId(stateMachineState.getParent());
            workOrder.setSubStateId(stateMachineState.getStateMachineStateId());
            workOrder.setSubStateName(stateMachineState.getDisplayName());
            workOrder.setWorkFlowId(stateMachineState.getWorkFLowId());
            String specialistName = Accounts.getInstance().getUserAccount().getSpecialistName();
            Reviews.getInstance();
            String reviewType = Reviews.getType(WorkOrder.class);
            // First review records the chosen reason's title as text; its id from add is needed
            // below as the change's review id.
            Review reviewWorkOrder = new Review(specialistName, 0, item.getmTitle(), new Date(), workOrder.getId(), reviewType, 0, 0, 0);
            reviewWorkOrder.setId(Reviews.getInstance().add(reviewWorkOrder));
            // Second review records the target substate, transition and reason ids for the same
            // order.
            Review reviewOperationState = new Review(specialistName, 0, new Date(), workOrder.getId(), reviewType, 0, stateMachineState.getStateMachineStateId(), item.getStateMachineTransitionId(), item.getReasonsId());
            reviewOperationState.setId(Reviews.getInstance().add(reviewOperationState));
            // A status change is written only when the substate's parent differs from the order's
            // current state; moving from state 3 to 5 saves a StatusId change with old "3" and new
            // "5".
            if (!Long.valueOf(workOrder.getState().getId()).equals(stateMachineState.getParent())) {
                long oldValue = workOrder.getState().getId();
                workOrder.setState(stateReferenceParent);
                Change change = new Change();
                change.setChangeType("Review");
                change.setAttribute("StatusId");
                change.setOldValue(String.valueOf(oldValue));
                change.setNewValue(String.valueOf(stateReferenceParent.getId()));
                change.setRelaId(0L);
                change.setReviId(reviewWorkOrder.getId());
                new Changes().save(change);
                List<Change> listChanges = new ArrayList<>();
                listChanges.add(change);
                reviewWorkOrder.setChanges(listChanges);
            }
            workOrder.setSync(WorkOrderStateEnum.Unsynchronized);
            WorkOrders.getInstance().update(workOrder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Update the current survey.
     *
     * @return void
     */
    public void updateSurvey() {
        Survey survey = Surveys.getInstance().findLastSurveyIdForServiceId(workOrder.getServiceId());
        // Without a survey for the service, the order is linked with survey id 0.
        long surveyId = survey == null ? 0L : survey.getSurveyid();
        OrderSurveyFacade.getInstance().add(workOrder.getId(), surveyId, 0);
    }

    /**
     * Method in charge of save a work order.
     *
     * @param stateReferenceName The name of the target state.
     * @return void
     */
    public void save(String stateReferenceName) {
        // Start date is set on the first move to in process and is never overwritten afterwards.
        if (getString(R.string.in_process).equals(stateReferenceName) && workOrder.getStartDate() == null) {
            workOrder.setStartDate(new Date());
        }
        // Closing always stamps the end date now and fills a missing start date with the same
        // moment.
        if (getString(R.string.closed).equals(stateReferenceName)) {
            if (workOrder.getStartDate() == null) {
                workOrder.setStartDate(new Date());
            }
            workOrder.setEndDate(new Date());
        } else if (getString(R.string.cancel).equals(stateReferenceName)) {
            // Cancelling an order that never started clears its end date; one already started gets
            // the end date now.
            if (workOrder.getStartDate() != null) {
                workOrder.setEndDate(new Date());
            } else {
                workOrder.setEndDate(null);
            }
        }
        // Attention dates are stored before the full update; stock is then changed for every part
        // of the order.
        WorkOrders.getInstance().updateDatesAttention(workOrder);
        WorkOrders.getInstance().update(workOrder);
        updateQuantityStock();
    }

    /**
     * Method in charge of update the product quantity in stock.
     *
     * @return void
     */
    public void updateQuantityStock() {
        for (WorkOrdersProduct part : listPart) {
            // Each part's id, serial number and quantity are handed to StockProducts, which
            // decides how the stock changes.
            StockProducts.getInstance().updateQuantityProduct(part.getIdProduct(), part.getSerialNumber(), part.getQuantity());
        }
    }

    @Override
    public void changeToSigned() {
        // Signature screen gets only the order id; no result is awaited, and onResume redraws the
        // rows on return.
        Intent intent = new Intent(this, SignatureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("idWorkOrder", idWorkOrder);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showDatePicker(boolean show, long fieldId, String value) {
        if (show) {
            valueDate = value;
            fieldIdSelected = fieldId;
            // Storing the field id and current value first lets onCreateDialog seed the picker and
            // lets updateDate write to the right field. Android builds dialog 1 through
            // onCreateDialog only on its first request and reuses it afterwards.
            setDate(null);
        }
    }

    @Override
    public void changeToOptions(boolean show, long fieldId, int position, long optionId, String value) {
        Log.d("OPTIONS", "envia-> " + fieldId + " position " + position + " optionId " + optionId);
        if (show) {
            // Row position is kept here because VisitTypeActivity returns only the option id and
            // value.
            this.position = position;
            Intent intent = new Intent(this, VisitTypeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("fieldId", fieldId);
            bundle.putLong("optionId", optionId);
            bundle.putString("title", value);
            intent.putExtras(bundle);
            // The result arrives in onActivityResult under REQUEST_VISIT_TYPE.
            startActivityForResult(intent, REQUEST_VISIT_TYPE);
        }
    }

    /**
     * Method in charge of setting the selected date on the selected field.
     *
     * @param year The year.
     * @param month The month.
     * @param dayOfMonth The day of month.
     * @return void
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        Calendar calendarSelect = Calendar.getInstance();
        // Picker months start at 0 like Calendar months, so the value is passed through unchanged,
        // with 0 meaning January.
        calendarSelect.set(year, month, dayOfMonth);
        String date = DateUtils.convertDateToStringShort(calendarSelect.getTime());
        // The short date string is written into the field last chosen in showDatePicker.
        adapter.updateValues(fieldIdSelected, date);
    }

    /**
     * Receive information from a intent opened.
     *
     * @param requestCode The request code on which we are getting the information.
     * @param resultCode  The result code on which we are getting the information.
     * @param data        The data intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and the presence of extras are checked before the option is
        // applied to the stored row.
        if (requestCode == REQUEST_VISIT_TYPE && data != null && data.getExtras() != null) {
            long optionSelected = data.getLongExtra("optionSelected", 0);
            // A missing option value becomes an empty string.
            String value = data.getExtras().getString("optionValue", "");
            Log.d("OPTIONS", "envia-> " + optionSelected + " position " + position + " optionId " + value);
            adapter.updateOption(optionSelected, value, position);
        }
    }

    /**
     * Method in charge of show the date dialog.
     *
     * @param view The view attached to the method.
     * @return void
     */
    public void setDate(View view) {
        // Dialog id 1 is the only one onCreateDialog builds.
        showDialog(1);
    }

    /**
     * Method in charge of creating the date dialog.
     *
     * @param id The dialog id.
     * @return Dialog
     * @see Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        int day;
        int month;
        int year;
        // A stored field value presets the picker on that date; an empty or null value presets it
        // on today.
        if (valueDate != null && !"".equals(valueDate)) {
            Date date = DateUtils.getDateFromString(valueDate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        switch (id) {
            case 1:
                return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        // Any id other than 1 yields no dialog.
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        // WorkOrders may notify from another thread, so all view work is posted to the UI thread.
        runOnUiThread(() -> {
            if (o instanceof WorkOrders && arg != null) {
                // The argument is a progress flag: true when sync work starts, false when it ends.
                boolean showProgress = (boolean) arg;
                showProgressBar(showProgress);
                // When progress ends and the stored connectivity flag is false (true if never
                // saved), an offline notice is shown.
                if (!showProgress && !getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("isConnectedToNetwork", true)) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(AdditionalFieldsActivity.this, R.string.msg_mode_offline, AppMsg.STYLE_ALERT);
                }
            }
        });
    }

    /**
     * Method in charge of show the update progress bar.
     *
     * @param show loading status.
     * @return void
     */
    public void showProgressBar(boolean show) {
        if (!show) {
            // Hiding is done through a new thread that posts back to the UI thread, so it runs as
            // a later UI task.
            Thread closeThread = new Thread(() -> runOnUiThread(() -> {
                relativeLayoutProgress.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                disabledBack = false;
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The deferred close set by onItemClick happens here, returning the transition id
                // before finishing.
                if (closeActivity) {
                    sendIntent();
                    finish();
                    closeActivity = false;
                }
                // Rebuilds the menu now that disabledBack is false, so the confirm item comes
                // back.
                invalidateOptionsMenu();
            }));
            closeThread.start();
        } else {
            // The overlay is shown only when the stored connectivity flag is true; offline,
            // progress is ignored.
            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                relativeLayoutProgress.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                disabledBack = true;
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Send Intent with the information of state Machine Transition.
     *
     * @return void
     */
    public void sendIntent() {
        Bundle bundle = new Bundle();
        // The caller receives the transition id this screen was opened for.
        bundle.putLong("stateMachineTransitionId", idStateMachineTransition);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        // When hosted inside a parent activity, the result is set on that parent instead.
        if (this.getParent() == null) {
            Log.d("CERRANDO_LA_ORDEN", "workdetailAdapter idStateTransition->" + idStateMachineTransition);
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    /**
     * Sync with the server.
     *
     * @return void
     */
    public void sync() {
        Log.d("Sincronizando", "WorkDetailActivity");
        // Starts a server sync; its progress comes back through the WorkOrders observer.
        SyncServer sync = new SyncServer();
        sync.sync();
    }

    /**
     * OnBackPressed method listener.
     *
     * @return void
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while sync progress is on screen, matching the hidden home button.
        if (!disabledBack) {
            finish();
        }
    }
}
