/*
 * Multiline text field that rewrites the keyboard options on each input connection so the keyboard
 * shows its action key set to DONE rather than inserting a newline.
 */
package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * <p>
 * MultiLineTextView
 * Multiline EditText whose keyboard shows the DONE action instead of
 * the enter key.
 * </p>
 *
 */
public class MultiLineText extends AppCompatEditText {
    public MultiLineText(Context contexto) {
        super(contexto);
    }

    public MultiLineText(Context contexto, AttributeSet attrs) {
        super(contexto, attrs);
    }

    public MultiLineText(Context contexto, AttributeSet attrs, int defTipoEstilo) {
        super(contexto, attrs, defTipoEstilo);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);

        // Example: with IME_ACTION_NEXT (5), 5 & IME_ACTION_DONE (6) is 4, nonzero, so the action
        // is XOR-cleared to 0 and DONE is set; IME_ACTION_NONE (1) gives 0 and stays unchanged.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;

        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            //clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }

        // For multiline text the framework normally sets this flag, making the keyboard show
        // enter; clearing it brings back the action key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return conn;
    }
}
