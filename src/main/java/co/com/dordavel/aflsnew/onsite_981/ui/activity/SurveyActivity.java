/*
 * Shows the survey attached to a work order, lets the user answer it and stores the answers once
 * the user confirms. onCreate reads the order id from the intent extras, loads the order, its
 * survey and any stored answers, and then shows one of three screens: a "not available" watermark,
 * the question list, or a "sent" watermark. The confirm menu item asks the adapter to hand the
 * filled entity back through saveFullEntity. That method checks mandatory answers and
 * justifications by question type, and only when all pass does showDialog ask for confirmation and
 * save. The isAnswerSurvey flag is shared state that decides whether the confirm menu is inflated.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.OrderSurveyFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveyanswers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.Surveys;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.constant.WorkOrderStateEnum;
import co.com.dordavel.aflsnew.onsite_981.entity.Survey;
import co.com.dordavel.aflsnew.onsite_981.entity.SurveyFullEntity;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyanswer;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyquestion;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.notification.NotificationsManager;
import co.com.dordavel.aflsnew.onsite_981.ui.adapter.SurveyRecyclerAdapter;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the adapter's saveData callback, so the adapter calls saveFullEntity when asked to
 * send its data.
 */
public class SurveyActivity extends AppCompatActivity implements SurveyRecyclerAdapter.saveData {

    /**
     * Codes compared with each question's type code in saveFullEntity; a question whose code
     * matches none of these four is not checked at all.
     */
    public static final int QUESTION_RANKING = 1;
    public static final int QUESTION_OPEN = 2;
    public static final int QUESTION_MULTIPLE_CHOICE = 3;
    public static final int QUESTION_TRUE_FALSE = 5;
    private TextView txtSurvey;
    private TextView txtSurveySubtitle;
    private RelativeLayout relativeLayoutWaterMark;
    private ImageView imgWaterMark;
    private SurveyRecyclerAdapter surveyAdapter;
    private SurveyFullEntity surveyFullEntity;
    private WorkOrder workOrder;
    /**
     * True once the survey cannot be answered, was already answered, or has just been saved; while
     * it is true the confirm menu is not inflated.
     */
    private boolean isAnswerSurvey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context and current activity are registered here and again in onResume,
        // so they point to this screen whenever it returns to the front.
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);

        // The default font is set before any layout is inflated, so the Calligraphy wrapper
        // installed in attachBaseContext can apply it.
        CalligraphyConfig.initDefault("fonts/Roboto-Regular.ttf");

        setContentView(R.layout.activity_survey);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarGeneric);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.White));
        AppUtils.changeColorActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A stored value of 0 is treated as "no color saved" and is replaced below by the default
        // green.
        int statusBarColor = SharedPreferencesEditor.getInt("colorImage");

        // setStatusBarColor exists from API 21 only, and the color shows only when the translucent
        // flag is cleared and the bar-background flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (statusBarColor == 0) {
                statusBarColor = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb_pressed);
            }
           window.setStatusBarColor(statusBarColor);
        }

        // Created before loading so the entity exists even when the extras are missing or a lookup
        // fails.
        surveyFullEntity = new SurveyFullEntity();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.listSurvey);
        LinearLayoutManager llm = new LinearLayoutManager(SurveyActivity.this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(llm);

        relativeLayoutWaterMark = (RelativeLayout) findViewById(R.id.relativeImageMark);
        txtSurvey = (TextView) findViewById(R.id.txt_survey);
        txtSurveySubtitle = (TextView) findViewById(R.id.txt_survey_subtitle);
        imgWaterMark = (ImageView) findViewById(R.id.image_water);

        // Stays false unless an order is found, so the answered screen is reached only through
        // stored answers or this flag.
        boolean isWasSurveyAnswered = false;

        if (null != getIntent().getExtras()) {
            // Any exception during loading is only logged; workOrder may then stay null, which
            // sends the screen to the "not available" branch below.
            try {

                long workOrderId = getIntent().getExtras().getLong("idWorkOrder");
                // Bundle.getLong returns 0 for a missing key, so an absent id skips all loading.
                if (workOrderId > 0) {
                    workOrder = WorkOrders.getInstance().get(workOrderId);
                    if (workOrder != null) {
                        // The answered flag comes from the order-survey record, separately from
                        // the stored answers; the branch below checks both.
                        isWasSurveyAnswered = OrderSurveyFacade.getInstance().isSurveyWasAnswered(workOrder.getId());
                        Survey survey = Surveys.getInstance().findSurveyForWorkOrderId(workOrder.getId());
                        if (survey != null) {
                            surveyFullEntity.setSurvey(survey);
                        }
                    }
                    ArrayList<Surveyanswer> listSurveyAnsweres = Surveyanswers.getInstance().getByTokenId(workOrder.getId());
                    surveyFullEntity.setAnswers(listSurveyAnsweres);
                }
            } catch (Exception ex) {
                Log.d("SurveyActivity", "Error" + ex);
            }
        }
        // Picks the screen. For example, a closed order with no stored answers and a false flag
        // gets the question list and leaves isAnswerSurvey false, so the confirm menu appears; a
        // closed order with stored answers gets the "sent" watermark.
        if (workOrder == null || !WorkFlowUtils.validateStateOrderClose(workOrder.getState().getName())) {
            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
            imgWaterMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.fail));
            txtSurvey.setText(getResources().getString(R.string.lbl_hello_survey_no_available));
            txtSurveySubtitle.setText(getResources().getString(R.string.lbl_hello_survey_subtitle_no_available));
            isAnswerSurvey = true;
        } else if (surveyFullEntity.getAnswers().isEmpty() && !isWasSurveyAnswered) {
            // The listener is registered so that sendDataFullEntity on the adapter calls back into
            // saveFullEntity.
            surveyAdapter = new SurveyRecyclerAdapter(this, surveyFullEntity, workOrder.getId());
            surveyAdapter.setSaveDataListener(this);
            recyclerView.setAdapter(surveyAdapter);
            surveyAdapter.notifyDataSetChanged();
        } else {
            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
            imgWaterMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sent));
            txtSurvey.setText(getResources().getString(R.string.lbl_hello_survey));
            txtSurveySubtitle.setText(getResources().getString(R.string.lbl_hello_survey_subtitle));
            isAnswerSurvey = true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy fonts are applied to every view this activity
        // inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in showDialog; by then the flag is true, so the
        // confirm item disappears after saving.
        if(!isAnswerSurvey) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.confirm_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_done) {
            // The soft keyboard is hidden from whichever view has focus before the answers are
            // collected.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // action_done is inflated only while isAnswerSurvey is false, which happens only in
            // the branch that creates the adapter, so surveyAdapter is set when this line runs.
            surveyAdapter.sendDataFullEntity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void saveFullEntity(SurveyFullEntity surveyFullEntity) {

        boolean isCorrectQuestions = true;

        for (Surveyquestion surveyquestion : surveyFullEntity.getSurvey().getListSurveyQuestion()) {
            // Open questions are checked only when mandatory, and only for non-empty response
            // text.
            if (surveyquestion.getQuestiontypecode() == QUESTION_OPEN) {
                if (surveyquestion.getIsmandatory() == 1) {
                    isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_the_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                    if (!isCorrectQuestions) {
                        break;
                    }
                }
            } else if (surveyquestion.getQuestiontypecode() == QUESTION_TRUE_FALSE) {
                Log.d("QUESTION_TRUE_FALSE", "1");
                if (surveyquestion.getIsmandatory() == 1) {
                    Log.d("QUESTION_TRUE_FALSE", "2");
                    isCorrectQuestions = validateResponseChoice(getResources().getString(R.string.lbl_the_question), surveyquestion.getSurveyanswer() == null ? 0 : surveyquestion.getSurveyanswer().getResponsechoiceid(), surveyquestion.getQuestionorder());
                    // getSurveyanswer() is dereferenced only after validateResponseChoice passed,
                    // and a null answer maps to 0 and fails, so the short-circuit prevents a null
                    // dereference. Both branches expect at least two response choices.
                    if (isCorrectQuestions && (surveyquestion.getSurveyanswer().getResponsechoiceid() == surveyquestion.getListSurveyResponceChoice().get(0).getResponseid() && surveyquestion.getListSurveyResponceChoice().get(0).getIschoicemandatory() == 1) && surveyquestion.getIsjustificationmandatory() == 1) {
                        Log.d("QUESTION_TRUE_FALSE", "3");
                        isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                    } else if (isCorrectQuestions && surveyquestion.getSurveyanswer().getResponsechoiceid() == surveyquestion.getListSurveyResponceChoice().get(1).getResponseid() && (surveyquestion.getListSurveyResponceChoice().get(1).getIschoicemandatory() == 1) && surveyquestion.getIsjustificationmandatory() == 1) {
                        Log.d("QUESTION_TRUE_FALSE", "4");
                        isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                    }
                    if (!isCorrectQuestions) {
                        break;
                    }
                } else {
                    if (surveyquestion.getSurveyanswer() != null && surveyquestion.getSurveyanswer().getResponsechoiceid() != 0) {
                        Log.d("QUESTION_TRUE_FALSE", "5");
                        if ((surveyquestion.getSurveyanswer().getResponsechoiceid() == surveyquestion.getListSurveyResponceChoice().get(0).getResponseid() && surveyquestion.getListSurveyResponceChoice().get(0).getIschoicemandatory() == 1)) {
                            Log.d("QUESTION_TRUE_FALSE", "6");
                            if (surveyquestion.getIsjustificationmandatory() == 1) {
                                isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                                if (!isCorrectQuestions) {
                                    break;
                                }
                            } else {
                                // No justification needed: move on to the next question
                                continue;
                            }
                        } else if ((surveyquestion.getSurveyanswer().getResponsechoiceid() == surveyquestion.getListSurveyResponceChoice().get(1).getResponseid() && (surveyquestion.getListSurveyResponceChoice().get(1).getIschoicemandatory() == 1))) {
                            Log.d("QUESTION_TRUE_FALSE", "7");
                            if (surveyquestion.getIsjustificationmandatory() == 1) {
                                isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                                if (!isCorrectQuestions) {
                                    break;
                                }
                            } else {
                                // No justification needed: move on to the next question
                                continue;
                            }
                        }
                    }
                }
            }
            // These are separate if blocks rather than else-if, but each matches only its own type
            // code, so a question passes through at most one of them.
            if (surveyquestion.getQuestiontypecode() == QUESTION_RANKING) {
                // A mandatory ranking question needs a choice; justification is then required
                // whenever the question flags it, whichever option was chosen.
                if (surveyquestion.getIsmandatory() == 1) {
                    isCorrectQuestions = validateResponseChoice(getResources().getString(R.string.lbl_the_question), surveyquestion.getSurveyanswer() == null ? 0 : surveyquestion.getSurveyanswer().getResponsechoiceid(), surveyquestion.getQuestionorder());
                    if (isCorrectQuestions) {
                        if (surveyquestion.getIsjustificationmandatory() == 1) {
                            isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                        }
                    }
                    if (!isCorrectQuestions) {
                        break;
                    }
                } else {
                    // For an optional ranking question, justification is enforced only if a choice
                    // was actually made.
                    if (surveyquestion.getSurveyanswer() != null && surveyquestion.getSurveyanswer().getResponsechoiceid() != 0) {
                        if (surveyquestion.getIsjustificationmandatory() == 1) {
                            isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                            if (!isCorrectQuestions) {
                                break;
                            }
                        }
                    }
                }
            }
            // Multiple-choice questions follow the same rules as ranking: a choice when mandatory,
            // and then justification whenever the question flags it.
            if (surveyquestion.getQuestiontypecode() == QUESTION_MULTIPLE_CHOICE) {
                if (surveyquestion.getIsmandatory() == 1) {
                    isCorrectQuestions = validateResponseChoice(getResources().getString(R.string.lbl_the_question), surveyquestion.getSurveyanswer() == null ? 0 : surveyquestion.getSurveyanswer().getResponsechoiceid(), surveyquestion.getQuestionorder());
                    if (isCorrectQuestions) {
                        if (surveyquestion.getIsjustificationmandatory() == 1) {
                            isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                        }
                    }
                    if (!isCorrectQuestions) {
                        break;
                    }
                } else {
                    if (surveyquestion.getSurveyanswer() != null && surveyquestion.getSurveyanswer().getResponsechoiceid() != 0) {
                        if (surveyquestion.getIsjustificationmandatory() == 1) {
                            isCorrectQuestions = validateRequired(getResources().getString(R.string.lbl_justifield_question), surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue(), surveyquestion.getQuestionorder());
                            if (!isCorrectQuestions) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (isCorrectQuestions) {
            showDialog();
        }

    }

    /**
     * Asks for confirmation. Accepting stores the answers, switches to the "answered" watermark,
     * hides the confirm menu, saves the order as Unsynchronized and records the order-survey pair
     * with flag 1. Declining only closes the dialog.
     */
    public void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(SurveyActivity.this).create();
        String title = FieldServiceApplication.getAppContext().getString(R.string.title_section_survey);
        alertDialog.setTitle(title);
        String message = FieldServiceApplication.getAppContext().getString(R.string.title_survey_message);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.btnAcceptUpperCase), (dialog, which) -> {
            // Saves the answers held by the question objects of the survey in the field entity.
            Surveyanswers.getInstance().add(surveyFullEntity.getSurvey().getListSurveyQuestion());
            relativeLayoutWaterMark.setVisibility(View.VISIBLE);
            imgWaterMark.setImageDrawable(ContextCompat.getDrawable(FieldServiceApplication.getAppContext(), R.drawable.answered));
            txtSurvey.setText(FieldServiceApplication.getAppContext().getResources().getString(R.string.lbl_hello_survey_answer));
            txtSurveySubtitle.setText(FieldServiceApplication.getAppContext().getString(R.string.lbl_hello_survey_subtitle_answer));
            // Set before invalidateOptionsMenu, so the rebuilt menu leaves out the confirm item.
            isAnswerSurvey = true;
            invalidateOptionsMenu();
            // The order's sync state is changed and then written back through WorkOrders.update.
            workOrder.setSync(WorkOrderStateEnum.Unsynchronized);
            WorkOrders.getInstance().update(workOrder);

            OrderSurveyFacade.getInstance().add(workOrder.getId(), surveyFullEntity.getSurvey().getSurveyid(), 1);

            // The keyboard is hidden using the watermark's window token, because the focused field
            // may no longer be visible.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(relativeLayoutWaterMark.getWindowToken(), 0);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.btnDeclineUpperCase), (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Fails only on null or empty text, so whitespace counts as an answer. On failure it shows an
     * alert overlay built as text, number and the mandatory label; for example, question order 3
     * produces the question label, then 3, then the mandatory label.
     */
    public boolean validateRequired(String text, String value, int number) {
        if (value == null || value.isEmpty()) {
            NotificationsManager.getInstance().createInAppMessageOverlay(SurveyActivity.this, text + " " + number + " " + getResources().getString(R.string.lbl_mandatory), AppMsg.STYLE_ALERT);
            return false;
        }
        return true;
    }

    /**
     * Response choice id 0 means no option was selected; callers also pass 0 when the answer
     * object is null.
     */
    public boolean validateResponseChoice(String text, int value, int number) {
        if (value == 0) {
            NotificationsManager.getInstance().createInAppMessageOverlay(SurveyActivity.this, text + " " + number + " " + getResources().getString(R.string.lbl_mandatory), AppMsg.STYLE_ALERT);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        FieldServiceApplication.setContext(getApplicationContext());
        FieldServiceApplication.setCurrentActivity(this);
        AppUtils.initMessageOnline(this);
    }
}
