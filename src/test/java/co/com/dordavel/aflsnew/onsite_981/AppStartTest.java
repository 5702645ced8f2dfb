/*
 * Runs the first launch end to end under Robolectric. It builds MainActivity, waits for the
 * activity that it starts, and builds PreLoginActivity from that same intent. It then checks the
 * visible texts, saves a rendering, and walks through the location-permission requests. The static
 * helpers hold the shared steps: nextStartedActivity polls the main looper, visibleTexts walks the
 * view tree, and savePicture renders the window. Native graphics mode is set so that draw() puts
 * real pixels into the saved PNG.
 */
package co.com.dordavel.aflsnew.onsite_981;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.MainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.PreLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the launcher as Android runs it on a fresh install (the manifest's Application, then
 * MainActivity, which routes through MainStarterTask). Saves the screen that shows to
 * target/start-screen.png and prints its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensPreLoginOnFreshInstall() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextStartedActivity(main);
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes after routing, so it leaves no screen of its own behind
        // PreLoginActivity.
        assertTrue(main.isFinishing());

        // Building from the captured intent gives PreLoginActivity whatever extras MainActivity
        // put on it.
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class, next).setup().get();
        View root = preLogin.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        System.out.println("Screen " + preLogin.getClass().getSimpleName() + ": " + texts);
        // Texts are compared with string resources rather than literals, so the check follows
        // whatever the resources resolve to.
        assertTrue(texts.contains(preLogin.getString(R.string.label_sign_in)));
        assertTrue(texts.contains(preLogin.getString(R.string.label_scan_qr)));
        savePicture(root, new File("target/start-screen.png"));

        // Accepting the location notice asks for location, then, once granted, for background location.
        Orders.dialog().findViewById(R.id.add).performClick();
        // Reports the most recent requestPermissions call made by this activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(preLogin).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                asked.requestedPermissions);
        // Robolectric shows no system dialog, so the test grants the permissions itself and then
        // delivers the result callback with both permissions granted.
        shadowOf(preLogin.getApplication()).grantPermissions(asked.requestedPermissions);
        preLogin.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Background location comes in a request of its own, made only after the foreground pair
        // has been granted.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(preLogin).getLastRequestedPermission().requestedPermissions);
    }

    /** MainStarterTask picks the screen on a background thread, then starts it on the main one. */
    static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all. Each round drains the main
        // looper, so that a start posted from the background thread gets to run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        // Reached only when no activity was started within the whole wait.
        throw new AssertionError("no activity was started");
    }

    static void visibleTexts(View view, List<String> texts) {
        // Both INVISIBLE and GONE stop the walk here, so nothing inside a hidden parent is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so the list holds only texts that are actually shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }

    static void savePicture(View root, File file) throws Exception {
        // Measures and lays out the decor view at a fixed 1080x1920, so the picture has a known
        // size whatever state the window was left in.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertNotNull(out);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
