/*
 * Shows a signature pad for one work order, or the stored signature image if one already exists,
 * and lets the user save, replace or remove it. onCreate reads the order id, caches the order and
 * its closed state in fields, and looks up a stored signature named from the id. The done menu
 * action passes a storage permission check and then calls saveImage, which renders the pad to a
 * PNG, stores a Signature record, writes a review, relation and change chain, and uploads on a
 * background thread before closing. Whether the sign-here hint is visible is how the code tells if
 * anything was drawn.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Changes;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Relations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Signatures;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.Change;
import co.com.dordavel.aflsnew.onsite_981.entity.Relation;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.facade.SignatureFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.remote.filerequest.FileRequest;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.TouchView;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity for confirm service workOrders
 */
public class SignatureActivity extends AppCompatActivity {
    private static final String LOG_TAG = "SignatureActivity";
    /**
     * Prefix of the signature file name: for order id 42 the name is signature_42.png. onCreate,
     * deleteSignature and writeSignatureFile each build this name and folder path, so all three
     * must stay in step.
     */
    private static final String SIGNATURE = "signature";

    private TouchView touchViewSignature;
    private long idWorkOrder;
    private Signature signature;
    private ImageView imageView;
    private View viewLineGreen;
    private TextView textSingHere;
    private SignatureFacade signatureFacade;
    private FileRequest fileRequest;

    /**
     * True while the done action should be offered. It is false while a stored signature is shown
     * and after a save, and onCreateOptionsMenu reads it again after each invalidateOptionsMenu.
     */
    private boolean activeMenu;
    /**
     * Set by orderStateExecuteClose. saveChange reads its hasSignature value, so this lookup must
     * have run before any save.
     */
    private WorkOrder workOrderSearch;
    /**
     * Cached result of orderStateExecuteClose. When true, both the done menu and the turn-in
     * button stay hidden.
     */
    private boolean isOrderStateExecute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_signature);
        touchViewSignature = findViewById(R.id.touchView);
        imageView = findViewById(R.id.imageViewSignature);
        viewLineGreen = findViewById(R.id.lineGreen);
        AppUtils.changeColorImage(viewLineGreen);
        textSingHere = findViewById(R.id.imageViewText);
        TextView txtViewAccept = findViewById(R.id.txtAcceptService);
        Toolbar toolbar = findViewById(R.id.toolbarSignature);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A stored colour of 0 is treated as none saved, so the theme green is used for both the
        // status bar and the button background below.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if (statusBarColor == 0) {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(),
                    R.color.green_rgb_pressed);
        }
        // Setting the status bar colour needs API 21, and the translucent flag has to be cleared
        // for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }
        activeMenu = true;
        // Layout for the four-pixel green line. It is used only when a stored signature is shown,
        // to place the line under the image instead of under the pad.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                4);
        signatureFacade = new SignatureFacade();
        fileRequest = new FileRequest();

        // Without extras the id stays 0, and the order and signature lookups below then find
        // nothing for it.
        if (getIntent().getExtras() != null) {
            idWorkOrder = getIntent().getLongExtra("idWorkOrder", 0);
        }

        // A failed lookup is only logged, and the accept text keeps its layout value.
        try {
            WorkOrder workOrder = WorkOrders.getInstance().get(idWorkOrder);
            if (workOrder != null) {
                txtViewAccept
                        .setText(getResources().getString(R.string.signature_message_accept) + " "
                        + workOrder.getServiceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button turnInService = findViewById(R.id.btnConvert);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(statusBarColor);
        drawable.setCornerRadius(10);
        turnInService.setBackground(AppUtils.changeColorImage(drawable));

        // This must run before onCreateOptionsMenu reads isOrderStateExecute. It also fills
        // workOrderSearch, which saveChange needs later.
        isOrderStateExecute = orderStateExecuteClose();
        if (isOrderStateExecute) {
            turnInService.setVisibility(View.GONE);
        } else {
            turnInService.setVisibility(View.VISIBLE);
        }

        // The path joins the external downloads folder, the app and image folder strings, and the
        // file name, for example .../signature_42.png for order 42.
        String desNameFile = SIGNATURE + "_" + idWorkOrder + ".png";
        String strUri = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"+
                getString(R.string.app_folder_path)
                + getString(R.string.image_folder_path) + desNameFile;
        File fileExist = new File(strUri);
        // The log line records the file length so that a zero-byte file can be seen before it is
        // removed below.
        if (fileExist.exists()) {
            Log.d("fileExist ", String.valueOf(fileExist.length()));
            // An empty file is removed here. writeSignatureFile copies only when the target
            // is absent, so leaving it would block the next save from writing the image.
            if (fileExist.length() == 0) {
                boolean delete = fileExist.delete();
            }
        }
        // A found record switches the screen to view mode: the image replaces the pad, the hint is
        // hidden and the done menu is suppressed.
        signature = signatureFacade.findSignatureByName(desNameFile, idWorkOrder);
        imageView.setVisibility(View.GONE);
        if (signature != null) {
            Log.d("SIGNATURE ", signature.getFileUploadName());
            activeMenu = false;
            openFile(signature);
            touchViewSignature.setVisibility(View.GONE);
            textSingHere.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
            viewLineGreen.setLayoutParams(layoutParams);
            AppUtils.setMargins(viewLineGreen, 32, 0, 32, 0);
        }
        // Hiding the hint on the first touch is what saveImage later reads as "something was
        // drawn". Returning false leaves the touch to the pad itself so that it can draw the
        // stroke.
        touchViewSignature.setOnTouchListener((view, motionEvent) -> {
            textSingHere.setVisibility(View.GONE);
            return false;
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Returns whether the work order is in a closed or cancelled state.
     */
    public boolean orderStateExecuteClose() {
        // Any failure, such as a missing order or state, is caught and reported as not closed, so
        // the save controls stay available.
        boolean isOrderStateExecuteClose = false;
        try {
            workOrderSearch = WorkOrders.getInstance().get(idWorkOrder);
            String state = workOrderSearch.getState().getName();
            isOrderStateExecuteClose = WorkFlowUtils.validateStateOrderCloseCancel(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOrderStateExecuteClose;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done item is inflated only while nothing is stored and the order is not closed or
        // cancelled. Returning true still shows the toolbar with its up arrow.
        if (activeMenu && (!isOrderStateExecute)) {
            getMenuInflater().inflate(R.menu.confirm_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_done:
                // With permission granted, the save runs at once. Otherwise the request's answer
                // arrives in onRequestPermissionsResult, which retries saveImage.
                if (checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImage();
                    activeMenu = false;
                    invalidateOptionsMenu();
                } else {
                    requestPermision();
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Delete signature
     */
    public void deleteSignature(View view) {
        // If a signature is shown, this returns to drawing mode: the done menu comes back, the
        // line moves under the pad, and the stored record and PNG are deleted. If none is shown,
        // it only wipes the strokes on the pad.
        if (signature != null) {
            activeMenu = true;
            invalidateOptionsMenu();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            touchViewSignature.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.BELOW, touchViewSignature.getId());
            viewLineGreen.setLayoutParams(layoutParams);
            AppUtils.setMargins(viewLineGreen, 32, 0, 32, 0);
            String imageFolderName = getString(R.string.image_folder_path);
            String desNameFile = SIGNATURE + "_" + idWorkOrder + ".png";
            File signatureFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/"+
                    getString(R.string.app_folder_path) + imageFolderName + desNameFile);
            // The record is looked up again by file name, so the deletion acts on what is stored
            // now and not on the copy loaded in onCreate.
            signature = signatureFacade.findSignatureByName(desNameFile, idWorkOrder);
            if (signature != null) {
                signatureFacade.deleteSignature(signature);
            }
            if (signatureFile.exists()) {
                boolean delete = signatureFile.delete();
            }
        } else {
            Log.d(LOG_TAG, "signature NUll");
            touchViewSignature.clear();
            touchViewSignature.invalidate();
        }
        // Showing the hint again in both branches makes saveImage treat the pad as empty until it
        // is touched.
        textSingHere.setVisibility(View.VISIBLE);
    }


    /**
     * Method that saves the signature in disk and database.
     */
    public void saveImage() {
        // A hidden hint means the pad was touched, so it is saved. A visible hint together with a
        // held signature means the stored one was cleared, so its removal is recorded instead. A
        // visible hint with no signature saves nothing.
        if (textSingHere.getVisibility() != View.VISIBLE) {
            Bitmap bitmap = getBitmapFromView(touchViewSignature);
            try {
                File signatureFile = writeSignatureFile(bitmap);
                Signature sign = new Signature();
                sign.setFile(signatureFile);
                sign.setFileUploadName(signatureFile.getName());
                sign.setUserName(AccountsFacade.getUserAccount().getUserName());
                sign.setObjectType("workorder");
                sign.setIdWorkOrder(idWorkOrder);
                sign.setExtension("png");
                sign.setFileSize(signatureFile.length());
                sign.setPath(signatureFile.getAbsolutePath());
                // The record starts unsynced (0). The upload thread sets it to 1 only after
                // sendSignature returns without an exception.
                sign.setSync(0);

                // The record is stored first, then the review chain is written, then the upload
                // starts. An IOException from writing the file skips all three.
                signatureFacade.add(sign,true);
                saveChange(sign.getFileUploadName());
                uploadSignatureServer(sign);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (signature != null) {
            deleteSignature();
        }
        // Observers are notified and the screen closes in every branch, including after a caught
        // IOException.
        Signatures.getInstance().notifyObservers();
        finish();
    }

    /**
     * Needs a non-null signature, because its upload name is read after the record is deleted. The
     * field is cleared at the end so that later code sees no stored signature.
     */
    public void deleteSignature(){
        String desReview;
        signatureFacade.deleteSignature(signature);
        desReview = getString(R.string.signature_review_Delete) + " " + idWorkOrder + " " +
                DateFormat.format(getString(R.string.date_format_start_date_wos), new Date());
        // The three records are chained by id: the review id goes into the relation, and the
        // relation id goes into the change. The order of these steps cannot be changed.
        Review review = Reviews.getInstance().add(desReview, idWorkOrder, 0);
        Relation relation = new Relation();
        relation.setObjectType("WorkOrder");
        relation.setReviID(review.getId());
        relation.setAttribute("Signature");
        relation.setOperation("Deleted");
        long id = new Relations().add(relation);
        Change change = new Change();
        change.setChangeType("Relation");
        change.setAttribute("Signature");
        change.setNewValue(signature.getFileUploadName());
        change.setOldValue("");
        change.setRelaId(id);
        new Changes().save(change);
        signature = null;
    }


    /**
     * Save the change information (signature) in the database
     *
     * @param fileUploadName change information (signature)
     */
    public void saveChange(String fileUploadName) {
        // Writes the same review, relation and change chain as deleteSignature(), with the
        // operation "save". workOrderSearch must be non-null.
        String desReview;
        Log.d("Signature hasSignature", String.valueOf(workOrderSearch.getHasSignature()));
        // A hasSignature of 0 selects the new-signature text, and any other value selects the
        // update text. Both texts end with the order id and the current date.
        if (workOrderSearch.getHasSignature() == 0L) {
            desReview = getString(R.string.signature_review) + " " + idWorkOrder + " " +
                    DateFormat.format(getString(R.string.date_format_start_date_wos), new Date());
        } else {
            desReview = getString(R.string.signature_review_update) + " " + idWorkOrder + " " +
                    DateFormat.format(getString(R.string.date_format_start_date_wos), new Date());
        }
        Review review = Reviews.getInstance().add(desReview, idWorkOrder, 0);
        Relation relation = new Relation();
        relation.setObjectType("WorkOrder");
        relation.setReviID(review.getId());
        relation.setAttribute("Signature");
        relation.setOperation("save");
        long id = new Relations().add(relation);
        Change change = new Change();
        change.setChangeType("Relation");
        change.setAttribute("Signature");
        change.setNewValue(fileUploadName);
        change.setOldValue("");
        change.setRelaId(id);
        new Changes().save(change);
    }

    /**
     * Convert the view into a bitmap
     */
    public static Bitmap getBitmapFromView(View view) {
        // Renders the view at its current size, so a view that has not been laid out (width or
        // height 0) makes createBitmap throw. A view without a background gets a white fill so
        // that the PNG is not transparent.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the signature bitmap to a cache file and copies it to the external
     * signature file if that file does not exist yet.
     *
     * @param bitmap bitmap of signature
     * @return the external signature file
     * @throws IOException
     */
    private File writeSignatureFile(Bitmap bitmap) throws IOException {
        // One fixed cache file is reused for every save. FileOutputStream truncates it, so each
        // call holds only the newest image.
        File file = new File(getCacheDir(), "Signature");
        boolean newFile = file.createNewFile();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
        String imageFolderName = getString(R.string.image_folder_path);
        String desNameFile = SIGNATURE + "_" + idWorkOrder + ".png";
        File signatureFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/"+
                getString(R.string.app_folder_path) + imageFolderName + desNameFile);

        // An existing target is kept as is. A failed copy removes the partial target and is
        // thrown to the caller.
        if (!signatureFile.exists()) {
            try {
                // mkdirs returns false when the folders already exist. The result is not checked,
                // so a real failure shows up only as an IOException from copyFile.
                boolean dirs = signatureFile.getParentFile().mkdirs();
                copyFile(file, signatureFile);
                Log.d("File Create:", String.valueOf(signatureFile.getAbsoluteFile()));
            } catch (IOException e) {
                e.printStackTrace();
                boolean deleted = signatureFile.delete();
                throw e;
            }
        } else {
            Log.d("File Exist:", String.valueOf(signatureFile.getAbsoluteFile()));
        }
        return signatureFile;
    }

    /**
     * Copy a file to another file.
     *
     * @param sourceFile the origin file
     * @param destFile   the destination file
     * @throws IOException
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        // createNewFile is a no-op when the file exists. The FileOutputStream opened below would
        // create the file anyway.
        if (!destFile.exists()) {
            boolean newFile = destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies from position 0 up to the source size in one call. Open and transfer errors
            // are logged and thrown to the caller.
            destination.transferFrom(source, 0, source.size());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both channels are closed in finally even when opening the destination fails. An
            // exception from close itself replaces any earlier one.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Upload the original file to the server
     *
     * @param sign signature object
     */
    private void uploadSignatureServer(final Signature sign) {
        // The upload runs off the main thread, so the activity can finish straight after
        // saveImage. A failure is only logged, and the record stays at sync 0.
        Thread thread = new Thread(() -> {
            try {
                fileRequest.sendSignature(sign);
                sign.setSync(1);
                signatureFacade.update(sign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Method to require permissions
     */
    public void requestPermision() {
        // Runtime requests exist only from API 23 on. Below that this method does nothing, so a
        // denied check there just leaves the done action without effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the check in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Validate if the permissions are accepted or denied
     */
    private boolean checkPermission(Context context, String permisionRead) {
        // Returns true only for PERMISSION_GRANTED.
        int resultRead = ContextCompat.checkSelfPermission(context, permisionRead);
        return resultRead == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open Image
     */
    private void openFile(Signature signature) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The bitmap is decoded from the path stored in the record. If the file is missing or
        // unreadable, decodeFile returns null and the image view shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(signature.getPath(), opt);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The save is retried only for request code 1 with exactly one granted result. A denial
        // leaves the pad as it is.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen again as the current activity after returning from another one,
        // since onCreate does this only once.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

}
