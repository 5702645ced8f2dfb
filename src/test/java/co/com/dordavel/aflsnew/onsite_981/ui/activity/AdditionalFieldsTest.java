package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.support.LoggedIn;
import co.com.dordavel.aflsnew.onsite_981.support.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J8: filling an order's additional fields, a typed value and an option picked from its list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Orders.ResultAtFinish.class)
public class AdditionalFieldsTest {

    @Test
    public void typedValueAndPickedOptionAreSavedAndShownAgain() throws Exception {
        try (LoggedIn app = LoggedIn.login()) {
            WorkDetailActivity detail = Orders.open(Orders.firstSync(app), "5002");
            Orders.tapRow(detail, 16);
            AdditionalFieldsActivity fields = Orders.next(detail, AdditionalFieldsActivity.class);
            EditText hours = field(fields, "Horas trabajadas");
            hours.requestFocus();
            hours.setText("3");
            EditText result = field(fields, "Resultado");
            assertEquals("Requiere repuesto", result.getText().toString());
            result.performClick();

            ShadowActivity.IntentForResult pick = shadowOf(fields).getNextStartedActivityForResult();
            VisitTypeActivity options = Robolectric.buildActivity(VisitTypeActivity.class, pick.intent).setup().get();
            ((View) Orders.find(options.getWindow().getDecorView(), "Funciona").getParent()).findViewById(R.id.check).performClick();
            Orders.menu(options, R.id.toolBarTypes).performIdentifierAction(R.id.action_done, 0);
            Orders.deliverResult(fields, pick, options);
            assertEquals("Funciona", field(fields, "Resultado").getText().toString());
            Orders.menu(fields, R.id.toolBarFields).performIdentifierAction(R.id.action_done, 0);
            assertTrue(fields.isFinishing());
            assertEquals(1, WorkOrders.getInstance().get(1002).getSync());

            Orders.tapRow(detail, 16);
            AdditionalFieldsActivity again = Orders.next(detail, AdditionalFieldsActivity.class);
            assertEquals("3", field(again, "Horas trabajadas").getText().toString());
            assertEquals("Funciona", field(again, "Resultado").getText().toString());
        }
    }

    /** The editor of the field with that label, scrolled into view. */
    private static EditText field(AdditionalFieldsActivity screen, String label) {
        RecyclerView list = screen.findViewById(R.id.listAditionalField);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View labelView = Orders.find(list, label);
            if (labelView != null) {
                return ((View) labelView.getParent()).findViewById(R.id.content);
            }
        }
        throw new AssertionError("no field " + label);
    }
}
