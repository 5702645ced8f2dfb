/*
 * Shows a survey's questions in a RecyclerView, one row per question, and keeps the user's answers
 * inside the shared SurveyFullEntity. The layout for each row is chosen by the question's type
 * code. onCreateViewHolder inflates and tints the layout for each type. onBindViewHolder then
 * fills that layout from the question at its position and attaches listeners. Those listeners
 * write a new or updated Surveyanswer back into the same question object, so the entity held here
 * is the one store of progress. Text watchers are swapped through each EditText's tag, so a
 * recycled row stops writing into the question it showed before. The host registers a saveData
 * receiver and later calls sendDataFullEntity to get the filled entity.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.entity.SurveyFullEntity;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyanswer;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyqrespchoice;
import co.com.dordavel.aflsnew.onsite_981.entity.Surveyquestion;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;

/**
 * <b>Description:<b>
 * Adapter RecyclerView para las preguntas de una encuesta
 * <p>
 */
public class SurveyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes, compared with each question's questiontypecode in getItemViewType. Code 4
     * has no constant, so a question with that code, or with any other unlisted code, reaches the
     * default branch of onCreateViewHolder.
     */
    public static  final int   QUESTION_RANKING               = 1; // Onsite Question Ranking
    public static  final int   QUESTION_OPEN                  = 2; // Onsite Question Open
    public static  final int   QUESTION_MULTIPLE_CHOICE       = 3; // Onsite Question Multiple choice
    public static  final int   QUESTION_TRUE_FALSE            = 5; // Onsite Question True/False

    /**
     * Used for string resources, for drawables and for the RadioButtons built at bind time.
     */
    private Context            context;
    /**
     * Work order id. Every Surveyanswer created by a listener stores it as text through
     * String.valueOf, so 42 becomes "42".
     */
    private long               woId;
    /**
     * The survey being answered. Listeners change its questions in place, and sendDataFullEntity
     * passes on this same object.
     */
    private SurveyFullEntity   surveyFullEntity;
    /**
     * Receiver stored by setSaveDataListener and called by sendDataFullEntity.
     */
    private saveData           saveDataListener;
    /**
     * Builder
     *
     * @param context
     * @param surveyFullEntity
     * @param woId
     */
    public SurveyRecyclerAdapter(Context context, SurveyFullEntity surveyFullEntity, long woId) {
        // Only the references are kept, so answers written by the listeners are visible to whoever
        // built and passed in the entity.
        this.context = context;
        this.surveyFullEntity = surveyFullEntity;
        this.woId = woId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View layoutNumberItem = null;
        // viewType comes from getItemViewType, which is the question's type code, so each case
        // inflates the layout for one kind of question.
        switch (viewType) {
            case QUESTION_RANKING:
                layoutNumberItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_rating_bar, parent, false);
                TextView txtTitleRanding = (TextView) layoutNumberItem.findViewById(R.id.txtNumber);
                AppUtils.changeColorText(txtTitleRanding);
                // The filled star is tinted through AppUtils before it goes into the layer
                // drawable, so only the progress layer carries the tint.
                Drawable progressDrawable = ContextCompat.getDrawable(context, R.drawable.ic_start_green);
                AppUtils.changeColorImage(progressDrawable);
                LayerDrawable stars = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.abc_ratingbar_full_material_green);
                // The empty star is used for both the background and the secondary progress
                // layers, so unrated stars look the same whatever the secondary progress is. Only
                // the progress layer shows the tinted star.
                stars.setDrawableByLayerId(android.R.id.background, ContextCompat.getDrawable(context, R.drawable.ic_start_empty));
                stars.setDrawableByLayerId(android.R.id.secondaryProgress, ContextCompat.getDrawable(context, R.drawable.ic_start_empty));
                stars.setDrawableByLayerId(android.R.id.progress, progressDrawable);
                // setProgressDrawableTiled exists only from API 21, so older devices keep the
                // rating bar drawable from the layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RatingBar ratingBar = layoutNumberItem.findViewById(R.id.ratingBarSurvey);
                    ratingBar.setProgressDrawableTiled(stars);
                }
                return new RankingHolder(layoutNumberItem);
            case QUESTION_OPEN:
                layoutNumberItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_open_question, parent, false);
                return new OpenHolder(layoutNumberItem);
            case QUESTION_MULTIPLE_CHOICE:
                layoutNumberItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_multiple_choice, parent, false);
                return new MultipleHolder(layoutNumberItem);
            case QUESTION_TRUE_FALSE:
                layoutNumberItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fragment_question_true_false, parent, false);
                // The true and false labels are tinted once, when the holder is created. Binding
                // later changes only their text and checked state.
                TextView txtSelectTrue = (TextView) layoutNumberItem.findViewById(R.id.selectTrue);
                AppUtils.changeColorText(txtSelectTrue);
                TextView txtSelectFalse = (TextView) layoutNumberItem.findViewById(R.id.selectFalse);
                AppUtils.changeColorText(txtSelectFalse);
                return new TrueFalseHolder(layoutNumberItem);
            default:
                // A viewType other than the four constants gets no holder.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // index is final so the listener classes below can capture it. Each listener writes to the
        // list element at the position it was bound for.
        final int index = position;

        if (holder instanceof OpenHolder) {
            // Action for open question
            final Surveyquestion surveyquestion = surveyFullEntity.getSurvey().getListSurveyQuestion().get(position);

            // Only the question whose order is 1 shows the survey header: title, description and
            // the required-field legend. Every other row sets it to GONE, which also resets a
            // recycled row that showed the header before.
            if (surveyquestion.getQuestionorder() == 1) {
                ((OpenHolder) holder).relativeLayoutTitle.setVisibility(View.VISIBLE);
                ((OpenHolder) holder).txtTitleSurvey.setText(surveyFullEntity.getSurvey().getTitle());
                ((OpenHolder) holder).txtDescriptionSurvey.setText(surveyFullEntity.getSurvey().getDescription());
                ((OpenHolder) holder).txtRequired.setText(context.getResources().getString(R.string.lbl_required));

            } else {
                ((OpenHolder) holder).relativeLayoutTitle.setVisibility(View.GONE);
            }

            // Mandatory questions get " *" added to the title, so order 3 titled Cost shows "3.
            // Cost *".
            String requiredMark = "";
            if (surveyquestion.getIsmandatory() == 1) {
                requiredMark = " *";
            }

            ((OpenHolder) holder).txtTitle.setText(surveyquestion.getQuestionorder() + ". " + surveyquestion.getTitle() + requiredMark);

            ((OpenHolder) holder).txtHelpQuestion.setText(surveyquestion.getHelptext());
            // seteo el hint
            ((OpenHolder) holder).txtResponseChoice.setHint(context.getResources().getString(R.string.lbl_hint_question));
            // Se re-llena el campo con la respuesta guardada
            String valueText = surveyquestion.getSurveyanswer() != null ? surveyquestion.getSurveyanswer().getResponsevalue() : "";
            // The previous bind's watcher must go before setText. Otherwise, setting this
            // question's saved text would run that watcher and store the text under the question
            // the row showed before.
            removeTextWatcher(((OpenHolder) holder).txtResponseChoice);
            ((OpenHolder) holder).txtResponseChoice.setText(String.valueOf(valueText));
            // Seteo aciones para la caja de texto Open
            addTextWatcher(((OpenHolder) holder).txtResponseChoice, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change replaces the answer with a new Surveyanswer whose fourth
                    // argument is 0 and whose value is the whole current text. Typing "ok" stores
                    // "o", then "ok".
                    Surveyanswer surveyanswer = new Surveyanswer(0, String.valueOf(woId), surveyquestion.getQuestionid(), 0, String.valueOf(s));
                    // Writes through the bound index, which reaches the same list element as the
                    // captured surveyquestion.
                    surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).setSurveyanswer(surveyanswer);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else if (holder instanceof TrueFalseHolder) {
            // Action for TrueFalse
            final Surveyquestion surveyquestion = surveyFullEntity.getSurvey().getListSurveyQuestion().get(position);
            // Same header rule as the other types: shown only for question order 1, hidden
            // otherwise.
            if (surveyquestion.getQuestionorder() == 1) {
                ((TrueFalseHolder) holder).relativeLayoutTitle.setVisibility(View.VISIBLE);
                ((TrueFalseHolder) holder).txtTitleSurvey.setText(surveyFullEntity.getSurvey().getTitle());
                ((TrueFalseHolder) holder).txtDescriptionSurvey.setText(surveyFullEntity.getSurvey().getDescription());
                ((TrueFalseHolder) holder).txtRequired.setText(context.getResources().getString(R.string.lbl_required));

            } else {
                ((TrueFalseHolder) holder).relativeLayoutTitle.setVisibility(View.GONE);
            }
            ((TrueFalseHolder) holder).radioGroupSelected.setOnCheckedChangeListener(null);
            ((TrueFalseHolder) holder).radioGroupSelected.clearCheck();
            // Seteo varibles para los radiobutton dependiendo del orden de cada respuesta
            for (Surveyqrespchoice choices : surveyquestion.getListSurveyResponceChoice()) {
                // The radio listener was removed and the group cleared above, so the setChecked
                // calls in this loop only restore the saved choice and save nothing. The choice
                // with responseOrder 1 labels the True button, and any other order labels False.
                if (choices.getResponseOrder() == 1) {
                    // como el orden es 1 entonces es true
                    ((TrueFalseHolder) holder).radioButtonTrue.setText(choices.getText());
                    // A button is checked only when a saved answer exists and its responsechoiceid
                    // equals this choice's responseid.
                    if (surveyquestion.getSurveyanswer()!=null && surveyquestion.getSurveyanswer().getResponsechoiceid() == choices.getResponseid()) {
                        ((TrueFalseHolder) holder).radioButtonTrue.setChecked(true);
                    }
                } else {
                    // cualquier otro orden es false
                    ((TrueFalseHolder) holder).radioButtonFalse.setText(choices.getText());
                    if (surveyquestion.getSurveyanswer()!= null && surveyquestion.getSurveyanswer().getResponsechoiceid() == choices.getResponseid()) {
                        ((TrueFalseHolder) holder).radioButtonFalse.setChecked(true);
                    }
                }
            }

            // Same required mark as the title of the other types.
            String requiredMark = "";
            if (surveyquestion.getIsmandatory() == 1) {
                requiredMark = " *";
            }
            String justificationMark = "";
            // The reasons hint gets its own " *" when a justification is mandatory.
            if (surveyquestion.getIsjustificationmandatory() == 1) {
                justificationMark = " *";
            }

            // seteo el hint
            String justification = "";
            // A label whose text is "null", in any letter case, counts as no label and leaves the
            // hint empty. Any other label gets the justification mark added.
            if (!surveyquestion.getJustificationlabel().equalsIgnoreCase("null"))
                justification = surveyquestion.getJustificationlabel() + justificationMark;

            ((TrueFalseHolder) holder).txtReasosns.setHint(justification);
            // Se re-llena el campo con la respuesta guardada
            String reasons = surveyquestion.getSurveyanswer() != null ? surveyquestion.getSurveyanswer().getResponsevalue() : "";
            // Detached before setText for the same reason as the open question's field.
            removeTextWatcher(((TrueFalseHolder) holder).txtReasosns);
            ((TrueFalseHolder) holder).txtReasosns.setText(reasons);
            // The reasons field starts hidden. It becomes visible only when the saved answer
            // points to a choice whose ischoicemandatory is 1, so with no saved answer it stays
            // hidden.
            int reasonsVisibility = View.GONE;
            for (Surveyqrespchoice choices : surveyquestion.getListSurveyResponceChoice())
                if (surveyquestion.getSurveyanswer() != null && surveyquestion.getSurveyanswer().getResponsechoiceid() == choices.getResponseid() && choices.getIschoicemandatory() == 1)
                    reasonsVisibility = View.VISIBLE;
            ((TrueFalseHolder) holder).txtReasosns.setVisibility(reasonsVisibility);

            ((TrueFalseHolder) holder).txtTitle.setText(surveyquestion.getQuestionorder() + ". " + surveyquestion.getTitle() + requiredMark);
            ((TrueFalseHolder) holder).txtHelpQuestion.setText(surveyquestion.getHelptext());
            ((TrueFalseHolder) holder).radioGroupSelected.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // id is the view id of the checked button. Any other value, such as -1 after a
                    // clear, matches neither case and stores nothing.
                    switch (id) {
                        case R.id.selectTrue:
                            Log.d("Seleccionotrue", "true");
                            // Choosing True stores the responseid of the first entry in the choice
                            // list. It carries over any reasons text already saved in the previous
                            // answer.
                            Surveyanswer surveyanswer = new Surveyanswer(0, String.valueOf(woId), surveyquestion.getQuestionid(), surveyquestion.getListSurveyResponceChoice().get(0).getResponseid(), surveyquestion.getSurveyanswer()!=null? surveyquestion.getSurveyanswer().getResponsevalue() : "");
                            surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).setSurveyanswer(surveyanswer);
                            // Valida si el True tiene activa la justificacion
                            validateShowJustification(surveyquestion, ((TrueFalseHolder) holder).txtReasosns, true, index);

                            break;
                        case R.id.selectFalse:
                            Log.d("SeleccionoFalse", "False");
                            // False uses the second entry of the choice list, so this branch reads
                            // an entry at position 1.
                            surveyanswer = new Surveyanswer(0, String.valueOf(woId), surveyquestion.getQuestionid(), surveyquestion.getListSurveyResponceChoice().get(1).getResponseid(), surveyquestion.getSurveyanswer()!=null? surveyquestion.getSurveyanswer().getResponsevalue() : "");
                            surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).setSurveyanswer(surveyanswer);
                            // Valida si el False tiene activa la justificacion
                            validateShowJustification(surveyquestion, ((TrueFalseHolder) holder).txtReasosns, false, index);
                            break;
                    }
                }
            });
            // Actualirza el dato del text edit justification
            addTextWatcher(((TrueFalseHolder) holder).txtReasosns, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int stat) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int befor, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reasons text is saved only once an answer exists. Text typed before True or
                    // False is chosen stays in the field but not in the entity, and the next
                    // choice copies only the value saved before.
                    if (surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer() != null)
                        surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer().setResponsevalue(String.valueOf(editable));
                }
            });

        } else if (holder instanceof RankingHolder) {
            // Action for ranking
            final Surveyquestion surveyquestion = surveyFullEntity.getSurvey().getListSurveyQuestion().get(position);

            // Muestra o no la caja de texto de justificacion
            String justificationMark = "";
            // isjustificationrequired decides whether the field is shown. isjustificationmandatory
            // adds " *" to the hint, and only inside that branch.
            if (surveyquestion.getIsjustificationrequired() == 1) {
                ((RankingHolder) holder).txtJustification.setVisibility(View.VISIBLE);
                if (surveyquestion.getIsjustificationmandatory() == 1)
                    justificationMark = " *";
            } else {
                ((RankingHolder) holder).txtJustification.setVisibility(View.GONE);
            }

            // Same required mark as the other question types.
            String requiredMark = "";
            if (surveyquestion.getIsmandatory() == 1) {
                requiredMark = " *";
            }

            // Header shown only for question order 1. The other rows hide it, which resets
            // recycled rows.
            if (surveyquestion.getQuestionorder() == 1) {
                ((RankingHolder) holder).relativeLayoutTitle.setVisibility(View.VISIBLE);
                ((RankingHolder) holder).txtTitleSurvey.setText(surveyFullEntity.getSurvey().getTitle());
                ((RankingHolder) holder).txtDescriptionSurvey.setText(surveyFullEntity.getSurvey().getDescription());
                ((RankingHolder) holder).txtRequired.setText(context.getResources().getString(R.string.lbl_required));
            } else {
                ((RankingHolder) holder).relativeLayoutTitle.setVisibility(View.GONE);
            }

            ((RankingHolder) holder).txtTitle.setText(String.valueOf(surveyquestion.getQuestionorder()) + ". " + surveyquestion.getTitle() + requiredMark);
            ((RankingHolder) holder).txtHelp.setText(surveyquestion.getHelptext());
            // Seteo el maximo de estrellas
            ((RankingHolder) holder).ratingBar.setOnRatingBarChangeListener(null);
            ((RankingHolder) holder).ratingBar.setMax(surveyquestion.getMaxvalue());
            ((RankingHolder) holder).ratingBar.setNumStars(surveyquestion.getMaxvalue());
            // Re.Seteo las estrellas dependiendo de la respuesta guardada
            ((RankingHolder) holder).ratingBar.setRating(surveyquestion.getSurveyanswer() == null ? 0 : surveyquestion.getSurveyanswer().getResponsechoiceid());

            // seteo el hint
            String justification = "";
            // A label reading "null" in any letter case gives an empty hint. Otherwise the label
            // plus any justification mark becomes the hint.
            if (!surveyquestion.getJustificationlabel().equalsIgnoreCase("null"))
                justification = surveyquestion.getJustificationlabel() + justificationMark;

            // lanza el hind en la caja de texto
            ((RankingHolder) holder).txtJustification.setHint(justification);
            // relleno el siguiente cuadro de texto para realizar las verificaciones.
            String number = surveyquestion.getSurveyanswer() == null ? "" : String.valueOf(surveyquestion.getSurveyanswer().getResponsechoiceid());
            ((RankingHolder) holder).txtNumber.setText(number);
            // Re-llena la justificacion con la respuesta guardada
            removeTextWatcher(((RankingHolder) holder).txtJustification);
            ((RankingHolder) holder).txtJustification.setText(surveyquestion.getSurveyanswer() != null ? surveyquestion.getSurveyanswer().getResponsevalue() : "");
            // Escucha el cambio de estreyas del rating ber y modifica el texview del indice y del objeto
            ((RankingHolder) holder).ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                // Fires only for changes made after binding, because the listener was removed
                // while max, star count and saved rating were restored above. The float rating is
                // cast to int, so 3.5 becomes 3, and that count is shown in txtNumber and stored
                // in the answer.
                @Override
                public void onRatingChanged(RatingBar ratingBar, float numberStar, boolean b) {
                    ((RankingHolder) holder).txtNumber.setText(String.valueOf((int) numberStar));

                    // The star count goes in the same constructor slot that other types use for a
                    // choice id, and the justification already saved is carried over. On rebind,
                    // setRating and txtNumber read it back from responsechoiceid.
                    Surveyanswer surveyanswer = new Surveyanswer(0, String.valueOf(woId), surveyquestion.getQuestionid(), (int) numberStar, surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue());
                    surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).setSurveyanswer(surveyanswer);
                }
            });
            // Actualirza el dato del text edit justification
            addTextWatcher(((RankingHolder) holder).txtJustification, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int stat) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int befor, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // As with the true/false reasons, justification text is kept only after a
                    // rating has created an answer. Text typed before that is not in the entity.
                    if (surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer() != null)
                        surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer().setResponsevalue(String.valueOf(editable));
                }
            });
        } else if (holder instanceof MultipleHolder) {
            // Action for multiple choice
            final Surveyquestion surveyquestion = surveyFullEntity.getSurvey().getListSurveyQuestion().get(position);

            // Header shown only for question order 1. The other rows hide it.
            if (surveyquestion.getQuestionorder() == 1) {
                ((MultipleHolder) holder).relativeLayoutTitle.setVisibility(View.VISIBLE);
                ((MultipleHolder) holder).txtTitleSurvey.setText(surveyFullEntity.getSurvey().getTitle());
                ((MultipleHolder) holder).txtDescriptionSurvey.setText(surveyFullEntity.getSurvey().getDescription());
                ((MultipleHolder) holder).txtRequired.setText(context.getResources().getString(R.string.lbl_required));

            } else {
                ((MultipleHolder) holder).relativeLayoutTitle.setVisibility(View.GONE);
            }

            // Muestra o no la caja de texto de justificacion
            String justificationMark = "";
            // Same rule as the rating row. The field is shown only when a justification is
            // required, and the mark is added only when it is also mandatory.
            if (surveyquestion.getIsjustificationrequired() == 1) {
                ((MultipleHolder) holder).txtJustification.setVisibility(View.VISIBLE);
                if (surveyquestion.getIsjustificationmandatory() == 1)
                    justificationMark = " *";
            } else {
                // no muestra la justificacion
                ((MultipleHolder) holder).txtJustification.setVisibility(View.GONE);
            }
            // valida si la pregunta es requerida para requerir
            String requiredMark = "";
            // Mandatory questions get " *" added to their title.
            if (surveyquestion.getIsmandatory() == 1) {
                requiredMark = " *";
            }

            ((MultipleHolder) holder).radioGroupSelected.setOnCheckedChangeListener(null);
            ((MultipleHolder) holder).radioGroupSelected.clearCheck();
            ((MultipleHolder) holder).radioGroupSelected.removeAllViews();
            // The group is emptied above and rebuilt from the choices on every bind, because a
            // recycled row may still hold another question's buttons. After removeAllViews, the
            // lookup before addView finds only buttons added earlier in this loop, so a later
            // choice sharing a responseid is not added.
            for (Surveyqrespchoice choices : surveyquestion.getListSurveyResponceChoice()) {
                // define el radiobutton
                RadioButton radioButton = new RadioButton(context);
                // define los valores del radiobutton
                radioButton.setText(choices.getText());
                // The size is given in dip, so it does not follow the system font scale the way sp
                // would.
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                // The view id is the choice's responseid. The group listener receives this id and
                // matches it against the choices.
                radioButton.setId(choices.getResponseid());

                radioButton.setBackground(ContextCompat.getDrawable(context, R.drawable.border_line_grey));
                AppUtils.changeColorText(radioButton);
                // An empty StateListDrawable hides the standard radio circle. The tinted selector
                // set as the right compound drawable takes its place.
                radioButton.setButtonDrawable(new StateListDrawable());
                // The tag holds the same responseid. The group listener reads the checked id, not
                // this tag.
                radioButton.setTag(choices.getResponseid());

                // Valida para seteo el radio button si existe seleccionado
                if (surveyquestion.getSurveyanswer() != null && surveyquestion.getSurveyanswer().getResponsechoiceid() == choices.getResponseid()) {
                    // Checked before being added: RadioGroup takes a checked child as its
                    // selection when the child is added. The group listener is null at that point,
                    // so the saved choice is restored without a save.
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

                // seteao el drawable del radiobutton
                Drawable radioDrawable = ContextCompat.getDrawable(context, R.drawable.selector_radio_button);
                // Each button gets its own fetched and tinted selector drawable.
                AppUtils.changeColorImage(radioDrawable);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // intrinsic size first. With empty bounds the selector would not be drawn.
                radioDrawable.setBounds(0, 0, radioDrawable.getIntrinsicWidth(), radioDrawable.getIntrinsicHeight());
                radioButton.setCompoundDrawables(null, null, radioDrawable, null);

                // Agrea el radiobuton para seleccionar campo
                if (((MultipleHolder) holder).radioGroupSelected.findViewById(radioButton.getId()) == null) {
                    // Define el tamano de los radio button
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    ((MultipleHolder) holder).radioGroupSelected.addView(radioButton, params);
                }
            }

            ((MultipleHolder) holder).txtTitle.setText(surveyquestion.getQuestionorder() + ". " + surveyquestion.getTitle() + requiredMark);
            ((MultipleHolder) holder).txtHelpQuestion.setText(surveyquestion.getHelptext());

            // seteo el hint
            String justification = "";
            // The text "null" in any letter case means no label. Otherwise the label gets any
            // justification mark added.
            if (!surveyquestion.getJustificationlabel().equalsIgnoreCase("null"))
                justification = surveyquestion.getJustificationlabel() + justificationMark;


            ((MultipleHolder) holder).txtJustification.setHint(justification);

            // Detached before setText so the previous bind's watcher does not write this text into
            // another question.
            removeTextWatcher(((MultipleHolder) holder).txtJustification);
            ((MultipleHolder) holder).txtJustification.setText(surveyquestion.getSurveyanswer() != null ? surveyquestion.getSurveyanswer().getResponsevalue() : "");
            // Evenro para que se active al elegir en el radio group

            ((MultipleHolder) holder).radioGroupSelected.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Finds the choice whose responseid equals the checked id and saves it,
                    // keeping any justification already stored. An id matching no choice stores
                    // nothing.
                    for (Surveyqrespchoice choices : surveyquestion.getListSurveyResponceChoice()) {
                        // valida que el id coincida y guarda la respuesta en la entidad
                        if (choices.getResponseid() == i) {
                            // The checked id is stored directly as the responsechoiceid, which is
                            // what the bind step compares when restoring the checked button.
                            Surveyanswer surveyanswer = new Surveyanswer(0, String.valueOf(woId), surveyquestion.getQuestionid(), i, surveyquestion.getSurveyanswer() == null ? "" : surveyquestion.getSurveyanswer().getResponsevalue());
                            surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).setSurveyanswer(surveyanswer);
                            // Stops at the first matching choice.
                            break;
                        }
                    }
                }
            });

            // Justification is written into the current answer in place, not into a new
            // Surveyanswer.
            addTextWatcher(((MultipleHolder) holder).txtJustification, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int arg1, int arg2,
                                              int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int arg1, int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Text typed before any option is chosen is not kept in the entity. A later
                    // choice copies only the value saved before it.
                    if (surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer() != null)
                        surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer().setResponsevalue(String.valueOf(arg0));

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the question list is null or empty, otherwise its size.
        return surveyFullEntity.getSurvey().getListSurveyQuestion() != null && !surveyFullEntity.getSurvey().getListSurveyQuestion().isEmpty() ? surveyFullEntity.getSurvey().getListSurveyQuestion().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The question's type code is used as the view type, which links onCreateViewHolder's
        // cases to the QUESTION_ constants.
        return surveyFullEntity.getSurvey().getListSurveyQuestion().get(position).getQuestiontypecode();
    }

    /**
     * Caches the views of the rating row so binding avoids repeated lookups.
     */
    public static class RankingHolder extends RecyclerView.ViewHolder {
        private TextView          txtTitle;
        private TextView          txtHelp;
        private RatingBar         ratingBar;
        private TextView          txtNumber;
        private EditText          txtJustification;
        private RelativeLayout    relativeLayoutTitle;
        private TextView          txtTitleSurvey;
        private TextView          txtDescriptionSurvey;
        private TextView          txtRequired;

        public RankingHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtHelp = (TextView) v.findViewById(R.id.txtHelp);
            ratingBar = (RatingBar) v.findViewById(R.id.ratingBarSurvey);
            txtNumber = (TextView) v.findViewById(R.id.txtNumber);
            txtJustification = (EditText) v.findViewById(R.id.txtJustification);
            relativeLayoutTitle = (RelativeLayout) v.findViewById(R.id.relativeTitle);
            // The header views are looked up inside relativeTitle rather than in the whole row.
            txtTitleSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtTitleSurvey);
            txtDescriptionSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtDescriptionSurvey);
            txtRequired = (TextView) relativeLayoutTitle.findViewById(R.id.txtRequired);
        }
    }

    /**
     * Holds the multiple-choice row. Its RadioGroup is filled with one button per choice at bind
     * time.
     */
    public static class MultipleHolder extends RecyclerView.ViewHolder {
        private TextView          txtTitle;
        private TextView          txtHelpQuestion;
        private RadioGroup        radioGroupSelected;
        private EditText          txtJustification;
        private RelativeLayout    relativeLayoutTitle;
        private TextView          txtTitleSurvey;
        private TextView          txtDescriptionSurvey;
        private TextView          txtRequired;

        public MultipleHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtHelpQuestion = (TextView) v.findViewById(R.id.txtHelp);
            radioGroupSelected = (RadioGroup) v.findViewById(R.id.selections);
            // Clears any check the inflated layout may carry before the first bind.
            radioGroupSelected.clearCheck();
            // The justification field has the id txtJust in this layout, while the rating layout
            // uses txtJustification.
            txtJustification = (EditText) v.findViewById(R.id.txtJust);
            relativeLayoutTitle = (RelativeLayout) v.findViewById(R.id.relativeTitle);
            txtTitleSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtTitleSurvey);
            txtDescriptionSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtDescriptionSurvey);
            txtRequired = (TextView) relativeLayoutTitle.findViewById(R.id.txtRequired);
        }
    }

    /**
     * Holds the true/false row. Its two buttons come from the layout and are relabelled for each
     * question.
     */
    public static class TrueFalseHolder extends RecyclerView.ViewHolder {
        private TextView          txtTitle;
        private TextView          txtHelpQuestion;
        private RadioGroup        radioGroupSelected;
        private EditText          txtReasosns;
        private RadioButton       radioButtonTrue;
        private RadioButton       radioButtonFalse;
        private RelativeLayout    relativeLayoutTitle;
        private TextView          txtTitleSurvey;
        private TextView          txtDescriptionSurvey;
        private TextView          txtRequired;

        public TrueFalseHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtHelpQuestion = (TextView) v.findViewById(R.id.txtHelp);
            radioGroupSelected = (RadioGroup) v.findViewById(R.id.selections);
            txtReasosns = (EditText) v.findViewById(R.id.txtReasons);
            radioButtonTrue = (RadioButton) radioGroupSelected.findViewById(R.id.selectTrue);
            radioButtonFalse = (RadioButton) radioGroupSelected.findViewById(R.id.selectFalse);
            // The holder is static and has no adapter context, so the drawable comes from the
            // application context. Each button gets its own fetched, tinted selector on its right
            // side.
            Drawable radioDrawable = ContextCompat.getDrawable(FieldServiceApplication.getAppContext(), R.drawable.selector_radio_button);
            AppUtils.changeColorImage(radioDrawable);
            radioDrawable.setBounds(0, 0, radioDrawable.getIntrinsicHeight(), radioDrawable.getIntrinsicWidth());
            radioButtonTrue.setCompoundDrawables(null, null, radioDrawable, null);

            radioDrawable = ContextCompat.getDrawable(FieldServiceApplication.getAppContext(), R.drawable.selector_radio_button);
            AppUtils.changeColorImage(radioDrawable);
            radioDrawable.setBounds(0, 0, radioDrawable.getIntrinsicHeight(), radioDrawable.getIntrinsicWidth());
            radioButtonFalse.setCompoundDrawables(null, null, radioDrawable, null);

            relativeLayoutTitle = (RelativeLayout) v.findViewById(R.id.relativeTitle);
            txtTitleSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtTitleSurvey);
            txtDescriptionSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtDescriptionSurvey);
            txtRequired = (TextView) relativeLayoutTitle.findViewById(R.id.txtRequired);
        }
    }

    /**
     * Uses its own ids for the title, help text and answer box. The header views use the same ids
     * as in the other holders.
     */
    public static class OpenHolder extends RecyclerView.ViewHolder {
        private TextView          txtTitle;
        private TextView          txtHelpQuestion;
        private EditText          txtResponseChoice;
        private RelativeLayout    relativeLayoutTitle;
        private TextView          txtTitleSurvey;
        private TextView          txtDescriptionSurvey;
        private TextView          txtRequired;

        public OpenHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitleQuestionOpen);
            txtHelpQuestion = (TextView) v.findViewById(R.id.txtHelpQuestionOpen);
            txtResponseChoice = (EditText) v.findViewById(R.id.txtResponseQuestion);
            relativeLayoutTitle = (RelativeLayout) v.findViewById(R.id.relativeTitle);
            txtTitleSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtTitleSurvey);
            txtDescriptionSurvey = (TextView) relativeLayoutTitle.findViewById(R.id.txtDescriptionSurvey);
            txtRequired = (TextView) relativeLayoutTitle.findViewById(R.id.txtRequired);
        }
    }

    /**
     * Muestra la justificacion si la opcion elegida (true o false) la requiere;
     * si no, la oculta y limpia su valor
     * @param surveyquestion pregunta capturada
     * @param  editTextJustification caja de texto para justificar
     */
    private void validateShowJustification(Surveyquestion surveyquestion,EditText editTextJustification , boolean isBooleanTrue, int index){
        // Valida si tiene activa la justificacion
        if(isBooleanTrue)
            if(surveyquestion.getListSurveyResponceChoice().get(0).getIschoicemandatory() == 1){
                editTextJustification.setVisibility(View.VISIBLE);
            } else{
                // Hiding the field also empties the stored value and the field itself, so reasons
                // typed for the other option are dropped.
                editTextJustification.setVisibility(View.GONE);
                // Actualiza el objeto
                surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer().setResponsevalue("");
                // setText also runs the attached reasons watcher, which writes the same empty
                // value to the answer.
                editTextJustification.setText("");
            }
         else {
            // False checks the second choice entry, which matches the id saved when False is
            // selected.
            if(surveyquestion.getListSurveyResponceChoice().get(1).getIschoicemandatory() == 1){
                editTextJustification.setVisibility(View.VISIBLE);
            } else{
                editTextJustification.setVisibility(View.GONE);
                // Actualiza el objeto
                surveyFullEntity.getSurvey().getListSurveyQuestion().get(index).getSurveyanswer().setResponsevalue("");
                editTextJustification.setText("");
            }
        }
    }

    /**
     * Only a TextWatcher held in the tag is removed. An empty tag, as on a row's first bind,
     * leaves the field as it is.
     */
    private void removeTextWatcher(EditText editText) {
        // The watcher added on the previous bind is kept in the view tag
        if (editText.getTag() instanceof TextWatcher)
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
    }

    /**
     * Keeps one bound watcher per field: the tag always points at the watcher just added, so the
     * next bind's removeTextWatcher can detach it.
     */
    private void addTextWatcher(EditText editText, TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
        editText.setTag(textWatcher);
    }

    /**
     * Recibe la encuesta completa para guardarla
     */
    public interface saveData {
        /**
         * Receives the adapter's entity, with every answer the listeners have written into it.
         */
        public void saveFullEntity(SurveyFullEntity surveyFullEntity);
    }


    /**
     * Must be set before sendDataFullEntity is called, because that method calls this receiver
     * directly.
     */
    public void setSaveDataListener(saveData saveDataListener) {
        this.saveDataListener = saveDataListener;
    }

    /**
     * Passes the adapter's own entity, the same object the listeners change, so edits made later
     * in the list also appear in what the receiver holds.
     */
    public void sendDataFullEntity() {
        saveDataListener.saveFullEntity(surveyFullEntity);
    }
}
