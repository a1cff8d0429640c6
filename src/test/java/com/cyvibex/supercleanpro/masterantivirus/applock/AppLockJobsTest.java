/*
 * Drives the app-lock screens end to end under Robolectric, which records started activities and
 * services instead of launching them. Each test seeds SettingShare, LockAppShare or the FileCache,
 * opens a screen with show, then taps, draws patterns given as cell indexes, or types PINs. It
 * follows the recorded intent into the next screen with nextStarted and show, so the whole flow is
 * rebuilt one screen at a time. Assertions read back the stored password, locked packages,
 * question and answer, and the intents sent to the service, so each test checks both the screen
 * flow and what was persisted.
 */
package com.cyvibex.supercleanpro.masterantivirus.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvibex.supercleanpro.masterantivirus.R;
import com.cyvibex.supercleanpro.masterantivirus.aisecurity.util.AppUtils;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.AppLockActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.ConfirmQuestionActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.CreatePasswordActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.CreateQuestionActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.LockActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.LoginActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.PermitActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.SettingActivity;
import com.cyvibex.supercleanpro.masterantivirus.applock.activity.ThemeActivity;
import com.pelterel.library.applock.AppListViewTest;
import com.pelterel.library.applock.PatternDrawing;
import com.pelterel.library.applock.ThemeListViewTest;
import com.pelterel.library.applock.config.LockAppShare;
import com.pelterel.library.applock.config.SettingShare;
import com.pelterel.library.applock.helper.FileCache;
import com.pelterel.library.applock.helper.Md5Util;
import com.pelterel.library.applock.model.AppInfo;
import com.pelterel.library.applock.service.AppLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;

/** The app-lock screens, walked as a user does (see area-applock.md section 0). */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
    /**
     * Package the lock screen is opened for; the unlock checks expect it back as ACTION_DATA_KEY
     * on the service intent.
     */
    private static final String CHAT = "com.example.chat";
    /**
     * Shared Robolectric application whose shadow collects started services, which is why tests
     * call clearStartedServices before the step whose service start they check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the full setup lifecycle and then hands the decor view to PatternDrawing.layout, which
     * has to happen before any pattern view of the screen is drawn on.
     */
    private static Activity show(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        PatternDrawing.layout(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Pops the next recorded activity start and fails unless it targets expected; each call
     * consumes one recorded start, and the returned intent is what show opens as the next screen.
     */
    private Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads a TextView's current text, for example the hint line where CreatePasswordActivity
     * reports a pattern that is too short or that doesn't match.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks spinner position question, types the answer and taps save; it serves both for creating
     * a question and for confirming it on the reset path.
     */
    private static void answer(Activity activity, int question, String answer) {
        ((Spinner) activity.findViewById(R.id.question_spinner)).setSelection(question);
        ((EditText) activity.findViewById(R.id.answer_edit)).setText(answer);
        activity.findViewById(R.id.btn_save).performClick();
    }

    /** The lock screen the service starts when the locked app comes to the front. */
    private Activity lockScreen() {
        // ACTION_DATA_KEY carries the package the screen locks, the same extra the unlock intent
        // is later checked for.
        Intent intent = new Intent(app, LockActivity.class).putExtra("ACTION_DATA_KEY", CHAT);
        return show(LockActivity.class, intent);
    }

    /**
     * Calls the popup's registered click listener with its first item, as a tap on that entry
     * would; on the lock screens this entry leads to ConfirmQuestionActivity.
     */
    private static void selectMenuItem(PopupMenu menu) {
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    @Test
    public void firstUseCreatesPatternAndQuestionAndLocksTickedApps() {
        // Two launcher apps are installed: the list shows the first already ticked and the second
        // unticked, and the item click at position 1 ticks the second, so both should end up
        // locked.
        AppListViewTest.installLauncherApp(app, "com.whatsapp");
        AppListViewTest.installLauncherApp(app, "com.example.notes");
        Activity start = show(AppLockActivity.class, new Intent());
        ListView list = start.findViewById(R.id.app_list);
        AppInfo first = (AppInfo) list.getAdapter().getItem(0);
        assertEquals("com.whatsapp", first.getPackageName());
        assertTrue(first.isLocked());
        AppInfo notes = (AppInfo) list.getAdapter().getItem(1);
        assertFalse(notes.isLocked());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        start.findViewById(R.id.applock_button).performClick();

        // The lock button opens CreatePasswordActivity in pattern mode with the digit pad hidden;
        // the switch shows the pad and hides the pattern, and a second tap brings the pattern
        // back.
        Activity create = show(CreatePasswordActivity.class, nextStarted(start, CreatePasswordActivity.class));
        assertEquals(View.GONE, create.findViewById(R.id.digital_view_parent).getVisibility());
        create.findViewById(R.id.applock_switch).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.digital_view_parent).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.pattern_view).getVisibility());
        create.findViewById(R.id.applock_switch).performClick();
        View widget = PatternDrawing.widgetOf(create.findViewById(R.id.pattern_view));
        // Three cells only set the too-short hint, so four is enough for an entry. The differing
        // confirmation 0,3,6,7 shows the mismatch hint and starts over, and then two matching
        // draws of 0,1,2,5 finish and open question setup.
        PatternDrawing.draw(widget, 0, 1, 2);
        assertEquals(create.getString(R.string.applock_password_len_fail), text(create, R.id.applock_hint));
        PatternDrawing.draw(widget, 0, 1, 2, 5);
        PatternDrawing.draw(widget, 0, 3, 6, 7);
        assertEquals(create.getString(R.string.applock_password_not_match), text(create, R.id.applock_hint));
        PatternDrawing.draw(widget, 0, 1, 2, 5);
        PatternDrawing.draw(widget, 0, 1, 2, 5);

        Intent questionIntent = nextStarted(create, CreateQuestionActivity.class);
        Activity question = show(CreateQuestionActivity.class, questionIntent);
        // Cleared here so that the next recorded service is the one sent when the question is
        // saved, not one queued by the earlier screens.
        shadowOf(app).clearStartedServices();
        answer(question, 1, "Rex");

        assertEquals(100 /* CreateQuestionActivity.RESULT_CODE */, shadowOf(question).getResultCode());
        // Saving the question returns result 100, stores the pattern in the form patternOf gives,
        // and stores both ticked packages; sorted removes any dependence on storage order.
        assertEquals(PatternDrawing.patternOf(app, 0, 1, 2, 5), new SettingShare(app).getString(SettingShare.PASSWORD_KEY));
        assertEquals(Arrays.asList("com.example.notes", "com.whatsapp"), sorted(new LockAppShare(app).getLockedApps()));
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(7, toService.getIntExtra("ACTION_KEY", -1));
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is reset to MODE_DEFAULT, so delivering result 100 makes
        // CreatePasswordActivity finish and open PermitActivity, whose button opens the usage
        // access settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The question screen's result is fed back by hand with receiveResult, using the intent
        // that started it.
        shadowOf(create).receiveResult(questionIntent, 100 /* CreateQuestionActivity.RESULT_CODE */, new Intent());
        Activity permit = show(PermitActivity.class, nextStarted(create, PermitActivity.class));
        assertTrue(create.isFinishing());
        permit.findViewById(R.id.permin_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permit).getNextStartedActivity().getAction());
    }

    @Test
    public void lockButtonSendsTheAppsTickedAtThatTap() {
        AppListViewTest.installLauncherApp(app, "com.whatsapp");
        Activity start = show(AppLockActivity.class, new Intent());
        ListView list = start.findViewById(R.id.app_list);
        // The lockedAppName extra is taken at the moment of the tap: first it holds the
        // default-ticked package, and after the row is unticked the next tap sends an empty array
        // rather than the earlier list.
        start.findViewById(R.id.applock_button).performClick();
        Intent first = nextStarted(start, CreatePasswordActivity.class);
        assertEquals(Arrays.asList("com.whatsapp"), Arrays.asList(first.getStringArrayExtra("lockedAppName")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        start.findViewById(R.id.applock_button).performClick();
        Intent second = nextStarted(start, CreatePasswordActivity.class);
        assertEquals(0, second.getStringArrayExtra("lockedAppName").length);
    }

    /**
     * Sorts in place and returns the same list, so package lists compare without relying on the
     * order they were stored in.
     */
    private static java.util.List<String> sorted(java.util.List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void lockScreenPatternUnlocksAndThirdWrongOneLeadsToQuestionAndNewPassword() {
        // Seeds pattern 0,4,8,5, question index 2 and its answer, as if first-use setup were done,
        // so the lock screen checks against them.
        SettingShare settings = new SettingShare(app);
        settings.putString(SettingShare.PASSWORD_KEY, PatternDrawing.patternOf(app, 0, 4, 8, 5));
        settings.putLong(SettingShare.QUESTION_KEY, 2);
        settings.putString(SettingShare.ANSWER_KEY, "Rex");

        Activity lock = lockScreen();
        View widget = PatternDrawing.widgetOf(lock.findViewById(R.id.pattern_view));
        shadowOf(app).clearStartedServices();
        PatternDrawing.draw(widget, 0, 4, 8, 5);
        assertTrue(lock.isFinishing());
        // Unlocking can start the service more than once; starts with ACTION_KEY 8 are skipped
        // until the one with ACTION_KEY 3 that carries the package.
        Intent unlocked = shadowOf(app).getNextStartedService();
        while (unlocked.getIntExtra("ACTION_KEY", -1) == 8)
            unlocked = shadowOf(app).getNextStartedService();
        assertEquals(3, unlocked.getIntExtra("ACTION_KEY", -1));
        assertEquals(CHAT, unlocked.getStringExtra("ACTION_DATA_KEY"));

        lock = lockScreen();
        widget = PatternDrawing.widgetOf(lock.findViewById(R.id.pattern_view));
        // Two wrong draws show no popup, whether none was created or one exists but isn't showing;
        // the third wrong draw shows it while the lock screen stays open.
        PatternDrawing.draw(widget, 0, 4, 8, 7);
        PatternDrawing.draw(widget, 0, 4, 8, 7);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu != null && shadowOf(menu).isShowing());
        PatternDrawing.draw(widget, 0, 4, 8, 7);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertFalse(lock.isFinishing());
        selectMenuItem(menu);

        Activity confirm = show(ConfirmQuestionActivity.class, nextStarted(lock, ConfirmQuestionActivity.class));
        // Answering position 2 with the stored answer opens CreatePasswordActivity with extra 1,
        // the reset mode.
        answer(confirm, 2, "Rex");
        Intent newPassword = nextStarted(confirm, CreatePasswordActivity.class);
        assertEquals(1 /* ConfirmQuestionActivity.MODE_RESET_PASSWORD */, newPassword.getIntExtra("CreatePasswordActivity", 0));

        Activity create = show(CreatePasswordActivity.class, newPassword);
        widget = PatternDrawing.widgetOf(create.findViewById(R.id.pattern_view));
        // In reset mode the entry and confirmation draws finish the screen directly, with no
        // question step, and overwrite PASSWORD_KEY.
        PatternDrawing.draw(widget, 2, 4, 6, 7);
        PatternDrawing.draw(widget, 2, 4, 6, 7);
        assertTrue(create.isFinishing());
        assertEquals(PatternDrawing.patternOf(app, 2, 4, 6, 7), settings.getString(SettingShare.PASSWORD_KEY));
    }

    /**
     * Taps the buttons in order, then advances the main looper clock 200 ms so that tasks posted
     * with delays up to that long run before the next call; the PIN tests rely on this to keep
     * separate entries apart.
     */
    private static void typePin(Activity activity, int... buttons) {
        for (int id : buttons)
            activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aDigitTappedRightAfterTheFirstPinIsNoSecondEntry() {
        // Extra 23 with TYPE 1001 opens the pad directly. The five taps share one looper run: four
        // fill the first entry, and the fifth is not taken as the start of a confirmation, so the
        // screen stays open and nothing is stored.
        Intent change = new Intent(app, CreatePasswordActivity.class)
                .putExtra("CreatePasswordActivity", 23).putExtra("TYPE", 1001 /* DIGITAL_PASSWORD */);
        Activity create = show(CreatePasswordActivity.class, change);
        typePin(create, R.id.digital_5, R.id.digital_6, R.id.digital_7, R.id.digital_8, R.id.digital_9);
        assertFalse(create.isFinishing());
        assertEquals("", new SettingShare(app).getString(SettingShare.PASSWORD_KEY));
    }

    @Test
    public void pinLockScreenUnlocksAndThirdWrongPinOffersQuestion() {
        // LOCK_PIN makes the lock screen show the pad instead of the pattern; PASSWORD_KEY holds
        // the MD5 of the digits printed as a Java list, which is what tapped 1,2,3,4 is compared
        // against.
        AppUtils.setPreferences(app, "LOCK_TYPE", "LOCK_PIN");
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, Md5Util.md5("[1, 2, 3, 4]"));
        int[] wrong = {R.id.digital_1, R.id.digital_2, R.id.digital_3, R.id.digital_5};
        int[] right = {R.id.digital_1, R.id.digital_2, R.id.digital_3, R.id.digital_4};

        Activity lock = lockScreen();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.digital_view_lock_parent).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.pattern_view).getVisibility());
        // Each wrong entry goes through its own typePin so the looper runs between them; after the
        // third the popup shows, and its entry starts ConfirmQuestionActivity.
        typePin(lock, wrong);
        typePin(lock, wrong);
        typePin(lock, wrong);
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        selectMenuItem(ShadowPopupMenu.getLatestPopupMenu());
        nextStarted(lock, ConfirmQuestionActivity.class);

        // The lock screen is still open after offering the question, so the right PIN typed
        // afterwards still unlocks: the screen finishes and sends AppLockService ACTION_KEY 3 with
        // the package.
        shadowOf(app).clearStartedServices();
        typePin(lock, right);
        assertTrue(lock.isFinishing());
        Intent unlocked = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), unlocked.getComponent().getClassName());
        assertEquals(3, unlocked.getIntExtra("ACTION_KEY", -1));
        assertEquals(CHAT, unlocked.getStringExtra("ACTION_DATA_KEY"));
    }

    @Test
    public void appliedBuiltInThemeIsWhatTheLockScreenShows() {
        // PASSWORD_KEY is seeded so that LockActivity has a password when it is opened at the end.
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, PatternDrawing.patternOf(app, 0, 4, 8, 5));
        Activity themes = show(ThemeActivity.class, new Intent());
        android.widget.GridView grid = themes.findViewById(R.id.theme_list);
        // Grid position 3 previews the theme3 background; applying it finishes ThemeActivity, and
        // LockActivity then uses that same drawable for contain_view_lock.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        assertEquals(View.VISIBLE, themes.findViewById(R.id.res_view).getVisibility());
        ImageView preview = themes.findViewById(R.id.lock_img_view);
        assertEquals(R.drawable.applock_theme3_bg, shadowOf(preview.getDrawable()).getCreatedFromResId());
        themes.findViewById(R.id.lock_view_apply).performClick();
        assertTrue(themes.isFinishing());

        Activity lock = lockScreen();
        View background = lock.findViewById(R.id.contain_view_lock);
        assertEquals(R.drawable.applock_theme3_bg, shadowOf(background.getBackground()).getCreatedFromResId());
    }

    @Test
    public void themeAppWithoutLauncherEntryLeavesTheThemeScreenOpen() throws InterruptedException {
        // the theme list as the server sent it on an earlier visit
        String list = "<themes><theme><pg>com.pelterel.applock.theme.forest</pg><image>https://api.applock.example/theme/forest.png</image></theme></themes>";
        // The list is saved under the MD5 of the list address plus ".xml", the cache entry
        // ThemeActivity finds on opening, so the server theme appears without network access.
        new FileCache(app).saveStream(Md5Util.md5("https://api.applock.example/theme/tlst") + ".xml", new ByteArrayInputStream(list.getBytes()));
        // The theme package is installed with only its name and no launcher activity, so there is
        // nothing to launch for it.
        PackageInfo forest = new PackageInfo();
        forest.packageName = "com.pelterel.applock.theme.forest";
        shadowOf(app.getPackageManager()).installPackage(forest);
        Activity themes = show(ThemeActivity.class, new Intent());
        GridView grid = themes.findViewById(R.id.theme_list);
        // Clicking before the server theme is in the grid would test the wrong row; row 6 is then
        // clicked with a null view, and no activity start or finish may follow.
        ThemeListViewTest.waitForServerThemes(grid);
        grid.performItemClick(null, 6, 6);
        assertNull(shadowOf(themes).getNextStartedActivity());
        assertFalse(themes.isFinishing());
    }

    @Test
    public void listOpensOnlyAfterTheRightPasswordAtLogin() {
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, PatternDrawing.patternOf(app, 0, 4, 8, 5));
        // With a password set, AppLockActivity finishes at once and hands over to LoginActivity. A
        // wrong pattern opens nothing and leaves the login flag unset, and the right one reopens
        // AppLockActivity, which then stays and shows the list.
        Activity gate = show(AppLockActivity.class, new Intent());
        assertTrue(gate.isFinishing());
        Activity login = show(LoginActivity.class, nextStarted(gate, LoginActivity.class));
        View widget = PatternDrawing.widgetOf(login.findViewById(R.id.pattern_view));

        PatternDrawing.draw(widget, 0, 4, 8, 7);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SettingShare(app).isLoggedIn());
        PatternDrawing.draw(widget, 0, 4, 8, 5);
        Activity list = show(AppLockActivity.class, nextStarted(login, AppLockActivity.class));
        assertFalse(list.isFinishing());
        assertTrue(list.findViewById(R.id.app_list_view) != null);
    }

    @Test
    public void settingsSwitchTheLockAndChangePinAndQuestion() {
        new SettingShare(app).putString(SettingShare.PASSWORD_KEY, PatternDrawing.patternOf(app, 0, 4, 8, 5));
        Activity settings = show(SettingActivity.class, new Intent());
        // LOCK_TYPE is unset here, and the type row shows applock_type_img; the same unset key
        // reads as LOCK_IMG later on.
        assertEquals(settings.getString(R.string.applock_type_img), text(settings, R.id.applock_type));
        shadowOf(app).clearStartedServices();
        // Turning the switch off stores LOCK_ENABLED_KEY false and tells the service with
        // ACTION_KEY 4 and data false. Each getBoolean default is the opposite of the expected
        // value, so a missing key fails the check.
        settings.findViewById(R.id.applock_on_off).performClick();
        assertFalse(new SettingShare(app).getBoolean(SettingShare.LOCK_ENABLED_KEY, true));
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(4, toService.getIntExtra("ACTION_KEY", -1));
        assertFalse(toService.getBooleanExtra("ACTION_DATA_KEY", true));
        settings.findViewById(R.id.applock_on_off).performClick();
        assertTrue(new SettingShare(app).getBoolean(SettingShare.LOCK_ENABLED_KEY, false));

        settings.findViewById(R.id.applock_password_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // findItem selects the entry by id 1, not by position; it opens CreatePasswordActivity
        // already on the pad, where 5,6,7,8 typed twice stores the MD5 of "[5, 6, 7, 8]" and sets
        // LOCK_TYPE to LOCK_PIN.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent change = nextStarted(settings, CreatePasswordActivity.class);
        Activity create = show(CreatePasswordActivity.class, change);
        assertEquals(View.VISIBLE, create.findViewById(R.id.digital_view_parent).getVisibility());
        int[] pin = {R.id.digital_5, R.id.digital_6, R.id.digital_7, R.id.digital_8};
        typePin(create, pin);
        typePin(create, pin);
        assertTrue(create.isFinishing());
        assertEquals(Md5Util.md5("[5, 6, 7, 8]"), new SettingShare(app).getString(SettingShare.PASSWORD_KEY));
        assertEquals("LOCK_PIN", AppUtils.getPreferences(app, "LOCK_TYPE", "LOCK_IMG"));

        // The question row opens CreateQuestionActivity; saving position 3 stores it as a long
        // together with the answer and finishes that screen.
        settings.findViewById(R.id.applock_question).performClick();
        Activity question = show(CreateQuestionActivity.class, nextStarted(settings, CreateQuestionActivity.class));
        answer(question, 3, "Paris");
        assertTrue(question.isFinishing());
        assertEquals(3, new SettingShare(app).getLong(SettingShare.QUESTION_KEY));
        assertEquals("Paris", new SettingShare(app).getString(SettingShare.ANSWER_KEY));
    }
}
