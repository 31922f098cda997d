package com.telvozo.sjmediamir.start;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telvozo.sjmediamir.LoadingActivity;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.media.CalendarProvider;
import com.telvozo.sjmediamir.media.LocationDevice;
import com.telvozo.sjmediamir.media.MediaDevices;
import com.telvozo.stubserver.StubServer;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric from its launcher against the stub server, which serves a content folder
 * (system property start.content, by default stubs/content; folders separated by ':' are laid one over another).
 * Each screen is printed with its visible text and saved as a PNG under target/screens. The system property start.taps
 * lists texts, separated by '|', that are tapped one after another; "<back>" presses back, "<type TEXT>" fills the
 * focused text field and "<enter>" submits it, "<marker:TITLE>" and "<map:LAT,LON>"
 * tap the map screen's marker or point, "<photo>", "<pick>" and "<scan TEXT>" hand in the camera's, the gallery's
 * and the scanner's result (MediaDevices), "<location LAT,LON>" moves the device there (LocationDevice). The device
 * has a Google account with its own calendar (CalendarProvider), whose added events are printed. With the system
 * property sjmediamir.useDropbox=true (./start --dropbox) the app syncs the folder through the Dropbox stand-in.
 * "<date YYYY-MM-DD>" sets the shown date picker and confirms it. An empty field is tapped by its hint, and a text that
 * no view shows in full taps the first view whose text begins with it, and one that no view shows but a posted
 * notification does taps that notification.
 * Run it with ./start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * The shown screens, newest on top; current() is the top one.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers the pictures so that their file names sort in the order the screens were shown.
     */
    private int screenshots;
    /**
     * The toast count at the last show(); a higher count means a new toast since then.
     */
    private int toastsShown;

    @Test
    public void start() throws Exception {
        // the server works on a copy, so that what the app sends does not land in the named folder
        File content = Files.createTempDirectory("content").toFile();
        // Folders are copied in the order listed, replacing files, so a later folder's file wins
        // over an earlier one's.
        for (String folder : System.getProperty("start.content", "stubs/content").split(File.pathSeparator))
            copy(new File(folder), content);
        StubServer server = serve(content);
        // the account of the Dropbox stand-in, which the sync uses instead of the server with sjmediamir.useDropbox;
        // its server.xml then names the stub server itself, as the server's own answer does
        System.setProperty("sjmediamir.dropbox.dir", content.getPath());
        File serverXml = new File(content, "sjmediamir/xml/server.xml");
        // The ${server_url} placeholder is filled only when the Dropbox sync is on. The URL loses
        // its trailing '/'.
        if (Boolean.getBoolean("sjmediamir.useDropbox") && serverXml.isFile())
            Files.write(serverXml.toPath(), new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8)
                    .replace("${server_url}", server.getUrl().replaceFirst("/$", "")).getBytes(StandardCharsets.UTF_8));
        MediaDevices.install();
        CalendarProvider.install(true);
        LocationDevice.install();
        // The server is stopped even when a step throws.
        try {
            launchApp();
            show();
            String taps = System.getProperty("start.taps", "");
            // split takes a regular expression, and a bare "|" would match between every two
            // characters, hence the escape.
            for (String text : taps.split("\\|")) {
                // Skips the empty entries left by "a||b", or by a blank property, which splits
                // into one empty string.
                if (text.isEmpty())
                    continue;
                // Typing steps neither wait nor show; a page script call does both itself.
                if (input(text))
                    continue;
                System.out.println(">>> tap \"" + text + "\"");
                tap(text);
                // A toast also ends the wait, so a tap that only shows a message does not hold up
                // the run for 15 s.
                waitForNextScreen(15000, true);
                show();
            }
        } finally {
            server.stop();
        }
    }

    /** Copies the folder's content into another folder. */
    public static void copy(File from, File to) throws IOException {
        // The walk is closed with the block. It visits each folder before the folder's content, so
        // targets exist before files are copied in.
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The start folder itself relativizes to an empty path, which resolves to the
                // target folder.
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Starts the stub server on the folder and points the app, with its singletons reset, at it. */
    public static StubServer serve(File content) throws Exception {
        // Reset the app's singletons before the server starts and the app is pointed at it.
        TestContent.start();
        StubServer server = new StubServer(content);
        // Port 0 lets the system pick a free port; the URL is read back from the server.
        server.start(0);
        // Set before launch, so the app reads this URL from its first request.
        System.setProperty("sjmediamir.server.url", server.getUrl());
        return server;
    }

    /** Launches the app from its launcher and waits until the loading screen hands on to the next one. */
    public Activity launchApp() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        // The loading screen gets 60 s, four times a tap's wait.
        waitForNextScreen(60000);
        return current();
    }

    /**
     * Builds and shows the activity of the intent as the system would: a screen that finishes as it is created is
     * not started or resumed, it is only destroyed next.
     */
    public ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // A screen finishing as it is created is still pushed, so settle closes it next.
        screens.push(controller);
        return controller;
    }

    public Activity current() {
        return screens.peek().get();
    }

    /** Runs the main looper until an activity is started or the current one finishes, or the time is up. */
    public void waitForNextScreen(long millis) throws Exception {
        waitForNextScreen(millis, false);
    }

    /**
     * As waitForNextScreen; with orToast it also stops when a message was toasted since the last screen shown. A new
     * screen is waited for until the app's background tasks are done.
     */
    public void waitForNextScreen(long millis, boolean orToast) throws Exception {
        // The deadline follows the real clock, since idle() sleeps in real time.
        long end = System.currentTimeMillis() + millis;
        boolean changed = false;
        do {
            idle();
            MediaDevices.decodeVideos(current());
            // Once a change is seen it is kept, so a later round returns as soon as the app is
            // idle.
            changed |= settle();
            // Without a change the loop runs until the deadline, or with orToast until a new
            // toast.
            if (changed && appIdle())
                return;
        } while (System.currentTimeMillis() < end && (!orToast || ShadowToast.shownToastCount() == toastsShown));
    }

    /**
     * Launches the screens that were started and closes the finished ones, until the screens stay as they are (a
     * screen may open the next one as it starts or as it gets a result); true when the current screen changed.
     */
    private boolean settle() throws Exception {
        boolean changed = false;
        while (true) {
            // Each call takes one started intent off the queue; null when none is left.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // an intent for another app, such as the dialler
                System.out.println(">>> intent " + next.getAction() + " " + next.getData());
            } else if (next != null) {
                // the screens started before it at the same time come below it, as on a device (oldest first here)
                Deque<Intent> older = new ArrayDeque<>();
                // Pushing each onto the front reverses their order, so the loop below walks them
                // oldest first.
                for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                    older.push(intent);
                // A screen that finished as it started the next is closed first, so it is not left
                // below the new one.
                if (current().isFinishing())
                    finishTop();
                launch(next);
                // Popping the top and pushing it back slides each older screen in just below the
                // newest, the oldest lowest.
                for (Intent intent : older) {
                    ActivityController<? extends Activity> top = screens.pop();
                    launch(intent);
                    screens.push(top);
                }
            } else if (current().isFinishing() && screens.size() > 1) {
                finishTop();
                screens.peek().resume();
            } else {
                return changed;
            }
            changed = true;
            // Lets the newly shown screen start the next one, or finish, before the next round
            // looks.
            idle();
        }
    }

    /** Closes the current screen and hands its result to the one below when that one started it for a result. */
    private void finishTop() {
        ActivityController<? extends Activity> top = screens.pop();
        Activity done = top.get();
        top.close();
        // With no screen left there is no one to take the result.
        if (screens.isEmpty())
            return;
        ShadowActivity below = shadowOf(screens.peek().get());
        ShadowActivity.IntentForResult request = below.peekNextStartedActivityForResult();
        // The result goes only to the request for this very screen; a request for another stays
        // queued.
        if (request != null && done.getComponentName().equals(request.intent.getComponent())) {
            // Removes the request so its result is not handed in twice.
            below.getNextStartedActivityForResult();
            below.receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** Runs the main looper, its clock following the real one, so that layout passes and timers come due. */
    public static void idle() throws InterruptedException {
        // Runs what is due, gives background threads 20 ms of real time, then moves the looper
        // clock on by the same 20 ms. A 500 ms delay thus comes due after about 25 rounds.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** True when the app's background tasks are done and the main looper has nothing due. */
    public static boolean appIdle() {
        // Both the AsyncTask pool and the app's own pool must have no running task and none
        // queued.
        for (ThreadPoolExecutor executor : new ThreadPoolExecutor[]{(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                ThreadPoolManager.getInstance().getThreadPoolExecutor()})
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
                return false;
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Returns at the deadline without failing; the caller has to check the condition again.
     */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            idle();
    }

    /**
     * Steps that are not taps: "FIELD=TEXT" types TEXT into the shown field whose hint is FIELD (an empty FIELD: the
     * first shown field), on the open dialog first; "<vk-user First Last>" and "<fb-user First Last>" hand in the
     * VK or Facebook user whom the next social sign-in signs in; "<SJ.method arg,...>" calls the page script's
     * interface SJ of the shown web page, as the page's script would, each argument as the parameter's type (String,
     * int, double, boolean). False for a tap.
     */
    public boolean input(String text) throws Exception {
        Matcher user = Pattern.compile("<(vk|fb)-user (\\S+) (\\S+)>").matcher(text);
        Matcher script = Pattern.compile("<SJ\\.(\\w+)(?: (.*))?>").matcher(text);
        if (user.matches()) {
            System.out.println(">>> hand in " + user.group(1) + " user " + user.group(2) + " " + user.group(3));
            // "First Last" gives the id "first.last".
            String id = (user.group(2) + "." + user.group(3)).toLowerCase();
            if ("vk".equals(user.group(1)))
                VKSdk.setTestUser(id, user.group(2), user.group(3), "https://vk.example/" + id + ".jpg",
                        id + "@vk.example");
            else
                LoginManager.setTestUser(id, user.group(2), user.group(3), "https://fb.example/" + id + ".jpg",
                        id + "@fb.example");
        } else if (script.matches()) {
            System.out.println(">>> page script: " + text);
            WebView page = find(current().getWindow().getDecorView(), WebView.class, null);
            if (page == null)
                throw new IllegalStateException("No web page is shown");
            Object bridge = shadowOf(page).getJavascriptInterface("SJ");
            // The -1 limit keeps trailing empty arguments: "a," gives two, "a" and "". No argument
            // part gives none.
            String[] args = script.group(2) == null ? new String[0] : script.group(2).split(",", -1);
            // Among overloads, the first method with the right name and count whose arguments all
            // convert is called.
            for (Method method : bridge.getClass().getMethods()) {
                Object[] values = method.getName().equals(script.group(1)) && method.getParameterCount() == args.length
                        ? convert(args, method.getParameterTypes()) : null;
                if (values != null) {
                    method.invoke(bridge, values);
                    waitForNextScreen(15000, true);
                    show();
                    // The step has waited and shown its screen itself, so start() goes straight to
                    // the next step.
                    return true;
                }
            }
            throw new IllegalStateException("The page script has no " + text);
        } else if (text.contains("=") && !text.startsWith("<")) {
            // Splits at the first '=' only: "a=b=c" types "b=c" into the field with hint "a".
            String hint = text.substring(0, text.indexOf('='));
            System.out.println(">>> type into \"" + hint + "\"");
            // The dialog is searched first, since fields behind an open dialog are also shown.
            View root = dialogRoot();
            EditText field = root == null ? null : find(root, EditText.class, hint);
            if (field == null)
                field = find(current().getWindow().getDecorView(), EditText.class, hint);
            if (field == null)
                throw new IllegalStateException("No field has the hint \"" + hint + "\"");
            field.setText(text.substring(text.indexOf('=') + 1));
        } else {
            return false;
        }
        return true;
    }

    /** The page's arguments as the parameters' types (String, int, double, boolean); null when one does not fit. */
    private static Object[] convert(String[] args, Class<?>[] types) {
        Object[] values = new Object[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                // Strings are passed untrimmed; numbers and booleans are trimmed first.
                if (types[i] == String.class)
                    values[i] = args[i];
                else if (types[i] == int.class)
                    values[i] = Integer.parseInt(args[i].trim());
                else if (types[i] == double.class)
                    values[i] = Double.parseDouble(args[i].trim());
                else if (types[i] == boolean.class && args[i].trim().matches("true|false"))
                    values[i] = Boolean.parseBoolean(args[i].trim());
                else
                    return null;
            }
        } catch (NumberFormatException e) {
            // A number that does not parse makes this method not fit, and the next one is tried.
            return null;
        }
        return values;
    }

    /**
     * Depth-first in child order; a hidden view's whole subtree is skipped. A null or empty hint
     * takes the first view of the type.
     */
    public static <T extends View> T find(View view, Class<T> type, String hint) {
        if (!view.isShown())
            return null;
        if (type.isInstance(view) && (hint == null || hint.isEmpty()
                || hint.equals(String.valueOf(((TextView) view).getHint()))))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, hint);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Taps the view showing the text: on the open dialog first, else on the current screen. */
    public void tap(String text) throws Exception {
        if ("<back>".equals(text)) {
            current().onBackPressed();
            return;
        }
        // Device steps are handed in before any view is looked for.
        if (MediaDevices.handIn(current(), text) || LocationDevice.handIn(text))
            return;
        if ((text.startsWith("<type ") && text.endsWith(">")) || "<enter>".equals(text)) {
            View focus = current().getCurrentFocus();
            EditText field = focus instanceof EditText ? (EditText) focus
                    : find(current().getWindow().getDecorView(), EditText.class, null);
            if ("<enter>".equals(text))
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            else
                field.setText(text.substring(6, text.length() - 1));
            return;
        }
        if (text.startsWith("<date ") && text.endsWith(">")) {
            // "<date " is 6 characters too: "<date 2020-02-01>" gives 2020-02-01.
            LocalDate date = LocalDate.parse(text.substring(6, text.length() - 1));
            Dialog picker = shownDialog();
            if (!(picker instanceof DatePickerDialog))
                throw new IllegalStateException("No date picker is shown");
            ((DatePickerDialog) picker).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        if (text.startsWith("<marker:") || text.startsWith("<map:")) {
            GoogleMap map = mapOf(current());
            // The value between the first ':' and the closing '>': "<map:1.5,2.5>" gives
            // "1.5,2.5".
            String value = text.substring(text.indexOf(':') + 1, text.length() - 1);
            if (text.startsWith("<map:")) {
                String[] latLng = value.split(",");
                map.clickMap(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                return;
            }
            for (Marker marker : map.getMarkers())
                if (value.equals(marker.getTitle())) {
                    map.clickMarker(marker);
                    return;
                }
            throw new IllegalStateException("No marker is titled \"" + value + "\"");
        }
        // Order tried: full text on the dialog, full text on the screen, then prefix on the
        // screen, then a notification. The dialog is not searched by prefix.
        View root = dialogRoot();
        View view = root == null ? null : find(root, text, false);
        if (view == null)
            view = find(current().getWindow().getDecorView(), text, false);
        if (view == null)
            view = find(current().getWindow().getDecorView(), text, true);
        if (view == null && openNotification(text))
            return;
        if (view == null)
            throw new IllegalStateException("No view shows \"" + text + "\"");
        // Walks up from the found view to the first ancestor that takes the tap: a click listener,
        // a list row, or a clickable view.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // A row inside a list is tapped as the list's item, so the list's item listener runs.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        // No view on the way takes the tap, so the found view is clicked as it is.
        view.performClick();
    }

    /**
     * Taps the posted notification whose title or text is the text, as the system does: its content intent is sent,
     * and a notification that cancels itself is removed. False when none shows it.
     */
    private boolean openNotification(String text) throws PendingIntent.CanceledException {
        NotificationManager notifications = (NotificationManager) current().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // String.valueOf turns a missing title or text into "null".
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                System.out.println(">>> open notification \"" + text + "\"");
                // An auto-cancelling notification is removed, as a tap on a device removes it.
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                    notifications.cancel(posted.getTag(), posted.getId());
                notification.contentIntent.send();
                return true;
            }
        }
        return false;
    }

    /** The map of the map screen, once it is ready. */
    public static GoogleMap mapOf(Activity activity) throws InterruptedException {
        // The screen must be a FragmentActivity holding the map fragment.
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(readyMap -> map[0] = readyMap);
        // The ready callback runs on the main looper, which waitFor keeps running.
        waitFor(() -> map[0] != null, 5000);
        // Null when the map is not ready within 5 s.
        return map[0];
    }

    /** The shown view showing the text (an empty field: as its hint), or with prefix one whose text begins with it. */
    public static View find(View view, String text, boolean prefix) {
        if (!view.isShown())
            return null;
        // Shown text is compared trimmed.
        String shown = view instanceof TextView ? String.valueOf(((TextView) view).getText()).trim() : null;
        if (shown != null && (prefix ? shown.startsWith(text) : shown.equals(text)))
            return view;
        // An empty text view matches by its hint, and only in full-text mode.
        if (!prefix && shown != null && shown.isEmpty() && text.equals(String.valueOf(((TextView) view).getHint())))
            return view;
        // Content descriptions match in both modes, for views that show no text.
        if (text.equals(String.valueOf(view.getContentDescription())))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, prefix);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private View dialogRoot() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : null;
    }

    /** The dialog last shown on the current screen, while it is showing. */
    private Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searched from the last shown, so the newest open dialog wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // Unwraps themed contexts down to the activity, so dialogs of screens further down are
            // ignored.
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper)
                owner = ((ContextWrapper) owner).getBaseContext();
            if (dialogs.get(i).isShowing() && owner == current())
                return dialogs.get(i);
        }
        return null;
    }

    /** Prints the current screen's name, title and visible text, and saves its picture. */
    public void show() throws Exception {
        Activity activity = current();
        System.out.println("=== screen: " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (String text : texts)
            System.out.println("    " + text);
        // Markers are listed only on a screen holding the map fragment.
        if (activity.findViewById(R.id.google_map) != null) {
            List<String> markers = new ArrayList<>();
            for (Marker marker : mapOf(activity).getMarkers())
                markers.add(marker.getTitle());
            System.out.println("  --- markers: " + markers);
        }
        View dialog = dialogRoot();
        if (dialog != null) {
            System.out.println("  --- dialog:");
            texts.clear();
            collect(dialog, texts);
            for (String text : texts)
                System.out.println("    " + text);
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            System.out.println("  --- notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // The toast is printed only when the count rose since the last show.
        if (toast != null && ShadowToast.shownToastCount() != toastsShown)
            System.out.println("  --- toast: " + toast);
        // waitForNextScreen compares the toast count against this one.
        toastsShown = ShadowToast.shownToastCount();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        // Empty texts are skipped; a switch or check box gives both its text and its [on]/[off]
        // state.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString().trim());
        // A loaded URL is listed in place of page data.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null)
            texts.add("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
            texts.addAll(pageText(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data));
        else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null)
            texts.addAll(pageText(shadowOf((WebView) view).getLastLoadData().data));
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            String played = video.getVideoURIString() != null ? video.getVideoURIString() : video.getVideoPath();
            if (played != null)
                texts.add("[video " + played + "]");
        }
        if (view instanceof CompoundButton)
            texts.add(((CompoundButton) view).isChecked() ? "[on]" : "[off]");
        if (view instanceof TextView && ((TextView) view).getError() != null)
            texts.add("(error: " + ((TextView) view).getError() + ")");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /** The text of a page loaded as data, with the tags dropped: a line for each of its paragraphs. */
    private static List<String> pageText(String html) {
        List<String> lines = new ArrayList<>();
        // Drops head, script and style with their content, across lines and in any case; \1 makes
        // the closing tag match the opening one.
        String page = html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "");
        // Images come through as U+FFFC and become spaces; the blank lines between paragraphs are
        // dropped below.
        for (String line : Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ').split("\n")) {
            if (!line.trim().isEmpty())
                lines.add(line.trim());
        }
        return lines;
    }

    private void save(View root, String name) throws IOException {
        // A screen not laid out yet has no size, and a bitmap of zero width or height cannot be
        // made, so no picture is saved.
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        // The third picture of LoadingActivity is "03-LoadingActivity.png".
        File file = new File(folder, String.format("%02d-%s.png", ++screenshots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
