package co.com.dordavel.aflsnew.onsite_981.entity;

import android.widget.ProgressBar;

/**
 * Row of the check-and-sync list: a title, an optional result drawable (0 = none) and whether the
 * step is still loading. The row's progress bar is attached on every bind.
 */
public class CheckAndSync {

    private String title;
    private int idResource;
    private boolean loading;
    private ProgressBar progressBar;

    public CheckAndSync(String title, int idResource, boolean loading) {
        this.title = title;
        this.idResource = idResource;
        this.loading = loading;
    }

    public String getTitle() {
        return title;
    }

    public int getIdResource() {
        return idResource;
    }

    public boolean isLoading() {
        return loading;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
