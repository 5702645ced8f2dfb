package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Attachments;
import co.com.dordavel.aflsnew.onsite_981.constant.AttachmentStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Attachment;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Attachments of a work order, from its detail screen. The camera and the document picker are the host:
 * the test answers their intents with a picture or file it made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachmentsTest.DeviceGeocoder.class)
public class AttachmentsTest {

    private static final long ORDER = 1001;
    private static final String PLACE = "Carrera 7 # 26-20, Bogotá";

    /**
     * A document the order has on the server is downloaded and opened on a tap. A camera photo goes through the
     * preview (description, watermark with the place) and the compressor, is stored, uploaded and listed;
     * deleting it from the list removes it here and, after the sync it asks for, on the server. The settings
     * choose Google maps without a key, so the place comes from the device's geocoder.
     */
    @Test
    public void documentIsOpenedAndCameraPhotoIsStoredUploadedListedAndDeleted() throws Exception {
        StandInServer server = BackOfficeView.start(data -> data.getAsJsonObject("Settings").addProperty("MapsProvider", "3"));
        try (LoggedIn app = LoggedIn.login(server)) {
            AttachmentsActivity screen = open(app);

            // The order's earlier document is on the server only: a tap downloads it and opens it in a viewer.
            ListView earlier = screen.findViewById(R.id.listOthers);
            earlier.performItemClick(earlier.getAdapter().getView(0, null, earlier), 0, earlier.getItemIdAtPosition(0));
            LoggedIn.settle(); // the list's header is no file: nothing is downloaded or opened
            assertNull(shadowOf(screen.getApplication()).peekNextStartedActivity());
            earlier.performItemClick(earlier.getAdapter().getView(1, null, earlier), 1, earlier.getItemIdAtPosition(1));
            LoggedIn.until(() -> shadowOf(screen.getApplication()).peekNextStartedActivity() != null, "the document viewer");
            Intent view = shadowOf(screen.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            File downloaded = new File(Attachments.getInstance().get(7001, ORDER).getPath());
            assertEquals(FileProvider.getUriForFile(screen, "co.com.dordavel.aflsnew.onsite_981", downloaded), view.getData());
            assertArrayEquals(BackOfficeView.file(server, download(7001)),
                    Files.readAllBytes(downloaded.toPath()));

            screen.findViewById(R.id.addPhoto).performClick();
            allow(screen); // first photo: the user lets the app use the camera
            Intent camera = shadowOf(screen).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out); // the camera writes the full-size picture there
            }
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
            String taken = shadowOf(screen).peekNextStartedActivity().getStringExtra("path");
            assertEquals(1600, BitmapFactory.decodeFile(taken).getWidth()); // the preview gets the full-size picture

            ShowImageVideoActivity preview = Orders.next(screen, ShowImageVideoActivity.class);
            assertEquals(PLACE, preview.getIntent().getStringExtra("address"));
            ((EditText) preview.findViewById(R.id.editText_Save)).setText("Equipo antes del mantenimiento");
            shadowOf(preview).clickMenuItem(R.id.action_done);
            assertTrue(preview.isFinishing());
            shadowOf(screen).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

            LoggedIn.until(() -> photo() != null && photo().getSynchronize() == AttachmentStateEnum.Synchronized, "the photo to be uploaded");
            Attachment photo = photo();
            assertEquals("Equipo antes del mantenimiento", photo.getDescription());
            assertEquals(PLACE, photo.getAddress());
            assertEquals(4.6097, photo.getLatitude(), 1e-6);
            assertArrayEquals(Files.readAllBytes(Paths.get(photo.getPath())), BackOfficeView.file(server, download(photo.getIdServer())));
            JsonObject onServer = attachment(app, photo.getIdServer());
            assertEquals("Equipo antes del mantenimiento", onServer.get("Description").getAsString());
            assertEquals(PLACE, onServer.get("address").getAsString());
            ListView today = screen.findViewById(R.id.listToday);
            assertEquals(photo.getFileNameWithExtention(), ((Attachment) today.getItemAtPosition(1)).getFileNameWithExtention());

            // Delete: a long press selects the row (below the "today" header), then the action mode's delete.
            today.setItemChecked(1, true);
            ActionMode mode = ReflectionHelpers.getField(today, "mChoiceActionMode");
            mode.getMenu().performIdentifierAction(R.id.delete, 0);
            assertNull(photo());
            assertNotNull(SyncHost.requestedSync());
            SyncHost.runRequestedSync();
            assertNull(BackOfficeView.file(server, download(photo.getIdServer())));
            assertNull(attachment(app, photo.getIdServer()));
        }
    }

    /**
     * The document picker's file is refused when its type is not allowed (.exe) or it is over 10 MB; an
     * allowed one is stored, and at 10 attachments the add buttons refuse to start a picker.
     */
    @Test
    public void documentsAreRefusedByTypeSizeAndCount() throws Exception {
        StandInServer server = BackOfficeView.start(data -> {
            JsonArray attachments = order(data, ORDER).getAsJsonArray("Attachments");
            for (int i = 1; i <= 8; i++) { // with the one it has: 9
                JsonObject copy = attachments.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("Id", 7100 + i);
                copy.addProperty("RealFileName", "informe-" + i);
                attachments.add(copy);
            }
        });
        try (LoggedIn app = LoggedIn.login(server)) {
            AttachmentsActivity screen = open(app);
            assertEquals(9, Attachments.getInstance().count(ORDER));

            pickDocument(screen, "instalador.exe", 2048);
            showsMessage(screen, R.string.msg_file_no_allowed);
            pickDocument(screen, "planos.pdf", 10_000_001);
            showsMessage(screen, R.string.label_attach_file_to_big);
            assertEquals(9, Attachments.getInstance().count(ORDER));

            pickDocument(screen, "acta-entrega.pdf", 2048);
            assertEquals(10, Attachments.getInstance().count(ORDER));
            screen.findViewById(R.id.addDocument).performClick();
            showsMessage(screen, R.string.msg_file_max_allowed);
            assertNull(shadowOf(screen).getNextStartedActivity());
            LoggedIn.settle();
        }
    }

    /** After the first sync, opens the order's detail from the list and its attachments row. */
    private static AttachmentsActivity open(LoggedIn app) throws Exception {
        WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5001");
        Orders.tapRow(detail, 15);
        return Orders.next(detail, AttachmentsActivity.class);
    }

    /** Taps "document" and answers the picker with a file of that name and size. */
    private static void pickDocument(AttachmentsActivity screen, String name, int size) {
        screen.findViewById(R.id.addDocument).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        shadowOf(screen.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[size]));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
    }

    /** The screen shows the message, after those shown before it (each shows for a few seconds). */
    private static void showsMessage(Activity screen, int message) {
        for (int i = 0; i < 20 && !LoggedIn.shows(screen, screen.getString(message)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(screen.getString(message), LoggedIn.shows(screen, screen.getString(message)));
    }

    /** The user allows the permissions the screen asked for last. */
    private static void allow(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** The order's stored picture, if any. */
    private static Attachment photo() {
        for (Attachment attachment : Attachments.getInstance().list(ORDER)) {
            if ("image".equals(attachment.getMimeType())) {
                return attachment;
            }
        }
        return null;
    }

    private static String download(long serverId) {
        return "FileHandler.in.ashx?workOrderId=" + ORDER + "&attachmentId=" + serverId;
    }

    /** The attachment with this id among those the server holds for the order, or null. */
    private static JsonObject attachment(LoggedIn app, long id) throws Exception {
        for (JsonElement element : Orders.serverOrder(app, ORDER).getAsJsonArray("Attachments")) {
            if (element.getAsJsonObject().get("Id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject order(JsonObject data, long id) {
        for (JsonElement element : data.getAsJsonArray("WorkOrders")) {
            JsonObject entity = element.getAsJsonObject().getAsJsonObject("Entity");
            if (entity.get("Id").getAsLong() == id) {
                return entity;
            }
        }
        throw new AssertionError("no order " + id);
    }

    /** The device's geocoding service (the host): it knows one address for any place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, PLACE);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }
}
