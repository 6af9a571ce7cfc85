/*
 * Stand-in for an Android device: runs the app under Robolectric against the backend stand-in on
 * 127.0.0.1, prints what the screen shows and takes commands from standard input (see HELP).
 * Started by ./start; not a test.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;
import cat.redwire.imok.MainActivity;
import cat.redwire.imok.network.ApiClient;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Host {

    static final String HELP = "commands: show | type ID TEXT | click TEXT-OR-ID | menu TITLE | back | wait SECONDS"
            + " | location LAT LON ACCURACY | locationmode on|off|battery | facebook TOKEN | restart | rotate | pull ID"
            + " | push KEY=VALUE ... | quit";

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    private Toast lastToast;

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Backend backend = new Backend(Integer.getInteger("port", 0), Integer.getInteger("trackingSeconds", 3600));
        ApiClient.setBaseUrl(backend.url());
        System.out.println("Backend stand-in on " + backend.url() + "\n" + HELP);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        launch();
        settle(1);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            System.out.println("> " + line.trim());
            String[] words = line.trim().split(" ", 2);
            try {
                command(words[0], words.length > 1 ? words[1] : "");
            } catch (RuntimeException | ReflectiveOperationException e) {
                System.out.println("! " + e);
            }
            // Facebook's answer reaches the app at the next command, as it comes back from Facebook.
            if (!words[0].equals("facebook")) settle(1);
            print();
        }
        backend.stop();
    }

    private void command(String verb, String rest) throws Exception {
        Activity activity = screens.peek().get();
        switch (verb) {
            case "show":
                break;
            case "type": {
                String[] parts = rest.split(" ", 2);
                ((EditText) find(root(), parts[0])).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "click":
                click(find(root(), rest));
                break;
            case "menu":
                if (!menu(activity).performIdentifierAction(menuId(activity, rest), 0)) System.out.println("! no menu item " + rest);
                break;
            case "back":
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    // dismiss() closes the dialog without calling cancel(), so an OnCancelListener
                    // does not run and a dialog set as not cancelable still closes, unlike the
                    // device's back key, which cancels only a cancelable dialog.
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                settle(Double.parseDouble(rest));
                break;
            case "location": {
                String[] parts = rest.split(" ");
                // Each location command delivers one fix per provider, once, whereas a device
                // keeps sending fixes to the app's listeners for as long as they stay registered.
                for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                    Location fix = new Location(provider);
                    fix.setLatitude(Double.parseDouble(parts[0]));
                    fix.setLongitude(Double.parseDouble(parts[1]));
                    fix.setAccuracy(Float.parseFloat(parts[2]));
                    fix.setTime(System.currentTimeMillis());
                    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                }
                break;
            }
            case "locationmode":
                Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, rest.equals("on")
                        ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : rest.equals("battery") ? Settings.Secure.LOCATION_MODE_BATTERY_SAVING : Settings.Secure.LOCATION_MODE_OFF);
                break;
            case "facebook":
                Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken(rest, null, null,
                        AccessTokenSource.CLIENT_TOKEN, Arrays.asList("public_profile")), null);
                break;
            case "restart":
                if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
                while (!screens.isEmpty()) screens.pop().pause().stop().destroy();
                launch();
                break;
            case "rotate":
                RuntimeEnvironment.setQualifiers(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
                screens.peek().configurationChange();
                break;
            case "pull":
                pull(find(root(), rest));
                break;
            case "push": {
                // As Play services delivers a GCM message: a broadcast to the app's receiver.
                Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()).addCategory(activity.getPackageName());
                for (String pair : rest.split(" ")) {
                    String[] extra = pair.split("=", 2);
                    message.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
                }
                activity.sendBroadcast(message);
                break;
            }
            default:
                System.out.println(HELP);
        }
    }

    /**
     * Opens MainActivity as the launcher does.
     */
    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        screens.push(Robolectric.buildActivity(MainActivity.class, launcher).setup());
    }

    /**
     * A finger's drag from the top of the view down, as far as a pull to refresh needs. On a
     * device, drawing the spinner's last frame ends its animation, which starts the refresh;
     * Robolectric's legacy graphics run animations without drawing, so the end is handed on here.
     */
    private static void pull(View view) throws ReflectiveOperationException {
        long down = SystemClock.uptimeMillis();
        float step = 100 * view.getResources().getDisplayMetrics().density;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], view.getWidth() / 2f, Math.min(i, 3) * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ViewGroup layout = (ViewGroup) view;
        Animation[] animations = new Animation[layout.getChildCount()];
        for (int i = 0; i < animations.length; i++) animations[i] = layout.getChildAt(i).getAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < animations.length; i++) {
            if (animations[i] != null && animations[i].hasEnded()) animationEnd.invoke(layout.getChildAt(i));
        }
    }

    /**
     * The options menu as the action bar holds it (AppCompat keeps it in its options panel).
     */
    public static Menu menu(Activity activity) {
        try {
            Object delegate = ((AppCompatActivity) activity).getDelegate();
            Method panelState = delegate.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
            panelState.setAccessible(true);
            Object panel = panelState.invoke(delegate, Window.FEATURE_OPTIONS_PANEL, false);
            Field menu = panel.getClass().getDeclaredField("menu");
            menu.setAccessible(true);
            return (Menu) menu.get(panel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return shadowOf(activity).getOptionsMenu();
        }
    }

    private static int menuId(Activity activity, String title) {
        Menu menu = menu(activity);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()).trim())) return menu.getItem(i).getItemId();
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (String.valueOf(menu.getItem(i).getTitle()).contains(title)) return menu.getItem(i).getItemId();
        }
        return -1;
    }

    private static void click(View view) {
        View target = view;
        while (target != null && !target.isClickable() && target.getParent() instanceof AbsListView == false && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target != null && target.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) target.getParent();
            if (!target.performClick()) list.performItemClick(target, list.indexOfChild(target), 0);
        } else {
            view.performClick();
        }
    }

    /**
     * Runs the app's main thread for that long, letting replies from the backend arrive.
     */
    private void settle(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            // The main looper runs only inside this loop, advancing its clock 20 ms per step with
            // a 20 ms sleep between steps, so work the app posts, and backend replies handed to
            // the main thread, wait for the next settle; on a device the main thread runs
            // continuously.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            follow();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Opens an activity that the app started, and drops finished ones.
     */
    private void follow() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals("cat.redwire.imok")) {
            screens.push(Robolectric.buildActivity(Host.<Activity>load(started.getComponent().getClassName()), started).setup());
        } else if (started != null) {
            System.out.println("(the app opened " + started.getAction() + ")");
        }
        for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); service != null;
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            String name = service.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Host.<Service>load(name), service).create());
            // Every start passes flags 0 and startId 0, unlike Android, which gives each start of
            // a service its own increasing startId beginning at 1.
            services.get(name).withIntent(service).startCommand(0, 0);
        }
        for (Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService(); service != null;
                service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) {
            ServiceController<? extends Service> stopped = services.remove(service.getComponent().getClassName());
            if (stopped != null) stopped.destroy();
        }
        services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().resume();
        }
    }

    /**
     * The app's class of an activity or service that an intent names.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> load(String name) {
        try {
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return screens.peek().get().getWindow().getDecorView();
    }

    private static View find(View view, String key) {
        View found = null;
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() > 0) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(key)) return view;
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(key)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) found = find(((ViewGroup) view).getChildAt(i), key);
        }
        if (found == null && view.getParent() == null) throw new IllegalArgumentException("nothing shows " + key);
        return found;
    }

    private void print() {
        Activity activity = screens.peek().get();
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        Menu menu = menu(activity);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) out.append("[menu: ").append(menu.getItem(i).getTitle()).append("] ");
        }
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n--- dialog\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("\n[notification ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append("]");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            out.append("\n(toast: ").append(ShadowToast.getTextOfLatestToast()).append(")");
        }
        System.out.println(out);
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // an id without a name
        }
        if (view instanceof EditText) {
            out.append("\n[field ").append(id).append(": ").append(((EditText) view).getText()).append(" (").append(((EditText) view).getHint()).append(")]");
        } else if (view instanceof Checkable && view instanceof TextView) {
            out.append("\n[switch ").append(((TextView) view).getText()).append(((Checkable) view).isChecked() ? ": on]" : ": off]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "\n[button " : "\n").append(((TextView) view).getText()).append(view.isClickable() ? "]" : "");
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            out.append("\n[button ").append(id).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
