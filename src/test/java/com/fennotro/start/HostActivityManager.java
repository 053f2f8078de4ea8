package com.fennotro.start;

import android.app.Activity;
import android.app.ActivityManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host configuration (src/test/resources/com/fennotro/robolectric.properties): as on a device, the running tasks
 * that ActivityManager lists for the app are its own, topped by the screen in front; none while no screen of the
 * app is in front (Robolectric's own list is empty unless a test fills it).
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Collection<Activity> front = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (!front.isEmpty() && maxNum > 0) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = front.iterator().next().getComponentName();
            task.baseActivity = task.topActivity;
            task.numActivities = 1;
            tasks.add(task);
        }
        return tasks;
    }
}
