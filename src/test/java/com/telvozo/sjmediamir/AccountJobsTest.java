/*
 * Each test starts the app through StartApp against a server that serves a temporary content
 * folder. It then steps through the screens by tapping labelled views, filling fields found by
 * their hint and waiting for toasts. Every wait has a time limit and is followed by an assertion.
 * The helpers at the bottom share the server and content folder set by start, and user() reads the
 * sign-in state the app keeps. VK and Facebook sign-in use test users set on the SDK classes;
 * these are cleared before each test and the server address property after each.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.adapters.SubscriptionListAdapter;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.activities.VkSdkActivity;
import com.telvozo.sjmediamir.ui.web.WebAppInterface;
import com.telvozo.stubserver.StubServer;
import com.vk.sdk.VKSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each driven as a user would from the screen the app opens, against the stub server serving a
 * copy of a content folder (src/test/resources/accounts: "electron", "tmc"; "wp" takes the shipped stubs/content files).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Gives each test its own content folder, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StartApp app = new StartApp();
    private StubServer server;
    private File content;

    /**
     * Without this, a VK or Facebook user set in an earlier test would still be there for the next
     * one.
     */
    @Before
    public void noSocialUsers() {
        VKSdk.setTestUser(null, null, null, null, null);
        LoginManager.setTestUser(null, null, null, null, null);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        // Cleared so the next test does not start with the address of the server stopped here.
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void signsInByPasswordOnTheFirstScreen() throws Exception {
        start("electron");
        screen(AuthActivity.class);
        // Empty fields give a validation toast first; a wrong password then gets the server's
        // refusal and the user stays signed out.
        tapAndWaitForToast("Sign in", "Введите логин");
        type("Your login", "anna");
        type("Your password", "wrong");
        tapAndWaitForToast("Sign in", "Неверный логин или пароль");
        assertFalse(user().isAuth());

        type("Your password", "anna-pass");
        // The right password first fails while the server is down, so the same tap must work once
        // the server is back.
        signInWhileTheServerIsDown("Неизвестная ошибка");
        Activity auth = app.current();
        app.tap("Sign in");
        // The sign-in screen finishing marks success; the loop after it drains every activity
        // started in the meantime.
        StartApp.waitFor(auth::isFinishing, 20000);
        // the main menu is opened once
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            started.add(next.getComponent().getClassName());
        // Expects exactly one start of the main screen, so a second launch would show up as a
        // longer list.
        assertEquals(Collections.singletonList(MainActivity.class.getName()), started);
        assertTrue(user().isAuth());
        assertEquals("anna", user().getLogin());
        assertEquals("Anna", user().getFirstName());
        // The stored password is the MD5 hash of the typed one.
        assertEquals(SomeMethods.md5Hash("anna-pass"), user().getPassword());
    }

    @Test
    public void registersAndActivatesByTheSmsCode() throws Exception {
        start("electron");
        screen(AuthActivity.class);
        // Waits until the sign-in screen has built its fields before the tap.
        field("Your login");
        app.tap("Register");
        Activity registration = screen(RegistrationActivity.class);
        field("Your first name");
        app.tap("Register");
        // An empty form flags every required field; the last name is not among them, so it is
        // optional.
        assertEquals("[Your first name, New login, New password, Your e-mail, Your phone]", fieldsWithErrors(registration));

        type("Your first name", "Vera");
        type("New login", "anna");
        type("New password", "vera-pass");
        type("Your e-mail", "vera-mail");
        type("Your phone", "+7 926 555-11-22");
        app.tap("Register");
        // Once the other fields are filled, only the malformed e-mail is still flagged.
        assertEquals("[Your e-mail]", fieldsWithErrors(registration));
        type("Your e-mail", "vera@mail.example");
        app.tap("Register");
        // The login check comes from the server, so the wait covers the round trip; this login
        // already exists in the electron content.
        StartApp.waitFor(() -> fieldsWithErrors(registration).contains("New login"), 20000);
        assertEquals("Этот логин уже занят", field("New login").getError().toString());

        type("New login", "vera");
        app.tap("Register");
        // Registration leaves the user needing activation with the code dialog open; an empty hint
        // picks the dialog's first field.
        StartApp.waitFor(() -> user().isNeedToActivate() && dialog() != null, 20000);
        type("", "1234");
        tapAndWaitForToast("OK", "Неверный код из СМС");
        assertFalse(user().isAuth());

        // The button opens the code dialog again for the second try.
        app.tap("Enter the SMS code");
        type("", "1122");
        app.tap("OK");
        screen(MainActivity.class);
        assertTrue(user().isAuth());
        assertFalse(user().isNeedToActivate());
        assertEquals("vera", user().getLogin());
    }

    @Test
    public void recoversAndChangesThePassword() throws Exception {
        start("electron");
        screen(AuthActivity.class);
        app.tap("Forgot your password?");
        // Five digits fail the length check, an unknown ten-digit number fails on the server, and
        // a known one gets a temporary password.
        type("10 digits", "12345");
        tapAndWaitForToast("Change password", "The phone number must have 10 digits");
        type("10 digits", "9031112233");
        tapAndWaitForToast("Change password", "Пользователь с таким номером не найден");
        type("10 digits", "9161234567");
        tapAndWaitForToast("Change password", "Временный пароль отправлен в СМС");

        type("Your login", "anna");
        // Signs in with the temporary password from the content; the main screen then opens a
        // dialog asking for a new one.
        type("Your password", "234567");
        app.tap("Sign in");
        screen(MainActivity.class);
        StartApp.waitFor(() -> dialog() != null, 5000);
        // A too-short password is refused with the temporary-password message, and a repeat that
        // differs is refused next.
        type("New password", "abc");
        tapAndWaitForToast("Set password", app.current().getString(R.string.temporary_password_message));
        type("New password", "new-pass");
        type("Repeat the new password", "new-pas");
        tapAndWaitForToast("Set password", "The passwords do not match");
        type("Repeat the new password", "new-pass");
        tapAndWaitForToast("Set password", "Пароль изменён");
        // After the server accepts the change, the stored hash matches the new password.
        assertEquals(SomeMethods.md5Hash("new-pass"), user().getPassword());
    }

    @Test
    public void commentsNeedASignedInUser() throws Exception {
        start("wp");
        Activity main = screen(MainActivity.class);
        // Opening comments while signed out leads to the sign-in screen with the must-sign-in
        // toast.
        new WebAppInterface(main).openComments("news-1", "Comment");
        screen(AuthActivity.class);
        assertEquals(main.getString(R.string.error_must_auth), ShadowToast.getTextOfLatestToast());
        field("Your login");
        type("Your login", "boris");
        type("Your password", "boris-pass");
        app.tap("Sign in");
        main = screen(MainActivity.class);
        assertNotNull(user().getToken());

        new WebAppInterface(main).openComments("news-1", "Comment");
        Activity comment = screen(CommentActivity.class);
        tapAndWaitForToast("Send", "Введите сообщение.");
        type("Your comment", "Great news");
        ((RatingBar) comment.findViewById(R.id.rating_bar)).setProgress(4);
        tapAndWaitForToast("Send", "Успешно отправлено.");
        // The comment screen closes itself after a successful send.
        assertTrue(comment.isFinishing());

        // a token the server no longer knows: the user is sent to sign in again, through "Log out" while the app
        // still counts them as signed in
        user().setToken("stale");
        new WebAppInterface(main).openComments("news-1", "Comment");
        screen(CommentActivity.class);
        type("Your comment", "Again");
        tapAndWaitForToast("Send", "Вы должны авторизироваться заново.");
        // Checks the started intent before the visible screen, so the redirect is seen even before
        // the new screen takes over.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        app.tap("Log out");
        assertFalse(user().isAuth());
        screen(AuthActivity.class);
        field("Your login");

        // opened signed out and signed in through VK: the comment screen keeps its post and rating
        Item item = new Item();
        item.setType(Item.TYPE_COMMENT);
        item.setTitle("Comment");
        item.setPostId("news-1");
        // Opens the comment screen from a menu item intent while signed out, as a tap on that item
        // would.
        Activity signedOut = app.launch(new OnClickHelper(app.current(), item).getTypedIntent()).get();
        screen(AuthActivity.class);
        field("Your login");
        VKSdk.setTestUser("77", "Ivan", "Sokolov", null, null);
        app.tap("VK");
        screen(MainActivity.class);
        // After the VK sign-in the main screen is current, but the comment screen is still alive
        // below it and is driven directly.
        assertFalse(signedOut.isFinishing());
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.rating_bar).getVisibility());
        ((EditText) signedOut.findViewById(R.id.message)).setText("Back again");
        ShadowToast.reset();
        ((CommentActivity) signedOut).onSendClick(null);
        StartApp.waitFor(() -> ShadowToast.showedToast("Успешно отправлено."), 20000);
        assertTrue(ShadowToast.showedToast("Успешно отправлено."));
    }

    @Test
    public void signsInThroughVkAndFacebook() throws Exception {
        start("wp");
        new WebAppInterface(screen(MainActivity.class)).login();
        screen(AuthActivity.class);
        field("Your login");
        // With no VK test user the sign-in fails with an error toast.
        tapAndWaitForToast("VK", "Ошибка авторизации");
        VKSdk.setTestUser("77", "Ivan", "Sokolov", "https://vk.example/77.jpg", "ivan@vk.example");
        app.tap("VK");
        // the buttons are off while the sign-in runs
        assertFalse(StartApp.find(app.current().getWindow().getDecorView(), "Sign in", false).isClickable());
        screen(MainActivity.class);
        assertTrue(user().isAuth());
        assertEquals("Ivan", user().getFirstName());
        assertEquals("ivan@vk.example", user().getEmail());
        // Kept so the test can show that the Facebook account below gets a different user id.
        String vkUserId = user().getId();

        new WebAppInterface(app.current()).logout();
        screen(AuthActivity.class);
        assertFalse(user().isAuth());
        field("Your login");
        tapAndWaitForToast("Facebook", "Ошибка авторизации");
        // signed in, but the profile is gone before it is asked for: the wait dialog closes on the failure
        LoginManager.setTestUser("88", "Oleg", "Smirnov", "https://fb.example/88.jpg", "oleg@fb.example");
        ShadowToast.reset();
        app.tap("Facebook");
        // Cleared right after the tap, so the profile request that follows finds no user.
        LoginManager.setTestUser(null, null, null, null, null);
        StartApp.waitFor(() -> ShadowToast.showedToast("Ошибка авторизации"), 10000);
        assertTrue(ShadowToast.showedToast("Ошибка авторизации"));
        // No dialog stays open once the failure has been reported.
        assertNull(dialog());
        LoginManager.setTestUser("88", "Oleg", "Smirnov", "https://fb.example/88.jpg", "oleg@fb.example");
        app.tap("Facebook");
        screen(MainActivity.class);
        assertEquals("Oleg", user().getFirstName());
        assertEquals("https://fb.example/88.jpg", user().getPhoto());
        assertFalse(vkUserId.equals(user().getId()));
    }

    @Test
    public void repostsThroughVk() throws Exception {
        start("wp");
        Activity main = screen(MainActivity.class);
        Item item = new Item();
        item.setType(Item.TYPE_REPOST);
        item.setTitle("Second floor");
        item.setUrl("https://sjmediamir.example/news-1");
        // With no VK user the repost fails with the generic error; with one, it posts to the wall.
        repost(main, item, main.getString(R.string.error));
        VKSdk.setTestUser("77", "Ivan", "Sokolov", null, null);
        repost(main, item, main.getString(R.string.message_is_reposted));
        // The wall holds one post, so the failed first attempt posted nothing.
        List<Map<String, Object>> posts = VKSdk.getTestUser().getWallPosts();
        assertEquals(1, posts.size());
        assertEquals("Second floor", posts.get(0).get("message"));
        assertEquals("https://sjmediamir.example/news-1", posts.get(0).get("attachments"));
    }

    /** Opens the repost screen for the item and waits until it closes with the message. */
    private void repost(Activity from, Item item, String message) throws Exception {
        ShadowToast.reset();
        new OnClickHelper(from, item).doListenerActions();
        // Peeks rather than takes, so the started intent stays in the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(VkSdkActivity.class.getName(), intent.getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        // Waits for both the toast and the return to the starting screen, in 200 ms steps for up
        // to 10 s.
        while (!(ShadowToast.showedToast(message) && app.current() == from) && System.currentTimeMillis() < end)
            app.waitForNextScreen(200);
        assertTrue(ShadowToast.showedToast(message));
        assertEquals(from, app.current());
    }

    @Test
    public void subscriptionsTagTheDevice() throws Exception {
        start("wp");
        screen(MainActivity.class);
        app.tap("Subscriptions");
        screen(SubscriptionsActivity.class);
        app.tap("Special offers");
        app.tap("Service messages");
        // The two taps leave offers as the only tag saved, as the assertion below checks.
        app.tap("Save");
        StartApp.waitFor(() -> app.current().isFinishing(), 5000);
        assertEquals("[offers]", Pushbots.sharedInstance().getTags().toString());

        // Lets the subscriptions screen close and the main screen come back before the next tap.
        app.waitForNextScreen(5000);
        app.tap("Subscriptions");
        screen(SubscriptionsActivity.class);
        app.tap("Special offers");
        app.tap("News");
        app.tap("Save");
        // Offers off and news on: the saved tags are replaced rather than added to.
        assertEquals("[news]", Pushbots.sharedInstance().getTags().toString());

        // an empty tag list gives no rows to build
        assertEquals(0, new SubscriptionListAdapter(app.current(), new ArrayList<>()).getCount());
    }

    @Test
    public void newToolGetsTheNextNumberAndItsReportIsSent() throws Exception {
        start("tmc");
        screen(AuthActivity.class);
        field("Your login");
        type("Your login", "olga");
        type("Your password", "olga-pass");
        // Here the failed attempt shows the server-error toast.
        signInWhileTheServerIsDown("Ошибка сервера.");
        app.tap("Sign in");
        screen(MainActivity.class);
        // The user id from the tmc content becomes the prefix of every inventory number below.
        assertEquals("002", TmcUserData.getInstance(app.current()).getUserId());

        // a photo taken for another job before the screen opens is not the tool's
        AnswersGroup earlierPhoto = new AnswersGroup();
        earlierPhoto.setGroupType(AnswersGroup.GROUP_TYPE_LAST_PHOTO_URL);
        earlierPhoto.addAnswer("photo", "earlier.jpg");
        // Stored before the screen opens, so the tool screen must ignore it.
        AnswersStore.getInstance().add(earlierPhoto);
        app.tap("New tool");
        screen(NewToolActivity.class);
        // The number is the user id, an underscore and a three-digit count starting at 001.
        assertEquals("002_001", ((TextView) app.current().findViewById(R.id.inventory_number)).getText().toString());
        tapAndWaitForToast("Add", "Введите название инструмента!");
        type("Tool name", "Drill");
        tapAndWaitForToast("Add", "Drill добавлен!");
        DatabaseHelper database = DatabaseHelper.getInstance(app.current());
        // An empty queue of unsent reports means the report was uploaded.
        StartApp.waitFor(() -> database.getNotSentToolReports().isEmpty(), 10000);
        // The uploaded line has semicolon-separated fields, among them the tool name, its number
        // and the user id.
        assertTrue(reports().contains("1;3;Drill;002_001;;002;"));

        // without a connection the report waits until the network comes back
        ConnectivityManager connectivity = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the new report stays queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.waitForNextScreen(5000);
        app.tap("New tool");
        screen(NewToolActivity.class);
        type("Tool name", "Hammer");
        tapAndWaitForToast("Add", "Hammer добавлен!");
        // The tool is still saved locally and gets the next number while its report waits.
        List<Tool> tools = database.getToolsArray(database.getAllTools());
        assertEquals("[002_001, 002_002]", tools.stream().map(Tool::getInventoryNumber).collect(Collectors.toList()).toString());
        assertEquals(1, database.getNotSentToolReports().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast is what makes the app retry the queued report.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.waitFor(() -> database.getNotSentToolReports().isEmpty(), 10000);
        assertTrue(reports().contains("1;3;Hammer;002_002;;002;"));
    }

    //============= driving the app ==================================================================

    private void start(String name) throws Exception {
        content = folder.newFolder(name);
        Path from = Paths.get("src/test/resources/accounts", name);
        if ("wp".equals(name)) {
            // Copied first, so files with the same name in the account folder replace these.
            copy(Paths.get("stubs/content"), content.toPath(), "users.json", "sjmediamir/xml/server.xml",
                    "sjmediamir/xml/auth_activity.xml", "sjmediamir/xml/subscriptions.xml");
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList()))
                copy(from, content.toPath(), from.relativize(file).toString());
        }
        // Serves the copied folder, so uploads land in it where reports() can read them.
        server = StartApp.serve(content);
        app.launchApp();
    }

    /** Taps "Sign in" while the server does not answer, waits for the toast, then starts the server again. */
    private void signInWhileTheServerIsDown(String toast) throws Exception {
        // Keeps the port so that the restarted server answers at the address the app already uses.
        int port = new URL(server.getUrl()).getPort();
        server.stop();
        tapAndWaitForToast("Sign in", toast);
        server.start(port);
    }

    private static void copy(Path from, Path to, String... names) throws Exception {
        for (String name : names) {
            // Creates the parent folders first, since names may be nested paths.
            Files.createDirectories(to.resolve(name).getParent());
            Files.copy(from.resolve(name), to.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private Activity screen(Class<? extends Activity> type) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls in 300 ms steps for up to 20 s; assertEquals then fails naming the screen actually
        // shown.
        while (!type.isInstance(app.current()) && System.currentTimeMillis() < end)
            app.waitForNextScreen(300);
        assertEquals(type, app.current().getClass());
        return app.current();
    }

    private void tapAndWaitForToast(String text, String toast) throws Exception {
        // Reset first, so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        app.tap(text);
        StartApp.waitFor(() -> ShadowToast.showedToast(toast), 20000);
        assertTrue("no toast \"" + toast + "\" but \"" + ShadowToast.getTextOfLatestToast() + "\"",
                ShadowToast.showedToast(toast));
    }

    private void type(String hint, String text) throws Exception {
        field(hint).setText(text);
    }

    /** The shown field with the hint (an empty hint: the first shown field), on the open dialog first. */
    private EditText field(String hint) throws Exception {
        // Lets pending work run before the view trees are searched.
        StartApp.idle();
        // A one-element array, so the lambda can hand the found field back.
        EditText[] found = new EditText[1];
        StartApp.waitFor(() -> {
            Dialog dialog = dialog();
            // The dialog is searched first, so its field wins over a field with the same hint
            // behind it.
            found[0] = dialog == null ? null : StartApp.find(dialog.getWindow().getDecorView(), EditText.class, hint);
            if (found[0] == null)
                found[0] = StartApp.find(app.current().getWindow().getDecorView(), EditText.class, hint);
            return found[0] != null;
        }, 10000);
        assertNotNull("no field " + hint, found[0]);
        return found[0];
    }

    private static String fieldsWithErrors(Activity activity) {
        // These ids fix the order of the returned hints; each wrapper holds its input under the
        // edit_field id.
        return Stream.of(R.id.first_name_field, R.id.last_name_field, R.id.login_field, R.id.password_field,
                        R.id.email_field, R.id.phone_field)
                .map(id -> (EditText) activity.findViewById(id).findViewById(R.id.edit_field))
                .filter(field -> field.getError() != null)
                .map(field -> String.valueOf(field.getHint()))
                .collect(Collectors.toList()).toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private SummaryUserData user() {
        return SummaryUserData.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The reports uploaded to the server, one after another. */
    private String reports() {
        // Null before anything has been uploaded, which the loop treats as no reports.
        File[] files = new File(content, "sjmediamir/output/csv").listFiles();
        StringBuilder text = new StringBuilder();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // A file that fails to read is skipped here and read again on the next call.
                text.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // still being written
            }
        }
        return text.toString();
    }
}
