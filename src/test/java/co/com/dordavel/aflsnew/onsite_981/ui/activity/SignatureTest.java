/*
 * Two Robolectric tests of an order's signature screen, reached through a first sync, order "5001"
 * in the list, and its row 19. The first test draws a three-point stroke on the touch pad and taps
 * done. It then checks that the Signatures record for FILE and ORDER points to a PNG with a dark
 * pixel, waits until the local order is flagged signed, and checks that the server holds the same
 * bytes and HasSignature 1. The second test seeds the server with a black PNG and the flag. After
 * the sync it expects the same bytes stored and the picture shown in place of the pad.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Signatures;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.Signature;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The customer's signature on a work order, from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /**
     * Id of the order the list shows as "5001"; both tests open it through signature() and look
     * its record up by this id.
     */
    private static final long ORDER = 1001;
    /**
     * Evaluates to "signature_1001.png", the name the Signatures store is queried with alongside
     * ORDER.
     */
    private static final String FILE = "signature_" + ORDER + ".png";

    /** The customer signs on the pad; the signature is saved as a PNG, stored and uploaded to the order. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the pad draws real pixels
    public void drawnSignatureIsSavedAndUploaded() throws Exception {
        // Closing the LoggedIn session at the end of the block ends the login whether or not an
        // assertion fails.
        try (LoggedIn app = LoggedIn.login()) {
            SignatureActivity pad = open(app);
            View canvas = pad.findViewById(R.id.touchView);
            // The stroke must start with ACTION_DOWN before any move or up event, as a finger
            // would; coordinates are fractions of the pad's size.
            stroke(canvas, MotionEvent.ACTION_DOWN, 0.2f, 0.3f);
            stroke(canvas, MotionEvent.ACTION_MOVE, 0.5f, 0.7f);
            stroke(canvas, MotionEvent.ACTION_UP, 0.8f, 0.4f);
            // While the pad is shown the toolbar offers a done action, unlike the read-only screen
            // in the second test.
            assertNotNull(done(pad));
            // Done saves the drawing and finishes the screen; the later lookups depend on this
            // step having stored the file.
            Orders.menu(pad, R.id.toolbarSignature).performIdentifierAction(R.id.action_done, 0);
            assertTrue(pad.isFinishing());

            Signature signature = Signatures.getInstance().get(FILE, ORDER);
            assertNotNull(signature);
            byte[] png = Files.readAllBytes(Paths.get(signature.getPath()));
            // A blank pad would give a fully transparent PNG, so finding a dark, mostly opaque
            // pixel shows the stroke was rendered.
            assertTrue("the stroke is in the picture", dark(BitmapFactory.decodeByteArray(png, 0, png.length)));
            // The upload runs after the screen closes, so the test waits on the local flag before
            // reading the server.
            LoggedIn.until(SignatureTest::orderHasSignature, "the signature upload");
            // The server's copy must match the local PNG byte for byte.
            assertArrayEquals(png, BackOfficeView.file(app.server, signatureOf(ORDER)));
            assertEquals(1, Orders.serverOrder(app, ORDER).get("HasSignature").getAsInt());
        }
    }

    /** A signature the order already has on the server comes down with the sync and is shown, not drawn again. */
    @Test
    public void serverSignatureIsDownloadedAndShown() throws Exception {
        // An all-black 120x60 bitmap gives a known PNG whose exact bytes can be compared after the
        // download.
        Bitmap signed = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        signed.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signed.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The callback edits the server data: order 1001 gets HasSignature 1, and Files gains key
        // "signature/1001" with the PNG in Base64.
        StandInServer server = BackOfficeView.start(data -> {
            for (JsonElement item : data.getAsJsonArray("WorkOrders")) {
                JsonObject order = item.getAsJsonObject().getAsJsonObject("Entity");
                if (order.get("Id").getAsLong() == ORDER) {
                    order.addProperty("HasSignature", 1);
                }
            }
            data.getAsJsonObject("Files").addProperty("signature/" + ORDER, Base64.getEncoder().encodeToString(png.toByteArray()));
        });
        try (LoggedIn app = LoggedIn.login(server)) {
            DrawerMainActivity main = Orders.firstSync(app);
            Signature signature = Signatures.getInstance().get(FILE, ORDER);
            assertNotNull(signature);
            // The sync must store the decoded bytes unchanged under the same file name the upload
            // path uses.
            assertArrayEquals(png.toByteArray(), Files.readAllBytes(Paths.get(signature.getPath())));

            SignatureActivity pad = signature(main);
            // With a signature already present the pad is hidden, the image is shown, and no done
            // action exists, so it cannot be signed again.
            assertEquals(View.GONE, pad.findViewById(R.id.touchView).getVisibility());
            assertEquals(View.VISIBLE, pad.findViewById(R.id.imageViewSignature).getVisibility());
            assertNull(done(pad));
        }
    }

    /** The app marks the order signed once the server took the upload. */
    private static boolean orderHasSignature() {
        // WorkOrders.get throws a checked exception; wrapping it in AssertionError lets this
        // method serve as a plain boolean condition for LoggedIn.until, and reports a failed
        // lookup as a test failure rather than false.
        try {
            return WorkOrders.getInstance().get(ORDER).getHasSignature() == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** After the first sync, the order's signature screen. */
    private static SignatureActivity open(LoggedIn app) throws Exception {
        return signature(Orders.firstSync(app));
    }

    /** Opens the order from the list and its signature row. */
    private static SignatureActivity signature(DrawerMainActivity main) {
        // Row 19 of the detail list is the signature row; Orders.next builds the activity the tap
        // started.
        WorkDetailActivity detail = Orders.open(main, "5001");
        Orders.tapRow(detail, 19);
        return Orders.next(detail, SignatureActivity.class);
    }

    /** The toolbar's "done" action, null when the screen offers none. */
    private static MenuItem done(SignatureActivity pad) {
        // findItem returns null when the menu has no item with that id, which the second test
        // asserts.
        return Orders.menu(pad, R.id.toolbarSignature).findItem(R.id.action_done);
    }

    /** A finger event at this fraction of the pad's width and height. */
    private static void stroke(View pad, int action, float x, float y) {
        // Down time and event time are both set to now, and meta state is 0; on a 400x300 pad,
        // 0.5f, 0.7f becomes (200, 210). If the view has no size yet, every event lands at (0, 0).
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x * pad.getWidth(), y * pad.getHeight(), 0);
        pad.dispatchTouchEvent(event);
        // The event came from the obtain() pool and is returned to it once dispatched.
        event.recycle();
    }

    /**
     * Scans column by column and stops at the first pixel with alpha over 128 and red under 128.
     * Opaque black 0xFF000000 gives alpha 255 and red 0, so it counts; a transparent pixel is
     * skipped. Green and blue are not checked.
     */
    private static boolean dark(Bitmap picture) {
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int pixel = picture.getPixel(x, y);
                if (Color.alpha(pixel) > 128 && Color.red(pixel) < 128) {
                    return true;
                }
            }
        }
        // Reached only after every pixel was checked, for example on an all-transparent picture.
        return false;
    }

    /**
     * Server-relative download path; order 1001 gives
     * "...objectId=1001&objectType=workorder&preview=false".
     */
    private static String signatureOf(long order) {
        return "FileHandler.in.ashx?businessType=signature&objectId=" + order + "&objectType=workorder&preview=false";
    }
}
