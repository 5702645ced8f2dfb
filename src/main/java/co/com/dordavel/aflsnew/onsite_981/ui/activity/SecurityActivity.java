/*
 * Lets the signed-in specialist change their password. The three password fields can be edited
 * only when AccountsFacade reports the authentication type named by an app string resource; for
 * any other type the Done action just finishes with RESULT_OK. Done calls save, which needs the
 * stored connectivity flag, then validate, then updateInfo, which starts UpdatePasswordAsyncTask.
 * The task reports back through the Listener methods: an error appears as an in-app message on the
 * current activity, and success finishes this screen with RESULT_OK.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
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
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.constant.UserDataEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.task.auth.UpdatePasswordAsyncTask;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SecurityActivity extends AppCompatActivity implements UpdatePasswordAsyncTask.Listener {

    public static final int SUCCESS_CODE=6101, REQUEST_CODE=6100;
    private TextView agent;
    private TextView role;
    private EditText txtCurrentPassword, txtNewPassword, txtNewPasswordConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen as the current activity so that later messages, including those
        // from errorUpdatePassword, attach to it.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_security);

        // Full name of the specialist, shown in the agent label below.
        String nombre = DataUsers.getInstance().getSpecialist(UserDataEnum.FULLNAME);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbarGeneric);
        tb.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(tb);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(R.string.lbl_security_menu_item);
        actionBar.setDisplayHomeAsUpEnabled(true);

        int color = SharedPreferencesEditor.getInt("colorImage");
        if (color == 0) {
            color = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        }


        //StatusBar
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }

        ImageView imageSecurity = (ImageView) findViewById(R.id.imageSecurity);
        TextView txtLabelPass = (TextView) findViewById(R.id.txtLabelPass);
        TextView txtLabelNewPass = (TextView) findViewById(R.id.txtLabelNewPass);
        TextView txtLabelConfirmNewPass = (TextView) findViewById(R.id.txtLabelConfirmNewPass);
        AppUtils.changeColorImage(imageSecurity);
        AppUtils.changeColorText(txtLabelPass);
        AppUtils.changeColorText(txtLabelNewPass);
        AppUtils.changeColorText(txtLabelConfirmNewPass);

        agent = (TextView) findViewById(R.id.txt_agent);
        agent.setText(nombre);

        role = (TextView) findViewById(R.id.txt_role);
        role.setText(R.string.field_specialist);

        txtCurrentPassword = (EditText) findViewById(R.id.txt_current_password);
        txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
        txtNewPasswordConfirm = (EditText) findViewById(R.id.txt_new_password_confirm);

        // For other authentication types the inputs are disabled; save checks the same condition
        // and skips validation.
        if (!AccountsFacade.geAuthType().equalsIgnoreCase(getString(R.string.aranda_authentication))) {
            txtCurrentPassword.setEnabled(false);
            txtNewPassword.setEnabled(false);
            txtNewPasswordConfirm.setEnabled(false);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the action_done item that onOptionsItemSelected routes to
        // save.
        getMenuInflater().inflate(R.menu.confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;

            case R.id.action_done:
                save();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so after returning from another screen this one again
        // receives the task's messages.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);


        AppUtils.initMessageOnline(this);
    }

    public void save() {
        // Connectivity is read from a stored preference flag rather than checked live.
        if (SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
            if (!AccountsFacade.geAuthType().equalsIgnoreCase(getString(R.string.aranda_authentication))) {
                // Other authentication types have nothing to submit, so Done reports success and
                // closes.
                setResult(RESULT_OK);
                finish();
            } else {
                boolean isData = validate();
                if (isData) {
                    updateInfo();
                }
            }
        } else {
            // The keyboard is hidden before the offline alert is shown.
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(txtNewPasswordConfirm.getWindowToken(), 0);
            }
            NotificationsManager.getInstance().createInAppMessageOverlay(this,
                    getString(R.string.lbl_user_info_update_error_offline), AppMsg.STYLE_ALERT);
        }
    }


    private void updateInfo() {
        Account account = AccountsFacade.getUserAccount();
        // The task receives the current and new passwords and this activity as both context and
        // listener; the account is passed at execute.
        UpdatePasswordAsyncTask task = new UpdatePasswordAsyncTask(
                txtCurrentPassword.getText().toString(), txtNewPassword.getText().toString(),
                this, this);
        task.execute(account);
    }

    /****
     * Method to call validate info
     *
     * @return true all fields are valids
     */

    private boolean validate() {

        String newPassword = txtNewPassword.getText().toString();
        String newPasswordConf = txtNewPasswordConfirm.getText().toString();

        boolean isValid = true;

        // The checks run in order and stop at the first failure: empty field, then length, then
        // match. For example, "abc12" in both new fields fails the length rule before the match is
        // checked.
        if (txtCurrentPassword.getText().toString().isEmpty() || txtNewPassword.getText().toString().isEmpty()
                || txtNewPasswordConfirm.getText().toString().isEmpty()) {
            isValid = false;
            NotificationsManager.getInstance().createInAppMessage(this,
                    getString(R.string.lbl_incorrect_data), AppMsg.STYLE_INFO);


        } else {
            // Both new-password fields need at least six characters; the current password has no
            // length rule here.
            if (txtNewPassword.getText().length() < 6 || txtNewPasswordConfirm.getText().length() < 6) {
                isValid = false;
               NotificationsManager.getInstance().createInAppMessageOverlay(this,
                        getString(R.string.msg_password_change_incorrect), AppMsg.STYLE_ALERT);


            } else if (!newPassword.equals(newPasswordConf)) {
                isValid = false;
                NotificationsManager.getInstance().createInAppMessage(this,
                        getString(R.string.lbl_password_does_not_match), AppMsg.STYLE_ALERT);
            }
        }

        // The keyboard is hidden whether or not validation passed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(txtNewPasswordConfirm.getWindowToken(), 0);
        }
        return isValid;
    }

    @Override
    public void errorUpdatePassword(String errorMsg) {
        // The task may call back off the main thread, so the message is posted to the UI thread
        // and shown on whichever activity is current; it is skipped if there is none.
        runOnUiThread(() -> {
            if (null != FieldServiceApplication.getCurrentActivity()) {
                NotificationsManager.getInstance().createInAppMessage(FieldServiceApplication
                        .getCurrentActivity(), errorMsg, AppMsg.STYLE_ALERT);
            }
        });
    }

    @Override
    public void prepareUpdatePassword() {

    }

    @Override
    public void doneUpdatePassword() {

        // The result is set before finishing so the caller gets RESULT_OK; finish itself is posted
        // to the UI thread.
        setResult(RESULT_OK);
        runOnUiThread(this::finish);
    }
}
