/*
 * Checks which URL the drawer's News and privacy-policy screens give their WebView. The test
 * copies StandInServer's default data with Settings.NewsUrl set, writes the copy to a temporary
 * file and logs in against a server started on that file. It then opens each drawer item through
 * page() and compares the URL the WebView last loaded.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import backend.StandInServer;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News (the page the server's settings name) and the privacy policy, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private static final String NEWS = "https://noticias.example/campo/hoy.html";

    @Test
    public void newsShowsSettingsPageAndPoliciesTheFixedPage() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(StandInServer.DEFAULT_DATA)).getAsJsonObject();
        // Only the parsed copy gains NewsUrl; DEFAULT_DATA itself is read and never written.
        data.getAsJsonObject("Settings").addProperty("NewsUrl", NEWS);
        Path file = Files.createTempFile("backoffice", ".json");
        Files.writeString(file, data.toString());
        // The try-with-resources closes the logged-in session before the finally block deletes the
        // file it was served from.
        try (LoggedIn app = LoggedIn.login(StandInServer.start(0, file))) {
            DrawerMainActivity main = app.main();
            assertEquals(NEWS, page(main, R.id.item_news));
            // Unlike the news page, this URL does not come from the edited settings.
            assertEquals("https://fieldservice.example/field-service/aflspoliticas.html", page(main, R.id.item_privacy_policies));
        } finally {
            Files.delete(file);
        }
    }

    /** The URL the WebView of the drawer item's screen was given. */
    private static String page(DrawerMainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        LoggedIn.settle();
        // Robolectric's WebView shadow records the URL passed to loadUrl and fetches no page, so
        // the check needs no network.
        return shadowOf((WebView) main.findViewById(R.id.webViewNews)).getLastLoadedUrl();
    }
}
