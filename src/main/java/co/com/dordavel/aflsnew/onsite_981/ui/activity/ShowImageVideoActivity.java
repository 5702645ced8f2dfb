/*
 * Shows one captured image or video file named by the intent extras and hands a typed description
 * back to the caller. onCreate reads the path and flags into fields, sizes the views to the
 * screen, then calls showImage or showVideo. For camera images, showImage decodes and scales the
 * file, stamps a watermark built by getWatermarkBitmap and overlay, and writes the result back
 * over the file through replaceImage. Gallery images are scaled and rewritten without a watermark.
 * The confirm menu item calls saveImageVideo, which finishes with RESULT_OK only when the
 * description is non-empty; a decode or write failure finishes with CODE_ERROR_ATTACH instead.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.VideoViewCustom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Actividad para mostrar una imagen o video
 */
public class ShowImageVideoActivity extends AppCompatActivity {

    private static final String LOG_TAG = "ShowImageVideoActivity";
    /**
     * Result code sent back when showImage hits an OutOfMemoryError or IOException while decoding,
     * scaling or rewriting the image.
     */
    public static final int CODE_ERROR_ATTACH = -100;
    private ImageView imageFile;
    private EditText editTextSave;
    private File file;
    private VideoViewCustom videoViewFile;
    /**
     * Half the system navigation bar height in pixels, or 0 when that resource is absent; it is
     * subtracted from the screen height for both the video view and the scaled image.
     */
    private int sizeOfNavegationBar;
    /**
     * Image is checked before video in onCreate, so if both extras are true the file is treated as
     * an image; if neither is true nothing is shown.
     */
    private boolean isImage;
    private boolean isVideo;
    /**
     * When true the watermark is skipped, and the flag is echoed back to the caller in
     * saveImageVideo.
     */
    private boolean isImageFromGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        FieldServiceApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_show_image_video);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("");

        editTextSave = findViewById(R.id.editText_Save);

        imageFile = findViewById(R.id.imageFile);
        videoViewFile = findViewById(R.id.videoFile);

        String path = "";
        int widthScreen;
        int heightScreen;
        // Screen size in pixels from the default display, used to size the video view here and
        // read again in showImage.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthScreen = size.x;
        heightScreen = size.y;
        try {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the dimension does not exist, leaving the field at 0;
            // for example a 96 px bar gives 48.
            if (resourceId > 0) {
                sizeOfNavegationBar = resources.getDimensionPixelSize(resourceId) / 2;
            }

            videoViewFile.setDimensions(widthScreen, heightScreen - sizeOfNavegationBar);
            // After 200 ms a synthetic down and up touch at (0, 0) is sent to the description
            // field, as if the user had tapped it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editTextSave.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    editTextSave.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

                }
            }, 200);
        } catch (Resources.NotFoundException e) {
            Log.d("NotFoundException", String.valueOf(e));
        }

        String address = "";
        double latitude = 0;
        double longitude = 0;

        // Without extras the path stays empty, file stays null and both flags stay false, so
        // neither view is filled.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Whenever extras exist they must contain "path", since its value is converted with
            // toString.
            path = getIntent().getExtras().get("path").toString();
            file = new File(path);
            isImage = getIntent().getExtras().getBoolean("isImage");
            isVideo = getIntent().getExtras().getBoolean("isVideo");
            isImageFromGallery = getIntent().getExtras().getBoolean("isImageGallery");
            address = getIntent().getExtras().getString("address");
            // Missing coordinates default to 0, and a latitude of 0 hides the coordinates line in
            // the watermark.
            latitude = getIntent().getExtras().getDouble("latitud");
            longitude = getIntent().getExtras().getDouble("longitud");
        }
        try {
            if (isImage) {
                videoViewFile.setVisibility(View.GONE);
                imageFile.setVisibility(View.VISIBLE);
                // Only a first creation processes and rewrites the file; after recreation the
                // already rewritten file is decoded as it is, so the watermark is not stamped a
                // second time.
                if (savedInstanceState == null) {
                    showImage(address, latitude, longitude);
                } else {
                    imageFile.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            } else if (isVideo) {
                videoViewFile.setVisibility(View.VISIBLE);
                imageFile.setVisibility(View.GONE);
                showVideo();
            }
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, String.valueOf(e));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the calligraphy library apply the default font set in
        // onCreate to inflated views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * If the file is missing or cannot be decoded, nothing is displayed and no result is set.
     */
    public void showImage(String address, double latitude, double longitude) {
        try {
            Bitmap myBitmap;
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A 2,500,000-byte file gets inSampleSize 8, decoding at one eighth of the width
                // and height, so one sixty-fourth of the pixels.
                if (isBigSizeImage(file.length())) {
                    options.inSampleSize = 8;
                } else {
                    options.inSampleSize = 1;
                }
                myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (myBitmap != null) {
                    Bitmap newBitmap;
                    int widthScreen;
                    int heightScreen;
                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    widthScreen = size.x;
                    heightScreen = size.y;

                    // Cuando la imagen es tomada utilizando el aplicativo de la cámara del celular se adiciona
                    // la marca de agua, cuando llega de la galería no
                    if (isImageFromGallery) {
                        // The bitmap is stretched to the screen size without keeping its aspect
                        // ratio; a 1080x2340 screen with a 48 px half bar gives 1080x2292.
                        Bitmap resize = Bitmap.createScaledBitmap(myBitmap, widthScreen, heightScreen - sizeOfNavegationBar, true);
                        imageFile.setImageBitmap(resize);
                        replaceImage(resize);
                    } else {
                        Bitmap watermark = getWatermarkBitmap(address, String.valueOf(latitude), String.valueOf(longitude));
                        // The watermark is stretched to 100 px less than the screen width by 100
                        // px high, for example 980x100 on a 1080 px screen.
                        newBitmap = overlay(
                                Bitmap.createScaledBitmap(myBitmap, widthScreen, heightScreen - sizeOfNavegationBar, true),
                                Bitmap.createScaledBitmap(watermark, widthScreen - 100, 100, true));// overlay Bitmaps
                        imageFile.setImageBitmap(newBitmap);
                        // The displayed bitmap is what replaces the file on disk, so the saved
                        // image has screen dimensions rather than the camera's.
                        replaceImage(newBitmap);
                    }
                }
            }
        } catch (OutOfMemoryError | IOException e) {
            Intent intent = new Intent();
            if (getParent() == null) {
                setResult(CODE_ERROR_ATTACH, intent);
            } else {
                getParent().setResult(CODE_ERROR_ATTACH, intent);
            }
            finish();
        }
    }

    /**
     * An IOException from compress or rename propagates to showImage, which then finishes with
     * CODE_ERROR_ATTACH.
     */
    private void replaceImage(Bitmap resize) throws IOException {
        // The JPEG at quality 100 is written to a file beside the old one first, and then
        // replaces it at the same path.
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            if (!resize.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("No se pudo comprimir la imagen");
            }
            out.flush();
        } finally {
            // Closing in finally releases the stream even when compress fails and the exception is
            // thrown.
            out.close();
        }
        file.delete();
        if (!temp.renameTo(file)) {
            throw new IOException("No se pudo reemplazar la imagen");
        }
    }

    /**
     * Inflates the watermark layout, fills in the address, coordinates and current date, lays the
     * view out and renders it into a new ARGB_8888 bitmap.
     */
    private Bitmap getWatermarkBitmap(String address, String latitud, String longitud) {
        Bitmap returnedBitmap = null;
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        View watermarkView = inflater.inflate(R.layout.layout_watermark, null);

        if (watermarkView != null) {
            TextView txtGeolocation = watermarkView.findViewById(R.id.txtGeolocation);
            // The address line is shown only for a non-empty address; otherwise it keeps the
            // visibility set in the layout.
            if (address != null && !address.isEmpty()) {
                txtGeolocation.setVisibility(View.VISIBLE);
                txtGeolocation.setText(address);
            }
            TextView txtCoordenate = watermarkView.findViewById(R.id.txtCoordenate);
            // Coordinates are shown only when the latitude parses to a non-zero value. The
            // default 0 from missing extras hides them.
            if (Double.parseDouble(latitud) != 0) {
                txtCoordenate.setVisibility(View.VISIBLE);
                // With no address line above it, the coordinates line is centred vertically
                // instead.
                if (txtGeolocation.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCoordenate.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    txtCoordenate.setLayoutParams(params);
                }
                // Both values are joined with no separator, so 4.6 and -74.1 are shown as
                // "4.6-74.1".
                txtCoordenate.setText(latitud + longitud);
            }
            TextView txtDate = watermarkView.findViewById(R.id.txtDate);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtDate.getLayoutParams();
            // The date is centred when there are no coordinates, and otherwise placed below them.
            if (txtCoordenate.getVisibility() == View.GONE) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.txtCoordenate);
            }
            txtDate.setLayoutParams(layoutParams);

            Date date = new Date();
            DateFormat dateFormat = DateUtils.getSimpleDateFormat();
            // The timestamp is the moment the watermark is built, which is when the image is first
            // shown here.
            String fecha = dateFormat.format(date);
            txtDate.setText(AppUtils.ucFirstCharacter(fecha));

            watermarkView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The raw value 100 has zero in the MeasureSpec mode bits, so it reads as UNSPECIFIED
            // and the view measures to its content.
            watermarkView.measure(100, 100);
            watermarkView.layout(0, 0, watermarkView.getMeasuredWidth(),
                    watermarkView.getMeasuredHeight());
            watermarkView.buildDrawingCache();
            // The bitmap matches the measured view size; showImage later stretches it to a fixed
            // 100 px height.
            returnedBitmap = Bitmap
                    .createBitmap(watermarkView.getMeasuredWidth(), watermarkView.getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // The view's background drawable, if any, is drawn onto the canvas before the view
            // itself.
            Drawable drawable = watermarkView.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            }
            watermarkView.draw(canvas);
        }
        return returnedBitmap;
    }

    /**
     * Returns a copy of the image with the watermark centred horizontally and its top edge 250 px
     * above the bottom; on 1080x2292 with a 980x100 watermark it is drawn at x = 50, y = 2042.
     */
    private Bitmap overlay(Bitmap image, Bitmap watermark) {
        Bitmap bmOverlay = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(watermark, (image.getWidth() - watermark.getWidth()) / 2, image.getHeight() - 250, null);

        return bmOverlay;
    }

    /**
     * Playback is set up only when the file exists. The absolute path is parsed as a URI with no
     * scheme, and any setup exception is logged before start is still called.
     */
    public void showVideo() throws FileNotFoundException {
        if (file.exists()) {
            try {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoViewFile);
                Uri video = Uri.parse(file.getAbsolutePath());
                videoViewFile.setMediaController(mediaController);
                videoViewFile.setVideoURI(video);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            videoViewFile.requestFocus();
            videoViewFile.start();
        }
    }

    /**
     * Only a non-empty description produces RESULT_OK with the extras and finishes; an empty one
     * leaves the activity open for the user to type.
     */
    public void saveImageVideo() {
        if (!editTextSave.getText().toString().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("activeKeyBoard", false);
            bundle.putBoolean("saveAttach", true);
            bundle.putString("description", editTextSave.getText().toString());
            bundle.putBoolean("showMenuConfirm", false);
            bundle.putBoolean("isImageGallery", isImageFromGallery);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
        // Simula un toque sobre el campo de descripción
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextSave.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editTextSave.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.confirm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The done action saves and consumes the event.
            case R.id.action_done:
                saveImageVideo();
                return true;
            // Home finishes the activity and, having no return, also reaches the superclass
            // handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isBigSizeImage(long sizeImageInBytes) {
        // The limit is inclusive and applies to the file size on disk, not to the pixel
        // dimensions.
        final long bigImageThresholdBytes = 1000000;
        return (sizeImageInBytes >= bigImageThresholdBytes);
    }
}
