/*
 * Checks that two settings (MapsProvider and IsEnableCreateWorkOrder) already hold values right
 * after login, and that the main screen hides its order pager and shows a library-sync button. It
 * then runs the download from LibraryUpdateActivity and waits until the workflow,
 * additional-field, survey and settings flags are all set. Only then does the main screen swap the
 * button for the pager, and the workflows and surveys can be read back.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkFlows;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The configuration library, settings at login, the rest from the library screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {

    @Test
    public void libraryScreenDownloadsLibraryAndUnlocksOrderTabs() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            // These settings come with the login itself, before the library screen has been
            // opened.
            assertEquals("1", SharedPreferencesEditor.getString("MapsProvider"));
            assertTrue(SharedPreferencesEditor.getBoolean("IsEnableCreateWorkOrder"));
            DrawerMainActivity main = app.main();
            View update = main.findViewById(R.id.btnSyncLibrary);
            assertEquals(View.VISIBLE, update.getVisibility());
            // The order tabs stay hidden while the library has not been downloaded.
            assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());

            update.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(LibraryUpdateActivity.class.getName(), next.getComponent().getClassName());
            // Built from the intent the sync button started, so the screen receives the extras the
            // main screen gave it.
            LibraryUpdateActivity screen = Robolectric.buildActivity(LibraryUpdateActivity.class, next).setup().get();
            screen.findViewById(R.id.btnSync).performClick();
            // Waits for all four sync flags on the stored library, because the four parts can
            // finish in any order.
            LoggedIn.until(() -> {
                Library library = LibraryFacade.getInstance().get();
                return library.isWorkFlowSync() && library.isAdditionalFieldsSync() && library.isSurveySync()
                        && library.isSettingsSync();
            }, "the library download");
            // A separate wait, because the main activity reacts to the finished download on its
            // own, after the library screen's work is done.
            LoggedIn.until(() -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE, "the order tabs");
            assertEquals(View.GONE, update.getVisibility());
            // The library screen ends by showing its finish label.
            assertTrue(LoggedIn.shows(screen, screen.getString(R.string.title_btn_end_check_internet)));
            // Workflow 1 and the single survey come from the server's default data.
            assertNotNull(WorkFlows.getInstance().findByIdWorkFlow(1));
            assertEquals(1, Surveys.getInstance().list().size());
        }
    }
}
