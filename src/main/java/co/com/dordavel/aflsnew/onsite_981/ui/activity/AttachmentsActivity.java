/*
 * Shows the attachments of one work order, or a list handed in through the intent, split into
 * today's entries and older ones, and lets the user add photos, videos, voice notes, gallery media
 * and documents. A capture or pick returns to onActivityResult, which builds a new Attachment and
 * usually sends media through ShowImageVideoActivity for preview and location before compressing
 * it. The compressor calls publishResult, which checks size and extension and passes the file to
 * saveAttachment. Saving copies the file into the app folder, stamps the location gathered in
 * mapGeocoding, stores it through AttachmentsFacade and syncs when online, or asks before
 * replacing a stored file with the same name. The fields attachment, typeOfAttachment,
 * saveImageVideo and mapGeocoding carry one attachment through these asynchronous steps, and a new
 * result replaces them even if the previous attachment was never saved.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.facade.AttachmentsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.ArcGisTokenRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.request.HttpUrlRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.utils.FileRequestUtils;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.AttachmentsAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.FileUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.ListUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.UrlSigner;

import com.dordavel.arandacompressmodule.utils.AppConstant;
import com.dordavel.arandacompressmodule.utils.FileCompressorUtility;
import com.dordavel.arandacompressmodule.utils.GeneralUtils;
import com.devspark.appmsg.AppMsg;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Implements OnTaskFinish so that the compressor started by GeneralUtils.compressFile hands the
 * compressed file back through publishResult, which continues the save.
 */
public class AttachmentsActivity extends AppCompatActivity implements FileCompressorUtility.OnTaskFinish {
    /**
     * Request codes passed to startActivityForResult and matched in the switch of
     * onActivityResult. They only need to differ from each other and from ACTION_IMAGE_RECORDER.
     */
    private static final int ACTION_REQUEST_GALLERY_PHOTO_VIDEO = 6800;
    private static final int ACTION_REQUEST_CAMERA_PHOTO = 6801;
    private static final int ACTION_REQUEST_GALLERY_VIDEO = 6802;
    private static final int ACTION_REQUEST_CAMERA_VIDEO = 6803;
    private static final int ACTION_REQUEST_GALLERY_AUDIO = 6804;
    private static final int ACTION_REQUEST_AUDIO_RECORDER = 6805;
    private static final int ACTION_REQUEST_DOCUMENTS = 6806;
    /**
     * Code used for every launch of ShowImageVideoActivity, the preview step. Its result carries
     * the description and the saveAttach choice back to onActivityResult, where the file is
     * compressed.
     */
    private static final int ACTION_IMAGE_RECORDER = 200;

    /**
     * Runtime permission codes. Storage requests use 0 and 5 to 9 so the grant handler knows which
     * step follows.
     */
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 1;
    /**
     * Photo and video both ask for CAMERA. The separate codes tell onRequestPermissionsResult
     * whether a grant continues with callAddPhoto or with callAddVideo.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_VIDEO = 3;

    /**
     * Location of the media being processed: a file URI for camera photos and saved videos, the
     * picked content URI for gallery items. The ACTION_IMAGE_RECORDER result reads the file back
     * from it, so it must not change between the capture and the preview's return.
     */
    private Uri initialURI = null;
    /**
     * Attachment under construction. It is replaced on each successful activity result and filled
     * by later steps until saveAttachment or updateAttachmentConfirm stores it.
     */
    private Attachment attachment;
    private List<Attachment> attachmentsToday;
    private AttachmentsAdapter adapter;
    /**
     * Work order id taken from the ID extra. It scopes every facade query and becomes the woId of
     * new attachments. It stays null for order-related lists, because it is only read when the
     * intent does not supply a list.
     */
    private Long keyID;
    private RelativeLayout relativelayoutMark;
    private AttachmentsFacade attachmentFacade;
    /**
     * Description typed in the preview. confirmSave only saves when it is non-empty. onResume, a
     * successful save and a confirmed replace all reset it to an empty string.
     */
    private String fileDescriptionTxt;
    /**
     * Count of selected rows, shown as the action mode title. Both lists share it, and it goes
     * back to 0 when a delete runs or a selection mode ends.
     */
    private int titleCOuntAttachment;
    private ListView listTodayAttach, listOthersAttachments;
    private AttachmentsAdapter adapterOther;
    private FloatingActionsMenu fab;
    private boolean showFab;
    private FileRequest fileRequest;
    /**
     * True when the intent supplies a ready list under attach_list. Rows then cannot be marked for
     * deletion and the add menu stays hidden.
     */
    private boolean isOrderRelation;
    private List<Attachment> attachmentsOthers;
    private GPSTracker gpsTracker;
    /**
     * Location gathered for the pending attachment under the keys address, latitud and longitud.
     * assignDataGeocoding copies it onto the attachment and then sets it to null.
     */
    private HashMap<String, Object> mapGeocoding;
    private String apiKey;
    /**
     * Provider flags set once by mapsProvider. Exactly one of isNominatim, isArgis,
     * isGooglePremium and isGoogle becomes true, and isProviderGoogleEnable chooses between that
     * online service and the platform Geocoder.
     */
    private boolean isArgis;
    private boolean isNominatim;
    private boolean isGoogle;
    private boolean isProviderGoogleEnable;
    private String arcGisToken;
    private boolean isGooglePremium;
    private String clientId;
    private String keyPrivateString;

    /**
     * Whether the current result should be stored once compression finishes. publishResult reads
     * it together with typeOfAttachment, so both must still hold the values set by the result that
     * started the compression.
     */
    private boolean saveImageVideo;
    private String typeOfAttachment;
    /**
     * True only while onActivityResult handles a document pick. It is set back to false before
     * that call returns.
     */
    private boolean fromOtherAttach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that helpers reading FieldServiceApplication.getCurrentActivity, such as
        // the in-app message overlays and uploadAttachServer, act on this screen.
        FieldServiceApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_attachments);
        // An empty VM policy means no VM-level StrictMode checks apply to the process from here
        // on. That matters because initialURI holds plain file URIs.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Storage is requested up front with code 0. The grant handler has no case for 0 and
        // passes it to the superclass. The add buttons ask again with their own codes if storage
        // is still missing.
        if (!checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermisionWriteSD(0);
        }
        // mapsProvider must run before any geocoding so the provider flags and keys are set. The
        // tracker created here is replaced before each photo capture.
        mapsProvider();
        gpsTracker = new GPSTracker(this);
        relativelayoutMark = findViewById(R.id.relativeImageMark);
        attachmentFacade = new AttachmentsFacade();
        fileRequest = new FileRequest();
        relativelayoutMark.setVisibility(View.GONE);
        listTodayAttach = findViewById(R.id.listToday);
        listTodayAttach.setHeaderDividersEnabled(false);

        listOthersAttachments = findViewById(R.id.listOthers);
        listOthersAttachments.setHeaderDividersEnabled(false);

        // Reads the intent and fills attachmentsToday, attachmentsOthers and isOrderRelation. The
        // adapters below and the add-menu setup read these, so it has to run first.
        validateExistAttachment();
        final List<Attachment> listTodayDelete = new ArrayList<Attachment>();
        listTodayAttach.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        adapter = new AttachmentsAdapter(this, attachmentsToday, null);
        // The saved colorImage preference tints the status bar. A value of 0 means unset and falls
        // back to the pressed green.
        int color = SharedPreferencesEditor.getInt("colorImage");
        color = color == 0 ? ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed) : color;
        Toolbar toolbar = findViewById(R.id.toolbarAttach);
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        color = color == 0 ? ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed) : color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(color);
        }
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.title_section_attachment);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        fromOtherAttach = false;
        // Holds row positions minus one, so with one header row, row 1 maps to item 0. Both lists
        // share it, and it is passed to the adapter to mark the chosen items.
        final TreeSet selectedPositions = new TreeSet();

        final int finalColor = color;
        listTodayAttach.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if(!isOrderRelation) {
                    // A position already in the set means a deselect, otherwise a select. For
                    // example, tapping row 3 stores 2 and raises the title to 1; tapping row 3
                    // again removes 2 and lowers the title to 0.
                    if (!selectedPositions.contains(position - 1)) {
                        Log.d("TRAZAATTACH", "1.1");
                        titleCOuntAttachment++;
                        mode.setTitle(String.valueOf(titleCOuntAttachment));
                        selectedPositions.add(position - 1);
                        listTodayDelete.add((Attachment) listTodayAttach.getItemAtPosition(position));
                    } else {
                        titleCOuntAttachment--;
                        mode.setTitle(String.valueOf(titleCOuntAttachment));
                        selectedPositions.remove(position - 1);
                        Attachment attach = (Attachment) listTodayAttach.getItemAtPosition(position);
                        if (attach != null) {
                            listTodayDelete.remove(attach);
                        }
                    }
                    adapter = new AttachmentsAdapter(getBaseContext(), attachmentsToday, selectedPositions);
                    adapter.notifyDataSetChanged();
                    // A new adapter is built with selectedPositions on each toggle. Setting it is posted so it
                    // runs after the list finishes handling the current check event.
                    listTodayAttach.post(() -> listTodayAttach.setAdapter(adapter));
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Hides the toolbar and the add menu and greys the status bar while rows are being
                // selected; onDestroyActionMode restores all three. Returning true starts the mode
                // even for order-related lists, where no delete menu is inflated.
                if(!isOrderRelation) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_delete_attach, menu);
                    Toolbar toolbar = findViewById(R.id.toolbarAttach);
                    toolbar.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        getWindow().setStatusBarColor(getResources().getColor(R.color.grey_action_bar));
                    }
                    fab.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Removes the marked attachments through the adapter. Finishing the mode
                        // then triggers onDestroyActionMode, which reloads both groups.
                        adapter.remove(new ArrayList<>(listTodayDelete));
                        mode.finish();
                        titleCOuntAttachment = 0;
                        return true;

                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Rebuilds the screen from its source. validateExistAttachment reloads both
                // groups, the today header tagged 1 is removed when nothing is left, and an
                // adapter without selection replaces the one that marked rows.
                findViewById(R.id.toolbarAttach).setVisibility(View.VISIBLE);
                titleCOuntAttachment = 0;
                validateExistAttachment();
                if (attachmentsToday.isEmpty()) {
                    View v = listTodayAttach.findViewWithTag("1");
                    listTodayAttach.removeHeaderView(v);
                }
                adapter = new AttachmentsAdapter(getBaseContext(), attachmentsToday, null);

                adapter.notifyDataSetChanged();
                listTodayAttach.setAdapter(adapter);
                listTodayDelete.clear();
                selectedPositions.clear();
                validateIfShowMarkWater();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(finalColor);
                }
                ListUtils.setDynamicHeight(listTodayAttach);
                ListUtils.setDynamicHeight(listOthersAttachments);
                if(!isOrderRelation) fab.setVisibility(View.VISIBLE);
            }
        });
        // With no entries for today, the list is hidden and the other list switches to
        // wrap-content layout params. Otherwise a header tagged 1 is added once;
        // onDestroyActionMode later finds it by that tag.
        if (attachmentsToday.isEmpty()) {
            listTodayAttach.setVisibility(View.GONE);
            listOthersAttachments.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            listTodayAttach.setVisibility(View.VISIBLE);
            if (listTodayAttach.getHeaderViewsCount() == 0) {
                View viewLbl = getLayoutInflater().inflate(R.layout.header_list_today_attachment, null);
                viewLbl.setTag("1");
                listTodayAttach.addHeaderView(viewLbl);
            }
        }
        listTodayAttach.setAdapter(adapter);
        // Taps on the header row are ignored. A file already present locally opens directly;
        // otherwise DownLoadFileAsync fetches it while the row shows its spinner.
        listTodayAttach.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= listTodayAttach.getHeaderViewsCount()) {
                if (attachmentFacade.existsFile((Attachment) listTodayAttach.getItemAtPosition(position))) {
                    FileRequestUtils.openFile((Attachment) listTodayAttach.getItemAtPosition(position));
                } else {
                    new DownLoadFileAsync(view).execute((Attachment) listTodayAttach.getItemAtPosition(position));
                }
            }
        });
        adapterOther = new AttachmentsAdapter(this, attachmentsOthers, null);
        listOthersAttachments.setAdapter(adapterOther);
        // The other list gets the same modal multi-select and shares selectedPositions and the
        // title count with the today list.
        listOthersAttachments.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Selected rows of the other list. They are kept apart from listTodayDelete so a delete
        // here removes only through adapterOther.
        final List<Attachment> listOthersDelete = new ArrayList<Attachment>();
        listOthersAttachments.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Same toggle as the today list, sharing selectedPositions and titleCOuntAttachment; as there,
                // nothing is tracked or deleted for order-related lists.
                if (isOrderRelation) return;
                if (!selectedPositions.contains(position - 1)) {
                    titleCOuntAttachment++;
                    mode.setTitle(String.valueOf(titleCOuntAttachment));
                    selectedPositions.add(position - 1);
                    listOthersDelete.add((Attachment) listOthersAttachments.getItemAtPosition(position));
                } else {
                    titleCOuntAttachment--;
                    mode.setTitle(String.valueOf(titleCOuntAttachment));
                    selectedPositions.remove(position - 1);
                    Attachment attach = (Attachment) listOthersAttachments.getItemAtPosition(position);
                    listOthersDelete.remove(attach);
                }
                adapterOther = new AttachmentsAdapter(getBaseContext(), attachmentsOthers, selectedPositions);
                adapterOther.notifyDataSetChanged();
                listOthersAttachments.post(() -> listOthersAttachments.setAdapter(adapterOther));
                // This list greys the status bar on each toggle, while the today list does it once
                // in onCreateActionMode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(ContextCompat.getColor(getBaseContext(), R.color.grey_action_bar));
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (isOrderRelation) return true;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_attach, menu);
                Toolbar toolbar = findViewById(R.id.toolbarAttach);
                toolbar.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        adapterOther.remove(new ArrayList<>(listOthersDelete));
                        mode.finish();
                        titleCOuntAttachment = 0;

                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                findViewById(R.id.toolbarAttach).setVisibility(View.VISIBLE);
                titleCOuntAttachment = 0;
                validateExistAttachment();
                if (attachmentsOthers.isEmpty()) {
                    View v = listOthersAttachments.findViewWithTag("2");
                    listOthersAttachments.removeHeaderView(v);
                }
                adapterOther = new AttachmentsAdapter(getBaseContext(), attachmentsOthers, null);

                adapterOther.notifyDataSetChanged();
                listOthersAttachments.setAdapter(adapterOther);
                listOthersDelete.clear();
                selectedPositions.clear();
                validateIfShowMarkWater();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(finalColor);
                }
                ListUtils.setDynamicHeight(listTodayAttach);
                ListUtils.setDynamicHeight(listOthersAttachments);
                if(!isOrderRelation) fab.setVisibility(View.VISIBLE);
            }
        });
        // Same layout switch as for today's list. Before API 19 a ListView accepted header views
        // only before an adapter was set, so the adapter is cleared, the header tagged 2 is added,
        // and a new adapter is set.
        if (attachmentsOthers.isEmpty()) {
            listOthersAttachments.setVisibility(View.GONE);
            listTodayAttach.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            listOthersAttachments.setVisibility(View.VISIBLE);
            if (listOthersAttachments.getHeaderViewsCount() == 0) {
                listOthersAttachments.setAdapter(null);
                View viewLbl = getLayoutInflater().inflate(R.layout.header_others_attchments, null);
                viewLbl.setTag("2");
                listOthersAttachments.addHeaderView(viewLbl);
            }
            adapterOther = new AttachmentsAdapter(this, attachmentsOthers, null);
            adapterOther.notifyDataSetChanged();
            listOthersAttachments.setAdapter(adapterOther);
        }

        listOthersAttachments.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= listOthersAttachments.getHeaderViewsCount()) {
                if (attachmentFacade.existsFile((Attachment) listOthersAttachments.getItemAtPosition(position))) {
                    FileRequestUtils.openFile((Attachment) listOthersAttachments.getItemAtPosition(position));
                } else {
                    new DownLoadFileAsync(view).execute((Attachment) listOthersAttachments.getItemAtPosition(position));
                }
            }
        });
        // Yes copies the pending description onto the attachment. Both buttons reset
        // fileDescriptionTxt to an empty string.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    attachment.setDescription(fileDescriptionTxt);
                    fileDescriptionTxt = "";
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    fileDescriptionTxt = "";
                    break;
                default:
                    break;
            }
        };
        androidx.appcompat.app.AlertDialog.Builder replaceDialogBuilder = new AlertDialog.Builder(this);
        replaceDialogBuilder.setTitle(getString(R.string.attach_replace_title))
                .setMessage(getString(R.string.attach_replace_msg))
                .setPositiveButton(getString(R.string.yes_choice), dialogClickListener)
                .setNegativeButton(getString(R.string.no_choice), dialogClickListener);
        final View backGroundWhite = findViewById(R.id.background_dimmer);
        fab = findViewById(R.id.menu_fab);
        // For order-related lists the add menu is hidden and none of its buttons get listeners.
        if (isOrderRelation) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setOnFloatingActionsMenuUpdateListener(new com.getbase.floatingactionbutton.FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                // The dimmer view is shown while the add menu is open and hidden again when it
                // closes.
                @Override
                public void onMenuExpanded() {
                    backGroundWhite.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMenuCollapsed() {
                    backGroundWhite.setVisibility(View.GONE);
                }
            });
            FloatingActionButton actionPhotoVideo = findViewById(R.id.addPhotoVideoGallery);
            FloatingActionButton actionCAM = findViewById(R.id.addPhoto);
            FloatingActionButton actionVideo = findViewById(R.id.addVideo);
            FloatingActionButton actionAudio = findViewById(R.id.addVoiceNote);
            FloatingActionButton actionDocument = findViewById(R.id.addDocument);

            FloatingActionButton actionGallery = AppUtils.changeColorImage(actionPhotoVideo);

            actionGallery.setOnClickListener(view -> {
                // Each add button allows a new attachment only while the work order has fewer than
                // 10 stored: with 9 the action goes on, with 10 the limit message appears. Storage
                // permission is checked next, then the camera or microphone.
                if (attachmentFacade.geAttachments(keyID).size() < 10) {
                    if (checkPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        callGalleryImageVideo();
                    } else {
                        // The request code picks what onRequestPermissionsResult does after a
                        // storage grant. 8 opens the gallery, 9 opens the document picker, 5 and 6
                        // continue with the camera, and 7 continues with the microphone.
                        requestPermisionWriteSD(8);
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_file_max_allowed), AppMsg.STYLE_ALERT);
                }
            }); //Gallery

            actionCAM.setOnClickListener(v -> {
                if (attachmentFacade.geAttachments(keyID).size() < 10) {
                    if (checkPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (checkPermission(getBaseContext(), Manifest.permission.CAMERA)) {
                            // Each photo gets a new tracker. The image branch of the preview
                            // result stops it with stopUsingGPS after the file is handed to the
                            // compressor.
                            gpsTracker = new GPSTracker(this);
                            callAddPhoto();
                        } else {
                            requestPermisionCamera();
                        }
                    } else {
                        requestPermisionWriteSD(5);
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_file_max_allowed), AppMsg.STYLE_ALERT);
                }
            });
            actionVideo.setOnClickListener(view -> {
                if (attachmentFacade.geAttachments(keyID).size() < 10) {
                    if (checkPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (checkPermission(getBaseContext(), Manifest.permission.CAMERA)) {
                            callAddVideo();
                        } else {
                            requestPermisionVideo();
                        }
                    } else {
                        requestPermisionWriteSD(6);
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_file_max_allowed), AppMsg.STYLE_ALERT);
                }
            });
            actionAudio.setOnClickListener(view -> {
                if (attachmentFacade.geAttachments(keyID).size() < 10) {
                    if (checkPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (checkPermission(getBaseContext(), Manifest.permission.RECORD_AUDIO)) {
                            callAudioRecorder();
                        } else {
                            requestPermision();
                        }
                    } else {
                        requestPermisionWriteSD(7);
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_file_max_allowed), AppMsg.STYLE_ALERT);
                }
            });
            actionDocument.setOnClickListener(view -> {
                if (attachmentFacade.geAttachments(keyID).size() < 10) {
                    if (checkPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        callAttachOther();
                    } else {
                        // Code 9 makes a storage grant here continue by opening the document
                        // picker.
                        requestPermisionWriteSD(9);
                    }
                } else {
                    NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.msg_file_max_allowed), AppMsg.STYLE_ALERT);
                }
            });//OtherAttchment
        }

        if (showFab && !isOrderRelation) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        ListUtils.setDynamicHeight(listTodayAttach);
        ListUtils.setDynamicHeight(listOthersAttachments);
    }


    /**
     * Rereads the launching intent each time it is called, so showFab and isOrderRelation follow
     * the current extras. Bundle.getLong returns 0 when ID is missing, so whenever any extras
     * exist keyID becomes 0 rather than staying null. The watermark is shown for an empty list but
     * never hidden here; saving hides it.
     */
    public void validateExistAttachment() {
        List<Attachment> attchList = new ArrayList<>();
        try {
            showFab = getIntent().getBooleanExtra("showFab", true);
            isOrderRelation = getIntent().getBooleanExtra("is_order_relation", false);
            if (isOrderRelation) {
                attchList = (List<Attachment>) getIntent().getSerializableExtra("attach_list");
                isOrderRelation = true;
            } else {
                isOrderRelation = false;
                if (getIntent().getExtras() != null) {
                    keyID = getIntent().getExtras().getLong("ID");
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d("Attach", String.valueOf(e));
        }catch (Exception e){
            Log.d("Attach", String.valueOf(e));
        }

        // The store is read only for a work order. Order-related lists use the intent's list as
        // given.
        if (!isOrderRelation && keyID != null) {
            attchList = attachmentFacade.geAttachments(keyID);
        }
        if (attchList.isEmpty()) {
            relativelayoutMark.setVisibility(View.VISIBLE);
        }
        attachmentsToday = new ArrayList<>();
        attachmentsOthers = new ArrayList<>();
        // Entries whose creation date DateUtils.isForToday accepts go to attachmentsToday. All
        // others go to attachmentsOthers, each group in stored order.
        for (Attachment attachment : attchList) {
            if (DateUtils.isForToday(attachment.getCreationDate())) {
                attachmentsToday.add(attachment);
            } else {
                attachmentsOthers.add(attachment);
            }
        }
        if (attachmentsToday.isEmpty()) {
            listTodayAttach.setVisibility(View.GONE);
        } else {
            listTodayAttach.setVisibility(View.VISIBLE);
        }

        if (attachmentsOthers.isEmpty()) {
            listOthersAttachments.setVisibility(View.GONE);
        } else {
            listOthersAttachments.setVisibility(View.VISIBLE);
        }
    }

    // Video
    public void callAddVideo() {
        try {
            // Asks the camera app for quality 0, the low-quality setting, at most 10 * 1024 * 1024
            // = 10,485,760 bytes and 60 seconds. saveVideo copies the result, and getSizeForFile
            // still applies its own limit of 10,000,000 bytes.
            Intent vidCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            vidCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            vidCaptureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) 10 * 1024 * 1024);
            vidCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
            ContentValues videoValues = new ContentValues();
            videoValues.put(MediaStore.Images.Media.TITLE, "VideoTitle");
            videoValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            startActivityForResult(vidCaptureIntent, ACTION_REQUEST_CAMERA_VIDEO);
        } catch (ActivityNotFoundException e) {
            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.message_camera_error), AppMsg.STYLE_ALERT);
        }
    }

    public void callGalleryImageVideo() {
        try {
            // The intent carries a space-separated type string. In onActivityResult the file's
            // extension, not this type, decides between image and video.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/* video/*");
            startActivityForResult(intent, ACTION_REQUEST_GALLERY_PHOTO_VIDEO);
        } catch (ActivityNotFoundException e) {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.message_camera_error), AppMsg.STYLE_ALERT);
        }
    }

    // Photo
    public void callAddPhoto() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size picture where EXTRA_OUTPUT points; without it only a
            // small thumbnail comes back. Spaces in the formatted time become underscores and colons
            // are removed; photos taken within the same formatted instant get the same name, and the
            // later one overwrites the earlier file.
            File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_folder_path) + getString(R.string.image_folder_path)
                    + "picture_" + FieldServiceApplication.getDateFormat().format(new Date()).replace(" ", "_").replace(":", "") + ".jpg");
            initialURI = Uri.fromFile(photoFile);
            // The camera app gets a FileProvider content URI for the file plus write permission,
            // while initialURI keeps the plain file URI that the result handler turns back into a
            // File.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "co.com.dordavel.aflsnew.onsite_981", photoFile));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(takePictureIntent, ACTION_REQUEST_CAMERA_PHOTO);
        } catch (Exception e) {
            NotificationsManager.getInstance().createInAppMessageOverlay(FieldServiceApplication.getCurrentActivity(), FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.message_camera_error), AppMsg.STYLE_ALERT);
        }
    }

    // AUDIO
    public void callAudioRecorder() {
        // The size limit is 1,048,576 bytes. The result handler reads extras named path, comment
        // and saveAttach, so the recorder that answers must return them.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 1048576);// bytes (1 Mb)
        intent.putExtra("duration", 60000);
        startActivityForResult(intent, ACTION_REQUEST_AUDIO_RECORDER);
    }

    // Documents
    public void callAttachOther() {
        // Accepts any openable file type. onActivityResult classifies the pick from the URI text,
        // and processSaveAttachment blocks some extensions.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, ACTION_REQUEST_DOCUMENTS);
    }

    /**
     * Shows the watermark when this work order has no stored attachments; it never hides it.
     * Order-related lists skip the check because they have no keyID.
     */
    public void validateIfShowMarkWater() {
        if (!isOrderRelation && attachmentFacade.geAttachments(keyID).isEmpty()) {
            relativelayoutMark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the query gives no
     * row or throws IllegalArgumentException. The cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (IllegalArgumentException e) {
            Log.d("Attachments", String.valueOf(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public String getFileName(String fileName) {
        String name = null;
        // Joins every dot-separated part except the last, keeping the inner dots. "my.report.pdf"
        // gives "my.report", and a name with no dot gives "".
        String[] parts = fileName.split("\\.");
        StringBuilder nameBuild = new StringBuilder();

        for (int i = 0; i < parts.length - 1; i++) {
            if (i > 0) nameBuild.append('.');
            nameBuild.append(parts[i]);
        }
        name = nameBuild.toString();
        return name;
    }

    /**
     * Returns the text after the last dot: "clip.final.mp4" gives "mp4" and a dotless "notes"
     * gives "notes". Because split drops trailing empty parts, "name." gives "name" rather than an
     * empty string.
     */
    public String getFileExtention(String fileName) {
        String extention = null;
        String[] parts = fileName.split("\\.");
        extention = parts[parts.length - 1];
        return extention;
    }

    /**
     * Calls CursorLoader.loadInBackground directly, so the query runs on the calling thread. The
     * DATA column is read from the first row.
     */
    public String getPath(Uri uriPath) {
        String result = "";
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA
        };
        CursorLoader cursorLoader = new CursorLoader(this, uriPath, projection, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        typeOfAttachment = "";
        saveImageVideo = false;
        if (resultCode == RESULT_OK) {
            attachment = new Attachment();
            attachment.setCreationDate(new Date());
            attachment.setWoId(keyID);
            fromOtherAttach = false;
            switch (requestCode) {
                case 0: // Video already stored at initialURI
                {
                    // Reads description and saveAttach from the result and compresses the video at
                    // initialURI as IS_VIDEO with CALIDAD_BAJA. publishResult then continues the
                    // save.
                    File in = new File(initialURI.getPath());
                    typeOfAttachment = getString(R.string.video_type);
                    saveImageVideo = data.getExtras().getBoolean("saveAttach");
                    fileDescriptionTxt = data.getExtras().getString("description");
                    attachment.setDescription(fileDescriptionTxt);
                    GeneralUtils.compressFile(in, this, AppConstant.IS_VIDEO, false, AppConstant.CALIDAD_BAJA);
                }
                break;
                case ACTION_REQUEST_AUDIO_RECORDER: { // AUDIO
                    if (data != null) {
                        try {
                            // The recorder reports its file under path. Online, the address lookup
                            // runs without an intent, so it only fills mapGeocoding; offline, only
                            // GPS coordinates are kept. The file is then compressed, and
                            // publishResult saves it if saveAttach was set.
                            File audioFile = new File(data.getExtras().get("path").toString());
                            typeOfAttachment = getString(R.string.audio_type);
                            fileDescriptionTxt = data.getExtras().getString("comment");
                            saveImageVideo = data.getExtras().getBoolean("saveAttach");
                            attachment.setDescription(fileDescriptionTxt);
                            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                                getGeolocation(null, null);
                            } else {
                                setCoordenateAttach();
                            }
                            GeneralUtils.compressFile(audioFile, this, AppConstant.IS_AUDIO, false, AppConstant.CALIDAD_BAJA);
                        } catch (Exception e) {
                            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);
                        }
                    }
                }
                break;
                case ACTION_REQUEST_DOCUMENTS: { // Other Documents
                    if (data != null) {
                        // The type is chosen by which of the audio, image and video type strings
                        // the URI text contains, checked in that order; anything else counts as a
                        // document. A failed copy sets saveImageVideo to false, so
                        // processSaveAttachment gets a null file and stores nothing.
                        Uri dataUri = Uri.parse(String.valueOf(data.getData()));
                        saveImageVideo = true;
                        fromOtherAttach = true;
                        File in = null;
                        if (dataUri.toString().contains(getResources().getString(R.string.audio_type))) {
                            try {
                                in = FileUtils.getFileFromUri(this, dataUri);
                                typeOfAttachment = getResources().getString(R.string.audio_type);
                            } catch (Exception e) {
                                saveImageVideo = false;
                                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);
                            }
                        } else if (dataUri.toString().contains(getResources().getString(R.string.image_type))) {
                            try {
                                in = FileUtils.getFileFromUri(this, dataUri);
                                typeOfAttachment = getResources().getString(R.string.image_type);
                            } catch (Exception e) {
                                saveImageVideo = false;
                                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);
                            }
                        } else if (dataUri.toString().contains(getResources().getString(R.string.video_type))) {
                            try {
                                in = FileUtils.getFileFromUri(this, dataUri);
                                typeOfAttachment = getResources().getString(R.string.video_type);
                            } catch (Exception e) {
                                saveImageVideo = false;
                                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);
                            }
                        } else {
                            try {
                                in = FileUtils.getFileFromUri(this, dataUri);
                                typeOfAttachment = getString(R.string.document_type);
                                saveImageVideo = true;
                            } catch (Exception e) {
                                saveImageVideo = false;
                                NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.attach_file_save_fail), AppMsg.STYLE_ALERT);
                            }
                        }
                        processSaveAttachment(in, typeOfAttachment, saveImageVideo);
                    }
                }
                break;
                case ACTION_IMAGE_RECORDER: // Show Video and File
                {
                    try {
                        File in = FileUtils.getFileFromUri(this, initialURI);
                        // The extension is taken twice, here and again inside detectImageVideo. A
                        // dotless string comes back unchanged, so "picture_x.jpg" gives "jpg",
                        // then "jpg" again, and returns 2. Extensions other than jpg, jpeg, png,
                        // avi, mov, mp4, wmv and 3gp return -1, neither branch runs, and nothing
                        // is compressed or saved.
                        int resultAttach = detectImageVideo(getFileExtention(in.getName()));
                        if (resultAttach == AppConstant.IS_IMAGE) {
                            boolean isImageGallery = data.getExtras().getBoolean("isImageGallery");
                            typeOfAttachment = getString(R.string.image_type);
                            saveImageVideo = data.getExtras().getBoolean("saveAttach");
                            fileDescriptionTxt = data.getExtras().getString("description");
                            attachment.setDescription(fileDescriptionTxt);
                            GeneralUtils.compressFile(in, this, AppConstant.IS_IMAGE, false, AppConstant.CALIDAD_BAJA);
                            // The tracker started for the capture is released once the image has
                            // gone to the compressor.
                            if (gpsTracker != null)
                                gpsTracker.stopUsingGPS();
                        } else if (resultAttach == AppConstant.IS_VIDEO) {
                            typeOfAttachment = getString(R.string.video_type);
                            saveImageVideo = data.getExtras().getBoolean("saveAttach");
                            fileDescriptionTxt = data.getExtras().getString("description");
                            attachment.setDescription(fileDescriptionTxt);
                            GeneralUtils.compressFile(in, this, AppConstant.IS_VIDEO, false, AppConstant.CALIDAD_BAJA);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    break;
                }
                case ACTION_REQUEST_CAMERA_PHOTO: // Photo
                {
                    try {
                        // The camera wrote the full-size picture to the file that callAddPhoto
                        // passed as EXTRA_OUTPUT and kept in initialURI.
                        File file = new File(initialURI.getPath());
                        typeOfAttachment = getString(R.string.image_type);
                        if (getSizeForFile(file.length())) {
                            Intent previewIntent = new Intent(this, ShowImageVideoActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("path", file.getAbsolutePath());
                            extras.putBoolean("isImage", true);
                            extras.putBoolean("isImageGallery", false);
                            // Online, getGeolocation starts the preview itself once an address is
                            // resolved, or at once when there is no fix. With the platform
                            // geocoder, an empty result or an IOException starts it without an
                            // address. Offline, only GPS coordinates are attached.
                            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) getGeolocation(previewIntent, extras);
                            else {
                                setCoordenateAttach();
                                // mapGeocoding is non-null right after setCoordenateAttach, but it
                                // holds coordinates only when a fix was available.
                                if (mapGeocoding != null) {
                                    if (mapGeocoding.get("latitud") != null)
                                        extras.putDouble("latitud", (Double) mapGeocoding.get("latitud"));
                                    if (mapGeocoding.get("longitud") != null)
                                        extras.putDouble("longitud", (Double) mapGeocoding.get("longitud"));
                                }
                                previewIntent.putExtras(extras);
                                startActivityForResult(previewIntent, ACTION_IMAGE_RECORDER, extras);
                            }
                        } else {
                            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.label_attach_file_to_big), AppMsg.STYLE_ALERT);
                        }
                    } catch (Exception ex) {
                        NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_INFO);
                    }
                }
                break;
                case ACTION_REQUEST_CAMERA_VIDEO: // Video
                {
                    try {
                        // saveVideo copies the recorded content into the app's video folder and
                        // points initialURI at the copy, which the preview result reads later.
                        File file = saveVideo(data.getData());
                        typeOfAttachment = getString(R.string.video_type);
                        if (getSizeForFile(file.length())) {
                            Intent i = new Intent(this, ShowImageVideoActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("path", file.getAbsolutePath());
                            extras.putBoolean("isVideo", true);
                            i.putExtras(extras);
                            if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")){
                                getGeolocation(i, extras);
                            }
                            else{
                                // Offline, the preview gets only the path and the isVideo flag;
                                // the coordinates stay in mapGeocoding until the save.
                                setCoordenateAttach();
                                i.putExtras(extras);
                                startActivityForResult(i, ACTION_IMAGE_RECORDER, extras);
                            }
                        } else {
                            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.label_attach_file_to_big), AppMsg.STYLE_ALERT);
                        }
                    } catch (Exception ex) {
                        NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);
                    }
                }
                break;
                case ACTION_REQUEST_GALLERY_PHOTO_VIDEO: // Show Video and Image gallery
                {
                    try {
                        if (data != null) {
                            Uri filePath = data.getData();
                            if (filePath != null) {
                                // initialURI becomes the picked content URI so the preview result
                                // can resolve the same file again.
                                initialURI = filePath;
                                Bundle extras = new Bundle();
                                File in = FileUtils.getFileFromUri(this, filePath);
                                int resultAttach = detectImageVideo(getFileExtention(in.getName()));
                                if (resultAttach == AppConstant.IS_IMAGE) {
                                    typeOfAttachment = getString(R.string.image_type);
                                    extras.putString("path", in.getAbsolutePath());
                                    extras.putBoolean("isImage", true);
                                    extras.putBoolean("isImageGallery", true);
                                } else if (resultAttach == AppConstant.IS_VIDEO) {
                                    typeOfAttachment = getString(R.string.video_type);
                                    extras.putString("path", in.getAbsolutePath());
                                    extras.putBoolean("isVideo", true);
                                }
                                // The size check uses the resolved file: a 12,000,000-byte clip
                                // gets the too-big message, and a 9,500,000-byte photo goes to the
                                // preview.
                                if (getSizeForFile(in.length())) {
                                    Intent previewIntent = new Intent(this, ShowImageVideoActivity.class);
                                    previewIntent.putExtras(extras);
                                    startActivityForResult(previewIntent, ACTION_IMAGE_RECORDER, extras);
                                } else {
                                    NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.label_attach_file_to_big), AppMsg.STYLE_ALERT);
                                }
                            } else {
                                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_INFO);
                            }
                        }
                    } catch (Exception ex) {
                        NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_try_again), AppMsg.STYLE_INFO);
                    }
                }
                break;

                case ACTION_REQUEST_GALLERY_AUDIO: // AUDIO from Gallery
                {
                    if (data != null) {
                        Uri selectedAudioUri = data.getData();
                        // getRealPathFile resolves only document URIs, here against the audio
                        // media table; any other URI gives null, which processSaveAttachment
                        // treats as no file.
                        File myFile = getRealPathFile(selectedAudioUri, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        typeOfAttachment = getResources().getString(R.string.audio_type);
                        processSaveAttachment(myFile, typeOfAttachment, saveImageVideo);
                    }
                }
                break;
                case ACTION_REQUEST_GALLERY_VIDEO: // VIDEO from Gallery
                {
                    if (data != null) {
                        Uri selectedVideoUri = data.getData();
                        initialURI = selectedVideoUri;
                        File videoFile = getRealPathFile(selectedVideoUri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                        typeOfAttachment = getString(R.string.video_type);
                        // A file that cannot be resolved and one that is too large both produce
                        // the too-big message.
                        if (videoFile != null && getSizeForFile(videoFile.length())) {
                            Intent previewIntent = new Intent(this, ShowImageVideoActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("path", videoFile.getAbsolutePath());
                            extras.putBoolean("isVideo", true);
                            previewIntent.putExtras(extras);
                            startActivityForResult(previewIntent, ACTION_IMAGE_RECORDER, extras);
                        } else {
                            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.label_attach_file_to_big), AppMsg.STYLE_ALERT);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        } else if (resultCode == ShowImageVideoActivity.CODE_ERROR_ATTACH) {
            NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.message_error_image), AppMsg.STYLE_ALERT);
        }
        // The add menu is collapsed after every result, canceled or not, and the document flag is
        // cleared.
        fab.collapse();
        fromOtherAttach = false;
    }

    /**
     * Builds the name from the app's date format with spaces turned into underscores and colons
     * removed, so a time of 10:15:30 contributes 101530. Two videos in the same formatted instant
     * share a name, and the copy overwrites the earlier file.
     */
    private File saveVideo(Uri videoUri) {
        SimpleDateFormat sd = FieldServiceApplication.getDateFormat();
        String nameVideo = sd.format(new Date());
        nameVideo = nameVideo.replace(" ", "_");
        nameVideo = nameVideo.replace(":", "");
        String name = "video_" + nameVideo + ".mp4";
        File myVideoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), (getString(R.string.app_folder_path) + getString(R.string.video_folder_path)) + name);
        initialURI = Uri.fromFile(myVideoFile);
        FileUtils.saveFileFromUri(this, videoUri, myVideoFile.getAbsolutePath());
        return myVideoFile;
    }

    /**
     * Replaces mapGeocoding with latitude and longitude only, and leaves it empty when the tracker
     * has no location. No address is looked up.
     */
    private void setCoordenateAttach() {
        mapGeocoding = new HashMap<>();
        if (gpsTracker != null && gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
            mapGeocoding.put("latitud", gpsTracker.getLocation().getLatitude());
            mapGeocoding.put("longitud", gpsTracker.getLocation().getLongitude());
        }
    }

    /**
     * Provider 1 selects Nominatim and 2 selects ArcGIS; ArcGIS fetches a token when the stored
     * one is missing, empty or -1. Any other value selects Google: PREMIUM needs both ClientId and
     * APIkey, the standard plan needs APIkey. With empty credentials isProviderGoogleEnable is
     * false and getGeolocation uses the platform Geocoder.
     */
    private void mapsProvider() {
        int mapsProvider = AppUtils.getMapsProvider();
        if (mapsProvider == 1) {
            isNominatim = true;
            isProviderGoogleEnable = true;
        } else if (mapsProvider == 2) {
            isArgis = true;
            isProviderGoogleEnable = true;
            arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
            if (arcGisToken == null || arcGisToken.isEmpty() || arcGisToken.equals("-1")) {
                ArcGisTokenRequest tokenArgis = new ArcGisTokenRequest();
                tokenArgis.getTokenArcGis();
            }
        } else {
            String googleType = SharedPreferencesEditor.getString("GoogleType");
            if (googleType.equalsIgnoreCase("PREMIUM")) {
                isGooglePremium = true;
                clientId = SharedPreferencesEditor.getString("ClientId");
                keyPrivateString = SharedPreferencesEditor.getString("APIkey");
                isProviderGoogleEnable = !clientId.isEmpty() && !keyPrivateString.isEmpty();
            } else {
                isGoogle = true;
                apiKey = SharedPreferencesEditor.getString("APIkey");
                isProviderGoogleEnable = !apiKey.isEmpty() ? true : false;
            }
        }
    }

    /**
     * Without a location fix it goes straight to processResponseGeocoding with no address, which
     * still starts the preview when an intent is given. Each online service answers through the
     * HttpUrlRequest callback, and AppUtils.getAddressFrom parses the JSON with a selector: 1 for
     * Nominatim, 2 for ArcGIS, 3 for both Google variants.
     */
    private void getGeolocation(final Intent intent, final Bundle extras) {
        mapGeocoding = new HashMap<>();
        if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
            if (isProviderGoogleEnable) {
                GeoPoint geoPoint = new GeoPoint(gpsTracker.getLocation().getLatitude(), gpsTracker.getLongitude());
                //ArcGIS
                if (isArgis) {
                    // The token is reread from preferences at request time, so a token that
                    // ArcGisTokenRequest stored after mapsProvider ran is used.
                    arcGisToken = SharedPreferencesEditor.getString("ArcgisToken");
                    // The location parameter takes longitude before latitude. The parsed reply is
                    // handed to the UI thread before it is processed.
                    String location = "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?f=pjson&featureTypes=&location=" + geoPoint.getLongitude() + "," + geoPoint.getLatitude() + "&forStorage=false&token=" + arcGisToken;
                    HttpUrlRequest.HttpUrlRequest(response -> runOnUiThread(() -> processResponseGeocoding(AppUtils.getAddressFrom((JSONObject) response, 2), extras, intent)), location);
                }
                //Nominatim
                else if (isNominatim) {
                    String url = "https://nominatim.openstreetmap.org/reverse?format=json&lat=" + geoPoint.getLatitude() + "&lon=" + geoPoint.getLongitude();
                    HttpUrlRequest.HttpUrlRequest(response -> {
                        processResponseGeocoding(AppUtils.getAddressFrom((JSONObject) response, 1), extras, intent);
                    }, url);
                }
                //Google Premium
                else if (isGooglePremium) {
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + gpsTracker.getLocation().getLatitude() + "," + gpsTracker.getLocation().getLongitude() + "&client=" + clientId;
                    // The premium request is signed with the private key by UrlSigner before it is
                    // sent.
                    UrlSigner urlSigner = new UrlSigner(keyPrivateString, url);
                    String url_sign = urlSigner.getUrlResponse();
                    HttpUrlRequest.HttpUrlRequest(response -> {
                        processResponseGeocoding(AppUtils.getAddressFrom((JSONObject) response, 3), extras, intent);
                    }, url_sign);

                }
                //Google
                else if (isGoogle) {
                    String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + gpsTracker.getLocation().getLatitude() + "," + gpsTracker.getLocation().getLongitude() + "&key=" + apiKey;
                    HttpUrlRequest.HttpUrlRequest(response -> {
                        processResponseGeocoding(AppUtils.getAddressFrom((JSONObject) response, 3), extras, intent);
                    }, url);
                }
            } else {
                Geocoder geocoder = new Geocoder(this);
                List<Address> list;
                try {
                    // Asks the platform geocoder for at most one result. Only the first address
                    // line of that result is used later.
                    list = geocoder.getFromLocation(gpsTracker.getLocation().getLatitude(), gpsTracker.getLocation().getLongitude(), 1);
                    if (!list.isEmpty()) {
                        Address address = list.get(0);
                        processResponseGeocoding(address, extras, intent);
                    } else {
                        processResponseGeocoding(null, extras, intent);
                    }
                } catch (IOException e) {
                    NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().getString(R.string.lbl_address_no_valid), AppMsg.STYLE_ALERT);
                    processResponseGeocoding(null, extras, intent);
                }
            }

        } else {
            processResponseGeocoding(null, extras, intent);
        }
    }

    /**
     * getGeolocation creates mapGeocoding before any path reaches here, but a late reply may find
     * it already cleared by a save.
     */
    private void processResponseGeocoding(Address address, final Bundle extras, final Intent intent) {
        if (address != null) {
            if (extras != null) {
                // Only the first address line is kept, both for the preview extras and for the
                // pending attachment.
                extras.putString("address", address.getAddressLine(0));
            }
            if (mapGeocoding != null) mapGeocoding.put("address", address.getAddressLine(0));
        }
        if (gpsTracker != null && gpsTracker.getLocation() != null) {
            if (extras != null) {
                extras.putDouble("latitud", gpsTracker.getLocation().getLatitude());
                extras.putDouble("longitud", gpsTracker.getLocation().getLongitude());
            }
            if (mapGeocoding != null) {
                mapGeocoding.put("latitud", gpsTracker.getLocation().getLatitude());
                mapGeocoding.put("longitud", gpsTracker.getLocation().getLongitude());
            }
            // Every call that has a fix records a usage entry through saveCallMap, even when no
            // address came back.
            saveCallMap("Longitud: " + gpsTracker.getLocation().getLongitude() + " - Latitud: " + gpsTracker.getLocation().getLatitude());
        }
        // The intent is null in the audio flow, so nothing is started and the result stays in
        // mapGeocoding for the save.
        if (intent != null) {
            intent.putExtras(extras);
            startActivityForResult(intent, ACTION_IMAGE_RECORDER, extras);
        }
    }

    /**
     * Runs only when the LogConsuptionMaps preference is on. It queues a reverse-geocoding usage
     * entry in LocalStorages with fixed module, functionality, API and console ids, the
     * specialist's id, consolidated 0, the current time and the coordinate text passed in.
     */
    private void saveCallMap(String value) {
        if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
            AddConsumptionVO addConsumptionVO = new AddConsumptionVO();
            addConsumptionVO.setModuleName("Orden de Trabajo");
            addConsumptionVO.setModuleId(7L);
            addConsumptionVO.setFunctionalityName("Creacion/Actualizacion orden de trabajo");
            addConsumptionVO.setFunctionalityId(2L);
            addConsumptionVO.setApiTypeName("Geocoding Inverso");
            addConsumptionVO.setApiTypeId(6L);
            addConsumptionVO.setConsoleTypeName("Mobile");
            addConsumptionVO.setConsoleTypeId(2L);
            addConsumptionVO.setUserId(DataUsers.getInstance().getIdSpecialist());
            addConsumptionVO.setConsolidated(0);
            addConsumptionVO.setValueSearch(value);
            addConsumptionVO.setDate(new Date());
            LocalStorages.getInstance().add(addConsumptionVO);
        }
    }

    // 2 = image, 0 = video, -1 = other
    private int detectImageVideo(String fileName) {
        // Callers pass an extension that was already extracted. A dotless string comes back whole,
        // so "mp4" stays "mp4", and a full name such as "a.mp4" also gives "mp4". Only
        // case-insensitive jpg, jpeg and png count as images.
        String mediaFormat = getFileExtention(fileName);
        if (mediaFormat.equalsIgnoreCase("jpg") || mediaFormat.equalsIgnoreCase("jpeg") || mediaFormat.equalsIgnoreCase("png"))
            return AppConstant.IS_IMAGE;
        else if (mediaFormat.equalsIgnoreCase("avi") || mediaFormat.equalsIgnoreCase("mov") || mediaFormat.equalsIgnoreCase("mp4") || mediaFormat.equalsIgnoreCase("wmv") || mediaFormat.equalsIgnoreCase("3gp"))
            return AppConstant.IS_VIDEO;
        return -1;
    }

    /**
     * Resolves only document URIs. The document id is split at colons and its second part is used
     * as the media _ID, so "video:42" looks up row 42 in contentUri; the selection uses the video
     * table's _ID column name for every table.
     */
    private File getRealPathFile(Uri selectedURI, Uri contentUri) {
        if (DocumentsContract.isDocumentUri(this, selectedURI)) {
            File myFile = null;
            String wholeID = DocumentsContract.getDocumentId(selectedURI);
            String id = wholeID.split(":")[1];
            String sel = MediaStore.Video.Media._ID + "=?";
            String filePath = getDataColumn(this, contentUri, sel, new String[]{id});
            myFile = new File(filePath);
            return myFile;
        }
        return null;
    }

    /**
     * Runs two queries. The first reads column 0 of the given URI's first row and keeps the text
     * after the last colon, so "image:17" gives "17". The second reads DATA for that _ID from the
     * external images table.
     */
    public String getImagePath(Uri uri) {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        @SuppressLint("Range") String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_done:
                confirmSave();
                return true;
            // The home arrow closes the screen without saving anything pending.
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only when a description is pending. It then shows and collapses the add menu and hides
     * the watermark.
     */
    public void confirmSave() {
        if (!fileDescriptionTxt.isEmpty()) {
            saveAttachment();
            fab.setVisibility(View.VISIBLE);
            fab.collapse();
            relativelayoutMark.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the pending description and registers the context and current activity again, so
        // the helpers that read them point at this screen after it returns from another one.
        fileDescriptionTxt = "";
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    /**
     * When the store already has this file, the replace dialog decides. Otherwise the file is
     * copied into the app folder, the pending location is stamped, and the attachment is stored. A
     * positive id counts as success: the description is reset, the work order syncs when online,
     * the entry goes to the top of today's list, and countAttach is reset to 0.
     */
    public void saveAttachment() {
        if (attachmentFacade.isFileExistInBD(attachment)) {
            createDialogConfirmAttach();
        } else {
            createDirectoryIfNotExist(attachment);
            assignDataGeocoding();
            long response = attachmentFacade.add(attachment);
            if (response > 0) {
                fileDescriptionTxt = "";
                if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
                    attachmentFacade.syncFile(keyID);
                }
                attachmentsToday.add(0, attachment);
                adapter = new AttachmentsAdapter(this, attachmentsToday, null);
                // As in onCreate, the adapter is cleared before the today header is added, and the
                // header is added only once.
                if (listTodayAttach.getHeaderViewsCount() == 0) {
                    listTodayAttach.setAdapter(null);
                    View viewLbl = getLayoutInflater().inflate(R.layout.header_list_today_attachment, null);
                    viewLbl.setTag("1");
                    listTodayAttach.addHeaderView(viewLbl);
                }

                listTodayAttach.invalidateViews();
                listTodayAttach.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                relativelayoutMark.setVisibility(View.GONE);
                listTodayAttach.setVisibility(View.VISIBLE);
                ListUtils.setDynamicHeight(listTodayAttach);
                SharedPreferencesEditor.putInt("countAttach", 0);

                if (attachmentsOthers.isEmpty()) {
                    listOthersAttachments.setVisibility(View.GONE);
                } else {
                    listOthersAttachments.setVisibility(View.VISIBLE);
                }
            } else {
                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_file_save_fail), AppMsg.STYLE_ALERT);
            }
        }
    }

    /**
     * Setting the map to null afterwards keeps one attachment's location from being copied onto
     * the next.
     */
    private void assignDataGeocoding() {
        if (mapGeocoding != null) {
            if (mapGeocoding.get("address") != null) attachment.setAddress((String) mapGeocoding.get("address"));
            if (mapGeocoding.get("latitud") != null) attachment.setLatitude((Double) mapGeocoding.get("latitud"));
            if (mapGeocoding.get("longitud") != null) attachment.setLongitude((Double) mapGeocoding.get("longitud"));
        }
        mapGeocoding = null;
    }

    /**
     * Runs on the UI thread of the current activity. It marks the attachment Synchronizing,
     * persists that state and starts the upload; exceptions are printed and the state stays as
     * set.
     */
    private void uploadAttachServer(final Attachment attach) {
        FieldServiceApplication.getCurrentActivity().runOnUiThread(() -> {
            if (attach != null) {
                try {
                    attach.setSynchronize(AttachmentStateEnum.Synchronizing);
                    Attachments.getInstance().update(attach);
                    fileRequest.uploadAttachment(attach);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the stored attachment that has the same file name in this work order. It copies
     * description, size, file, woId and server id from the pending one, marks it Unsynchronized
     * and resets its creation date to now, so after the reload it falls into today's list.
     */
    private void updateAttachmentConfirm() {
        Attachment storedAttachment = attachmentFacade.findAttachmentByName(attachment.getFileName(), keyID);
        storedAttachment.setDescription(attachment.getDescription());
        storedAttachment.setFileSize(attachment.getFileSize());
        storedAttachment.setFile(attachment.getFile());
        storedAttachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
        storedAttachment.setWoId(attachment.getWoId());
        storedAttachment.setIdServer(attachment.getIdServer());
        storedAttachment.setCreationDate(new Date());
        attachmentFacade.update(storedAttachment);
        uploadAttachServer(storedAttachment);
        // Both groups are rebuilt from the store after the update. validateListContain then finds
        // where storedAttachment landed.
        List<Attachment> list = attachmentFacade.geAttachments(keyID);
        attachmentsToday = new ArrayList<>();
        attachmentsOthers = new ArrayList<>();
        for (Attachment attachment : list) {
            if (DateUtils.isForToday(attachment.getCreationDate())) {
                attachmentsToday.add(attachment);
            } else {
                attachmentsOthers.add(attachment);
            }
        }
        // The map has at most one entry: key 1 with an index into today's list, or key 2 with an
        // index into the others. An empty map leaves both adapters untouched.
        HashMap<Long, Long> listPosition = validateListContain(storedAttachment);
        for (HashMap.Entry<Long, Long> entry : listPosition.entrySet()) {
            if (entry.getKey() == 1) {
                attachmentsToday.set(entry.getValue().intValue(), storedAttachment);
                adapter = new AttachmentsAdapter(this, attachmentsToday, null);
                adapter.notifyDataSetChanged();
                listTodayAttach.setAdapter(adapter);
            } else {
                attachmentsOthers.set(entry.getValue().intValue(), storedAttachment);
                adapterOther = new AttachmentsAdapter(this, attachmentsOthers, null);
                adapterOther.notifyDataSetChanged();
                listOthersAttachments.setAdapter(adapterOther);
            }
        }
        fileDescriptionTxt = "";
    }

    /**
     * Searches today's list first and the others only when nothing matched there. On a match it
     * copies file and description onto the listed entry and records key 1 or 2 with the index, so
     * a match at index 3 of the others gives {2=3}.
     */
    public HashMap<Long, Long> validateListContain(Attachment attach) {
        boolean isContain = false;
        HashMap<Long, Long> listPosition = new HashMap<>();
        for (int i = 0; i < attachmentsToday.size(); i++) {
            if (attachmentsToday.get(i).getId() == attach.getId()) {
                attachmentsToday.get(i).setFile(attach.getFile());
                attachmentsToday.get(i).setDescription(attach.getDescription());
                listPosition.put(1L, Long.valueOf(i));
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            for (int i = 0; i < attachmentsOthers.size(); i++) {
                if (attachmentsOthers.get(i).getId() == attach.getId()) {
                    attachmentsOthers.get(i).setFile(attach.getFile());
                    attachmentsOthers.get(i).setDescription(attach.getDescription());
                    listPosition.put(2L, Long.valueOf(i));
                    break;
                }
            }
        }
        return listPosition;
    }

    /**
     * Copies the attachment's file into the app folder under the external Downloads directory, in
     * the subfolder for its type; an unknown type adds no subfolder. Nothing is copied when the
     * facade reports the file as existing or the target already exists, and copy errors are only
     * printed. A non-null empty description shows a warning but does not stop the save.
     */
    private void createDirectoryIfNotExist(Attachment attachment) {
        if (!attachmentFacade.isFileExist(attachment)) {
            String folderName = "";
            if (attachment.getMimeType().equalsIgnoreCase(getString(R.string.image_type)))
                folderName = getString(R.string.image_folder_path);
            else if (attachment.getMimeType().equalsIgnoreCase(getString(R.string.video_type)))
                folderName = getString(R.string.video_folder_path);
            else if (attachment.getMimeType().equalsIgnoreCase(getString(R.string.audio_type)))
                folderName = getString(R.string.audio_folder_path);
            else if (attachment.getMimeType().equalsIgnoreCase(getString(R.string.document_type)))
                folderName = getString(R.string.documents_folder_path);
            File myAttachFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), (getString(R.string.app_folder_path) + folderName + attachment.getFileNameWithExtention()));
            if (!myAttachFile.exists()) {
                try {
                    copyFile(attachment.getFile(), myAttachFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (attachment.getDescription() != null && attachment.getDescription().isEmpty()) {
                NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_description_not_valid), AppMsg.STYLE_ALERT);
            }
        }
    }

    /**
     * Yes replaces the stored file through updateAttachmentConfirm. No keeps the stored file and
     * leaves the pending attachment unsaved.
     */
    private void createDialogConfirmAttach() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    updateAttachmentConfirm();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.attach_replace_title))
                .setMessage(getString(R.string.attach_replace_msg))
                .setPositiveButton(getString(R.string.yes_choice), dialogClickListener)
                .setNegativeButton(getString(R.string.no_choice), dialogClickListener).show();
    }

    /**
     * Creates the target if needed, then transfers source.size() bytes from position 0;
     * FileOutputStream truncates an existing target first. Errors during the transfer are printed,
     * not thrown; only creating the file or closing the channels can throw.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Accepts a file of up to 10,000,000 bytes whose extension matches none of the exe, msi and
     * com resource strings, compared without regard to case. It fills the attachment's size, path,
     * type, unsynchronized state, file, name and extension. A file that is too big or blocked
     * shows a message and turns off the local flag, so saveAttachment does not run.
     */
    private void processSaveAttachment(File file, String typeOfAttachment, boolean saveImageVideo) {
        if (file != null) {
            if (getSizeForFile(file.length())) {
                String fileName = file.getName();
                String extension = getFileExtention(fileName);
                if (!extension.equalsIgnoreCase(getResources().getString(R.string.exe)) && !extension.equalsIgnoreCase(getResources().getString(R.string.msi)) && !extension.equalsIgnoreCase(getResources().getString(R.string.com))) {
                    attachment.setFileSize(file.length());
                    attachment.setPath(file.getPath());
                    attachment.setMimeType(typeOfAttachment);
                    attachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
                    attachment.setFile(file);
                    // The name is stored without its extension and the extension separately, so
                    // "my.report.pdf" gives "my.report" and "pdf".
                    attachment.setFileName(getFileName(file.getName()));
                    attachment.setExtension(getFileExtention(file.getName()));
                } else {
                    NotificationsManager.getInstance().createInAppMessage(this, R.string.msg_file_no_allowed, AppMsg.STYLE_ALERT);
                    saveImageVideo = false;
                }
            } else {
                NotificationsManager.getInstance().createInAppMessage(this, R.string.label_attach_file_to_big, AppMsg.STYLE_ALERT);
                saveImageVideo = false;
            }
        }
        if (saveImageVideo) {
            saveAttachment();
        }
    }

    /**
     * The compressor calls this with the compressed file's path. The file is saved with the
     * typeOfAttachment and saveImageVideo set by the result that started the compression.
     */
    @Override
    public void publishResult(String result) {
        File in = new File(result);
        processSaveAttachment(in, typeOfAttachment, saveImageVideo);
    }

    /**
     * Each case needs exactly one granted result; a denial does nothing more. Each grant creates
     * the app folders before launching. Codes 5, 6 and 7 chain: after storage, the camera or
     * microphone is used if already granted, or requested next with code 2, 3 or 1, whose grant
     * then starts the capture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    callAddPhoto();
                }
                break;
            case MY_PERMISSIONS_REQUEST_VIDEO:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    callAddVideo();
                }
                break;
            case MY_PERMISSIONS_REQUEST_AUDIO:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    callAudioRecorder();
                }
                break;
            case 5:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    // If the camera was already granted the capture starts here; otherwise the
                    // camera permission is requested.
                    if (checkPermission(this, Manifest.permission.CAMERA)) {
                        gpsTracker = new GPSTracker(this);
                        callAddPhoto();
                    } else {
                        requestPermisionCamera();
                    }
                }
                break;
            case 6:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    if (checkPermission(this, Manifest.permission.CAMERA)) {
                        callAddVideo();
                    } else {
                        requestPermisionVideo();
                    }
                }
                break;
            case 7:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    if (checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                        callAudioRecorder();
                    } else {
                        requestPermision();
                    }
                }
                break;
            case 8:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    callGalleryImageVideo();
                }
                break;
            case 9:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileRequestUtils.createAppFolders();
                    callAttachOther();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean checkPermission(Context activity, String permiso) {
        return ContextCompat.checkSelfPermission(activity, permiso) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 no request is made, because permissions are granted at install. A request is
     * also skipped when the permission is already held, and then onRequestPermissionsResult is not
     * called.
     */
    public void requestPermisionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    public void requestPermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_AUDIO);
            }
        }
    }

    public void requestPermisionVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_VIDEO);
            }
        }
    }

    /**
     * The caller's code is passed on unchanged, so the grant handler knows which step follows.
     */
    public void requestPermisionWriteSD(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The limit of 10,000,000 bytes is inclusive: exactly 10,000,000 passes and 10,000,001 fails.
     * It is slightly under the 10,485,760 bytes the video capture intent allows.
     */
    private boolean getSizeForFile(long fileLength) {
        return fileLength <= 10000000L;
    }

    /**
     * Downloads one attachment on a background thread, identified by work order id, server id,
     * name.extension and type. The tapped row's loading spinner is shown from start to finish.
     */
    private class DownLoadFileAsync extends AsyncTask<Attachment, Integer, Attachment> {
        private View view;

        private DownLoadFileAsync(View view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (view != null && view.findViewById(R.id.loading_spinner) != null) {
                view.findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Attachment doInBackground(Attachment... attachs) {
            // Only the first argument is used. A null attachment skips the download and is passed
            // on unchanged.
            Attachment attach = attachs[0];

            if (attach != null) {
                fileRequest.downloadAttachment(attach.getWoId(), attach.getIdServer(), attach.getFileName() + "." + attach.getExtension(), attach.getMimeType());
            }
            return attach;
        }

        @Override
        protected void onPostExecute(Attachment result) {
            super.onPostExecute(result);
            view.findViewById(R.id.loading_spinner).setVisibility(View.INVISIBLE);
        }
    }
}
