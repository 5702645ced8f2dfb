/*
 * Lets the user pick one option for a field from a list and hands the choice back to the screen
 * that started it. The caller passes fieldId, optionId for the current choice, and title as
 * extras; the options for that field are loaded and given to VisitTypeAdapter along with that
 * choice. The done action returns the adapter's selected id and value with RESULT_OK, while Up
 * returns RESULT_CANCELED.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Options;
import co.com.dordavel.aflsnew.onsite_981.entity.Option;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.VisitTypeAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VisitTypeActivity extends AppCompatActivity {
    private VisitTypeAdapter adapter;
    /**
     * Current choice from the "optionId" extra; 0 when absent.
     */
    private long optionSelected;
    /**
     * Field whose options are listed; stays 0 when no extras were passed.
     */
    private long fieldId;
    /**
     * Toolbar title from the "title" extra; null when absent.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_visit_type);
        final Toolbar applicationToolBar = findViewById(R.id.toolBarTypes);
        applicationToolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(applicationToolBar);
        setSupportActionBar(applicationToolBar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");
        if(0 == statusBarColor)
        {
            statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        // getLongExtra gives the default 0 for a missing key, and with no extras at all the fields
        // keep 0 and null.
        if (getIntent().getExtras() != null){
            fieldId = getIntent().getLongExtra("fieldId", 0);
            optionSelected = getIntent().getLongExtra("optionId", 0);
            title = getIntent().getStringExtra("title");
        }

        if (actionBar != null)
            actionBar.setTitle(title);

        // Options belonging to fieldId, handed to the adapter together with the caller's current
        // choice.
        List<Option> lstOptions = Options.getInstance().getAllByFieldId(fieldId);
        adapter = new VisitTypeAdapter(this, lstOptions, optionSelected);
        ListView listView = findViewById(R.id.listTypes);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // confirm_menu supplies the action_done item that onOptionsItemSelected turns into save.
        getMenuInflater().inflate(R.menu.confirm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up cancels with an empty intent, so the caller gets no selection back.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;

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
     * Packs the adapter's selected id under "optionSelected" and its value under "optionValue" and
     * finishes with RESULT_OK. When this activity is embedded in a parent activity, the result is
     * set on the parent, because the parent is the one its caller receives results from.
     */
    private void save(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("optionSelected", adapter.getOptionSelected());
        bundle.putString("optionValue", adapter.getOptionValue());
        intent.putExtras(bundle);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        // Re-registers this activity and context on each resume so it becomes the current activity
        // again.
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
