package com.fennotro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Drives the app under Robolectric as a person would: starts the manifest's launcher, follows every screen the app
 * starts, types into and clicks views by id name, presses back, lets the network answer, and reports each screen.
 */
public class AppDriver {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final File shots;
    private int shot;

    public AppDriver(File shots) {
        this.shots = shots;
        shots.mkdirs();
        // a frame every 16 ms of the host's clock, as on a device: a screen that lays itself out again on every
        // frame then waits for the clock instead of running frames without end
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the host a location fix, as a device with location on would have. */
    public static void setLocation(double latitude, double longitude) {
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Starts the activity that the manifest names as launcher. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        return start(intent);
    }

    public Activity start(Intent intent) {
        open(intent);
        settle(0);
        return current();
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.push(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(intent.getComponent().getClassName()
                    + " is not in the build (see pom.xml OUT OF BUILD and build/errors)", e);
        }
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().get();
    }

    /** Runs what the main looper holds, up to the given seconds for answers from the network, following screens. */
    public void settle(double seconds) {
        long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            if (seconds > 0) sleep(50);
        } while (System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        for (int guard = 0; guard < 20 && !screens.isEmpty(); guard++) {
            Activity top = current();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // as on a device: the old screen pauses, the new one comes up, then the old one stops
                ActivityController<? extends Activity> previous = screens.peek();
                previous.pause();
                open(next);
                previous.stop();
                if (top.isFinishing()) {
                    previous.destroy();
                    screens.remove(previous);
                }
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            if (top.isFinishing()) {
                screens.pop().pause().stop().destroy();
                if (!screens.isEmpty()) screens.peek().restart().start().resume();
                continue;
            }
            return;
        }
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View view = id == 0 ? null : current().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view with id " + idName + " on " + screenName());
        return view;
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle(0);
    }

    public void click(String idName) {
        View view = view(idName);
        if (!view.performClick() && view.getParent() instanceof View) ((View) view.getParent()).performClick();
        settle(0);
    }

    public void back() {
        current().onBackPressed();
        settle(0);
    }

    public String screenName() {
        return screens.isEmpty() ? "(no screen)" : current().getClass().getName();
    }

    /** The texts that the current screen shows. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (!screens.isEmpty()) collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Prints the current screen's class and texts and saves a PNG of it; returns the PNG. */
    public File report(String step) throws IOException {
        System.out.println("== " + step + " -> " + screenName());
        for (String text : texts()) System.out.println("   " + text.replace('\n', ' '));
        if (screens.isEmpty()) return null;
        View root = current().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, String.format("%02d-%s.png", ++shot, current().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [" + file + "]");
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
