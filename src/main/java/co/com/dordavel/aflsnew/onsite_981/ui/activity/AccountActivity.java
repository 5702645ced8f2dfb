/*
 * Shows the signed-in specialist's name, phone and email, read from the stored account data, in a
 * form tinted with the saved theme color. The fields can be edited only when the auth type matches
 * the aranda_authentication string. Saving from the confirm menu goes through save(), which checks
 * a connectivity flag kept in shared preferences, validates the input, copies it onto the user
 * Account and hands that Account to UpdateProfileAsyncTask. The task reports back through
 * doneUpdateProfile, which writes the returned values into the account data and finishes with
 * RESULT_OK, or through errorUpdateProfile, which shows the message and leaves the screen open.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.task.auth.UpdateProfileAsyncTask;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * View to see the profile information and in which you can modify
 */
public class AccountActivity extends AppCompatActivity implements UpdateProfileAsyncTask.Listener {

    public static final int REQUEST_CODE = 6000;
    public static final int SUCCESS_CODE = 6001;

    /**
     * Header label holding the specialist's name; doneUpdateProfile refreshes it from the stored
     * account data after a successful update.
     */
    private TextView agent;
    /**
     * Editable form fields, filled in onCreate and later read by validate and updateInfo.
     */
    private EditText txtName;
    private EditText txtPhone;
    private EditText txtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FieldServiceApplication.setContext(getApplicationContext());
        // Sets the default font that the Calligraphy wrapper installed in attachBaseContext
        // applies to inflated views.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        FieldServiceApplication.setCurrentActivity(this);
        setContentView(R.layout.activity_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarGeneric);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.lbl_account_menu_item);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // These three keys are the same ones that doneUpdateProfile rewrites, so reopening the
        // screen shows the updated values.
        String nameAgent = AccountsFacade.getAccountData("specialistFullName");
        String emailAgent = AccountsFacade.getAccountData("specialistEmail");
        String phoneAgent = AccountsFacade.getAccountData("specialistPhone");
        // A stored value of 0 is treated as no saved color, and the pressed green color resource
        // is used instead.
        int colorPrimaryDark = SharedPreferencesEditor.getInt("colorImage");
        if (colorPrimaryDark == 0)
            colorPrimaryDark = ContextCompat.getColor(FieldServiceApplication.getAppContext(),
                    R.color.green_rgb_pressed);
        // setStatusBarColor exists only from API 21, and the status bar takes the color only once
        // the translucent flag is cleared and the system-bar-background flag is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        }
        // Tints the logo and the three field labels.
        AppUtils.changeColorImage((ImageView) findViewById(R.id.imageLogo));
        AppUtils.changeColorText((TextView) findViewById(R.id.txtLabelName));
        AppUtils.changeColorText((TextView) findViewById(R.id.txtLabelPhone));
        AppUtils.changeColorText((TextView) findViewById(R.id.txtLabelMail));
        agent = (TextView) findViewById(R.id.txt_agent);
        agent.setText(nameAgent);
        TextView role = (TextView) findViewById(R.id.txt_role);
        role.setText(R.string.field_specialist);
        txtName = (EditText) findViewById(R.id.txt_name);
        txtName.setText(nameAgent);
        txtPhone = (EditText) findViewById(R.id.txt_phone);
        txtPhone.setText(phoneAgent);
        txtEmail = (EditText) findViewById(R.id.txt_email);
        txtEmail.setText(emailAgent);

        // For any other auth type the fields are read-only, and save() then just closes the screen
        // with RESULT_OK without sending anything.
        if (!(AccountsFacade.geAuthType().equalsIgnoreCase(getString(R.string.aranda_authentication)))) {
            txtName.setEnabled(false);
            txtEmail.setEnabled(false);
            txtPhone.setEnabled(false);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font set with CalligraphyConfig is applied to this
        // activity's views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.confirm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen without setting a result; the done action starts save().
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_done) {
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity again on each resume, because it is set as the current activity
        // only at creation and here.
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }

    public void save() {

        // The connectivity check reads only the stored preference flag, so a stale flag decides
        // whether the request is attempted.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            if (!(AccountsFacade.geAuthType().equalsIgnoreCase(getString(R.string.aranda_authentication)))) {
                setResult(RESULT_OK);
                finish();
            } else {
                if (validate()) {
                    updateInfo();
                }
            }

        } else {
            // Hides the soft keyboard through the email field's window token before showing the
            // offline alert; the null check covers getSystemService returning null.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
            NotificationsManager.getInstance().createInAppMessageOverlay(this,
                    getString(R.string.lbl_user_info_update_error_offline), AppMsg.STYLE_ALERT);
        }

    }

    private void updateInfo() {

        // Writes the form values onto the Account returned by getUserAccount and runs the task
        // with it; the result comes back only through the Listener callbacks below.
        Account account = AccountsFacade.getUserAccount();
        account.setSpecialistFullName(txtName.getText().toString());
        account.setSpecialistPhone(txtPhone.getText().toString());
        account.setSpecialistEmail(txtEmail.getText().toString());

        UpdateProfileAsyncTask updateProfile = new UpdateProfileAsyncTask(this);
        updateProfile.execute(account);

    }

    /**
     * Checks the fields in a fixed order: name, empty email, email pattern, empty phone, then
     * phone length. The first failure shows its message, moves focus to that field and returns
     * false; true is returned only when every check passes.
     */
    private boolean validate() {

        if (txtName.getText().toString().isEmpty()) {
            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.lbl_incorrect_name), AppMsg.STYLE_INFO);
            txtName.requestFocus();
        } else if (txtEmail.getText().toString().isEmpty()) {
            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.lbl_incorrect_empty_email), AppMsg.STYLE_INFO);
            txtEmail.requestFocus();
        } else if (!txtEmail.getText().toString().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.+)+[a-zA-Z]+")) {
            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.lbl_incorrect_email), AppMsg.STYLE_INFO);
            txtEmail.requestFocus();
        } else if (txtPhone.getText().toString().isEmpty()) {
            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.lbl_incorrect_empty_phone), AppMsg.STYLE_INFO);
            txtPhone.requestFocus();
        } else if (txtPhone.getText().toString().length() < 7) {
            NotificationsManager.getInstance().createInAppMessage(this, getString(R.string.lbl_incorrect_phone), AppMsg.STYLE_INFO);
            txtPhone.requestFocus();
        } else {
            return true;
        }

        return false;
    }

    @Override
    public void doneUpdateProfile(Account account) {

        // A null account produces no message and no result, so the screen simply stays open.
        if (account != null) {
            try {
                // View updates and finish() are posted to the UI thread, because this callback is
                // not guaranteed to run on it. The id, name, phone and email are stored under the
                // keys that onCreate reads.
                runOnUiThread(() -> {
                    FieldServiceAccountManager fieldServiceAccountManager = FieldServiceApplication.from(this)
                            .getAccountManager();
                    fieldServiceAccountManager.addAccountData(AccountsFacade.getAccount(),
                            "specialistId",
                            String.valueOf(account.getId()));
                    fieldServiceAccountManager.addAccountData(AccountsFacade.getAccount(),
                            "specialistFullName",
                            account.getSpecialistFullName());
                    // Reads the name back from the account store after writing it, so the label
                    // shows exactly what was persisted.
                    agent.setText(AccountsFacade.getAccountData(
                            "specialistFullName"));
                    fieldServiceAccountManager.addAccountData(AccountsFacade.getAccount(),
                            "specialistPhone",
                            account.getSpecialistPhone());
                    fieldServiceAccountManager.addAccountData(AccountsFacade.getAccount(),
                            "specialistEmail",
                            account.getSpecialistEmail());
                    setResult(RESULT_OK);
                    finish();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void errorUpdateProfile(String message) {
        // The failure message from the task is shown as an alert on the UI thread, and the form
        // stays open so the user can correct the input and save again.
        runOnUiThread(() ->
                NotificationsManager.getInstance().createInAppMessage(this, message, AppMsg.STYLE_ALERT));
    }

    @Override
    public void prepareUpdateProfile() {

    }
}
