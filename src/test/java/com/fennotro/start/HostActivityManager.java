package com.fennotro.start;

import android.app.Activity;
import android.app.ActivityManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host configuration (src/test/resources/robolectric.properties): as on a device, the running task that ActivityManager
 * lists for the app is its own while it has screens, in front or not, topped by the one in front (else the newest);
 * none while it has no screen (Robolectric's own list is empty unless a test fills it).
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity top = null;
        for (Stage stage : new Stage[] {Stage.CREATED, Stage.STOPPED, Stage.RESTARTED, Stage.STARTED, Stage.PAUSED, Stage.RESUMED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) top = activity;
        }
        if (top != null && maxNum > 0) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            task.baseActivity = task.topActivity;
            task.numActivities = 1;
            tasks.add(task);
        }
        return tasks;
    }
}
