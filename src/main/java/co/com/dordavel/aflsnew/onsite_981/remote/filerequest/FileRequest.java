/*
 * Sends and fetches work-order files through Retrofit: signature images and attachments go up as
 * multipart requests, and signatures and attachments come down into folders under the app's
 * external downloads directory. Results are recorded through the Signatures, Attachments and
 * WorkOrders singletons. Every request is enqueued asynchronously, and on errors the callbacks
 * show an alert overlay on the current activity when there is one. Attachment uploads share state:
 * callsList keeps the enqueued upload calls so one failure can cancel them all, and
 * countAttachment, recomputed after each upload response, decides when completeSync starts a
 * server sync. sendAllFiles is the batch entry point that feeds uploadAttachment.
 */
package co.com.dordavel.aflsnew.onsite_981.remote.filerequest;

import android.os.Environment;
import android.util.Log;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Signatures;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;
import co.com.dordavel.aflsnew.onsite_981.facade.SignatureFacade;
import co.com.dordavel.aflsnew.onsite_981.facade.account.AccountsFacade;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.remote.request.GeneralRequest;
import co.com.dordavel.aflsnew.onsite_981.remote.response.AttachmentResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.response.FileUploadResponse;
import co.com.dordavel.aflsnew.onsite_981.remote.utils.FileRequestUtils;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.JSONUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.devspark.appmsg.AppMsg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each method gets its endpoint service from the inherited getAPIService, passing a relative path,
 * and then enqueues the returned call.
 */
public class FileRequest extends GeneralRequest {

    public static final String LOG_TAG = "FileRequest";
    /**
     * Number of attachments still pending, as counted from the local lists after each upload
     * response; completeSync starts a sync only when it is 0 or less, and cancellAllRequest sets
     * it back to 0.
     */
    private int countAttachment = 0;
    private SignatureFacade signatureFacade;
    /**
     * Upload calls enqueued since the last sendAllFiles or cancellation, kept so cancellAllRequest
     * can cancel every one still in flight; signature and download calls are never added.
     */
    private List<Call> callsList;

    /**
     * Only the facade and the empty call list are created here; no request is sent until a public
     * method is called.
     */
    public FileRequest(){
        signatureFacade = new SignatureFacade();
        callsList = new ArrayList<>();
    }

    /**
     * This method sends the work order signature image file to the server.
     *
     * @param signature - an object of type signature
     */
    public void sendSignature(final Signature signature) {
        // Each field travels as its own text/plain part, and the "" + concatenation turns numbers,
        // and any null object, into text, so a null value is sent as the word "null".
        RequestBody workOrderId = RequestBody.create(MediaType.parse("text/plain"), "" + signature.getIdWorkOrder());
        RequestBody objectType = RequestBody.create(MediaType.parse("text/plain"), "" + signature.getObjectType());
        RequestBody userName = RequestBody.create(MediaType.parse("text/plain"), "" + signature.getUserName());
        RequestBody desc = RequestBody.create(MediaType.parse("text/plain"), signature.getFileUploadName());
        // The image goes up as a part named "file" carrying the local file's own name.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), signature.getFile());
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", signature.getFile().getName(), requestFile);

        try {
            // The whole build-and-enqueue step sits in the try, so an exception from getAPIService
            // or the service method ends in the same alert as a failed request.
            Call<List<FileUploadResponse>> call = getAPIService("mobv1/fileHandler.svc/json/UploadSignature").sendSignature(workOrderId,objectType,userName,desc,body);
            call.enqueue(new Callback<List<FileUploadResponse>>() {
                @Override
                public void onResponse(Call<List<FileUploadResponse>> call, Response<List<FileUploadResponse>> response) {
                    try {
                        // A non-empty list counts as success and its contents are not read; the
                        // row is then marked sync 1 and the work order is flagged as having a
                        // signature. An HTTP error leaves the body null and falls to the alert
                        // branch.
                        List<FileUploadResponse> responseSignature = response.body();
                        if(responseSignature != null && !responseSignature.isEmpty()){
                            signature.setSync(1);
                            Signatures.getInstance().update(signature);
                            WorkOrders.getInstance().updateHasSignature(signature.getIdWorkOrder(), 1);
                        }else{
                            // The overlay needs an activity to attach to, so with no current
                            // activity the error is dropped without notice.
                            if (FieldServiceApplication.getCurrentActivity()!=null) {
                                NotificationsManager.getInstance().createInAppMessageOverlay(
                                        FieldServiceApplication.getCurrentActivity(),
                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                            }
                        }
                    } catch (Exception ex) {
                        if (FieldServiceApplication.getCurrentActivity()!=null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(
                                    FieldServiceApplication.getCurrentActivity(),
                                    FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<FileUploadResponse>> call, Throwable t) {
                    if (FieldServiceApplication.getCurrentActivity()!=null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(
                                FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        }catch (Exception ex) {
            if (FieldServiceApplication.getCurrentActivity()!=null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(
                        FieldServiceApplication.getCurrentActivity(),
                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }

    /**
     * This method download the signature into the Work Order indicated.
     *
     * @param idWorkOrder - parameter with the work order id to pull signature.
     */
    public void downloadSignature(final long idWorkOrder) {
        // These query parameters ask the download endpoint for a work order's signature in full
        // rather than as a preview.
        HashMap<String, String> params = new HashMap<>();
        params.put("businessType", "signature");
        params.put("objectId",String.valueOf(idWorkOrder));
        params.put("objectType", "workorder");
        params.put("preview", "false");

        // For idWorkOrder 42 the name is signature_42.png, written into the image folder under the
        // app folder of the external downloads directory.
        final String nameFile = "signature_" + idWorkOrder + ".png" ;
        final String path =
                FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                        FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                        FieldServiceApplication.getContext().getString(R.string.image_folder_path) +
                         nameFile;
        final FileRequestUtils fileRequestUtils = new FileRequestUtils();
        try {
            Call<ResponseBody> call = getAPIService("FileHandler.in.ashx").downloadFile(params);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()) {
                        // A null result or a zero-length file records nothing and shows no alert,
                        // so the work order stays without a local signature.
                        File signatureFile = fileRequestUtils.writeFileToDisk(response.body(), path);
                        if (signatureFile != null && signatureFile.length() > 0){
                            // The downloaded image becomes a local Signature row with sync 1, the
                            // same value sendSignature sets after a successful upload.
                            Signature signature = new Signature();
                            signature.setPath(path);
                            signature.setExtension("png");
                            signature.setIdWorkOrder(idWorkOrder);
                            signature.setFileUploadName(nameFile);
                            // The user name comes from the account signed in on this device.
                            signature.setUserName(AccountsFacade.getUserAccount().getUserName());
                            signature.setFile(signatureFile);
                            signature.setFileSize(signatureFile.length());
                            signature.setSync(1);
                            signatureFacade.add(signature, false);
                        }
                    }else{
                        if (FieldServiceApplication.getCurrentActivity()!=null) {
                            NotificationsManager.getInstance().createInAppMessageOverlay(
                                    FieldServiceApplication.getCurrentActivity(),
                                    FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failure is logged and then reported with the same overlay as an HTTP error.
                    Log.d(LOG_TAG, "Fallo la descarga de la firma");
                    if (FieldServiceApplication.getCurrentActivity()!=null) {
                        NotificationsManager.getInstance().createInAppMessageOverlay(
                                FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
                    }
                }
            });
        }catch (Exception ex){
            if (FieldServiceApplication.getCurrentActivity()!=null) {
                NotificationsManager.getInstance().createInAppMessageOverlay(
                        FieldServiceApplication.getCurrentActivity(),
                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT);
            }
        }
    }

    /**
     * This method download Attachment of the Work Order indicated.
     *
     * @param idWorkOrder - parameter with the work order id to pull the attachment.
     */
    public void downloadAttachment(final long idWorkOrder,final long idAttachment, final String nameAttach, String type) {
        // The attachment is requested by both its work order id and its own id.
        HashMap<String, String> params = new HashMap<>();
        params.put("workOrderId", String.valueOf(idWorkOrder));
        params.put("attachmentId",String.valueOf(idAttachment));
        final FileRequestUtils fileRequestUtils = new FileRequestUtils();

        // The folder is chosen in order: image when type matches image_type or the name contains
        // image_save_type, then audio, then video, else documents. Because the name test comes
        // first, an audio type whose name contains image_save_type still goes to images.
        // nameAttach must be non-null whenever type is non-null, since contains is called on it.
        final String filePath;
        if(type != null) {
            filePath = type.equals(FieldServiceApplication.getContext().getString(R.string.image_type)) || nameAttach.contains(FieldServiceApplication.getContext().getString(R.string.image_save_type)) ?
                    FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                            FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                            FieldServiceApplication.getContext().getString(R.string.image_folder_path) +
                            nameAttach
                    : type.equals(FieldServiceApplication.getContext().getString(R.string.audio_type)) ?
                    FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                            FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                            FieldServiceApplication.getContext().getString(R.string.audio_folder_path) +
                            nameAttach
                    : type.equals(FieldServiceApplication.getContext().getString(R.string.video_type)) ?
                    FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                            FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                            FieldServiceApplication.getContext().getString(R.string.video_folder_path) +
                            nameAttach
                    :FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                            FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                            FieldServiceApplication.getContext().getString(R.string.documents_folder_path) +
                            nameAttach;
        } else {
            // With no type the file always goes to the documents folder.
            filePath = FieldServiceApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" +
                    FieldServiceApplication.getContext().getString(R.string.app_folder_path) +
                    FieldServiceApplication.getContext().getString(R.string.documents_folder_path) +
                    nameAttach;
        }

        // Cutting the name's length off the end gives the folder part: for ".../images/report.pdf"
        // and nameAttach "report.pdf" (10 chars) it leaves ".../images/". A null name was
        // concatenated as "null", so String.valueOf keeps both lengths equal.
        String folderPath = filePath.substring(0, filePath.length() - String.valueOf(nameAttach).length());
        // A name with ".." segments or separators can resolve outside the chosen folder. For
        // example, "../x.pdf" lands one level up and fails this test, so no request is sent and
        // only the alert is shown.
        if (!isInsideFolder(filePath, folderPath)) {
            if (FieldServiceApplication.getCurrentActivity()!=null) {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                        NotificationsManager.getInstance().createInAppMessageOverlay(
                                FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
            }
            return;
        }

        try {
            // This is the same endpoint as downloadSignature; only the parameters differ.
            Call<ResponseBody> call = getAPIService("FileHandler.in.ashx").downloadFile(params);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(response.isSuccessful()) {
                        // Unlike signature downloads, an empty file is accepted here; only a null
                        // result skips recording and opening.
                        File attachmentFile = fileRequestUtils.writeFileToDisk(response.body(), filePath);

                        if (attachmentFile != null){
                            // The local row is found by attachment id together with work order id.
                            Attachment attachment = Attachments.getInstance().get(idAttachment,idWorkOrder);
                            // A related order's attachment has no local row: its file is only opened.
                            if (attachment == null) {
                                attachment = new Attachment();
                                // The extension is the text after the last dot, so "photo.jpg"
                                // gives "jpg"; a name with no dot gets lastIndexOf -1, and the
                                // whole name is used.
                                attachment.setExtension(nameAttach.substring(nameAttach.lastIndexOf('.') + 1));
                                attachment.setPath(attachmentFile.getPath());
                                FileRequestUtils.openFile(attachment);
                                return;
                            }
                            // The stored path is replaced with the downloaded file's path and the
                            // row is marked Synchronized before the file is opened, so the open
                            // uses the saved path.
                            attachment.setPath(attachmentFile.getPath());
                            attachment.setSynchronize(AttachmentStateEnum.Synchronized);
                            Attachments.getInstance().update(attachment);
                            FileRequestUtils.openFile(attachment);
                        }
                    }else{
                        if (FieldServiceApplication.getCurrentActivity()!=null) {
                            // The overlay is posted with runOnUiThread so it is shown on the main
                            // thread whatever thread runs this callback.
                            FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                                    NotificationsManager.getInstance().createInAppMessageOverlay(
                                            FieldServiceApplication.getCurrentActivity(),
                                            FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (FieldServiceApplication.getCurrentActivity()!=null) {
                        FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                                NotificationsManager.getInstance().createInAppMessageOverlay(
                                        FieldServiceApplication.getCurrentActivity(),
                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
                    }
                }
            });
        }catch (Exception ex){
            if (FieldServiceApplication.getCurrentActivity()!=null) {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                        NotificationsManager.getInstance().createInAppMessageOverlay(
                                FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
            }
        }
    }

    /**
     * This method uploads an attachment of a work order to the server.
     *
     * @param attachment - object with the information which contains the workOrderId parameter. It is used to
     *               relate the sent attachment with the corresponding work order.
     */
    public void uploadAttachment(final Attachment attachment){

        // One preference key counts rejected tries for all uploads together, and success resets it
        // to 0. Each rejection adds one in the response check below: starting from 0, rejections
        // set it to 1 and 2, which are sent again, and 3, which gives up, so three tries in all.
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), "" + attachment.getId());
        // The description is sent as an application/json part, and as an empty string when it is
        // null, so the part is always present.
        RequestBody desc = RequestBody.create(MediaType.parse("application/json"), attachment.getDescription() != null ? attachment.getDescription() : "");
        RequestBody woId = RequestBody.create(MediaType.parse("text/plain"), "" + attachment.getWoId());
        RequestBody nameFile = RequestBody.create(MediaType.parse("text/plain"), attachment.getFileNameWithExtention());
        // Every upload identifies itself as coming from mobile with the literal "true".
        RequestBody isMobile = RequestBody.create(MediaType.parse("text/plain"), "" + true);
        RequestBody latitude = RequestBody.create(MediaType.parse("text/plain"), "" + attachment.getLatitude());
        RequestBody longitude = RequestBody.create(MediaType.parse("text/plain"), "" + attachment.getLongitude());
        RequestBody address = RequestBody.create(MediaType.parse("text/plain"), "" + attachment.getAddress());
        // The creation date is sent in the format JSONUtils.getJsonFromDate produces, not as a
        // plain number.
        RequestBody creationDate = RequestBody.create(MediaType.parse("text/plain"), JSONUtils.getJsonFromDate(attachment.getCreationDate()));
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), attachment.getFile());
        // The file goes up as the part "fileContents", named after the local file.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("fileContents", attachment.getFile().getName(), requestFile);

        try {
            Call<List<AttachmentResponse>> call = getAPIService("mobv1/fileHandler.svc/json/UploadFile").sendAttachment(woId,desc,id,nameFile,isMobile,latitude,longitude,address,creationDate,body);
            // The call is recorded before it is enqueued, so a failure in any concurrent upload
            // can cancel it while it is still in flight.
            callsList.add(call);
            call.enqueue(new Callback<List<AttachmentResponse>>() {
                @Override
                public void onResponse(Call<List<AttachmentResponse>> call, Response<List<AttachmentResponse>> response) {
                    List<AttachmentResponse> responseAttachment = response.body();

                    // Only a non-empty list counts as accepted; the first element's id becomes the
                    // attachment's server id, and the work order is flagged to sync.
                    if(responseAttachment != null && !responseAttachment.isEmpty()){
                        try {
                            SharedPreferencesEditor.putInt("countAttach",0);
                            attachment.setIdServer(responseAttachment.get(0).getId().intValue());
                            attachment.setSynchronize(AttachmentStateEnum.Synchronized);
                            Attachments.getInstance().update(attachment);
                            WorkOrders.getInstance().setToSync(attachment.getWoId());
                        }catch (Exception ex){
                            Log.d("Exception", String.valueOf(ex));
                        }
                    } else {
                        int cantAttach = SharedPreferencesEditor.getInt("countAttach") + 1;
                        SharedPreferencesEditor.putInt("countAttach",cantAttach);
                        if (cantAttach < 3){
                            // A retry builds a fresh request from the same attachment and adds
                            // another call to callsList.
                            uploadAttachment(attachment);
                        }else{
                            if (FieldServiceApplication.getCurrentActivity() != null) {
                                NotificationsManager.getInstance().createInAppMessageOverlay(
                                        FieldServiceApplication.getCurrentActivity(),
                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.attach_file_try_again), AppMsg.STYLE_ALERT);

                            }
                            // After giving up the attachment returns to Unsynchronized with server
                            // id 0 so a later batch can send it again, and observers are told with
                            // false.
                            attachment.setIdServer(0L);
                            attachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
                            Attachments.getInstance().update(attachment);
                            SharedPreferencesEditor.putInt("countSync",0);
                            WorkOrders.getInstance().triggerObservers(false);
                        }
                    }

                    // This runs after every response, accepted or not. It counts the unsynced rows
                    // first and falls back to the rows still in upload: 2 unsynced gives 2, none
                    // unsynced with 1 uploading gives 1, and both empty gives 0, which starts the
                    // sync.
                    List<Attachment> lisAttachment = Attachments.getInstance().listUnSynced();
                    List<Attachment> lisAttachmentComplete = Attachments.getInstance().listProccessUpload();
                    countAttachment = lisAttachment.size() > 0 ? lisAttachment.size() : lisAttachmentComplete.size();
                    completeSync();
                }

                @Override
                public void onFailure(Call<List<AttachmentResponse>> call, Throwable t) {
                    // A transport failure marks this attachment Unsynchronized, cancels every
                    // other upload in callsList and resets countSync; completeSync is not called,
                    // so no server sync starts.
                    Log.d("SincrononFailure", String.valueOf(t));
                    attachment.setIdServer(0L);
                    attachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
                    Attachments.getInstance().update(attachment);
                    cancellAllRequest();
                    SharedPreferencesEditor.putInt("countSync",0);
                    if (FieldServiceApplication.getCurrentActivity()!=null) {
                        FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                                NotificationsManager.getInstance().createInAppMessageOverlay(
                                        FieldServiceApplication.getCurrentActivity(),
                                        FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
                    }
                }
            });
        }catch (Exception ex) {
            // An exception while building or enqueueing gets the same cleanup as a transport
            // failure, so the attachment is not left marked Synchronizing.
            attachment.setIdServer(0L);
            attachment.setSynchronize(AttachmentStateEnum.Unsynchronized);
            Attachments.getInstance().update(attachment);
            cancellAllRequest();
            SharedPreferencesEditor.putInt("countSync",0);
            if (FieldServiceApplication.getCurrentActivity()!=null) {
                FieldServiceApplication.getCurrentActivity().runOnUiThread(() ->
                        NotificationsManager.getInstance().createInAppMessageOverlay(
                                FieldServiceApplication.getCurrentActivity(),
                                FieldServiceApplication.getCurrentActivity().getResources().getString(R.string.error_connection_server), AppMsg.STYLE_ALERT));
            }
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing. The separator is
     * appended so "/a/images2/x" does not count as inside "/a/images". An IOException while
     * resolving is treated as outside.
     */
    private static boolean isInsideFolder(String filePath, String folderPath) {
        try {
            String folder = new File(folderPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            return file.startsWith(folder.endsWith(File.separator) ? folder : folder + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The counter is reset first, then each recorded call is cancelled, observers are told with
     * false, and the list is emptied last so no call is skipped.
     */
    private void cancellAllRequest() {
        countAttachment = 0;
        for (Call call: this.callsList) {
            call.cancel();
        }
        WorkOrders.getInstance().triggerObservers(false);
        callsList.clear();
    }
    /**
     * Marks each attachment as uploading and sends it
     * @param attachList List of attachments to send
     */
    public void sendAllFiles(List<Attachment> attachList) {
        // Clearing first means a failure in this batch cancels only the calls it started.
        this.callsList.clear();
        // Each item is sent without waiting for the previous one, so uploads run concurrently and
        // their responses arrive in any order.
        for(Attachment item: attachList) {
            try {
                // Synchronizing marks the attachment as being uploaded; it is written before the request
                // so the pending lists already see it.
                item.setSynchronize(AttachmentStateEnum.Synchronizing);
                Attachments.getInstance().update(item);
                uploadAttachment(item);
            } catch (Exception ex) {
                Log.d("SincronException", String.valueOf(ex));
                ex.printStackTrace();
            }
        }
    }


    /**
     * Starts the server sync once no attachment is left pending.
     */
    private void completeSync() {
        // This is reached only from an upload response, so an empty list passed to sendAllFiles
        // sends nothing and never starts a sync this way.
        if(countAttachment <= 0) {
            SharedPreferencesEditor.putInt("countSync",0);
            new SyncServer().sync();
        }
    }
}
