/*
 * Wraps one private SharedPreferences file named by the prefix given to initSharedPreferences.
 * Every other method reads the sharedPreferences field, so that call must come first.
 */
package co.com.dordavel.aflsnew.onsite_981.account;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private SharedPreferences sharedPreferences;

    protected SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    public void resetPreferences() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        // commit writes synchronously, so the file is empty by the time this returns.
        editor.commit();
    }

    public SharedPreferences obtainPreference() {
        return sharedPreferences;
    }

    protected SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    protected void initSharedPreferences(Context context, String prefixAccount) {
        // MODE_PRIVATE limits the file to this app; each prefix gives a separate file.
        sharedPreferences = context.getSharedPreferences(prefixAccount, Context.MODE_PRIVATE);
    }
}
