/*
 * Records a voice note from the microphone, lets the user play it back and type a description,
 * then returns the file path and description to the calling activity. onCreate builds the file
 * name from the current date and time. start creates the MediaRecorder and a HiloCronometro timer,
 * and stop releases the recorder and turns on the done menu. Each handler sets the visibility of
 * the four image buttons to match the new state. The done item calls saveAudio, which sets the
 * result and finishes, while onDestroy and the up button release any recorder or player still
 * held.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.HiloCronometro;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioRecorderActivity extends AppCompatActivity {
    private ImageView start;
    private ImageView stop;
    private ImageView stopReproduce;
    private ImageView play;
    private TextView txtTiempo;
    private MediaRecorder myAudioRecorder;
    /**
     * Full path of the recording, set in start; it is null until then, and play and saveAudio both
     * read it.
     */
    private String outputFile = null;
    private MediaPlayer mediaPlayer;
    private EditText doneEdit;
    /**
     * Becomes true after stop so onCreateOptionsMenu inflates the done menu; saveAudio sets it
     * back to false.
     */
    private boolean activateSave;
    /**
     * Built once in onCreate, so every recording made on this screen reuses the same name.
     */
    private String fileName = "";
    /**
     * Timer that updates txtTiempo; each start call creates a new one, and the code here only
     * pauses it.
     */
    private HiloCronometro thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");

        setContentView(R.layout.activity_audio_recorder);
        start = (ImageView) findViewById(R.id.imageStart);
        stop = (ImageView) findViewById(R.id.imageStop);
        play = (ImageView) findViewById(R.id.imageplay);
        stopReproduce = (ImageView) findViewById(R.id.imageStopReproduce);
        txtTiempo = (TextView) findViewById(R.id.txtTimeRecord);

        final TextView txtNameRecord = (TextView) findViewById(R.id.txtNameRecord);
        final TextView txtDateRecord = (TextView) findViewById(R.id.txtDateRecord);
        doneEdit = (EditText) findViewById(R.id.edittext_done);
        doneEdit.setHorizontallyScrolling(false);
        // The description field stays hidden until a recording is stopped.
        doneEdit.setVisibility(View.GONE);

        ImageView recorder = findViewById(R.id.imageRecorder);
        AppUtils.changeColorImage(recorder);

        // Get the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbarGenericRecorder);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // get Int Color Image
        int colorImage = SharedPreferencesEditor.getInt("colorImage");
        if (colorImage == 0) {
            colorImage = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }
        // Finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.setStatusBarColor(colorImage);// finally change the color
        }

        DateFormat formato = FieldServiceApplication.getDateFormat();
        Date dateNow = new Date();
        // For example, a formatted value "10:30 AM" becomes "10:30_AM", then "1030_AM" once colons
        // are removed, and finally "audio_1030_AM.avi"; the real text depends on the pattern from
        // FieldServiceApplication.getDateFormat.
        fileName = formato.format(dateNow).replace(" ", "_");
        fileName = fileName.replace(":", "");
        fileName = "audio_" + fileName;
        fileName = fileName + ".avi";

        txtNameRecord.setText(fileName);
        txtDateRecord.setText(DateUtils.convertDateToStringShort(dateNow));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu stays empty until stop sets activateSave and invalidateOptionsMenu rebuilds it;
        // true is returned either way.
        if (activateSave) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.confirm_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                // An empty description blocks saving and shows an alert, and false is returned so
                // the click is not treated as handled.
                if (!doneEdit.getText().toString().isEmpty()) {
                    saveAudio();
                    return true;
                } else {
                    NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.attach_description_not_valid), AppMsg.STYLE_ALERT);
                    return false;
                }
            case android.R.id.home:
                // A recording still in progress is stopped and released before leaving, and its
                // timer is paused; no result is set on this path.
                if (myAudioRecorder != null) {
                    myAudioRecorder.stop();
                    myAudioRecorder.reset();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    thread.setPausado(true);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void start(View view) {
        try {
            // The path is the app's external Downloads directory, a slash, then the app and audio
            // folder strings, with fileName appended directly, so any separator before the file
            // name has to come from the audio folder string.
            String pathDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"
                    + getString(R.string.app_folder_path)
                    + getString(R.string.audio_folder_path);

            outputFile = pathDir + fileName;

            myAudioRecorder = new MediaRecorder();
            // The MediaRecorder setters follow the order it requires: source, output format,
            // encoder, then output file, all before prepare.
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(outputFile);

            // The timer thread starts before prepare, but setPausado(false) is called only after
            // the recorder has started.
            thread = new HiloCronometro(txtTiempo);
            thread.start();

            myAudioRecorder.prepare();
            myAudioRecorder.start();
            thread.setPausado(false);
        } catch (Exception ex) {
            // On failure the recorder is released and the buttons stay in the idle state.
            ex.printStackTrace();
            if (myAudioRecorder != null) {
                myAudioRecorder.release();
                myAudioRecorder = null;
            }
            if (thread != null) {
                thread.setPausado(true);
            }
            return;
        }

        // Reached only when recording started; only the stop button is left visible.
        start.setVisibility(View.INVISIBLE);
        stop.setVisibility(View.VISIBLE);
        play.setVisibility(View.INVISIBLE);
        stopReproduce.setVisibility(View.INVISIBLE);
    }

    public void stop(View view) {
        myAudioRecorder.stop();
        myAudioRecorder.reset();
        myAudioRecorder.release();
        myAudioRecorder = null;
        thread.setPausado(true);

        start.setVisibility(View.INVISIBLE);
        stop.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        stopReproduce.setVisibility(View.INVISIBLE);

        activateSave = true;
        // Makes onCreateOptionsMenu run again so the done item appears.
        this.invalidateOptionsMenu();

        // Se simula un toque en el campo doneEdit para que se muestre el teclado.

        Handler mHandler = new Handler();
        // The 200 ms delay lets the field, made visible just below, be laid out before the down
        // and up touch events reach it.
        mHandler.postDelayed(() -> {
            doneEdit.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    0, 0, 0)
            );
            doneEdit.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP,
                    0, 0, 0)
            );
        }, 200);

        doneEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Each call releases any earlier player and starts a new one from the beginning of the file;
     * prepare is synchronous, and an IOException from setDataSource or prepare goes to the caller.
     */
    public void play(View view) throws IOException {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(outputFile);
        mediaPlayer.prepare();
        mediaPlayer.start();
        // When playback ends on its own, the play button is shown again.
        mediaPlayer.setOnCompletionListener(player -> {
            start.setVisibility(View.INVISIBLE);
            stop.setVisibility(View.INVISIBLE);
            play.setVisibility(View.VISIBLE);
            stopReproduce.setVisibility(View.INVISIBLE);
        });

        start.setVisibility(View.INVISIBLE);
        stop.setVisibility(View.INVISIBLE);
        play.setVisibility(View.INVISIBLE);
        stopReproduce.setVisibility(View.VISIBLE);
    }

    public void stopReproduceAudio(View view) {
        // Also pauses the timer; because play builds a new player, the next play starts from the
        // beginning instead of resuming.
        thread.setPausado(true);
        mediaPlayer.pause();

        start.setVisibility(View.INVISIBLE);
        stop.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        stopReproduce.setVisibility(View.INVISIBLE);
    }

    public void saveAudio() {
        final Bundle bundle = new Bundle();
        // The caller reads "path", "comment" and "saveAttach" from the result extras.
        bundle.putString("path", outputFile);
        bundle.putString("comment", doneEdit.getText().toString());
        bundle.putBoolean("saveAttach", true);

        final Intent intent = new Intent();
        intent.putExtras(bundle);
        // In a nested activity, the result is set on the parent instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        this.finish();
        activateSave = false;
    }

    @Override
    protected void onDestroy() {
        if (myAudioRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // so it is caught here to let release still run.
                myAudioRecorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            myAudioRecorder.release();
            myAudioRecorder = null;
            if (thread != null) {
                thread.setPausado(true);
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
