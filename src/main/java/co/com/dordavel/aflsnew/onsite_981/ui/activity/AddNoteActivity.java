/*
 * Collects a note text and a public flag and hands them back to the calling activity as the
 * result. onCreate can prefill the text from the quickAnswerSelected extra and uses titleSection
 * as the toolbar title. A switch keeps isPublic in step with its state. The done action calls
 * save, which returns the result only when the text is not empty.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.MultiLineText;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNoteActivity extends AppCompatActivity {

    private MultiLineText doneEdit;

    /**
     * 1 when the switch is on and 0 otherwise; starts at 0 to match the switch being set unchecked
     * in onCreate.
     */
    private int isPublic = 0;

    private String titleSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_add_note);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolBarnote);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(myToolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();

        int colorValue = SharedPreferencesEditor.getInt("colorImage");

        // 0 counts as no stored color, so the green pressed color is used instead.
        if (colorValue == 0){
            colorValue = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(colorValue);
        }

        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        doneEdit = (MultiLineText) findViewById(R.id.edittext_save);


        Switch swPublic = (Switch) findViewById(R.id.swPublic);
        swPublic.setChecked(false);
        swPublic.setOnCheckedChangeListener( (buttonView, isChecked) -> {
            if (isChecked) {
                isPublic = 1;
            } else {
                isPublic = 0;
            }
        });

        // Without extras the text stays blank and titleSection stays null, and that null is then
        // passed to the action bar title.
        if(getIntent().getExtras() != null){
            String value = getIntent().getExtras().getString("quickAnswerSelected");

            doneEdit.setText(value);

            titleSection = getIntent().getExtras().getString("titleSection");
        }

        Log.d("titleSection ", String.valueOf(titleSection));

        if(ab != null) {
            ab.setTitle(titleSection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.confirm_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int optionId = item.getItemId();

        switch (optionId) {
            case android.R.id.home: {

                finish();
                // break rather than return, so after finish the item also goes to the superclass
                // handler.
                break;
            }
            case R.id.action_done:
                save();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Text made only of spaces is not empty here and is returned as it is. When this activity is
     * hosted inside a parent activity, the result is set on the parent instead of on this one.
     */
    public void save(){
        if(!doneEdit.getText().toString().isEmpty()) {
            Bundle bundleNote = new Bundle();
            // Result keys: comment holds the text, isPublic holds the 0 or 1 flag.
            bundleNote.putString("comment", doneEdit.getText().toString());
            bundleNote.putInt("isPublic", isPublic);
            Intent intent = new Intent();
            intent.putExtras(bundleNote);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }

            finish();
        }else{
            // Empty note: bring up the keyboard so the user can type one
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.showSoftInput(doneEdit, 0);
            }
        }
    }

}
