package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.entity.DataUser;
import co.com.dordavel.aflsnew.onsite_981.entity.Service;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.ItemListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.APIService;
import co.com.dordavel.aflsnew.onsite_981.remote.RetrofitClient;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.ServiceAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.InfiniteScrollListener;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Permite realizar el proceso de mostrar la lista de Servicios del cleinte seleccionado para asociarlo a la cita,
 * asi mismo realiza la carga de los datos y la presentacion de la lista de servicios.
 */
public class ServiceActivity extends AppCompatActivity implements ItemListener, InfiniteScrollListener.OnLoadMoreListener{

	private List<Service> listServices;

	//adapter para el RecylerView de la lista de servicios
	private ServiceAdapter serviceAdapter;
	//Listener para realizar el proceso de carga de servicio
	private InfiniteScrollListener infiniteScrollListener;
	//RecyclerView que mostrará en resultado de la busqueda de RecyclerView
	private RecyclerView recyclerViewService;
	//RelativeLayout que mostrará el mensaje de no resultado de busqueda
	private RelativeLayout relativeViewNotresults;
	//RelativeLayout que muestra el FAl para mostrar al usuario el proceso de la carga de datos del Recycler View
	private RelativeLayout relativeProgress;
	//progress Bar del RecylerView
	private ProgressBar progressBar;
	//Servicio seleccionado por el usuario:
	private Service serviceSelected;
	//Cliente al que se le asociará el servicio
	private String idClient;
	//Permite definir si el servicio ya posee un servicio asociado
	private boolean existService;
	//Punto de partida del query
	private int pagination;
	//Item del ultimo servicio educado
	private long lastItemVisible;

	//Permite definir si el adapter de la clase ya fue definido para presentar la
	//lista de servicios del recylcer view
	private boolean isLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as the app's current activity before any layout work, so messages
		// raised while loading can find it.
		FieldServiceApplication.setCurrentActivity(this);
		CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
		setContentView(R.layout.activity_service);

		final Toolbar toolbar =  findViewById(R.id.toolBarService);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
		toolbar.setTitle(getResources().getString(R.string.label_title_service));
		setSupportActionBar(toolbar);
		AppUtils.changeColorActionBar(toolbar);

		final ActionBar actionBar = getSupportActionBar();

		//muestra el boton de regreso en la barra
		if (actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// A stored value of 0 is treated as unset, and the default toolbar color is used instead.
		int colorToolbar = SharedPreferencesEditor.getInt("colorImage");

		if(colorToolbar==0){
			colorToolbar = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
		}

		//define el color de la barra notify
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(colorToolbar);
		}

		relativeViewNotresults = (RelativeLayout) findViewById(R.id.relativeMarkWater);
		relativeProgress = (RelativeLayout) findViewById(R.id.relativeProgress);
		progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
		listServices = new ArrayList<>();
		serviceSelected = new Service();

		//Obtenemos el recyclerView y los define de acuerdo al tipo de clase que presentara
		//la lista de items seleccionados
		recyclerViewService = (RecyclerView) findViewById(R.id.recyclerService);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// The scroll listener reads positions from the same layout manager the RecyclerView uses,
		// so both must be the one instance.
		infiniteScrollListener=new InfiniteScrollListener(linearLayoutManager, this);
		recyclerViewService.addOnScrollListener(infiniteScrollListener);
		recyclerViewService.setLayoutManager(linearLayoutManager);
		recyclerViewService.setItemAnimator(new DefaultItemAnimator());

		// Extras are optional. Without them idClient stays null and existService stays false, so
		// no confirmation dialog is shown.
		if(getIntent()!=null&&getIntent().getExtras()!=null) {
			this.idClient = getIntent().getExtras().getString("idClient");
			this.existService = getIntent().getBooleanExtra("existService", false);
		}

		// Starts false so that the first page with results creates the adapter.
		isLoad=false;

		//Cada vez que se cargue la activity va a realizar la carga de los datos
		pagination=1;
		infiniteScrollListener.setNumberPage(1);
		this.loadService(pagination);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.confirm_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_done:
				// A service counts as chosen only when it has a name. Otherwise an alert is shown
				// and the menu event is not consumed.
				if(serviceSelected!=null&&serviceSelected.getName()!=null){
					// If the appointment already has a service, the user must confirm the
					// replacement first.
					if(existService)
						showDialog();
					else
						aceptar();
					return true;
				}
				else
					NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().
							getString(R.string.lbl_selected_service), AppMsg.STYLE_ALERT);
					return false;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Presenta un dialogo en el que se le pide al usuario si acepta cambiar el servicio
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.msg_change_service));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.title_button_confirm), (dialogInterface, i) -> aceptar());

		builder.setNegativeButton(getResources().getString(R.string.btnCancel), (dialogInterface, i) -> cancelar());

		builder.show();
	}

	/**
	 * Permite realizar el proceso de finalizar la actividad y retornar los datos del servicio seleccionado
	 */
	private void aceptar(){
		final Intent intent;
		intent = new Intent();
		// The caller reads the chosen service from the result under "serviceKey".
		intent.putExtra("serviceKey", serviceSelected);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Permite realizar el proceso de cerrar el dialogo y mantener al usuario en esta actividad
	 */
	private void cancelar(){
		// Only logs. The dialog closes itself when a button is pressed, so the user stays on the
		// list.
		Log.i("BtnCancel", "Cancelar");
	}

	/**
	 * Permite realizar el proceso de actualizar la fuente de la activity
	 *
	 * @param newBase Cargar el nuevo contexto con el CalligraphyContextWrapper
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped so that the fonts configured with Calligraphy are applied to
		// every view this activity inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FieldServiceApplication.setContext(getApplicationContext());
		FieldServiceApplication.setCurrentActivity(this);
		AppUtils.initMessageOnline(this);
	}

	/**
	 * Guarda el servicio seleccionado de la lista.
	 *
	 * @param item objeto seleccionado.
	 */
	@Override
	public void onItemClick(Object item) {
		// The adapter must pass Service instances. The choice is only stored here and is returned
		// when the done action is pressed.
		this.serviceSelected=(Service)item;
	}

	/**
	 * Permite realizar el proceso de realizar consumo del metodo para obtener los datos de los servicios
	 * filtradas por cliente
	 *
	 * @param page punto de referencia a la pagina actual
	 */
	private void loadService(int page){
		// When offline, nothing is requested and nothing is shown; the list simply stays empty.
		if(SharedPreferencesEditor.getBoolean("isConnectedToNetwork")) {
			try {
				APIService service = RetrofitClient.getClient(SharedPreferencesEditor.getAuthenticatorMetadataUrl(),
						"mobv1/service.svc/json/ServicesByFilter").create(APIService.class);
				DataUser userToAttemptAuthenticator = DataUsers.getInstance().getSpecialist();

				// No specialist means there are no credentials to send, so an alert is shown and
				// no request is made.
				if(userToAttemptAuthenticator!=null) {
					JsonObject json = new JsonObject();
					json.addProperty("Username", userToAttemptAuthenticator.getUserName());
					json.addProperty("Password", userToAttemptAuthenticator.getPassword());

					json.addProperty("idClient", idClient);
					json.addProperty("Word", "");
					json.addProperty("Page", page);
					json.addProperty("defaultAuth", AccountsFacade.geAuthType());

					relativeProgress.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					// Paused so that scrolling cannot start a second request for the same page
					// while this one is in flight. Every outcome resumes it, except an empty page,
					// which ends paging instead.
					infiniteScrollListener.pauseScrollListener(true);

					Call<JsonObject> call = service.callServiceClient(json);
					call.enqueue(new Callback<JsonObject>() {
						@Override
						public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

							if (response.body() != null && response.body().getAsJsonArray("ServicesByFilterResult") != null) {
								JsonArray objectResult = response.body().getAsJsonArray("ServicesByFilterResult");

								if (objectResult != null && objectResult.size() > 0) {
									relativeViewNotresults.setVisibility(View.GONE);
									relativeProgress.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
									JsonObject jsonObject;
									Service parsedService;
									for (int i = 0; i < objectResult.size(); i++) {
										jsonObject = objectResult.get(i).getAsJsonObject();
										parsedService = new Service().deserialize(jsonObject, null, null);
										// Items are appended and never cleared, so listServices
										// accumulates every page loaded so far.
										listServices.add(parsedService);
									}
									// The adapter is created once over the same list object. Later
									// pages only need a notify.
									if (!isLoad) {
										serviceAdapter = new ServiceAdapter(listServices, ServiceActivity.this);
										recyclerViewService.setAdapter(serviceAdapter);
										isLoad = true;
									} else
										serviceAdapter.notifyDataSetChanged();

									// The page advances only after a non-empty page. A failed
									// request therefore leaves pagination unchanged, and the next
									// scroll asks for the same page again.
									pagination=pagination+1;
									infiniteScrollListener.setNumberPage(pagination);
									infiniteScrollListener.pauseScrollListener(false);
									// The next page is fetched straight away without scrolling
									// only when the accumulated list holds exactly 10 items. For
									// example, if page 1 returns 10 items, page 2 is requested at
									// once.
									if(listServices.size()==10){
										loadService(pagination);
									}
								}
								else{
									// An empty page ends paging. The no-results view appears only
									// if no earlier page produced any items.
									if(listServices.isEmpty())
										relativeViewNotresults.setVisibility(View.VISIBLE);

									relativeProgress.setVisibility(View.GONE);
									progressBar.setVisibility(View.GONE);
									if(pagination>0)
										infiniteScrollListener.addEndOfRequests();
								}

							} else {
								// A missing body or result array is shown as no results. Scrolling
								// is resumed, so a later scroll retries the same page.
								ServiceActivity.this.relativeViewNotresults.setVisibility(View.VISIBLE);
								relativeProgress.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								infiniteScrollListener.pauseScrollListener(false);
							}
						}

						@Override
						public void onFailure(Call<JsonObject> call, Throwable t) {
							Log.i("onFailure", String.valueOf(t));
							ServiceActivity.this.relativeViewNotresults.setVisibility(View.VISIBLE);
							relativeProgress.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							infiniteScrollListener.pauseScrollListener(false);
							NotificationsManager.getInstance().createInAppMessageOverlay(ServiceActivity.this, getResources().
									getString(R.string.message_time_out), AppMsg.STYLE_ALERT);
						}
					});
				}
				else
					NotificationsManager.getInstance().createInAppMessageOverlay(this, getResources().
							getString(R.string.msg_functionality_available_online), AppMsg.STYLE_ALERT);

			} catch (Exception e) {
				// This only catches exceptions thrown while building the client or queuing the
				// call. Errors inside the callbacks happen later and are not caught here.
				ServiceActivity.this.relativeViewNotresults.setVisibility(View.VISIBLE);
				relativeProgress.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				infiniteScrollListener.pauseScrollListener(false);
				NotificationsManager.getInstance().createInAppMessageOverlay(ServiceActivity.this, getResources()
						.getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// pagination already points at the next page to fetch, because it is advanced after each
		// successful page.
		this.loadService(pagination);
	}

}
