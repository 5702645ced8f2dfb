/*
 * Shows the quick answers configured for the service of one work order and turns a chosen one into
 * a note. The work order comes from the keyId extra, and its service id selects the answers. A tap
 * fills the answer's placeholders with work order and agent data, then opens AddNoteActivity for a
 * result. When that returns OK with extras, the comment and its isPublic value are passed back to
 * this screen's own caller and the screen closes.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.QuickAnswers;
import co.com.dordavel.aflsnew.onsite_981.constant.UserDataEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.QuickAnswer;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.facade.WorkOrdersFacade;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IRecyclerViewClickListener;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.QuickAnswerAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Gives itself to the adapter as click listener, so taps arrive in onItemClckListener.
 */
public class ListQuickAnswerActivity extends AppCompatActivity implements IRecyclerViewClickListener {

    /**
     * Request code used when opening AddNoteActivity; onActivityResult acts only on results
     * carrying it.
     */
    public static final int REQUEST_QUICK_ANSWER = 101;
    /**
     * The same list instance is given to the adapter, so a tapped position indexes it directly.
     */
    private List<QuickAnswer> listQuickAnswer;
    private WorkOrder workOrder;
    /**
     * Boxed so that null marks absent extras. Bundle.getLong returns 0 when the key is missing, so
     * any extras at all give a non-null id.
     */
    private Long keyId;

    /**
     * Metodo de inici activity
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");
        setContentView(R.layout.activity_list_quick_answer);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolBarQuick);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(myToolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        FieldServiceApplication.setCurrentActivity(this);
        // A stored value of 0 means no colour was saved, so the default green is used for the
        // status bar.
        int nColor = SharedPreferencesEditor.getInt("colorImage");
        if (nColor == 0)
            nColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(nColor);
        }
        WorkOrdersFacade woFacade = new WorkOrdersFacade();
        if (getIntent().getExtras() != null) {
            keyId = getIntent().getExtras().getLong("keyId");
        }
        if (keyId != null) {
            // A lookup failure is only printed; workOrder stays null and the list ends up empty.
            try {
                workOrder = woFacade.get(keyId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listQuickAnswer);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        listQuickAnswer = new ArrayList<>();
        //load items
        listQuickAnswer = loadQuickAnswer();
        // The adapter receives this activity as its click listener.
        QuickAnswerAdapter adapter = new QuickAnswerAdapter(listQuickAnswer, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Metodo de resume activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(ListQuickAnswerActivity.this);
    }


    /**
     * Vincula el base context con el contexto de la app
     *
     * @param newBase Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }


    /**
     * onAcrivityResult
     *
     * @param requestCode request code executed
     * @param resultCode  result code expected
     * @param data        intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ListQuickAnswerActivity", String.valueOf(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for REQUEST_QUICK_ANSWER with extras is relayed; a cancel keeps
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QUICK_ANSWER) {
            if (data.getExtras() != null) {
                // The comment is read with get and toString, so it must be present in the returned
                // extras; isPublic falls back to 0.
                String comment = data.getExtras().get("comment").toString();
                int isPublic = data.getIntExtra("isPublic", 0);
                Log.d("Comentario ListQuick", comment);
                Bundle bundle = new Bundle();
                bundle.putString("comment", comment);
                bundle.putInt("isPublic", isPublic);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // When hosted inside a parent activity the result is set on the parent, otherwise
                // on this activity.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        }
    }


    /**
     * Define la opcion del item
     *
     * @param item MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Closes without setting a result, so the caller gets the default cancelled result.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Metodo que obtiene los quick Answrr del workOrder
     *
     * @return lista
     */
    public List<QuickAnswer> loadQuickAnswer() {
        List<QuickAnswer> quickAnswers;
        // Without a work order an empty list is returned, so there is nothing to tap.
        if (workOrder != null) {
            QuickAnswers quickBusiness = QuickAnswers.getInstance();
            Log.d("ServiceId ", String.valueOf(workOrder.getServiceId()));
            quickAnswers = quickBusiness.all(workOrder.getServiceId());
            Log.d("ListQuickAnswerActivity", String.valueOf(quickAnswers.size()));
        } else
            quickAnswers = new ArrayList<>();
        return quickAnswers;
    }

    /**
     * Permite realizar los reemplazos de los tokens correspondientes a un quickAnswer previamente configurado
     *
     * @param strMessage texto del quickAnswer
     * @return texto modificado
     */
    private String replaceToken(String strMessage) {
        // String.replace substitutes every occurrence of a placeholder, not just the first. The
        // work order tokens need workOrder set, which holds whenever the list has items to tap.
        if (strMessage.contains("{{WorkOrder}}")) {
            // Prefixing an empty string turns the ticket id into text whatever its type.
            strMessage = strMessage.replace("{{WorkOrder}}", "" + workOrder.getTicketID());
        }
        if (strMessage.contains("{{AgentName}}")) {
            DataUsers dataUsers = DataUsers.getInstance();
            strMessage = strMessage.replace("{{AgentName}}", dataUsers.getSpecialist(UserDataEnum.FULLNAME));
        }
        // Year/month/day followed by 12-hour time and an AM/PM marker; the US locale keeps the
        // marker in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.US);
        if (strMessage.contains("{{AttentionDate}}")) {

            strMessage = strMessage.replace("{{AttentionDate}}", dateFormat.format(workOrder.getTentativeAttentionStartDate()));
        }
        if (strMessage.contains("{{AgentPhone}}")) {
            // An empty phone or any exception from the lookup both give the not-available text.
            try {
                DataUsers dataUsers = DataUsers.getInstance();
                String phone = dataUsers.getSpecialist(UserDataEnum.PHONE);
                phone = phone.isEmpty() ? getString(R.string.not_available) : phone;
                strMessage = strMessage.replace("{{AgentPhone}}", phone);
            } catch (Exception exception) {
                strMessage = strMessage.replace("{{AgentPhone}}", getString(R.string.not_available));
            }
        }
        if (strMessage.contains("{{Subject}}")) {
            strMessage = strMessage.replace("{{Subject}}", workOrder.getSubject());
        }
        if (strMessage.contains("{{ClientName}}")) {
            strMessage = strMessage.replace("{{ClientName}}", workOrder.getClientName());

        }
        if (strMessage.contains("{{ClientPhone}}")) {
            strMessage = strMessage.replace("{{ClientPhone}}", workOrder.getContactPhone());
        }
        if (strMessage.contains("{{Address}}")) {
            strMessage = strMessage.replace("{{Address}}", workOrder.getAddress());
        }
        return strMessage;
    }

    /**
     * The adapter calls this on a tap. It builds the note text with replaceToken and sends it to
     * AddNoteActivity as quickAnswerSelected, together with the quick answer section title.
     */
    @Override
    public void onItemClckListener(View view, int position) {
        QuickAnswer item = listQuickAnswer.get(position);
        Intent intent = new Intent(FieldServiceApplication.getContext(), AddNoteActivity.class);
        String dataSend = replaceToken(item.getDescription());
        Bundle bundle = new Bundle();
        bundle.putString("quickAnswerSelected", dataSend);
        bundle.putString("titleSection", getResources().getString(R.string.add_quick_aswers));
        intent.putExtras(bundle);
        // The result comes back to onActivityResult under REQUEST_QUICK_ANSWER.
        startActivityForResult(intent, REQUEST_QUICK_ANSWER, bundle);
    }

}
