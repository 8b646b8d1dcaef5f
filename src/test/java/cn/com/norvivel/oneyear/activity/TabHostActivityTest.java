/*
 * Robolectric tests for TabHostActivity's start-up paths, run against a stub server rule: the
 * first-launch splash and tab buttons, the version check with its update dialog and
 * DownloadService, the offline check, the yearly download banner, and the double back press. Each
 * test seeds preferences with setFirstLauncher or loggedInWithBirthday before calling launch, so
 * the values are in place when the activity's setup runs. The download tests start DownloadService
 * by hand from an intent and poll notification id 0 through notificationText until it shows the
 * expected text. setUp resets UiWait and the static banner flag before every test.
 */
package cn.com.norvivel.oneyear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.norvivel.oneyear.OneYearApplication;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.UiWait;
import cn.com.norvivel.oneyear.baidu.push.PushUtils;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.fragment.settings.DownloadService;
import cn.com.norvivel.oneyear.fragment.settings.SettingFragment;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.widgets.SplashScreenView;
import cn.com.norvivel.oneyear.widgets.UpdateDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class TabHostActivityTest {
    /**
     * The rule gives each test a stub server; tests use it to set the latest version and to check
     * which requests arrived.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each one starts from the same UI-wait state and banner flag.
     */
    @Before
    public void setUp() {
        UiWait.install();
        // appBannerDeleted is static state, so a deletion in one test would otherwise still hide
        // the banner in the next.
        OneYearApplication.appBannerDeleted = false;
    }

    /**
     * Every test gets its activity here; setup() takes the activity through create, start and
     * resume.
     */
    private ActivityController<TabHostActivity> launch() {
        ActivityController<TabHostActivity> c = Robolectric.buildActivity(TabHostActivity.class).setup();
        // UiWait.settle runs after setup so the assertions see the screen once its start-up work
        // has been handled.
        UiWait.settle();
        return c;
    }

    /**
     * Both values go through PreferencesUtils with the given Context, so the activity launched
     * afterwards reads them as already saved.
     */
    private static void loggedInWithBirthday(Context c, String birthday) {
        PreferencesUtils.saveBooleanToSP(c, true);
        PreferencesUtils.saveBirthday(c, birthday);
    }

    /**
     * Builds a yyyy-MM-dd date relative to today: for example, yearsAgo(1, -3) subtracts one year
     * and then three days, so the first birthday was three days ago, while yearsAgo(1, 1) lands
     * one day short of a full year.
     */
    private static String yearsAgo(int years, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -years);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /** The first start shows the splash over the tabs until its start button; then the tabs work. */
    @Test
    public void firstStartShowsSplashThenTabs() {
        // No preferences are seeded here, so this is the first launch and the splash view is added
        // as the last child of R.id.parent.
        TabHostActivity a = launch().get();
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushUtils.getMetaValue(a, "api_key"));
        ViewGroup parent = a.findViewById(R.id.parent);
        View splash = parent.getChildAt(parent.getChildCount() - 1);
        assertTrue(splash instanceof SplashScreenView);
        assertEquals(View.GONE, a.findViewById(R.id.tabhost_bottom).getVisibility());
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View start = splash.findViewById(R.id.bt_start);
        assertEquals(View.GONE, start.getVisibility());
        // The start button stays hidden until the pager reaches its last page, index 2 of the 3.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // indexOfChild returns -1 once the start click has taken the splash out of the parent.
        assertEquals(-1, parent.indexOfChild(splash));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabhost_bottom).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_qipao).getVisibility());

        // The second launch sees the preferences saved by the first run, so no splash covers the
        // tabs.
        TabHostActivity again = launch().get();
        ViewGroup parent2 = again.findViewById(R.id.parent);
        assertFalse(parent2.getChildAt(parent2.getChildCount() - 1) instanceof SplashScreenView);

        // The create button and the iv_qipao bubble both start CreateActivity for a result, and
        // each is checked on its own.
        again.findViewById(R.id.create_btn).performClick();
        assertEquals(CreateActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        again.findViewById(R.id.iv_qipao).performClick();
        assertEquals(CreateActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
        again.findViewById(R.id.settings_btn).performClick();
        UiWait.settle();
        assertTrue(again.getFragment() instanceof SettingFragment);
        // With no login saved, my space shows LoginFragment and hides the bottom tab bar.
        again.findViewById(R.id.my_space_btn).performClick();
        UiWait.settle();
        assertTrue(again.getFragment() instanceof LoginFragment);
        assertEquals(View.GONE, again.findViewById(R.id.tabhost_bottom).getVisibility());
    }

    /** A newer version on the server offers the update; its confirm downloads the file. */
    @Test
    public void startupVersionCheckOffersAndDownloadsUpdate() throws Exception {
        // Clearing the first-launch flag skips the splash, so the version check runs at start-up.
        PreferencesUtils.setFirstLauncher(app, false);
        server.setLatestVersion(2, "2.0 新版本");
        TabHostActivity a = launch().get();
        assertTrue(server.requests().contains("GET /v1/version/check"));
        assertEquals(a.getString(R.string.check_update_yes), ShadowToast.getTextOfLatestToast());
        UpdateDialog dialog = null;
        // UpdateDialog is a support DialogFragment, so it is found among the fragment manager's
        // fragments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateDialog) {
                dialog = (UpdateDialog) f;
            }
        }
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertEquals("2.0 新版本", shadowOf(shown).getMessage().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm click's posted work start the download service.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started services instead of running them, so the test reads the
        // intent and runs DownloadService itself.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("https://api.example/files/update.apk", download.getStringExtra("updateUrl"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String done = a.getString(R.string.download_success);
        // Polls every 50 ms, up to 600 times (about 30 s), until notification 0 shows the success
        // text.
        for (int i = 0; i < 600 && !done.equals(notificationText(nm)); i++) {
            Thread.sleep(50);
        }
        assertEquals(done, notificationText(nm));
        File apk = new File(StorageUtils.getCacheDirectory(app), "update.apk");
        // The stub server serves this content for version 2, so reading it back proves the file
        // was written from the download.
        assertEquals("update 2 2.0 新版本", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** A download that fails says so in its notification. */
    @Test
    public void failedDownloadSaysSo() throws Exception {
        // The URL names a file the stub server does not serve.
        Intent download = new Intent(app, DownloadService.class)
                .putExtra("updateUrl", "https://api.example/files/missing.apk");
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = app.getString(R.string.network_fail);
        for (int i = 0; i < 600 && !failed.equals(notificationText(nm)); i++) {
            Thread.sleep(50);
        }
        assertEquals(failed, notificationText(nm));
        // After the failure, no missing.apk is left in the cache directory.
        assertFalse(new File(StorageUtils.getCacheDirectory(app), "missing.apk").exists());
    }

    /**
     * Reads notification id 0, the one both download tests poll; returns null while none is
     * posted, so the polling loops keep waiting.
     */
    private static String notificationText(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(0);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    /** With no network the start-up check only says so. */
    @Test
    public void startupVersionCheckOfflineSaysNetworkFails() {
        PreferencesUtils.setFirstLauncher(app, false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the start-up check shows a network_fail alert and sends nothing
        // to the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        TabHostActivity a = launch().get();
        assertEquals(a.getString(R.string.network_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(server.requests().contains("GET /v1/version/check"));
    }

    /** The banner shows a year after the birthday; delete hides it until the home key. */
    @Test
    public void bannerDeletedStaysHiddenUntilHomeKey() {
        PreferencesUtils.setFirstLauncher(app, false);
        // Saves a birthday one year and three days ago, so the banner is due.
        loggedInWithBirthday(app, yearsAgo(1, -3));
        ActivityController<TabHostActivity> c = launch();
        View banner = c.get().findViewById(R.id.app_banner_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        c.get().findViewById(R.id.app_banner_delete_btn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Pausing and resuming re-checks the banner, and the deleted flag keeps it hidden.
        c.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        // A close-system-dialogs broadcast whose reason is homekey is what clears the deletion;
        // the looper idle delivers it before the next resume.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        c.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /** The banner's dates: from the first day of the second year on, only when logged in. */
    @Test
    public void bannerDates() {
        PreferencesUtils.setFirstLauncher(app, false);
        // A birthday exactly one year ago is the first day of the second year, the earliest date
        // on which the banner shows.
        loggedInWithBirthday(app, yearsAgo(1, 0));
        TabHostActivity a = launch().get();
        View banner = a.findViewById(R.id.app_banner_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The slashes do not match the yyyy-MM-dd form the tests save, so the banner keeps its
        // previous visibility.
        PreferencesUtils.saveBirthday(a, "2015/01/01");
        a.showAppDownloadBannerOrNot();
        assertEquals("unparsable birthday leaves it as it was", View.VISIBLE, banner.getVisibility());
        // One day short of a full year, the banner is hidden.
        PreferencesUtils.saveBirthday(a, yearsAgo(1, 1));
        a.showAppDownloadBannerOrNot();
        assertEquals(View.GONE, banner.getVisibility());
        PreferencesUtils.saveBirthday(a, yearsAgo(3, 0));
        a.showAppDownloadBannerOrNot();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Logged out, the banner is hidden even though the birthday qualifies.
        PreferencesUtils.saveBooleanToSP(a, false);
        a.showAppDownloadBannerOrNot();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Back on the main screen: the first press warns, a second within 2 s exits. */
    @Test
    public void doubleBackPressExits() throws Exception {
        PreferencesUtils.setFirstLauncher(app, false);
        TabHostActivity a = launch().get();
        // The first back press shows the exit toast and does not finish the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.tab_host_login_out_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Sleeping 2100 ms lets the 2 s window lapse, so the next press counts as a first press
        // again and shows a second toast.
        Thread.sleep(2100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        // This press comes within 2 s of the previous one, so the activity finishes.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
