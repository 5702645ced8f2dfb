package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.StandInServer;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;
import co.com.dordavel.aflsnew.onsite_981.support.SyncHost;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The satisfaction survey of an order, from its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncHost.ProbeWebView.class)
public class SurveyTest {

    private static final long ORDER = 1002;

    /**
     * The survey is not available while the order is open; once the specialist closes it, its survey is answered
     * (one question of each kind), the answers go up with the next sync, and the survey then shows as sent.
     * Ten optional open questions follow, so rows are reused while scrolling.
     */
    @Test
    public void closedOrdersSurveyIsAnsweredAndSent() throws Exception {
        StandInServer server = BackOfficeView.start(data -> {
            JsonArray list = data.getAsJsonArray("Surveys").get(0).getAsJsonObject().getAsJsonObject("Survey")
                    .getAsJsonObject("Survey").getAsJsonArray("Questions");
            for (int questionOrder = 5; questionOrder <= 14; questionOrder++) {
                JsonObject open = list.get(1).getAsJsonObject().deepCopy();
                open.addProperty("Id", 40 + questionOrder);
                open.addProperty("QuestionOrder", questionOrder);
                open.addProperty("IsMandatory", false);
                list.add(open);
            }
        });
        try (LoggedIn app = LoggedIn.login(server)) {
            DrawerMainActivity main = Orders.firstSync(app);
            WorkDetailActivity detail = Orders.open(main, "5002");
            assertTrue(shows(survey(detail), R.string.lbl_hello_survey_no_available));

            // Close the order (back at the top of its detail): its next step ("Finalizar") ends the workflow.
            ((ListView) detail.findViewById(R.id.list_detail)).setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            AdditionalFieldsActivity closing = Orders.close(detail);
            LoggedIn.until(closing::isFinishing, "the closing screen to finish");

            SurveyActivity survey = survey(detail);
            RecyclerView questions = survey.findViewById(R.id.listSurvey);
            ((RatingBar) question(questions, 0).findViewById(R.id.ratingBarSurvey)).setRating(4);
            ((EditText) question(questions, 1).findViewById(R.id.txtResponseQuestion)).setText("Llegar más temprano");
            Orders.find(question(questions, 2), "Llamada").performClick();
            question(questions, 3).findViewById(R.id.selectTrue).performClick();
            // Scrolled down to the last question and back as a user would: rows are reused for other questions,
            // and each keeps its own answer.
            for (int step = 0; step < 40; step++) {
                questions.scrollBy(0, step < 20 ? 150 : -150);
            }
            assertEquals("Llegar más temprano",
                    ((EditText) question(questions, 1).findViewById(R.id.txtResponseQuestion)).getText().toString());
            Orders.menu(survey, R.id.toolbarGeneric).performIdentifierAction(R.id.action_done, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Back on the list, the user pulls it down to sync now.
            SwipeRefreshLayout list = main.findViewById(R.id.swipe_container);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list, "mListener").onRefresh();
            SyncHost.answerProbes(); // the list's connection check
            SyncHost.answerProbes(); // the sync's
            assertNotNull(SyncHost.requestedSync());
            SyncHost.runRequestedSync();
            JsonArray answers = Orders.serverOrder(app, ORDER).getAsJsonArray("SurveyAnswers");
            assertEquals(4, answers.size());
            assertEquals(4, answer(answers, 41).get("ResponseChoiceId").getAsInt());
            assertEquals("Llegar más temprano", answer(answers, 42).get("ResponseValue").getAsString());
            assertEquals(432, answer(answers, 43).get("ResponseChoiceId").getAsInt());
            assertEquals(441, answer(answers, 44).get("ResponseChoiceId").getAsInt());
            assertTrue(shows(survey(detail), R.string.lbl_hello_survey));
        }
    }

    /** Taps the detail's survey row and opens the screen it starts. */
    private static SurveyActivity survey(WorkDetailActivity detail) {
        Orders.tapRow(detail, 20);
        return Orders.next(detail, SurveyActivity.class);
    }

    private static boolean shows(SurveyActivity survey, int text) {
        return LoggedIn.shows(survey, survey.getString(text));
    }

    private static JsonObject answer(JsonArray answers, int question) {
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).getAsJsonObject().get("QuestionId").getAsInt() == question) {
                return answers.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no answer to question " + question);
    }

    /** The row of the question at this position, scrolled into view. */
    private static View question(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
