package co.com.dordavel.aflsnew.onsite_981.remote.request;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.constant.ServerResponseCodes;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IResultSyncListener;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.provider.BusProvider;
import co.com.dordavel.aflsnew.onsite_981.remote.response.WorkFlowResponse;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.ResultBusProviderLayer;

import com.devspark.appmsg.AppMsg;
import com.google.gson.JsonObject;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 
 * @see Esta clase se encarga de realizar la petición al servicio de WorkFlow,
 *      que es almacenará en base de datos local, para luego ser usado por la
 *      aplicación, que contiene los flujos de estados.
 */

public class WorkFlowRequest extends GeneralRequest {
	/**
	 * Variable tipo WorkFlowResponse que procesa la información de la respuesta
	 */
	private WorkFlowResponse workFlowResponse;

	/**
	 * Variable IResultSyncListener, permite ejecturar comportamiento acorde con
	 * el resultado
	 */
	private IResultSyncListener iResultSyncListener;

	/**
	 * Variable boolean, permite saber si la petición se realizo desde la
	 * libreria
	 */
	private boolean isFromLibrary;

	/**
	 * Constructor de la clase, que permite realizar el request de la peticion
	 * al servicio
	 * 
	 */
	public WorkFlowRequest(boolean isFromLibrary) {
		// isFromLibrary makes every result update the library sync flag and notify listeners, not
		// only during the first sync.
		workFlowResponse = new WorkFlowResponse();
		this.isFromLibrary = isFromLibrary;

	}

	/**
	 * @see Realiza la peticion de los flujo de estados, y los almacena en base
	 *      de datos.
	 */

	public void reloadWorkFlow() {
		// enqueue returns at once; exactly one of onResponse or onFailure runs later.
		try {

			Call<JsonObject> callWorkFlow = getAPIService("mobv1/workflow.svc/json/workflow/list").sendWorkFlow();
			callWorkFlow.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					Library library = LibraryFacade.getInstance().get();
					// Only status 200 counts as success. Any other code, including other 2xx
					// codes, is reported as a failed sync.
					if (response.code() == ServerResponseCodes.SUCCESS) {
						try {
							// This runs on every 200, before the check below. A JSONException here
							// skips the success report and a false result is sent instead.
							workFlowResponse.processWorkFlow(response.body());

							// The flag is set and the result reported only when a library row
							// exists and either the request came from the library or this is the
							// first sync. Otherwise the data is stored with no notification.
							if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
								library.setWorkFlowSync(true);
								LibraryFacade.getInstance().update(library);
								BusProvider.getInstance()
										.post(new ResultBusProviderLayer(true, WorkFlowRequest.class.getSimpleName()));
								if (iResultSyncListener != null) {
									iResultSyncListener.setResult(true, WorkFlowRequest.class.getSimpleName());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
								library.setWorkFlowSync(false);
								LibraryFacade.getInstance().update(library);
								BusProvider.getInstance()
										.post(new ResultBusProviderLayer(false, WorkFlowRequest.class.getSimpleName()));
								if (iResultSyncListener != null) {
									iResultSyncListener.setResult(false, WorkFlowRequest.class.getSimpleName());
								}
							}
						}

					} else {

						if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
							library.setWorkFlowSync(false);
							LibraryFacade.getInstance().update(library);
							BusProvider.getInstance()
									.post(new ResultBusProviderLayer(false, WorkFlowRequest.class.getSimpleName()));
							if (iResultSyncListener != null) {
								iResultSyncListener.setResult(false, WorkFlowRequest.class.getSimpleName());
							}
						}

						// The error overlay needs a foreground activity. With none, the failure is
						// recorded only through the flag and the listeners.
						if (FieldServiceApplication.getCurrentActivity() != null) {
							NotificationsManager.getInstance().createInAppMessageOverlay(
									FieldServiceApplication.getCurrentActivity(),
									FieldServiceApplication.getCurrentActivity().getResources()
											.getString(R.string.error_connection_server),
									AppMsg.STYLE_ALERT);
						}

					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// This is reached when no HTTP response arrived. It is handled the same way as
					// a non-200 status.
					Library library = LibraryFacade.getInstance().get();
					if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
						library.setWorkFlowSync(false);
						LibraryFacade.getInstance().update(library);
						BusProvider.getInstance()
								.post(new ResultBusProviderLayer(false, WorkFlowRequest.class.getSimpleName()));
						if (iResultSyncListener != null) {
							iResultSyncListener.setResult(false, WorkFlowRequest.class.getSimpleName());
						}
					}
					if (FieldServiceApplication.getCurrentActivity() != null) {
						NotificationsManager.getInstance().createInAppMessageOverlay(
								FieldServiceApplication.getCurrentActivity(),
								FieldServiceApplication.getCurrentActivity().getResources()
										.getString(R.string.error_connection_server),
								AppMsg.STYLE_ALERT);
					}
				}
			});
		} catch (Exception e) {
			// This catches failures while building or enqueueing the call, so callers still get a
			// false result and the overlay.
			Library library = LibraryFacade.getInstance().get();
			if (library != null && (isFromLibrary || AppUtils.isFirstSync())) {
				library.setWorkFlowSync(false);
				LibraryFacade.getInstance().update(library);
				BusProvider.getInstance()
						.post(new ResultBusProviderLayer(false, WorkFlowRequest.class.getSimpleName()));
				if (iResultSyncListener != null) {
					iResultSyncListener.setResult(false, WorkFlowRequest.class.getSimpleName());
				}
			}
			if (FieldServiceApplication.getCurrentActivity() != null) {
				NotificationsManager.getInstance().createInAppMessageOverlay(
						FieldServiceApplication.getCurrentActivity(),
						FieldServiceApplication.getCurrentActivity().getResources()
								.getString(R.string.error_connection_server),
						AppMsg.STYLE_ALERT);
			}
		}

	}

	/**
	 * The listener is read when the callback runs, so it may be set after reloadWorkFlow as long
	 * as the response has not arrived yet. If it is null, only the bus post is sent.
	 */
	public void setiResultSyncListener(IResultSyncListener iResultSyncListener) {
		this.iResultSyncListener = iResultSyncListener;
	}

}
