/*
 * Declares the server's HTTP endpoints as a Retrofit interface; each path is relative to the base
 * URL handed to RetrofitClient.getClient, whose Gson converter turns request and response bodies
 * to and from JSON. Most calls send and receive raw Gson JsonObject trees, so callers build and
 * read field names themselves, while a few bind to typed response classes. Attachments and
 * signatures go up as multipart forms, and downloadFile hands back the raw body. Calls to FullSync
 * and UploadFile are also counted by the interceptor that RetrofitClient installs.
 */
package co.com.dordavel.aflsnew.onsite_981.remote;

import co.com.dordavel.aflsnew.onsite_981.remote.response.AccountByUserResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AccountResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AttachmentResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AuthenticationResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.FileUploadResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation at runtime from these annotations. Each method returns an
 * unexecuted Call, which the caller must run with execute or enqueue; a Call can run only once, so
 * a retry needs clone.
 */
public interface APIService {

    /*****************************
     ***OBTENER CI TOKEN **
     */


    @GET("mobv1/MobileSettings.svc/json/cmdbtoken")
    Call<JsonObject> callCIToken();


    /***************************
     * OBTENER RESPUESTAS RAPIDAS
     */

    @GET("mobv1/quickanswer.svc/json/List")
    Call<JsonObject> callQuickAnswer();


    /**
     * Posts a caller-built JSON filter and returns the inventory locations as an untyped JSON
     * object. The parameter name is shared with the product search and the client inventory calls,
     * but each endpoint reads its own fields.
     */
    @POST("mobv1/inventory.svc/json/location/list")
    Call<JsonObject> callInventoryLocationList(@Body JsonObject invRequestServiceArg);

    /**
     * Product search within inventory. It takes the same kind of untyped JSON request as the
     * location list above, and the caller builds the search fields.
     */
    @POST("mobv1/inventory.svc/json/products/search")
    Call<JsonObject> callSearchInventoryLocation(@Body JsonObject invRequestServiceArg);

    /**
     * Lists the map layers available to the client. The individual points of a layer come from
     * callGetLayerPointsMap, which posts to the layers get endpoint.
     */
    @POST("mobv1/layers.svc/json/list")
    Call<JsonObject> callListLayerMap(@Body JsonObject invRequestServiceArg);

    /***************************************
     * OBTENER LISTA CATEGORIA REQUERIMIENTO O SERVICIO
     */

    @POST("mobv1/service.svc/json/ServicesByFilter")
    Call<JsonObject> callServiceClient(@Body JsonObject sevRequestServiceArg);

    /********************
     * OBTENER CLIENT  *
     *********************/
    @POST("mobv1/userinfo.svc/json/userinfo/list")
    Call<JsonObject> callSearchClient(@Body JsonObject serviceSearchClientSend);


    /******************************
     * OBTENER ORDEN POR ID  *
     **********************************/

    @POST("mobv1/workorders.svc/json/GetWorkOrderById")
    Call<JsonObject> callOrderById(@Body JsonObject reqOrderDetailSevArg);


    /******************************
     *REQ COLLECTtION INVENTORY CLIENT   *
     **********************************/

    @POST("mobv1/ClientInventory.svc/json/TakeClientInventory")
    Call<JsonObject> callCollectInventoryClient(@Body JsonObject invRequestServiceArg);
    /******************************
     *REQ LIST INVENTORY CLIENT   *
     **********************************/

    @POST("mobv1/ClientInventory.svc/json/GetListInventory")
    Call<JsonObject> callListInventoryClient(@Body JsonObject invRequestServiceArg);


    /******************************
     * OBTENER AUTENTICACION USARIO
     ********************************/

    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: es,en;q=0.8,es-419;q=0.6", "Accept: */*"})
    @POST("mobv1/authentication.svc/json/Authenticate")
    Call<AuthenticationResponse> sendAuthenticade(@Body HashMap<String, String> jsonAuthenticate);

    /******************************
     * ENVIAR ATTACHMENT
     ********************************/
    @Multipart
    @POST("mobv1/fileHandler.svc/json/UploadFile")
    Call<List<AttachmentResponse>> sendAttachment(@Part("workOrderId") RequestBody workOrderId,
                                                  @Part("fileDescription") RequestBody fileDesc,
                                                  @Part("fileId") RequestBody fileId,
                                                  @Part("fileUploadNames") RequestBody fileName,
                                                  @Part("fromMobile") RequestBody fromMobile,
                                                  @Part("latitude") RequestBody latitude,
                                                  @Part("longitude") RequestBody longitude,
                                                  @Part("address") RequestBody address,
                                                  @Part("CreateDate") RequestBody createDate,
                                                  @Part MultipartBody.Part file);


    /******************************
     * ENVIAR SIGNATURE
     ********************************/
    @Multipart
    @POST("mobv1/fileHandler.svc/json/UploadSignature")
    Call<List<FileUploadResponse>> sendSignature(@Part("objectId") RequestBody objectId,
                                                 @Part("objectType") RequestBody objectType,
                                                 @Part("userName") RequestBody userName,
                                                 @Part("fileUploadNames") RequestBody fileName,
                                                 @Part MultipartBody.Part file);

    /******************************
     * OBTENER AUTORIZACION USARIO
     ********************************/
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: es,en;q=0.8,es-419;q=0.6", "Accept: */*"})
    @POST("mobv1/authorization.svc/json/Authorize")
    Call<JsonObject> sendAuthorization(@Body HashMap<String, Object> params);

    /******************************
     * OBTENER FULL SYNC
     ********************************/
    @POST("mobv1/workorders.svc/json/FullSync")
    Call<JsonObject> sendFullSync(@Body HashMap<String, Object> params);

    /******************************
     * OBTENER CUENTA POR USUARIO
     ********************************/
    @Headers({"Content-Type: application/json; charset=utf-8", "Accept-Language: es,en;q=0.8,es-419;q=0.6", "Accept: */*"})
    @POST("mobv1/userinfo.svc/json/byusername")
    Call<AccountByUserResponse> sendByUserName(@Body HashMap<String, String> params);

    /******************************
     * OBTENER PROVEEDORES
     ********************************/
    @POST("mobv1/authentication.svc/json/Providers")
    Call<JsonObject> sendProviders();

    /******************************
     * OBTENER SETTINGS
     ********************************/
    @POST("mobv1/MobileSettings.svc/json/Current")
    Call<JsonObject> sendSettings();

    /******************************
     * OBTENER WORK FLOW
     ********************************/
    @POST("mobv1/workflow.svc/json/workflow/list")
    Call<JsonObject> sendWorkFlow();

    //req survey
    @GET("mobv1/survey.svc/json/Survey/GetAllSurveys")
    Call<JsonArray> sendSurvey();

    //request relationship
    @POST("mobv1/workorders.svc/json/GetRelationships")
    Call<JsonObject> callRelationsShip(@Body JsonObject relationshipArg);

    //Update Account
    @POST("mobv1/userinfo.svc/json/update")
    Call<AccountResponse> updateAccount(@Body JsonObject requestJsonu);


    /*Request TIME*/
    @POST("mobv1/workorders.svc/json/requestTime")
    Call<JsonObject> requestTime(@Body JsonObject requestAddTime);

    //History TIME
    @GET("mobv1/workorders.svc/json/workorder/{idWorkOrder}/addtime/history/list")
    Call<JsonArray> callHistoryTime(@Path("idWorkOrder") String idWorkOrder);


    /**
     * Asks the server whether a client reference is unique before a client is created or updated.
     * The answer comes back as untyped JSON for the caller to read.
     */
    @POST("mobv1/userinfo.svc/json/ValidateUniqueReference")
    Call<JsonObject> callUniqueReference(@Body JsonObject validateUniqueArg);

    /**
     * Unlike the other POST calls, this one sends no body. The lastsync value travels as a URL
     * query parameter, so it is URL-encoded and appended as ?lastsync=value. A null value drops
     * the parameter entirely.
     */
    @POST("mobv1/additionalFields.svc/json/AdditionalFields/list")
    Call<JsonObject> sendAdditionalField(@Query("lastsync") String lastsync);


    /**
     * Posts the caller's JSON request for the best-ranked specialists for a work order. This is
     * one of three lookups used for specialist assignment, together with coverage zones and
     * providers.
     */
    @POST("mobv1/workorders.svc/json/GetBestSpecialists")
    Call<JsonObject> callBestSpecialist(@Body JsonObject getBestSpeciaArg);

    /**
     * Fetches the coverage zones used to filter specialists. The request body is built by the
     * caller.
     */
    @POST("mobv1/coveragezone.svc/json/GetZones")
    Call<JsonObject> callGetZoneSpecialist(@Body JsonObject getZoneSpeciaArg);

    /**
     * Fetches the providers used to filter specialists. It uses a different service path from
     * sendProviders, which posts to the authentication service with no body.
     */
    @POST("mobv1/provider.svc/json/GetProviders")
    Call<JsonObject> callProvidersSpecialist(@Body JsonObject getPSpecialArg);

    //Request Create Order
    @POST("mobv1/workorders.svc/json/Create")
    Call<JsonObject> callCreateOrder(@Body JsonObject createOrderArg);

    //Request workOrderTask
    @POST("mobv1/workorders.svc/json/UpdateWorkOrderTask")
    Call<JsonObject> callWorkOrderTasks(@Body JsonObject workOrderTArg);

    //Request updateClient
    @POST("mobv1/userinfo.svc/json/UpdateUserClient")
    Call<JsonObject> callRequestUpdateClient(@Body JsonObject updateClientArg);


    //Request createClient
    @POST("mobv1/userinfo.svc/json/CreateClient")
    Call<JsonObject> callCreateClient(@Body JsonObject createClientArg);


    //Request Get layer points
    @POST("mobv1/layers.svc/json/get")
    Call<JsonObject> callGetLayerPointsMap(@Body JsonObject layersRequest);

    //Request Get token servic Arcgis
    @GET("mobv1/MobileSettings.svc/json/gettoken")
    Call <String> callTokenArcGis ();

    /**
     * Counterpart to callTokenArcGis that hits the getnewtoken endpoint. Its String body is also
     * produced by the Gson converter, since no plain-text converter is registered in
     * RetrofitClient.
     */
    @GET("mobv1/MobileSettings.svc/json/getnewtoken")
    Call <String> callRenovateTokenArcGis ();




    //download a file (a signature or an attachment)
    @GET("FileHandler.in.ashx")
    Call<ResponseBody> downloadFile(@QueryMap Map<String,String> params);

    /**
     * Posts a consumption record to the maps usage log service. Like most calls here, the body is
     * caller-built JSON.
     */
    @POST("mobv1/MapsApiUsedLog.svc/json/AddComsuption")
    Call<JsonObject> callRequestMaps(@Body JsonObject requestMaps);


}
