/*
 * Android screen that signs a user into a field-service server and registers the result as a
 * device account. The user's input, saved session data, pre-login extras or a deep link fill the
 * URL and user fields. When the URL field loses focus, ProvidersAsync fetches the server's
 * authentication types into the spinner through ResponseSuccess and ResponseError. Signing in
 * first requires GPS. callAutenticate then runs AuthenticateAsyncTask, whose listener callbacks
 * lead to finishLogin, which records a location, stores the account and user data, syncs settings
 * and opens the dashboard. The fields url, username, password, accessToken and the specialist
 * values carry state between these steps, and finish() reports the outcome to any waiting
 * AccountAuthenticatorResponse.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.account.library.FieldServiceAccountManager;
import co.com.dordavel.aflsnew.onsite_981.account.library.model.FieldServiceAccount;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Sessions;
import co.com.dordavel.aflsnew.onsite_981.businessrule.async.ProvidersAsync;
import co.com.dordavel.aflsnew.onsite_981.businessrule.sync.SyncSettingsSync;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;
import co.com.dordavel.aflsnew.onsite_981.entity.Session;
import co.com.dordavel.aflsnew.onsite_981.entity.account.Account;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.location.GpsUtils;
import co.com.dordavel.aflsnew.onsite_981.location.metadata.Metadata;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.task.auth.AuthenticateAsyncTask;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.AuthenticationSpinnerAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.GPSTracker;
import co.com.dordavel.aflsnew.onsite_981.util.ObjectUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddAccountActivity extends AppCompatActivity implements AuthenticateAsyncTask.Listener, IHandleResponse {

	// -- Constants ---------------------------------------------------------------------------------------------------
	private static final int REQUEST_GPS_ENABLE = 500;
    /**
     * Broadcast action for the error receiver. onResume registers the receiver at priority 100 and
     * onPause unregisters it, so such broadcasts reach this screen only while it is in the
     * foreground.
     */
    public static final String ACTIONS = "com.dordavel.aflsnew.action.callErrorMessage";
    /**
     * Extra key for a message that the end of onCreate shows as an alert overlay.
     */
    public static final String LOGIN_MGS_KEY = "login_mgs";

    // -- Private Members ---------------------------------------------------------------------------------------------
	private static final String LOG_TAG = "Account Activity"; 
	private String username;
	private String password="";
	private EditText urlEditText;
	/**
	 * Several paths write this field: pre-login extras, loadCurrentAccountData, a deep link and
	 * the error receiver. callAutenticate overwrites it from the URL field and adds a trailing
	 * slash, and that value is what gets saved.
	 */
	private String url;
	private EditText user;
	/**
	 * The specialist fields and accessToken keep their defaults until onAuthenticateDone copies
	 * them from the authenticated Account. saveUserAuthenticate reads them, so it must run after
	 * that copy.
	 */
	private long specialistId;
	private String specialistFullName;
	private String specialistName;
	private String specialistPhone;
	private String specialistEmail;
	private String accessToken;
	private FieldServiceAccountManager accountManager;

	// -- Public Members ----------------------------------------------------------------------------------------------
    public BroadcastReceiver callerErrorReceiver;
	/**
	 * Present only when the account framework launched this screen. finish() answers it exactly
	 * once and then clears it.
	 */
	private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
	/**
	 * Set by publishResult through setAccountAuthenticatorResult. If it is still null when
	 * finish() runs, the authenticator response is told the request was canceled.
	 */
	private Bundle mResultBundle = null;
	private Spinner spinnerList;
	private String authenticationType;
	private Context context;


	/**
	 * Comes only from the launching intent's extras and only decides whether publishResult
	 * includes the access token. The spinner's selection is kept separately in authenticationType.
	 */
	private String authTokenType;
	// -- API implementation ------------------------------------------------------------------------------------------

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers the application context and this activity with FieldServiceApplication before
		// any view or helper is built.
		FieldServiceApplication.setContext(getApplicationContext());
		CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
		FieldServiceApplication.setCurrentActivity(this);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		if(actionBar!=null) {
			actionBar.setTitle("");
		}

		setContentView(R.layout.activity_add_account);
		// A permit-all thread policy lifts StrictMode's checks on this thread, so blocking disk or
		// network calls made on the UI thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		context = this;
		// Pick up the FieldService account manager to use.
		accountManager = FieldServiceApplication.from(getApplicationContext()).getAccountManager();

		// Store the account authenticator response, if any.
		mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		// The tracker is read in finishLogin and stopped in onDestroy, so it must exist before any
		// sign-in can start.
		gpsTracker = new GPSTracker(this);
		// get the access to all the relevant views
		urlEditText = (EditText) findViewById(R.id.txtURL);
		spinnerList = ((Spinner)findViewById(R.id.authentication_type));
		user = (EditText) findViewById(R.id.txtUsername);
		Sessions sessions = Sessions.getInstance();
		// Prefills URL and user name from the stored session. Any failure is only printed, and the
		// fields are left as they are.
		try {
			Session sessionRfc =sessions.get();
			if(sessionRfc!=null){
				urlEditText.setText(sessionRfc.getUrl());
				user.setText(sessionRfc.getUsername());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the session prefill, so pre-login extras override the stored URL and user
		// name.
		getDataFromPreloginScan();

		if(mAccountAuthenticatorResponse != null) {
			// Tells the account framework the request is still being handled by this screen.
			mAccountAuthenticatorResponse.onRequestContinued();
		}
		// Reads the username, authTokenType and url extras. An absent extra leaves the field null.
		loadCurrentAccountData(getIntent());

        //if a deep link is triggered, get the url parameter from the link path
        Uri data = getIntent().getData();
        if(!ObjectUtils.isNull(data)){
            // For a deep link, the first path segment becomes the URL value. Only the field is
            // set, not the URL text box.
            url = data.getPathSegments().get(0);
        }

        // Shows the invalid-URL alert, then reloads url, username and password from the
        // broadcast's extras and its account-data extras.
        callerErrorReceiver = new BroadcastReceiver() 
		 {    
		     @Override
		     public void onReceive(Context context, Intent intent) 
		     {
        		 NotificationsManager.getInstance().createInAppMessageOverlay(AddAccountActivity.this, R.string.msg_invalid_url, AppMsg.STYLE_ALERT);
        		 
        		 Bundle bundle = intent.getExtras();
        		 url = bundle.getString("url");
        		 username = bundle.getString("username");
        		 password = bundle.getString("password");
        		 loadCurrentAccountData(intent);
		     } 
		};

		spinnerList.setOnFocusChangeListener((v, hasFocus) -> {

			Log.v("------>","onFocusChange ");
		});

		urlEditText.setOnFocusChangeListener((view, hasFocus) -> {

			String url = urlEditText.getText().toString();


			if (hasFocus) {

				Log.v("---->","Cambio el texto");
			}else{

				hideSoftKeyboard(urlEditText);

				//Verify that the url ends with a slash
				if (urlEditText.getText().length() > 0 && !urlEditText.getText().toString().substring(
						urlEditText.getText().toString().length() - 1).equals("/")) {
					url = url.concat("/");
				}
				try {
					// Load the authentication types offered by the server
					ProvidersAsync providersAsync = new ProvidersAsync(url,context);
					// This activity is the IHandleResponse listener, so the provider list comes
					// back through ResponseSuccess or ResponseError.
					providersAsync.setListener(AddAccountActivity.this);
					providersAsync.execute();

				} catch (Throwable e) {
					// Catches any Throwable raised while building or starting the request and
					// shows it as an invalid-URL connection error.
					showError(getString(R.string.msg_invalid_url)+". "+getString(R.string.error_connection_server));
				}

			}
		});

		//If a login message was passed in the extras
		if(!ObjectUtils.isNull(getIntent().getExtras()) && !ObjectUtils.isNull(getIntent().getExtras().getString(LOGIN_MGS_KEY))) {
			//open app message alert
			NotificationsManager.getInstance().createInAppMessageOverlay(this, getIntent().getExtras().getString(LOGIN_MGS_KEY), AppMsg.STYLE_ALERT);
		}

	}

	/*-----Wraps the context so Calligraphy applies the custom fonts-----*/
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	public void getDataFromPreloginScan(){

		// Only when the extras carry a url: the spinner is limited to the single passed
		// authTokenType, and the URL and user fields are filled.
		if(getIntent().getExtras()!=null && getIntent().getExtras().getString("url")!=null){
			Bundle bundle = getIntent().getExtras();
			url = bundle.getString("url");
			authenticationType = bundle.getString("authTokenType");
			username=bundle.getString("username");
			urlEditText.setText(url);
			ArrayList<String> elements = new ArrayList<>();
			elements.add(authenticationType);
			AuthenticationSpinnerAdapter authenticationSpinnerAdapter = new AuthenticationSpinnerAdapter(context,elements);
			Spinner spinner = ((Spinner) findViewById(R.id.authentication_type));
			spinner.setAdapter(authenticationSpinnerAdapter);
			user.setText(username);
		}else {
			Log.d(LOG_TAG, "Inicio de sesion con credencial");
		}

	}

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow goes through the overridden finish(), so a pending authenticator
				// request is answered as canceled.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Utility method to hide the Soft Keyboard
	 */
	public void hideSoftKeyboard(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(ACTIONS);
		intentFilter.setPriority(100);
		// Paired with the unregister in onPause. Each resume registers the receiver again.
		registerReceiver(callerErrorReceiver, intentFilter);
		
		// With GPS off, every resume prompts with a null view, so accepting that dialog never
		// starts a sign-in by itself.
		if(!GpsUtils.isGpsActive(this)){
			createDialogGps(null);
		}
	}	

	@Override
	public void finish()
	{
		// Set the authenticator result.
		if(mAccountAuthenticatorResponse != null)
		{
			if (!ObjectUtils.isNull(mResultBundle)) 
			{  
				mAccountAuthenticatorResponse.onResult(mResultBundle);  
			} 
			else 
			{
				mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			
			// Cleared so that a later finish() call does not answer the framework a second time.
			mAccountAuthenticatorResponse = null;
		}
		super.finish();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		unregisterReceiver(callerErrorReceiver);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Later getIntent calls see the newest intent, but values read in onCreate are not
		// refreshed.
		setIntent(intent);
	}

	private GPSTracker gpsTracker;
	private boolean authenticateAfterGps;
	private AlertDialog gpsDialog;

	public void authenticate(final View view){
		// Sign-in proceeds only with GPS on. Otherwise the dialog is shown with the clicked view,
		// so sign-in can resume after settings.
		if( GpsUtils.isGpsActive(context))
			callAutenticate(view);
		else createDialogGps(view);

	}

	public void createDialogGps(final View view){
		// Prevents stacking dialogs when both onResume and authenticate ask for GPS.
		if (gpsDialog != null && gpsDialog.isShowing()) {
			return;
		}
		gpsDialog = new AlertDialog.Builder(AddAccountActivity.this)
	    .setTitle(getResources().getString(R.string.title_active_gps))
	    .setMessage(getResources().getString(R.string.subtitle_active_gps))
	    .setPositiveButton(R.string.btnAccept, (dialog, which) -> {

			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Records whether the prompt came from the sign-in button (non-null view).
			// onActivityResult uses this to decide whether to retry sign-in.
			authenticateAfterGps = view != null;
	        startActivityForResult(intent, REQUEST_GPS_ENABLE);

		}).setNegativeButton(R.string.btnCancel, null)
	    .show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gpsTracker.stopUsingGPS();
	}
	
	public void callAutenticate(View view){
		try {
			//Get the values from the views
			url = ((EditText) findViewById(R.id.txtURL)).getText().toString();
			// An empty spinner gives a null selected item, and the toString call throws. The catch
			// below then shows the connection error.
			authenticationType = ((Spinner) findViewById(R.id.authentication_type)).getSelectedItem().toString();
			username = ((EditText) findViewById(R.id.txtUsername)).getText().toString();
			password = ((EditText) findViewById(R.id.txtPswd)).getText().toString();


			/*Verify that the url ends with a slash, if it is not the case
			  we concatenate the slash
			 */

			if (url.length() > 0 && !url.substring(url.length() - 1).equals("/") ) {
				url = url.concat("/");
			}
			//Create an asynchronous call to authenticate the user
			AuthenticateAsyncTask initialAuthenticateTask = new AuthenticateAsyncTask(url,authenticationType,username,password,this,this);

			if (password.length() == 0 || url.length() == 0 || username.length() == 0) {
				//error, missing data
				NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.msg_null_data, AppMsg.STYLE_ALERT);

			} else {
				//Execute the call
				initialAuthenticateTask.execute();

				if (view != null) {
					// Disabling the button blocks a second concurrent task. errorAuth enables it
					// again.
					view.setEnabled(false);
				}
			}
		}catch (Exception ex){
			Log.i("authenticate", "message: "+ex.getMessage());
			hideSoftKeyboard(urlEditText);
			showError(getString(R.string.error_connection_server));
		}
	}
	
	final void finishLogin() 
	{


        // When the permission check returns false, a fresh GPS fix is required. Without one, the
        // tracker is polled and finishLogin is retried after 5000 ms on a Timer thread. This
        // repeats with a new Timer until a fix arrives.
        if (!AppUtils.checkSinglePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (gpsTracker.canGetLocation() && gpsTracker.getLocation() != null) {
				saveUserAuthenticate();
				android.location.Location location = gpsTracker.getLocation();
				co.com.dordavel.aflsnew.onsite_981.location.model.Location modelLocation = new co.com.dordavel.aflsnew.onsite_981.location.model.Location(location);
				// The location is stored with fixed metadata values plus the current battery
				// percentage.
				Metadata metadata = new Metadata("unknown", 0.0F, AppUtils.getBatteryLevelToPercentFormat(this), false);
				Locations.getInstance().add(modelLocation.getLongitude(), modelLocation.getLatitude(), modelLocation.getAccuracy(), metadata.toString());
				syncServerAndPublish();

				// GPS is stopped only after the location has been recorded and the result
				// published.
				gpsTracker.stopUsingGPS();
			}else
            runOnUiThread(()-> {
				gpsTracker.getLocation();
				// Retry once the tracker has had time to get a location
				final Timer timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						finishLogin();
					}
				};
				timer.schedule(tt, 5000);
			});
        }
		else {
			// Otherwise the last stored location is re-added if one exists. The account is saved
			// and synced either way.
			saveUserAuthenticate();
			Location location = Locations.getInstance().getLastLocation();
			if ((location != null)) {
				Metadata metadata = new Metadata("unknown", 0.0F, AppUtils.getBatteryLevelToPercentFormat(this), false);
				Locations.getInstance().add(location.getLongitude(), location.getLatitude(),
						location.getAccuracy(), metadata.toString());
			}
			syncServerAndPublish();
		}
	}

	private void saveUserAuthenticate(){
		Log.d(LOG_TAG, "Terminando la autenticaci\u00f3n");

		// The device account is keyed by user name and password. Every profile value and the URL
		// are attached to it as account data.
		FieldServiceAccount account = new FieldServiceAccount(username, password);

		accountManager.addAccount(account);
		accountManager.addAccountData(account, "specialistId", String.valueOf(specialistId));
		accountManager.addAccountData(account, "specialistFullName", specialistFullName);
		accountManager.addAccountData(account, "specialistName", specialistName);
		accountManager.addAccountData(account, "specialistPhone",specialistPhone);
		accountManager.addAccountData(account, "specialistEmail", specialistEmail);
		accountManager.addAccountData(account, "accessToken", accessToken);
		accountManager.addAccountData(account, "authTokenType",authenticationType);
		// The URL is written both to shared preferences and to the account data.
		SharedPreferencesEditor.putString("url", url);
		accountManager.addAccountData(account, "url", url);




		DataUser dataUser = new DataUser();
		dataUser.setIdSpecialist(specialistId);
		dataUser.setUserName(username);
		dataUser.setPassword(password);
		dataUser.setToken(accessToken);
		// The same constant is used as the account type in publishResult.
		dataUser.setTokentype("co.com.dordavel.authentication.account");
		dataUser.setAuthenticationType(authenticationType);
		dataUser.setUrl(url);
		dataUser.setNameSpecialist(specialistName);
		dataUser.setFullNameSpecialist(specialistFullName);
		dataUser.setPhoneSpecialist(specialistPhone);
		dataUser.setEmailSpecialist(specialistEmail);

		DataUsers.getInstance().add(dataUser);
	}

	private void syncServerAndPublish(){
		// Synchronize Servers settings, then finish the activity and go to the main activity
		SyncSettingsSync settingsSync = new SyncSettingsSync(false, true);
		settingsSync.synchronize();
		publishResult();
		goToDashBoard();
		finish();
		// Closes the pre-login screen, if one is held, so back navigation does not return to it.
		if (PreLoginActivity.preLogin != null) {
			PreLoginActivity.preLogin.finish();
		}
	}

	private void publishResult(){

		final Intent intent = new Intent();

		String token = accessToken;
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "co.com.dordavel.authentication.account");

		// The token goes into the result only when the requested authTokenType matches this exact
		// string.
		if ( (authTokenType != null) && (authTokenType.equals("com.dordavel.authentication.token")) )
		{
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, token);
		}

		// The extras are stored in mResultBundle, which finish() hands to the authenticator
		// response.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
	}

	/**
	 * Start to MainActivity
	 */
	private void goToDashBoard() 
	{

		Intent intentDashBoard = new Intent(getApplicationContext(),
				DrawerMainActivity.class);

		startActivity(intentDashBoard);

	}
	
	/**
	 * Receives the authentication params from intent and loads them into the
	 * relevant fields
	 * 
	 * @param i the intent carrying the params
	 */
	private void loadCurrentAccountData(Intent i)
	{
		// Missing extras overwrite username, authTokenType and url with null.
		username =  i.getStringExtra("username");
		authTokenType = i.getStringExtra("authTokenType");
		url = i.getStringExtra("url");

	}

	private Account account;
	public void onAuthenticateDone(Account account) {

		if(account != null){
			specialistId = account.getId();
			specialistName = account.getSpecialistName();
			specialistFullName=account.getSpecialistFullName();
			specialistEmail=account.getSpecialistEmail();
			specialistPhone = account.getSpecialistPhone();
			accessToken = account.getToken();
			// An empty or null token is only logged. Login continues only with a non-empty token,
			// after the network-connected flag is set.
			if(accessToken != null && accessToken.length() > 0) {
				SharedPreferencesEditor.putBoolean("isConnectedToNetwork", true);
				finishLogin();
			}
			else Log.i(LOG_TAG, "Authentication Failed");
		}else{
			Log.i(LOG_TAG, "cuenta null");
		}
	}

	public void showError(String message) {
		//Dialog Login Error

		NotificationsManager.getInstance().createInAppMessageOverlay(this, message, AppMsg.STYLE_ALERT);


	}
	
	public final void setAccountAuthenticatorResult(Bundle result)
	{  
        mResultBundle = result;   
    }

	@Override
	public void prepareAuth() {
		// Disable the Sign In action
		findViewById(R.id.txtURL).setEnabled(false);
		findViewById(R.id.txtUsername).setEnabled(false);
		findViewById(R.id.txtPswd).setEnabled(false);
		findViewById(R.id.btnAddAccount).setVisibility(View.GONE);
		findViewById(R.id.login_loading_spinner).setVisibility(View.VISIBLE);
	}

	@Override
	public void doneAuth(Account account) {
		//Verify if the account is valid
		if (account != null && account.isValid()) {
			this.account =account;
			onAuthenticateDone(account);
		}

	}

	@Override
	public void errorAuth(final String message) {

		// Runs on the UI thread, so it can be called from a background thread. It shows the
		// message and restores the form, including the button disabled in callAutenticate.
		runOnUiThread(() -> {
			showError(message);
			findViewById(R.id.txtURL).setEnabled(true);
			findViewById(R.id.txtUsername).setEnabled(true);
			findViewById(R.id.txtPswd).setEnabled(true);
			findViewById(R.id.btnAddAccount).setVisibility(View.VISIBLE);
			findViewById(R.id.login_loading_spinner).setVisibility(View.GONE);
			findViewById(R.id.btnAddAccount).setEnabled(true);
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GPS_ENABLE){

			// Back from location settings: if GPS is on and the prompt came from the button,
			// sign-in is retried with a null view. If GPS is still off, the dialog reopens with
			// the button (or null) so the retry flag is kept.
			if( GpsUtils.isGpsActive(context)) {
				if (authenticateAfterGps)
					callAutenticate(null);
			}
			else createDialogGps(authenticateAfterGps ? findViewById(R.id.btnAddAccount) : null);
		}
	}

	@Override
	public void ResponseSuccess(final Object result) {
			runOnUiThread(()->{
				// The result is cast unchecked to a list of authentication-type names, which
				// replaces the spinner's adapter.
				ArrayList<String> types = (ArrayList)result;
				AuthenticationSpinnerAdapter authenticationSpinnerAdapter = new AuthenticationSpinnerAdapter(context,types);
				spinnerList.setAdapter(authenticationSpinnerAdapter);
			});
	}

	@Override
	public void ResponseError(Exception error) {
		runOnUiThread(()-> {
      NotificationsManager.getInstance().createInAppMessageOverlay(this, R.string.error_connection_server, AppMsg.STYLE_ALERT);
      // The keyboard is hidden from all three input fields so the alert overlay is visible.
      hideSoftKeyboard(urlEditText);
      hideSoftKeyboard(user);
      hideSoftKeyboard((EditText) findViewById(R.id.txtPswd));
    });
	}

}
