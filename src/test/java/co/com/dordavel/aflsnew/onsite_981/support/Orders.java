package co.com.dordavel.aflsnew.onsite_981.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LibraryFacade;
import co.com.dordavel.aflsnew.onsite_981.entity.Library;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.AdditionalFieldsActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.WorkDetailActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A logged-in app with its orders, for the order screens' tests. {@link #firstSync} runs the FullSync
 * the login asked for ({@link SyncHost}) and returns the main screen once the orders and the library are
 * there; {@link #open} taps an order in the main list; {@link #serverOrder} reads what the stand-in server now
 * holds for an order (state, reviews). One more host part: a finished activity's result going back to the
 * activity that started it ({@link ResultAtFinish}, {@link #deliverResult}); test classes using it declare
 * {@code @Config(shadows = Orders.ResultAtFinish.class)}.
 */
public final class Orders {

    private Orders() {
    }

    /** Runs the first sync the login requested; returns the main screen when the orders and library are in. */
    public static DrawerMainActivity firstSync(LoggedIn app) throws Exception {
        SyncHost.runRequestedSync();
        LoggedIn.until(() -> {
            Library library = LibraryFacade.getInstance().get();
            return library.isWorkFlowSync() && library.isAdditionalFieldsSync() && library.isSurveySync();
        }, "the library the first sync reloads");
        LoggedIn.settle();
        return app.main();
    }

    /**
     * Taps the order with that ticket number in the main list (scrolling to it) and opens the detail screen
     * it starts. A row is tapped where it reacts: the row itself, or for the "next job" card its address.
     */
    public static WorkDetailActivity open(DrawerMainActivity main, String ticket) {
        RecyclerView list = main.findViewById(R.id.recyclerListOrder);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(position);
            if (row != null && shows(row, "N. " + ticket)) {
                tappable(row).performClick();
                return next(main, WorkDetailActivity.class);
            }
        }
        throw new AssertionError("the list shows no order " + ticket);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static View tappable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = tappable(((ViewGroup) view).getChildAt(i));
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps row {@code position} of the detail screen's list, scrolled into view. */
    public static void tapRow(WorkDetailActivity detail, int position) {
        ListView list = detail.findViewById(R.id.list_detail);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Taps the visible view under root that shows exactly this text, where it reacts (it or an ancestor). */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The visible view under root that shows exactly this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog on top (a reasons sheet or an alert), laid out. */
    public static View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The options menu the screen shows in its toolbar (the action bar it set). */
    public static Menu menu(Activity screen, int toolbar) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(toolbar)).getMenu();
    }

    /** The order as the stand-in server has it now: GetWorkOrderById asked as the logged-in user. */
    public static JsonObject serverOrder(LoggedIn app, long id) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("workOrderId", id);
        body.addProperty("username", LoggedIn.USER);
        body.addProperty("password", LoggedIn.PASSWORD);
        body.addProperty("defaultAuth", LoggedIn.PROVIDER);
        HttpURLConnection call = (HttpURLConnection) new URL(app.server.getUrl() + "mobv1/workorders.svc/json/GetWorkOrderById").openConnection();
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = call.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = call.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("GetWorkOrderByIdResult");
        }
    }

    /** The review with that comment among the server's reviews of the order, or null. */
    public static JsonObject review(JsonObject serverOrder, String comment) {
        for (JsonElement review : serverOrder.getAsJsonArray("Reviews")) {
            JsonElement text = review.getAsJsonObject().get("Comment");
            if (text != null && !text.isJsonNull() && comment.equals(text.getAsString())) {
                return review.getAsJsonObject();
            }
        }
        return null;
    }

    /** Closes the order shown ("Finalizar", "Trabajo completado") and runs the sync that sends it; the closing screen. */
    public static AdditionalFieldsActivity close(Activity detail) throws Exception {
        tapText(detail.getWindow().getDecorView(), "Finalizar");
        AdditionalFieldsActivity closing = next(detail, AdditionalFieldsActivity.class);
        menu(closing, R.id.toolBarFields).performIdentifierAction(R.id.action_done, 0);
        tapText(dialog(), "Trabajo completado");
        SyncHost.answerProbes();
        SyncHost.runRequestedSync();
        return closing;
    }

    /** Opens the activity that {@code from} started last, which must be of that type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent as the receiving activity gets it: marshalled and read back, as the system does. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The host handing a finished activity's result, as it was when the activity finished, to the activity
     * that started it for a result; returns that result.
     */
    public static ResultAtFinish deliverResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        ResultAtFinish result = (ResultAtFinish) shadowOf(finished);
        if (!result.finished) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(started.intent, result.code, result.data);
        return result;
    }

    /**
     * Android takes an activity's result when the activity finishes; a result set afterwards is not
     * delivered. This keeps the result as it was at finish().
     */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {

        private boolean finished;
        private int code = Activity.RESULT_CANCELED;
        private Intent data;

        /** The result code as it was when the activity finished. */
        public int code() {
            return code;
        }

        /** The result data as it was when the activity finished. */
        public Intent data() {
            return data;
        }

        @Implementation
        @Override
        protected void finish() {
            if (!finished) {
                finished = true;
                code = getResultCode();
                data = getResultIntent();
            }
            super.finish();
        }
    }
}
