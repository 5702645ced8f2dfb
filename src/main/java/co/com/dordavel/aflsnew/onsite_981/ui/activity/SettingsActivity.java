/*
 * Shows the app settings screen: the activity themes its toolbar and status bar, then places a
 * single SettingsFragment into R.id.container. The fragment builds its items from
 * R.xml.preferences, wires two entries that open other activities, and keeps summaries and enabled
 * states in step with stored values. While the fragment is resumed, two listeners are active: one
 * on the preference screen's store, which enables or disables the three log options when the
 * master log switch changes, and one on the location preferences store, which refreshes the
 * precision summary when "LocationLevel" changes. Both are registered in onResume and removed in
 * onPause, so the order of those two callbacks matters.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.object.MobileSettingsLevel;
import co.com.dordavel.aflsnew.onsite_981.preference.LocationPreferencesManager;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Actividad para configuración de Logs de errores y preferencias de la aplicación
 */
public class SettingsActivity extends AppCompatActivity {

	/**
	 * Master log switch key; its value enables or disables the three log preference keys below as
	 * a group.
	 */
	public static final String KEY_PREF_ACTIVE_LOG ="pref_activate_logs";

	/**
	 * Kept so the home button can choose between closing the activity and popping a fragment off
	 * the back stack.
	 */
	private FragmentManager mFragmentManager;

	public static final String KEY_PREF_LOG_ERROR = "preference_send_error_logs";

	public static final String KEY_PREF_LOG_GPS = "preference_send_gps_logs";

	public static final String KEY_PREF_LOG_EVENT= "preference_send_event_logs";

	public static final String KEY_PREF_MAP = "preference_map";

	/**
	 * Its summary shows the current location precision level rather than a stored text.
	 */
	public static final String KEY_PREF_PRECISION = "preference_precision";

	/**
	 * Its summary reflects the fine location permission state, not a value stored under this key.
	 */
	public static final String KEY_PREF_SERVER = "preference_server";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		FieldServiceApplication.setCurrentActivity(this);
		CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
		setContentView(R.layout.activity_settings);

		  Toolbar toolbar = findViewById(R.id.toolbarGeneric);
	      toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
	      AppUtils.changeColorActionBar(toolbar);
	      setSupportActionBar(toolbar);

		// Se obtiene el ActionBar para mostrar los componentes
		ActionBar	actionBar = getSupportActionBar();
		// Set after setSupportActionBar, because the support action bar only exists once the
		// toolbar has been installed.
		actionBar.setTitle(R.string.action_settings);
		actionBar.setDisplayHomeAsUpEnabled(true);

		int colorToolbar = SharedPreferencesEditor.getInt("colorImage");

		// A stored value of 0 is treated as "no color saved", so the status bar falls back to the
		// default green.
		if(colorToolbar==0){
			colorToolbar = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
		}

		//define el color de la barra notify
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
			// Setting the status bar color requires API 21 or higher, and it only takes effect
			// after the translucent flag is cleared and the system-bar-background flag is added.
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(colorToolbar);
		}

		mFragmentManager = getSupportFragmentManager();
		// replace without addToBackStack, so this transaction adds no back stack entry and the
		// home button finishes the activity when no other code has added entries.
		mFragmentManager.beginTransaction()
				.replace(R.id.container, new SettingsFragment())
				.commit();
	}

	/**
	 * Permite realizar el proceso de actualizar la fuente de la activity
	 *
	 * @param newBase Cargar el nuevo contexto con el CalligraphyContextWrapper
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context so the default font configured in onCreate applies to every view this
		// activity inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Destruye la actividad en ejecución
	*/
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		FieldServiceApplication.setContext(getApplicationContext());
		FieldServiceApplication.setCurrentActivity(this);
		AppUtils.initMessageOnline(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	 
	 @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		//REvised if the id of objet is "Home":
		  if (item.getItemId() == android.R.id.home){
			  // With an empty back stack, home closes the activity; otherwise it pops one entry
			  // and runs pending transactions at once so the pop is applied before returning.
			  if (mFragmentManager.getBackStackEntryCount() < 1) {
				  finish();
			  } else {
				  mFragmentManager.popBackStack();
				  mFragmentManager.executePendingTransactions();
			  }
		  }
		  return super.onOptionsItemSelected(item);
	  }

	
	// Fragment para mostrar todas las preferences del sistema.
	public static class SettingsFragment extends PreferenceFragment 
			implements SharedPreferences.OnSharedPreferenceChangeListener {
		
	    /**
	     * Obtained in onCreate and read by the location listener and onResume to get the current
	     * level.
	     */
	    private LocationPreferencesManager mLocationPreferences;

		/**
		 * Registered on the store returned by obtainPreference rather than on the preference
		 * screen's store, and it reacts only to the "LocationLevel" key.
		 */
		private final SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListenerLocation=
	    		new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
				if(key.equals("LocationLevel")) {
					showSettingsLevel(mLocationPreferences.getLevel());
				}
			}
		};
		
	    @Override
	    public void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Context context=getActivity().getApplicationContext();
	        addPreferencesFromResource(R.xml.preferences);
	        mLocationPreferences=LocationPreferencesManager.getInstance(context);

			// Each key passed to findPreference must exist in R.xml.preferences, or the lookup
			// returns null before the listener is set.
			Preference btnCheckAndSync = findPreference("btnCheckSync");
			btnCheckAndSync.setOnPreferenceClickListener(preference -> {
				Intent settingsCheckAndSync = new Intent(FieldServiceApplication.getContext(),
						CheckAndSyncActivity.class);
				startActivity(settingsCheckAndSync);
				return true;
			});

			Preference btnCheckLibrary = findPreference("btnCheckSyncLibrary");
			btnCheckLibrary.setOnPreferenceClickListener(preference -> {
				Intent libraryUpdateIntent = new Intent(FieldServiceApplication.getContext(),
						LibraryUpdateActivity.class);
				// Started through the activity recorded in FieldServiceApplication, unlike the
				// check-and-sync entry, which starts from the fragment itself.
				FieldServiceApplication.getCurrentActivity().startActivity(libraryUpdateIntent);
				return true;
			});
	    }

		@Override
	    public void onActivityCreated (Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);

	        // Done here because the list view exists only once the fragment's view is created; the
	        // null divider plus a 10dp divider height spaces the items, and an empty header view
	        // adds a gap at the top.
	        ListView listView = getListView();
	        listView.setDivider(null);
	        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.dimen_10_dp));
	        listView.setHeaderDividersEnabled(true);
	        listView.addHeaderView(new View(getActivity()));
	    }

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
											  final String key) {
			 // Only the master log switch triggers a refresh; changes to any other key are ignored
			 // by this listener.
			 if (key.equals(KEY_PREF_ACTIVE_LOG)) {
				 updateFragment(sharedPreferences.getBoolean(key, true));
			 }
		}

		@Override
		public void onResume() {
			super.onResume();
			// Listening only between onResume and onPause; the refresh calls that follow re-sync
			// the screen with any changes made while the fragment was paused.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			mLocationPreferences.obtainPreference().
					registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListenerLocation);
			updateFragment(getStatusPreference());
			showSettingsLevel(mLocationPreferences.getLevel());
			showServer();
		}
		
		

		@Override
		public void onPause() {
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			mLocationPreferences.obtainPreference().
			unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListenerLocation);
		}

        /**
         * Permite realizar la actualización del Fragmento de acuerdo a la maarca del CheckBox general
         *
         * @param checkLogs valor chequeado general
         */
		private void updateFragment(boolean checkLogs){

			// The master value sets the enabled state of all three log options together, so they
			// can never be partly enabled.
			if(checkLogs){
				getPreferenceScreen().findPreference(KEY_PREF_LOG_ERROR).setEnabled(true);
				getPreferenceScreen().findPreference(KEY_PREF_LOG_GPS).setEnabled(true);
				getPreferenceScreen().findPreference(KEY_PREF_LOG_EVENT).setEnabled(true);
			}
			else{
				getPreferenceScreen().findPreference(KEY_PREF_LOG_ERROR).setEnabled(false);
				getPreferenceScreen().findPreference(KEY_PREF_LOG_GPS).setEnabled(false);
				getPreferenceScreen().findPreference(KEY_PREF_LOG_EVENT).setEnabled(false);
			}
		}

		private void showServer() {
			
			// Re-checked on every resume, so a permission granted in system settings changes the
			// summary from "never" to "always" on return.
			final int status=ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.
					ACCESS_FINE_LOCATION);
			if(status== PackageManager.PERMISSION_GRANTED) {

				getPreferenceScreen().findPreference(KEY_PREF_SERVER).
						setSummary(getResources().getString(R.string.alway));
			} else  {
				// Permission is not granted
				getPreferenceScreen().findPreference(KEY_PREF_SERVER).
						setSummary(getResources().getString(R.string.Never));
			}
		}

		private void showSettingsLevel(final int level) {
			// Converts the stored integer level into a priority setting; each of the three known
			// priorities maps to its own summary text.
			final MobileSettingsLevel settings=MobileSettingsLevel.getPrioritySettingsByLevel(level);

			final String summary;
			switch(settings) {
			case PRIORITY_HIGH:
				summary=getResources().getString(R.string.level_precsion_high);
				break;
			case PRIORITY_MEDIUM:
				summary=getResources().getString(R.string.level_precision_medium);
				break;
			case PRIORITY_LOW:
				summary=getResources().getString(R.string.level_precision_low);
				break;
			// Any other priority shows the same text as PRIORITY_HIGH.
			default:
				summary=getResources().getString(R.string.level_precsion_high);
			}

			getPreferenceScreen().findPreference(KEY_PREF_PRECISION).setSummary(summary);
		}


		private boolean getStatusPreference(){
			// Defaults to false when the switch has never been stored, so the three log options
			// start disabled until it is turned on.
			return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(KEY_PREF_ACTIVE_LOG,
					false);
		}
	}
}
