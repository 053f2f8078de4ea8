package com.fennotro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.volley.Request;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.User;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives the app under Robolectric as a person would: starts the manifest's launcher, follows every screen the app
 * starts (handing results back to the screen that asked), types into and clicks views by id name, by shown text or
 * hint, picks menu and drawer items, presses back, lets the network answer, and reports each screen with its dialogs.
 * It is the host: what a device gives (screen order, results, a location fix, sounds, WorkManager, the AePS reader's
 * RD service) it gives; a System.exit of the app closes the app, not the run, and so does a crash.
 */
public class AppDriver {

    /** The RD services (AePS fingerprint readers) installed on this host: each answers as stubs/rdservice. */
    static final String[] RD_SERVICES = {"com.mantra.rdservice", "com.scl.rdservice", "com.evolute.rdservice",
            "com.secugen.rdservice", "co.aratek.asix_gms.rdservice", "com.precision.pb510.rdservice",
            "com.nextbiometrics.onetouchrdservice", "com.acpl.registersdk", "com.tatvik.bio.tmf20",
            "com.startek.rdservice"};
    /**
     * The UPI apps that SelectUPIApp lists (the stand-in's settings), installed here under their names: each answers
     * as stubs/upiapp.
     */
    static final String[] UPI_APPS = {"com.google.android.apps.nbu.paisa.user", "com.phonepe.app", "net.one97.paytm",
            "in.org.npci.upiapp"};
    static final String[] UPI_APP_NAMES = {"Google Pay", "PhonePe", "Paytm", "BHIM"};

    /** One open screen: its controller, the intent that opened it, and who asked for its result (or null). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen caller;
        final boolean forResult;
        /** Where the screen is in its life: RESUMED, PAUSED, STOPPED or DESTROYED. */
        int state = RESUMED;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.forResult = forResult;
        }
    }

    /** What System.exit of the app's code throws on this host: the app's process ends, not the run. */
    static final class AppExit extends SecurityException {
        AppExit(int status) {
            super("the app called System.exit(" + status + ")");
        }
    }

    /** What no code of the app caught, on any of its threads, since the app started; null while it runs. */
    private static volatile Throwable crash;

    /**
     * The device's handler of uncaught exceptions, installed before the app starts (the app's Application forwards to
     * the one it finds): the app crashes. A Robolectric plug-in (META-INF/services), run before the app is created.
     */
    public static final class Device implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            crash = null;
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (crash == null) crash = e;
            });
        }
    }

    private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2, DESTROYED = 3;
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private final Deque<Screen> screens = new ArrayDeque<>();
    private final List<Intent> outside = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();
    private final File shots;
    private int shot;
    private String toastSeen;
    /** The app's requests left from before this host began (an earlier test's app): not waited for. */
    private final Set<Object> earlier = requests();

    public AppDriver(File shots) {
        this.shots = shots;
        shots.mkdirs();
        // a frame every 16 ms of the host's clock, as on a device: a screen that lays itself out again on every
        // frame then waits for the clock instead of running frames without end
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        trapExit();
        freshProcess();
        installRdServices();
        networkUp();
        startProviders();
        initWorkManager();
        // the device's back camera, seeing a plain picture until a test shows it something (HostCamera)
        HostCamera.setFrame(null);
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        camera.orientation = 90;
        ShadowCamera.addCameraInfo(0, camera);
        // every sound the app plays (its raw tones, the default notification) is there to play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    /** A System.exit from the app's own code ends the app (AppExit), not the host. */
    private static synchronized void trapExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    String name = frame.getClassName();
                    if (name.startsWith("com.fennotro.") && !name.startsWith("com.fennotro.start.")) {
                        throw new AppExit(status);
                    }
                }
            }
        });
    }

    /**
     * A new process of the app: its session fields start as the JVM first sets them (this host keeps one process for
     * every test, and for the app's own System.exit).
     */
    private static void freshProcess() {
        AppUtils.authToken = "";
        AppUtils.sessionKey = "";
        AppUtils.currentUser = new User();
        AppUtils.newsPanels = new ArrayList<>();
        AppUtils.deviceToken = "";
        AppUtils.userDetails = "";
        AppUtils.defaultText = "";
        // libraries' statics of the old process: FileProvider's roots (the host's folders are new for each test)
        // and Picasso's instance
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // the device's language: a locale the old process set on the app's resources ends with it
        android.content.res.Resources resources = app().getResources();
        android.content.res.Configuration configuration = new android.content.res.Configuration(resources.getConfiguration());
        configuration.setLocales(android.content.res.Resources.getSystem().getConfiguration().getLocales());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The readers' RD service packages are installed; their intents reach stubs/rdservice. So are the UPI apps'
     * packages; their upi:// intents reach stubs/upiapp. The system has its chooser, and a browser opens web links
     * (outside the app).
     */
    private static void installRdServices() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        install(RD_SERVICES, null);
        install(UPI_APPS, UPI_APP_NAMES);
    }

    /** Installs the packages, under their labels when given, each with a plain one-colour icon. */
    private static void install(String[] packages, String[] labels) {
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.nonLocalizedLabel = labels == null ? null : labels[i];
            shadowOf(app().getPackageManager()).installPackage(info);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(0xFF000000 | packages[i].hashCode());
            shadowOf(app().getPackageManager()).setApplicationIcon(packages[i], new BitmapDrawable(app().getResources(), icon));
        }
    }

    /**
     * The manifest's content providers start with the app, as on a device (Picasso's takes its context there);
     * WorkManager, which the startup provider would initialize, is initialized below.
     */
    private static void startProviders() {
        try {
            PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                if (provider.name.equals("androidx.startup.InitializationProvider")) continue;
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host's network is up and validated (WorkManager's network constraint then holds). */
    private static void networkUp() {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** As the manifest's InitializationProvider does on a device (the host runs no providers of libraries). */
    private static void initWorkManager() {
        try {
            // one process a test here: the last test's WorkManager belongs to an application that is gone
            for (String field : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField(field);
                instance.setAccessible(true);
                instance.set(null, null);
            }
            WorkManager.initialize(app(), new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the manifest names as launcher, as a tap on its icon: a fresh task. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        closeAll();
        return start(intent);
    }

    /** Logs in from a fresh launch (through the intro when it shows) and returns the home screen. */
    public Activity loginFromStart(String mobile, String password) {
        launch();
        settle(2);
        for (int i = 0; i < 5 && has("btnNext") && !has("txtLoginID"); i++) click("btnNext");
        type("txtLoginID", mobile);
        type("txtPassword", password);
        CompoundButton terms = (CompoundButton) view("cbTerms");
        if (!terms.isChecked()) click("cbTerms");
        click("btnLogin");
        for (int i = 0; i < 20 && !current().getClass().getSimpleName().equals("HomeActivity"); i++) settle(0.5);
        if (!current().getClass().getSimpleName().equals("HomeActivity")) {
            throw new IllegalStateException("the login stopped on " + screenName() + ": " + texts());
        }
        settle(1);
        return current();
    }

    /** Opens a screen as the host would (a † screen, by the intent that its caller or manifest implies). */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) intent.setComponent(resolve(intent));
        Screen previous = screens.peek();
        if (previous != null) pause(previous);
        open(intent, intent, null, false);
        if (previous != null) stop(previous);
        settle(0);
        return current();
    }

    /** Opens the screen of the intent; asked is the intent as the app started it (its result answers that one). */
    private void open(Intent intent, Intent asked, Screen caller, boolean forResult) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            screens.push(new Screen(controller, asked, caller, forResult));
            host(controller::setup);
            focus(controller, true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(intent.getComponent().getClassName()
                    + " is not in the build (see pom.xml OUT OF BUILD and build/errors)", e);
        }
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** Runs what the main looper holds, up to the given seconds for answers from the network, following screens. */
    public void settle(double seconds) {
        long deadline = System.currentTimeMillis() + (long) (seconds * 1000);
        boolean more;
        do {
            host(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
            follow();
            // as a person waits for the app's answer: the app's requests in flight are answered first, however
            // loaded the machine is (up to a generous limit)
            long now = System.currentTimeMillis();
            more = now < deadline || now < deadline + 30_000 && answering();
            if (more) sleep(50);
        } while (more);
        host(() -> shadowOf(Looper.getMainLooper()).idle());
        follow();
        if (!screens.isEmpty()) {
            host(() -> HostCamera.showFrame(current().getWindow().getDecorView()));
            host(() -> shadowOf(Looper.getMainLooper()).idle());
            follow();
        }
    }

    /**
     * Settles until what a test checks has happened (a check that throws has not), or a generous limit (30 seconds)
     * passes, however loaded the machine is; the test then asserts it.
     */
    public void settleUntil(java.util.function.BooleanSupplier done) {
        for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; settle(0.2)) {
            try {
                if (done.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // not there yet (a list still empty, a record still being written)
            }
        }
    }

    /** The requests of the app's Volley queue that are not finished. */
    private static Set<Object> requests() {
        if (ClientAdapter.instance == null || ClientAdapter.instance.delegate == null) return new HashSet<>();
        Set<?> current = ReflectionHelpers.getField(ClientAdapter.instance.delegate, "mCurrentRequests");
        synchronized (current) {
            return new HashSet<>(current);
        }
    }

    /** Whether a request that the app made since this host began waits for its answer. */
    private boolean answering() {
        for (Object request : requests()) {
            if (!earlier.contains(request) && !((Request<?>) request).hasHadResponseDelivered()) return true;
        }
        return false;
    }

    /**
     * Runs an action of the app's; when the app ends its process (System.exit, or an exception that it does not catch
     * on this thread or another), the host closes every screen and goes on.
     */
    private void host(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            if (crash == null) crash = e;
        }
        Throwable crashed = crash;
        if (crashed == null) return;
        crash = null;
        StringBuilder why = new StringBuilder("crashed: ").append(crashed);
        for (Throwable cause = crashed; cause != null; cause = cause.getCause()) {
            if (cause.getClass().getName().equals(AppExit.class.getName())) {
                appEnds("closed: " + cause.getMessage());
                return;
            }
            if (cause != crashed) why.append("\n     caused by ").append(cause);
            StackTraceElement[] frames = cause.getStackTrace();
            for (int i = 0; i < Math.min(4, frames.length); i++) why.append("\n       at ").append(frames[i]);
        }
        appEnds(why.toString());
    }

    /** The app's process ends: every screen closes with it; a launch then starts a new process. */
    private void appEnds(String why) {
        say("the app " + why);
        screens.clear();
        shadowOf(app()).clearNextStartedActivities();
        freshProcess();
    }

    /** The intents that the app started, its own screens included, as it started them, oldest first. */
    public List<Intent> started() {
        return started;
    }

    /** The intents that the app opened outside itself (browser, share, dialer, store ...), oldest first. */
    public List<Intent> outside() {
        return outside;
    }

    /** Where an intent opens: a screen of the app, an RD service's or UPI app's stand-in, or null when outside the app. */
    private static ComponentName resolve(Intent intent) {
        String own = app().getPackageName();
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(own) || loadable(intent.getComponent().getClassName())
                    ? intent.getComponent() : null;
        }
        if (intent.getPackage() != null && Arrays.asList(RD_SERVICES).contains(intent.getPackage())) {
            return new ComponentName(own, "rdservice.RDServiceActivity");
        }
        if (intent.getPackage() != null && !intent.getPackage().equals(own)
                && !Arrays.asList(UPI_APPS).contains(intent.getPackage())) return null;
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(new Intent(intent).setPackage(own), 0);
        return found.isEmpty() ? null : new ComponentName(own, found.get(0).activityInfo.name);
    }

    private static boolean loadable(String name) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void follow() {
        for (int guard = 0; guard < 20 && !screens.isEmpty(); guard++) {
            Screen top = screens.peek();
            ShadowActivity.IntentForResult next = shadowOf(top.controller.get()).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(app()).getNextStartedActivity();
                started.add(next.intent);
                if (PERMISSIONS.equals(next.intent.getAction())) {
                    allow(top, next);
                    continue;
                }
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                    photograph(top, next);
                    continue;
                }
                // a chooser lets the person pick an app for the intent it carries: one of this app's, if it has one
                Intent wanted = Intent.ACTION_CHOOSER.equals(next.intent.getAction())
                        ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
                ComponentName target = wanted == null ? null : resolve(wanted);
                if (target == null) {
                    outside.add(next.intent);
                    System.out.println("   (opens outside the app: " + next.intent + describe(next.intent) + ")");
                    continue;
                }
                // as a device's chooser does, it tells the app's IntentSender, if it gave one, which app was picked
                // (SDK 35's createChooser puts the sender under EXTRA_CHOOSER_RESULT_INTENT_SENDER)
                IntentSender chosen = next.intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
                if (chosen == null) chosen = next.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
                if (chosen != null) {
                    try {
                        chosen.sendIntent(app(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(
                                wanted.getPackage() == null ? target.getPackageName() : wanted.getPackage(), target.getClassName())), null, null);
                    } catch (IntentSender.SendIntentException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Intent intent = new Intent(wanted).setComponent(target);
                List<Screen> below = new ArrayList<>(screens);
                int flags = intent.getFlags();
                // as on a device: the old screen pauses, the new one comes up, then the old one stops
                pause(top);
                open(intent, next.intent, next.requestCode >= 0 ? top : null, next.requestCode >= 0);
                if (top.controller.get().isFinishing()) {
                    end(top);
                } else {
                    stop(top);
                }
                if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (Screen old : below) end(old);
                } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    clearTop(below, target.getClassName());
                }
                host(() -> shadowOf(Looper.getMainLooper()).idle());
                continue;
            }
            Activity activity = top.controller.get();
            if (activity.isFinishing() && top.state != DESTROYED) {
                // as on a device: the finishing screen pauses, the one below comes back (with the result it asked
                // for), then the finishing one stops and is destroyed
                screens.pop();
                pause(top);
                Screen back = screens.peek();
                if (back != null) {
                    if (back.state == STOPPED) host(() -> back.controller.restart());
                    if (top.forResult && top.caller == back) deliver(top);
                    host(() -> back.controller.resume());
                    focus(back.controller, true);
                    back.state = RESUMED;
                } else if (top.forResult && top.caller != null) {
                    deliver(top);
                }
                destroy(top);
                continue;
            }
            return;
        }
    }

    private void pause(Screen screen) {
        if (screen.state == RESUMED) {
            screen.state = PAUSED;
            host(() -> screen.controller.pause());
            focus(screen.controller, false);
        }
    }

    /** The screen's window gets or loses the focus, as the screen in front has it on a device. */
    private void focus(ActivityController<? extends Activity> controller, boolean focused) {
        View decor = controller.get().getWindow().peekDecorView();
        if (decor != null && decor.getViewRootImpl() != null) host(() -> controller.windowFocusChanged(focused));
    }

    private void stop(Screen screen) {
        pause(screen);
        if (screen.state == PAUSED) {
            screen.state = STOPPED;
            host(() -> screen.controller.stop());
        }
    }

    private void destroy(Screen screen) {
        stop(screen);
        if (screen.state == STOPPED) {
            screen.state = DESTROYED;
            host(() -> screen.controller.destroy());
        }
    }

    /** The person leaves the app (the home button): the screen in front pauses and stops. */
    public void leaveApp() {
        if (!screens.isEmpty()) stop(screens.peek());
        settle(0);
    }

    /** The person comes back to the app (its task in the recent apps): the screen in front comes back. */
    public void returnToApp() {
        Screen top = screens.peek();
        if (top != null && top.state == STOPPED) {
            host(() -> top.controller.restart().resume());
            focus(top.controller, true);
            top.state = RESUMED;
        }
        settle(0);
    }

    /** A permission request: the person allows it, and the screen that asked gets the grant. */
    private void allow(Screen asker, ShadowActivity.IntentForResult request) {
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names == null ? 0 : names.length];
        if (names != null) shadowOf(app()).grantPermissions(names);
        Intent answer = new Intent(PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        host(() -> shadowOf(asker.controller.get()).receiveResult(request.intent, Activity.RESULT_OK, answer));
    }

    /** The device's camera app: the person takes a picture (the host camera's frame) and it goes back as asked. */
    private void photograph(Screen asker, ShadowActivity.IntentForResult request) {
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent answer = new Intent();
        if (output != null) {
            try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
                HostCamera.frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            answer.putExtra("data", Bitmap.createScaledBitmap(HostCamera.frame(), 160, 120, true));
        }
        host(() -> shadowOf(asker.controller.get()).receiveResult(request.intent, Activity.RESULT_OK, answer));
    }

    /** Ends a screen that is not on top (a task cleared, a screen that finished while starting the next). */
    private void end(Screen screen) {
        if (!screens.remove(screen)) return;
        if (screen.forResult && screens.contains(screen.caller)) deliver(screen);
        destroy(screen);
    }

    /** FLAG_ACTIVITY_CLEAR_TOP: the screens above an older one of the same class end, and so does that one. */
    private void clearTop(List<Screen> below, String className) {
        int found = -1;
        for (int i = 0; i < below.size(); i++) {
            if (below.get(i).controller.get().getClass().getName().equals(className)) {
                found = i;
                break;
            }
        }
        for (int i = 0; i <= found; i++) end(below.get(i));
    }

    private void deliver(Screen finished) {
        Activity done = finished.controller.get();
        host(() -> shadowOf(finished.caller.controller.get()).receiveResult(finished.intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent()));
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                if (value instanceof Intent) value = value + describe((Intent) value);
                text.append(' ').append(key).append('=').append(value);
            }
        }
        return text.toString();
    }

    private void closeAll() {
        while (!screens.isEmpty()) destroy(screens.pop());
        shadowOf(app()).clearNextStartedActivities();
    }

    private boolean has(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        return id != 0 && current() != null && current().findViewById(id) != null;
    }

    public View view(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View view = null;
        if (id != 0) {
            for (View root : windows()) {
                view = root.findViewById(id);
                if (view != null) break;
            }
        }
        if (view == null) throw new IllegalArgumentException("no view with id " + idName + " on " + screenName());
        return view;
    }

    public void type(String idName, String text) {
        EditText field = (EditText) view(idName);
        if (shown(field, idName)) typeInto(field, text);
    }

    /**
     * As a person, taps the field first: it gets the focus, and the one that had it loses it; then types. A modal
     * window above it takes that tap (it lands outside that window), and nothing is typed.
     */
    private void typeInto(EditText field, String text) {
        View modal = modalAbove(field);
        if (modal != null) {
            say("a dialog or pop-up is up: it takes the tap, nothing is typed");
            host(() -> touchOutside(modal, field));
            settle(0);
            return;
        }
        host(field::requestFocus);
        settle(0);
        host(() -> field.setText(text));
        settle(0);
    }

    /** Types into the shown field whose hint (its own, or its TextInputLayout's) is the given text. */
    public void typeHint(String hint, String text) {
        for (View root : windows()) {
            EditText field = find(root, EditText.class, view -> hint.equalsIgnoreCase(hintOf((EditText) view)));
            if (field != null) {
                typeInto(field, text);
                return;
            }
        }
        throw new IllegalArgumentException("no field with hint " + hint + " on " + screenName() + ": " + texts());
    }

    private static String hintOf(EditText field) {
        if (field.getHint() != null) return field.getHint().toString().trim();
        for (ViewParent parent = field.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout && ((TextInputLayout) parent).getHint() != null) {
                return ((TextInputLayout) parent).getHint().toString().trim();
            }
        }
        return "";
    }

    public void click(String idName) {
        View view = view(idName);
        if (!shown(view, idName)) return;
        View modal = modalAbove(view);
        if (modal != null) say("a dialog or pop-up is up: it takes the tap");
        host(() -> {
            if (modal != null) {
                touchOutside(modal, view);
            } else if (!touched(view) && !view.performClick() && view.getParent() instanceof View) {
                ((View) view.getParent()).performClick();
            }
        });
        settle(0);
    }

    /** Whether the view is shown (it and its parents visible); a person can't tap one that is not: the step says so. */
    private boolean shown(View view, String idName) {
        if (!view.isShown()) say(idName + " is not shown: it can't be tapped");
        return view.isShown();
    }

    /** What the host tells of a step that did not reach the app, as a person would see it. */
    private static void say(String why) {
        System.out.println("   (" + why + ")");
    }

    /**
     * Taps the shown view whose text is the given text (exactly, else containing it; case aside), or its nearest
     * clickable parent, a list or grid row included: in the top dialog or pop-up first, then the screen.
     */
    public void clickText(String text) {
        clickText(text, null);
    }

    /** Taps the shown view with the given text in the list or grid row that shows the row's text (a row's button). */
    public void clickText(String text, String row) {
        // as a person does, the lists and scroll views of the screen are scrolled on until the text shows
        for (int scrolls = 0; scrolls < 30; scrolls++) {
            if (tapText(text, row)) return;
            if (!scrollOn()) break;
            settle(0);
        }
        throw new IllegalArgumentException("no shown text " + text + (row == null ? "" : " in a row of " + row)
                + " on " + screenName() + ": " + texts());
    }

    /** Scrolls each scrollable list or view of the top window one screen on; false when none could move. */
    private boolean scrollOn() {
        List<View> scrollables = new ArrayList<>();
        for (View root : windows()) {
            collectScrollables(root, scrollables);
            if (!scrollables.isEmpty()) break;
        }
        boolean moved = false;
        for (View view : scrollables) {
            if (!view.canScrollVertically(1) && !view.canScrollHorizontally(1)) continue;
            View scrolled = view;
            host(() -> {
                if (scrolled instanceof AbsListView) {
                    ((AbsListView) scrolled).scrollListBy(Math.max(scrolled.getHeight() / 2, 1));
                } else if (scrolled.canScrollVertically(1)) {
                    scrolled.scrollBy(0, Math.max(scrolled.getHeight() / 2, 1));
                } else {
                    scrolled.scrollBy(Math.max(scrolled.getWidth() / 2, 1), 0);
                }
            });
            moved = true;
        }
        return moved;
    }

    private static void collectScrollables(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.canScrollVertically(1) || view.canScrollHorizontally(1)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectScrollables(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Taps the shown view with the text (in the list row that shows the row's text, when row is not null): in the
     * windows from the top one down to the first modal one; a text behind a modal window is a tap outside that window.
     */
    private boolean tapText(String text, String row) {
        List<View> windows = windows();
        int reach = windows.isEmpty() ? 0 : windows.indexOf(modalAbove(windows.get(windows.size() - 1))) + 1;
        for (List<View> part : List.of(windows.subList(0, reach), windows.subList(reach, windows.size()))) {
            for (boolean exact : new boolean[] {true, false}) {
                for (boolean tappable : new boolean[] {true, false}) {
                    for (View root : part) {
                        View view = find(root, TextView.class, candidate -> shows(candidate, text, exact)
                                && (!tappable || target(candidate) != null) && (row == null || inRow(candidate, row)));
                        if (view != null) {
                            View modal = modalAbove(view);
                            host(() -> {
                                if (modal == null) tap(view); else touchOutside(modal, view);
                            });
                            settle(0);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Whether the view shows the text (exactly, or containing it; case aside); an empty field shows its hint. */
    private static boolean shows(View view, String text, boolean exact) {
        CharSequence said = ((TextView) view).getText();
        String shown = (said.length() > 0 || !(view instanceof EditText) ? String.valueOf(said)
                : hintOf((EditText) view)).trim().toLowerCase();
        return exact ? shown.equals(text.toLowerCase()) : shown.contains(text.toLowerCase());
    }

    /** Whether the view is in a list or grid row that shows the given text. */
    private static boolean inRow(View view, String row) {
        for (View at = view; at.getParent() instanceof View; at = (View) at.getParent()) {
            if (at.getParent() instanceof AdapterView || at.getParent() instanceof RecyclerView) {
                return find(at, TextView.class, candidate -> shows(candidate, row, false)) != null;
            }
        }
        return false;
    }

    /** The window's flags (a root that is no window of its own is not focusable). */
    private static int flags(View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) window.getLayoutParams()).flags : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /** Whether the window takes every touch while it shows, as a dialog or a focusable pop-up does. */
    private static boolean modal(View window) {
        return (flags(window) & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
    }

    /**
     * The top modal window above the view's own window (above the screen's, for the screen itself), or null when the
     * view's window takes its taps.
     */
    private View modalAbove(View view) {
        List<View> windows = windows();
        for (View window : windows.subList(0, Math.max(windows.size() - 1, 0))) {
            if (window == view.getRootView()) return null;
            if (modal(window)) return window;
        }
        return null;
    }

    /**
     * A tap at the view behind the modal window reaches that window: one that covers the screen gets it there (a
     * bottom sheet's outside), a smaller one outside its bounds (a dialog is cancelled when it is cancelable on touch
     * outside, a pop-up dismissed).
     */
    private void touchOutside(View window, View behind) {
        View screen = current().getWindow().getDecorView();
        int[] at = new int[2], origin = new int[2];
        behind.getLocationOnScreen(at);
        window.getLocationOnScreen(origin);
        boolean covers = window.getWidth() >= screen.getWidth() && window.getHeight() >= screen.getHeight();
        float x = covers ? at[0] - origin[0] + behind.getWidth() / 2f : -screen.getWidth();
        float y = covers ? at[1] - origin[1] + behind.getHeight() / 2f : -screen.getHeight();
        touch(window, x, y);
    }

    /** A touch, down then up, at a point of the view (in its own coordinates), as a finger gives it. */
    public static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The view a tap on the given one reaches: itself or its nearest parent that answers clicks, or a list row. */
    private static View target(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getParent() instanceof AdapterView) return at;
            if (at.isEnabled() && (at.hasOnClickListeners() || at instanceof CompoundButton)) return at;
        }
        return null;
    }

    private static void tap(View view) {
        View at = target(view);
        if (touched(at == null ? view : at)) return;
        if (at == null) {
            view.performClick();
        } else if (at.getParent() instanceof AdapterView && !at.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) at.getParent();
            int position = list.getPositionForView(at);
            list.performItemClick(at, position, list.getItemIdAtPosition(position));
        } else {
            at.performClick();
        }
    }

    /**
     * A tap's touch, down then up at the view's middle, goes first to the view's touch listener, as on a device (a
     * drop-down opens so); true when the listener took it, and no click follows.
     */
    private static boolean touched(View view) {
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        View.OnTouchListener listener = listeners == null ? null : ReflectionHelpers.getField(listeners, "mOnTouchListener");
        if (listener == null || !view.isEnabled()) return false;
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        boolean taken = false;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            event.offsetLocation(-at[0], -at[1]);
            taken |= listener.onTouch(view, event);
            event.recycle();
        }
        return taken;
    }

    /**
     * Picks the options-menu item (the screen's and its fragments') or the drawer item with the given title; while a
     * modal window is up, it takes the taps and neither can be opened.
     */
    public void menu(String title) {
        Activity activity = current();
        if (modalAbove(activity.getWindow().getDecorView()) != null) {
            say("a dialog or pop-up is up: it takes the taps, the menu can't be opened");
            return;
        }
        for (View root : windows()) {
            NavigationView drawer = drawer(root);
            MenuItem item = drawer == null ? null : item(drawer.getMenu(), title);
            if (item != null) {
                host(() -> drawer.getMenu().performIdentifierAction(item.getItemId(), 0));
                settle(0);
                return;
            }
        }
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = item(menu, title);
        if (item == null) throw new IllegalArgumentException("no menu item " + title + " on " + screenName());
        host(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        settle(0);
    }

    /** The drawer's NavigationView, shown or not (a closed drawer is invisible). */
    private static NavigationView drawer(View view) {
        if (view instanceof NavigationView) return (NavigationView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = drawer(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && item.getTitle().toString().trim().equalsIgnoreCase(title)) return item;
            if (item.hasSubMenu()) {
                MenuItem inner = item(item.getSubMenu(), title);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view) && match.test(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The shown windows of the current screen, the top one first: its dialogs and pop-ups (shown after it came up,
     * or still shown from before), then the screen itself.
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity activity = current();
        if (activity == null) return windows;
        View decor = activity.getWindow().getDecorView();
        Object global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>((List<View>) ReflectionHelpers.getField(global, "mViews"));
        for (View root : roots) {
            if (root == decor || !root.isShown()) continue;
            Activity owner = activityOf(root.getContext());
            if (owner == activity || (owner == null && root.getContext() == app())) windows.add(0, root);
        }
        windows.add(decor);
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Back goes to the top focusable window, as on a device: a dialog or bottom sheet gets the key (and is cancelled
     * when it is cancelable), a focusable pop-up is dismissed; the screen gets it when none shows.
     */
    public void back() {
        View window = windows().stream().filter(root -> (flags(root) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
                .findFirst().orElse(null);
        if (window == null || window == current().getWindow().getDecorView()) {
            host(() -> current().onBackPressed());
        } else {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                host(() -> window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
            }
        }
        settle(0);
    }

    public String screenName() {
        return screens.isEmpty() ? "(no screen)" : current().getClass().getName();
    }

    /** The text of the last toast the app showed, or null. */
    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that the current screen shows, with its shown dialogs and pop-ups (the top one first). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) collect(root, texts);
        return texts;
    }

    /** The texts that the view shows (a receipt's page that the app draws as a PDF). */
    public List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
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

    /** Prints the current screen's class and texts (and a new toast) and saves a PNG of it; returns the PNG. */
    public File report(String step) throws IOException {
        System.out.println("== " + step + " -> " + screenName());
        for (String text : texts()) System.out.println("   " + text.replace('\n', ' '));
        String toast = lastToast();
        if (toast != null && !toast.equals(toastSeen)) System.out.println("   toast: " + toast);
        toastSeen = toast;
        if (screens.isEmpty()) return null;
        List<View> windows = windows();
        View root = current().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window != root) {
                canvas.drawColor(0x66000000);
                at[0] = Math.max(at[0], (width - window.getWidth()) / 2);
                at[1] = Math.max(at[1], (height - window.getHeight()) / 2);
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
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
