/*
 * Maps job tags to jobs for the job library: the tag StatusServicesJob, equal to
 * StatusServicesJob.TAG, yields a new job, and any other tag yields null.
 */
package co.com.dordavel.aflsnew.onsite_981.monitor;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class MonitorStatusService implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {

        switch (tag) {
            case "StatusServicesJob":
                return new StatusServicesJob();
            default:
                return null;
        }
    }
}
