/*
 * Runs a one-shot synchronization as a chain of asynchronous steps, each shown as one of six fixed
 * rows in a RecyclerView. The button starts an internet check whose result arrives in
 * sendResultConnection. Success there starts a ProvidersAsync server check answered through
 * ResponseSuccess or ResponseError. Success there removes duplicate points and then starts
 * SyncServer while observing WorkOrders, whose notifications arrive in update. Each step marks its
 * row done or failed through updateCell. A failure ends the chain with a button label and a
 * dialog. The button label also acts as state: while it shows the checking text, Up asks for
 * confirmation before closing.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Locations;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.businessrule.async.ProvidersAsync;
import co.com.dordavel.aflsnew.onsite_981.entity.CheckAndSync;
import co.com.dordavel.aflsnew.onsite_981.entity.Location;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IHandleResponse;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.CheckAndSyncAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Activity in which the data is synchronized to the Server.
 */
public class CheckAndSyncActivity extends AppCompatActivity
		implements IHandleResponse, WebViewClient.VerifyConnectionListener, Observer {

	/**
	 * Always holds six rows, whose indexes 0 to 5 are fixed by asssignValues and addressed by
	 * index in updateCell.
	 */
	private List<CheckAndSync> listCheckAndSync;
	private CheckAndSyncAdapter checkAndSyncAdapter;
	private RecyclerView recyclerView;
	private Button btnSync;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FieldServiceApplication.setCurrentActivity(this);
		CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
		setContentView(R.layout.activity_check_and_sync);

		final Toolbar toolbar = findViewById(R.id.toolbarGeneric);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
		AppUtils.changeColorActionBar(toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.title_btn_check_sync);
		ab.setDisplayHomeAsUpEnabled(true);

		// A stored 0 counts as no saved colour, so the default green is used instead.
		int color = SharedPreferencesEditor.getInt("colorImage");
		if (color == 0) {
			color = ContextCompat.getColor(FieldServiceApplication.getAppContext(),
					R.color.green_rgb_pressed);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}

		recyclerView = findViewById(R.id.recyclerSync);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setLayoutManager(mLayoutManager);

		// All six rows start with no icon and not loading.
		listCheckAndSync = asssignValues();
		checkAndSyncAdapter = new CheckAndSyncAdapter(listCheckAndSync, this, null);
		recyclerView.setAdapter(checkAndSyncAdapter);
		checkAndSyncAdapter.notifyDataSetChanged();

		btnSync = findViewById(R.id.btnSync);
		// The button is disabled here and never enabled again in this class, so the chain runs
		// once per activity instance.
		btnSync.setOnClickListener(v -> {
			verifieldConnectionInternet();
			btnSync.setEnabled(false);
			btnSync.setText(getResources().getString(R.string.title_btn_check_internet));
			btnSync.setBackgroundResource(R.color.color_d0ced0);
		});
	}

	private void verifieldConnectionInternet() {
		// This activity is passed as both context and listener, so the result comes back through
		// sendResultConnection. Row 0 then shows as loading.
		AppUtils.checkConnectionInternet(this, this);
		updateCell(0, R.string.title_internet_conection, 0, true);
	}

	private void verifieldConnectionServer() {
		// When no specialist is loaded, the chain stops here without touching row 1 or the button.
		if (DataUsers.getInstance().getSpecialist() != null) {
			updateCell(1, R.string.title_server_available, 0, true);
			ProvidersAsync veriffieldConnection = new ProvidersAsync(
					DataUsers.getInstance().getSpecialist().getUrl(), this);
			// The outcome arrives in ResponseSuccess or ResponseError.
			veriffieldConnection.setListener(this);
			veriffieldConnection.execute();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FieldServiceApplication.setContext(getApplicationContext());
		FieldServiceApplication.setCurrentActivity(this);
		AppUtils.initMessageOnline(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				// The checking label means a sync is in progress, so leaving needs confirmation.
				// Any other label closes the screen directly.
				if (btnSync.getText().equals(
						getResources().getString(R.string.title_btn_check_internet))) {
					if (FieldServiceApplication.getCurrentActivity() != null) {
						showDialogCloseSync(FieldServiceApplication.getCurrentActivity(), "",
								getResources().getString(R.string.title_sync_process));
					}
				} else {
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * The order of these rows defines the indexes that every updateCell call uses.
	 */
	private List<CheckAndSync> asssignValues() {
		List<CheckAndSync> list = new ArrayList<>();
		list.add(new CheckAndSync(getResources().getString(R.string.title_internet_conection), 0,
				false));
		list.add(new CheckAndSync(getResources().getString(R.string.title_server_available), 0,
				false));
		list.add(new CheckAndSync(getResources().getString(R.string.title_point_validation), 0,
				false));
		list.add(new CheckAndSync(getResources().getString(R.string.title_information_order_sync),
				0, false));
		list.add(new CheckAndSync(getResources().getString(R.string.title_send_information), 0,
				false));
		list.add(new CheckAndSync(getResources().getString(R.string.title_finish_sync), 0, false));
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters in case the sync is still running, so WorkOrders stops notifying a destroyed
		// activity. java.util.Observable ignores removing an observer that was never added.
		WorkOrders.getInstance().deleteObserver(this);
	}

	@Override
	public void ResponseSuccess(Object response) {
		// Any non-null response counts as the server being available; its content is not
		// inspected.
		if (response != null) {
			updateCell(1, R.string.title_server_available, R.drawable.ic_done, false);
			updateCell(2, R.string.title_point_validation, 0, true);
			// Point validation runs on the calling thread before the sync starts.
			validatePointToSync();
		} else {
			btnSync.setText(getResources().getString(R.string.title_btn_fail_check_internet));
			updateCell(1, R.string.title_server_available, R.drawable.ic_close_24, false);
			if (FieldServiceApplication.getCurrentActivity() != null) {
				showDialog(FieldServiceApplication.getCurrentActivity(),
						getResources().getString(R.string.title_btn_check_sync),
						getResources().getString(R.string.error_connection_server));
			}
		}
	}

	@Override
	public void ResponseError(Exception e) {
		// Updates are posted to the UI thread because this callback may arrive off it. An error
		// here ends the chain, the same as a null response.
		runOnUiThread(() -> ResponseSuccess(null));
	}

	/**
	 * For each point pending sync, specialist locations returned for its coordinates are deleted
	 * unless they share the point's id. For example, a point with id 5 that matches locations 5
	 * and 9 keeps 5 and deletes 9.
	 */
	private void validatePointToSync() {
		Locations locations = Locations.getInstance();
		List<Location> all = locations.getPointsToSync();
		for (Location item : all) {
			List<Location> locationSpecialist = locations
					.getLocationSpecialistByLatLon(item.getLatitude(), item.getLongitude());
			for (Location subItem : locationSpecialist) {
				deletePoint(subItem, item);
			}
		}
		updateCell(2, R.string.title_point_validation, R.drawable.ic_done, false);
		updateCell(3, R.string.title_information_order_sync, 0, true);
		syncServer();
	}

	private void syncServer() {
		// The observer is registered before sync starts so that no notification is missed.
		WorkOrders.getInstance().addObserver(this);
		new SyncServer().sync();
	}

	private void deletePoint(Location specialistLocation, Location posLocation) {
		if (specialistLocation.getId() != posLocation.getId()) {
			Locations.getInstance().deleteById(specialistLocation.getId());
		}
	}

	private void updateCell(int position, int idString, int idDraw, boolean loading) {
		// Removing and re-inserting at the same index keeps the list at six rows, so the position
		// must be 0 to 5. A new adapter is attached on every change.
		listCheckAndSync.remove(position);
		listCheckAndSync.add(position,
				new CheckAndSync(getResources().getString(idString), idDraw, loading));
		checkAndSyncAdapter = new CheckAndSyncAdapter(listCheckAndSync, this, null);
		recyclerView.setAdapter(checkAndSyncAdapter);
		checkAndSyncAdapter.notifyDataSetChanged();
	}

	/**
	 * This method displays a Dialog message.
	 *
	 * @param currentActivity
	 *            object that represents the current activity.
	 * @param title
	 *            title of the message.
	 * @param message
	 *            text of the message.
	 */
	public void showDialog(AppCompatActivity currentActivity, String title, CharSequence message) {
		// The dialog shows only while this screen is the registered current activity; otherwise
		// the message is dropped.
		if (FieldServiceApplication.getCurrentActivity() instanceof CheckAndSyncActivity) {
			AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
			if (title != null) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			// Accept only dismisses the dialog.
			builder.setPositiveButton(getResources().getString(R.string.btnAccept),
					(dialog, which) -> {
					});
			builder.show();
		}
	}

	/**
	 * This method displays a Dialog message.
	 *
	 * @param currentActivity
	 *            object that represents the current activity.
	 * @param title
	 *            title of the message.
	 * @param message
	 *            text of the message.
	 */
	public void showDialogCloseSync(AppCompatActivity currentActivity, String title,
			CharSequence message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// Yes closes the screen and abandons the view of the running sync; No only dismisses.
		builder.setPositiveButton(getResources().getString(R.string.yes_choice),
				(dialog, which) -> finish());
		builder.setNegativeButton(getResources().getString(R.string.no_choice),
				(dialog, which) -> {
				});
		builder.show();
	}

	@Override
	public void sendResultConnection(Boolean isConnect) {
		// Success marks row 0 done and moves on to the server check. Failure marks row 0 failed,
		// sets the failure label and ends the chain.
		if (isConnect) {
			updateCell(0, R.string.title_internet_conection, R.drawable.ic_done, false);
			AppUtils.settingsOnline();
			verifieldConnectionServer();
		} else {
			btnSync.setText(getResources().getString(R.string.title_btn_fail_check_internet));
			AppUtils.settingsOffline();
			updateCell(0, R.string.title_internet_conection, R.drawable.ic_close_24, false);
			if (FieldServiceApplication.getCurrentActivity() != null) {
				showDialog(FieldServiceApplication.getCurrentActivity(),
						getResources().getString(R.string.title_btn_check_sync),
						getResources().getString(R.string.title_alert_internet));
			}
		}
	}

	@Override
	public void update(final Observable observable, final Object data) {
		// Null notifications are ignored, and any other payload must be a Boolean for the cast to
		// succeed.
		if (data != null) {
			final boolean result = (Boolean) data;
			// Posted to the UI thread because the notification may arrive off it.
			runOnUiThread(() -> {
				// True means sending finished, so row 4 is done and row 5 starts loading while the
				// observer stays registered. False is the final notice: the observer is removed,
				// and the stored sync_finish flag decides between success and showing the stored
				// exception message.
				updateCell(3, R.string.title_information_order_sync, R.drawable.ic_done, false);
				if (result) {
					updateCell(4, R.string.title_send_information, R.drawable.ic_done, false);
					updateCell(5, R.string.title_finish_sync, 0, true);
				} else {
					boolean isSyncFinish = SharedPreferencesEditor
							.getBoolean("sync_finish");
					WorkOrders.getInstance().deleteObserver(this);
					if (isSyncFinish) {
						updateCell(5, R.string.title_finish_sync, R.drawable.ic_done, false);
						btnSync.setText(
								getResources().getString(R.string.title_btn_end_check_internet));
					} else {
						String message = SharedPreferencesEditor
								.getString("sync_messagge_exception");
						updateCell(5, R.string.title_finish_sync, R.drawable.ic_close_24, false);
						showDialog(FieldServiceApplication.getCurrentActivity(),
								getResources().getString(R.string.title_btn_check_sync), message);
						btnSync.setText(
								getResources().getString(R.string.title_btn_fail_check_internet));
					}
				}
			});
		}

	}
}
