/*
 * Schedules one JobScheduler job that starts the given Service component, with the bundle as
 * extras and a deadline that forces it to run soon.
 */
package com.dralavik.drd.utils;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class JobSchedulerUtils {

    /**
     * Context.getSystemService(Class) requires API 23.
     */
    @TargetApi(23)
    public static <T extends Service> void scheduleJob(Context context, Class<T> serviceClass, PersistableBundle bundle) {
        ComponentName serviceComponent = new ComponentName(context, serviceClass);
        // Job id is always 0, so scheduling again replaces any pending job from this helper.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);

        builder.setExtras(bundle);

        // The job runs within 3000 ms at the latest, even if other conditions are not met.
        builder.setOverrideDeadline(3000);

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        JobInfo myJobInfo = builder.build();
        scheduler.schedule(myJobInfo);
    }
}
