package co.com.dordavel.aflsnew.onsite_981.util;

import android.content.Context;

/**
 * Divider line between RecyclerView rows: androidx's DividerItemDecoration (theme listDivider).
 * The third argument, 0 at every call site, is accepted and not used.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, int unused) {
        super(context, orientation);
    }
}
