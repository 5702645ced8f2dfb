/*
 * Adds a note and a quick answer to the order shown as "5002". The note and quick-answer screens
 * are opened for a result, and their results are handed back through Orders.deliverResult,
 * innermost screen first. The order's notes list must then show both texts. Adding the note arms a
 * sync timer stored as "SyncToServer"; running SyncServer.sync and the requested sync then sends
 * both entries, and the server's copy of order 1002 records which one is public. The ProbeWebView
 * and ResultAtFinish shadows are registered for the whole class.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;
import co.com.dordavel.aflsnew.onsite_981.sync.SyncServer;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A note and a quick answer added to an order, listed in its notes and sent in the next FullSync. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SyncHost.ProbeWebView.class, Orders.ResultAtFinish.class})
public class NotesTest {

    @Test
    public void noteAndQuickAnswerAreListedAndSentInTheNextSync() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            detail.findViewById(R.id.addNote).performClick();
            // The started intent is read together with its request code, so the result can be
            // delivered back to the detail screen.
            ShadowActivity.IntentForResult note = shadowOf(detail).getNextStartedActivityForResult();
            AddNoteActivity noteScreen = Robolectric.buildActivity(AddNoteActivity.class, note.intent).setup().get();
            ((EditText) noteScreen.findViewById(R.id.edittext_save)).setText("Se cambió el filtro");
            // Tapping the switch once marks the note as public, as the server check at the end
            // expects.
            noteScreen.findViewById(R.id.swPublic).performClick();
            Orders.menu(noteScreen, R.id.toolBarnote).performIdentifierAction(R.id.action_done, 0);
            // Returns the note screen's result to the detail screen, as finishing it would.
            Orders.deliverResult(detail, note, noteScreen);

            detail.findViewById(R.id.addQuickAnswer).performClick();
            ShadowActivity.IntentForResult quick = shadowOf(detail).getNextStartedActivityForResult();
            ListQuickAnswerActivity answers = Robolectric.buildActivity(ListQuickAnswerActivity.class, quick.intent).setup().get();
            // Choosing the "Llegada" answer opens the note editor, filled in with that answer's
            // text.
            Orders.tapText(answers.getWindow().getDecorView(), "Llegada");
            ShadowActivity.IntentForResult edit = shadowOf(answers).getNextStartedActivityForResult();
            AddNoteActivity answerScreen = Robolectric.buildActivity(AddNoteActivity.class, edit.intent).setup().get();
            String answer = "Llegué al sitio de la orden 5002, inicio la revisión.";
            assertEquals(answer, ((EditText) answerScreen.findViewById(R.id.edittext_save)).getText().toString());
            Orders.menu(answerScreen, R.id.toolBarnote).performIdentifierAction(R.id.action_done, 0);
            // The editor's result goes to the answer list first; the list's result then goes to
            // the detail screen on the next line.
            Orders.deliverResult(answers, edit, answerScreen);
            Orders.deliverResult(detail, quick, answers);

            // Tapping the detail row at position 14 opens the notes list, which the next line
            // reads.
            Orders.tapRow(detail, 14);
            CommentsActivity notes = Orders.next(detail, CommentsActivity.class);
            assertTrue(LoggedIn.shows(notes, "Se cambió el filtro"));
            assertTrue(LoggedIn.shows(notes, answer));

            // The note armed the 5-minute sync timer; its task runs SyncServer.sync().
            long armed = SharedPreferencesEditor.getPreferences().getLong("SyncToServer", 0);
            assertTrue(System.currentTimeMillis() - armed < 60_000);
            // Runs what the timer's task would run, without waiting five minutes.
            new SyncServer().sync();
            // Exactly one probe was answered by the sync.
            assertEquals(1, SyncHost.answerProbes());
            SyncHost.runRequestedSync();
            // Reads the order as the server stored it after the sync.
            JsonObject order = Orders.serverOrder(app, 1002);
            assertTrue(Orders.review(order, "Se cambió el filtro").get("IsPublic").getAsBoolean());
            // The quick answer's switch was never tapped, so it is sent as not public.
            assertFalse(Orders.review(order, answer).get("IsPublic").getAsBoolean());
        }
    }

}
