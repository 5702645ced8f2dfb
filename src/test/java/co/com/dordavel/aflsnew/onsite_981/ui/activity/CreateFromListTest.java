/*
 * Drives the order list's add buttons into the new work order and client forms, fills them through
 * the pickers those forms start, and then asks the server over HTTP what it now holds. Screens are
 * built with Robolectric from the intents they were started with. openForResult only peeks at a
 * picker's request, and answer later takes that same request off the queue, so for each picker
 * openForResult must come before answer. Each test starts with orderList, which syncs the library
 * and waits until the pager is shown. post sends JSON with OkHttp, credentials builds the login
 * fields under the key names each endpoint wants, and client and the FullSync loop pick the saved
 * records out of the replies.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StandInServer;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.support.BackOfficeView;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The order list's buttons (shown only by the back office's IsEnableCreateWorkOrder,
 * IsEnableCreateClient, IsEnableEditClient) open the new work order and client screens, which save on the
 * stand-in server. The address picker (SearchLocationActivity) asks outside geocoders, so the test answers
 * it with the address it would return.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFromListTest {

    @Test
    public void newWorkOrderForAClientIsCreatedAndAssignedToMe() throws Exception {
        // With client creation off in the back office's settings, the add client button must be
        // gone while add work order stays visible.
        StandInServer server = BackOfficeView.start(data -> data.getAsJsonObject("Settings")
                .addProperty("IsEnableCreateClient", false));
        try (LoggedIn app = LoggedIn.login(server)) {
            DrawerMainActivity main = orderList(app);
            assertEquals(View.GONE, main.findViewById(R.id.addClient).getVisibility());
            NewWorkOrderActivity form = open(main, R.id.addWorkOrder, NewWorkOrderActivity.class);

            // The client row acts on a finger going down rather than on a click, so it gets touch,
            // while the service and address rows get performClick.
            touch(form.findViewById(R.id.relativeClient));
            SearchClientActivity clients = openForResult(form, SearchClientActivity.class);
            pick(clients, R.id.recyclerSearchClient, "Luis Mora");
            answer(form, clients);

            form.findViewById(R.id.relativeContentService).performClick();
            ServiceActivity services = openForResult(form, ServiceActivity.class);
            pick(services, R.id.recyclerService, "Reparación");
            answer(form, services);

            form.findViewById(R.id.relativeContentAddress).performClick();
            // The address picker is never built; its request is answered directly with an Address
            // in the "direction" extra, the form the picker's result takes.
            ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(SearchLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
            Address place = new Address(Locale.getDefault());
            place.setAddressLine(0, "Carrera 7 # 32-16, Bogotá");
            place.setLatitude(4.6182);
            place.setLongitude(-74.0686);
            shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("direction", place));
            LoggedIn.settle();

            ((RecyclerView) form.findViewById(R.id.recyclerNewWorkOrder)).scrollToPosition(5);
            LoggedIn.settle();
            touch(form.findViewById(R.id.relativeAssignToMe));
            LoggedIn.settle();
            shadowOf(form).clickMenuItem(R.id.action_done);
            LoggedIn.settle();

            // Saving goes back to the main screen with fromNewOrder set and the new ticket id,
            // which the server lookup below searches for.
            Intent back = shadowOf(form).getNextStartedActivity();
            assertEquals(DrawerMainActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(back.getBooleanExtra("fromNewOrder", false));
            String ticket = back.getStringExtra("ticketId");
            JsonObject order = null;
            // FullSync takes lowercase credential keys. The loop keeps the order whose TicketID
            // matches; if none matches, order stays null and the assertion fails with the ticket
            // in its message.
            for (JsonElement item : post(app, "mobv1/workorders.svc/json/FullSync", credentials("username", "password"))
                    .getAsJsonObject("FullSyncronizationResult").getAsJsonObject("Entity").getAsJsonArray("WorkOrders")) {
                JsonObject entity = item.getAsJsonObject().getAsJsonObject("Entity");
                if (entity.get("TicketID").getAsString().equals(ticket)) {
                    order = entity;
                }
            }
            assertNotNull("the new order " + ticket + " is mine on the server", order);
            assertEquals(501, order.get("ClientId").getAsLong());
            assertEquals(14, order.get("ServiceId").getAsLong());
            assertEquals("Carrera 7 # 32-16, Bogotá", order.get("Address").getAsString());
            assertEquals(4.6182, order.get("Latitude").getAsDouble(), 1e-6);
        }
    }

    @Test
    public void clientIsCreatedAndAnotherEdited() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            DrawerMainActivity main = orderList(app);
            NewClientActivity create = open(main, R.id.addClient, NewClientActivity.class);
            type(create, R.id.txtNameClient, "Ana Torres");
            type(create, R.id.txtCodClient, "CA-777");
            type(create, R.id.txtEmailClient, "ana.torres@cliente.example");
            type(create, R.id.txtPhoneClient, "3001234567");
            // The code field checks that the code is unique; settling lets that check finish
            // before done is pressed.
            LoggedIn.settle(); // the code's uniqueness check
            shadowOf(create).clickMenuItem(R.id.action_done);
            LoggedIn.settle();
            JsonObject created = client(app, "CA-777");
            assertEquals("Ana Torres", created.get("Name").getAsString());
            assertEquals("3001234567", created.get("Phone").getAsString());

            // Picking a client in this search and pressing done opens the client form for that
            // client, built below from the started intent.
            SearchClientActivity search = open(main, R.id.btnUpdateClient, SearchClientActivity.class);
            pick(search, R.id.recyclerSearchClient, "Marta Ruiz");
            NewClientActivity edit = Robolectric.buildActivity(NewClientActivity.class,
                    shadowOf(search).getNextStartedActivity()).setup().get();
            type(edit, R.id.txtPhoneClient, "6015559999");
            shadowOf(edit).clickMenuItem(R.id.action_done);
            LoggedIn.settle();
            JsonObject edited = client(app, "CN-002");
            assertEquals("6015559999", edited.get("Phone").getAsString());
            assertEquals("Marta Ruiz", edited.get("Name").getAsString());
        }
    }

    /** The main screen with its order list: the library downloaded from the library screen first. */
    private static DrawerMainActivity orderList(LoggedIn app) {
        DrawerMainActivity main = app.main();
        main.findViewById(R.id.btnSyncLibrary).performClick();
        Robolectric.buildActivity(LibraryUpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.btnSync).performClick();
        LoggedIn.until(() -> main.findViewById(R.id.pager).getVisibility() == View.VISIBLE, "the order list");
        return main;
    }

    /** Taps the list's button, which must be shown, and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        View view = from.findViewById(button);
        // Asserting visibility first makes a button hidden by the settings fail here, instead of
        // performClick doing nothing and the next intent being null.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T openForResult(Activity from, Class<T> screen) {
        // Only peeking leaves the request queued, so answer can later take the same intent and
        // pass it to receiveResult.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the picker's result back to the screen that started it. */
    private static void answer(Activity caller, Activity picker) {
        // Pressing done must have finished the picker; otherwise it has set no result to hand
        // back.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        LoggedIn.settle();
    }

    /** Waits for the list, taps the row showing the text, then the screen's done button. */
    private static void pick(Activity screen, int list, String text) {
        RecyclerView rows = screen.findViewById(list);
        // Rows load asynchronously; until keeps polling while row returns null.
        LoggedIn.until(() -> row(rows, text) != null, "\"" + text + "\" in the list");
        row(rows, text).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_done);
    }

    private static View row(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by the text in txtNameClient, so this works for the service list
            // only if its rows hold a view with that id too.
            if (text.equals(((TextView) row.findViewById(R.id.txtNameClient)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Puts the finger down on the view (its listener acts on ACTION_DOWN). */
    private static void touch(View view) {
        // Only ACTION_DOWN is sent, at point (1,1) with zero times; no up event follows, so a
        // listener that waits for a full click would not fire.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Focuses the field and types into it; the field left behind checks its value. */
    private static void type(Activity screen, int field, String text) {
        EditText edit = screen.findViewById(field);
        edit.requestFocus();
        // Focusing the next field takes focus from the one typed before, which makes that field
        // check its value; the shadow's record keeps getCurrentFocus in step.
        shadowOf(screen).setCurrentFocus(edit); // the host's record of the focused view
        edit.setText(text);
    }

    private static JsonObject client(LoggedIn app, String code) throws IOException {
        JsonObject body = credentials("Username", "Password");
        body.addProperty("Word", code);
        // The list endpoint takes capitalized credential keys plus the code as Word. Only the
        // first result is used, so an empty list throws instead of returning null.
        return post(app, "mobv1/userinfo.svc/json/userinfo/list", body).getAsJsonArray("ListResult").get(0).getAsJsonObject();
    }

    private static JsonObject credentials(String userKey, String passwordKey) {
        JsonObject body = new JsonObject();
        body.addProperty(userKey, LoggedIn.USER);
        body.addProperty(passwordKey, LoggedIn.PASSWORD);
        // Both endpoints get the same user, password and defaultAuth provider; only the key names
        // of the first two differ.
        body.addProperty("defaultAuth", LoggedIn.PROVIDER);
        return body;
    }

    /** Asks the stand-in server what it now holds. */
    private static JsonObject post(LoggedIn app, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(app.server.getUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The whole reply is parsed as one JSON object; try-with-resources closes the response
            // after the body is read.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
