/*
 * Robolectric tests of the settings tab and the pages it opens: update check, common questions,
 * user agreement, feedback, clearing app data and logout. setUp only installs UiWait and clears
 * the first-launch flag, so a test can store preferences before openSettings builds
 * TabHostActivity and clicks the settings button. The helpers act on the current fragment and
 * settle the UI after each click. webViewUrl reads the last URL a WebView was asked to load.
 * Server-backed steps go through the stub ServerRule, whose records are checked afterwards.
 */
package cn.com.norvivel.oneyear.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.UiWait;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.fragment.register.LoginFragment;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

/** The Settings tab and its pages, inside the real TabHostActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private TabHostActivity activity;

    @Before
    public void setUp() {
        UiWait.install();
        PreferencesUtils.setFirstLauncher(app, false);
    }

    /**
     * Building the activity here rather than in setUp lets a logout test set the logged-in flag
     * first.
     */
    private void openSettings() {
        activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        UiWait.settle();
        activity.findViewById(R.id.settings_btn).performClick();
        UiWait.settle();
        assertTrue(activity.getFragment() instanceof SettingFragment);
    }

    private void click(int id) {
        activity.getFragment().getView().findViewById(id).performClick();
        UiWait.settle();
    }

    private void type(int id, String text) {
        ((EditText) activity.getFragment().getView().findViewById(id)).setText(text);
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The shadow records the last URL passed to loadUrl, which is what the tests compare.
     */
    private String webViewUrl(int id) {
        WebView web = activity.getFragment().getView().findViewById(id);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** From Settings: the page shows the version and says when there is no newer one. */
    @Test
    public void checkUpdatePageSaysLatest() {
        openSettings();
        click(R.id.rl_update);
        assertEquals("1.0", ((TextView) activity.getFragment().getView().findViewById(R.id.tv_version)).getText().toString());
        // The toast relies on the stub server reporting no newer version.
        click(R.id.btn_check_update);
        assertEquals(activity.getString(R.string.check_update_no), ShadowToast.getTextOfLatestToast());
    }

    /** The common-questions page opens with its title and URL, without the tabs. */
    @Test
    public void problemPageShowsQuestionsUrl() {
        openSettings();
        click(R.id.rl_problem);
        assertTrue(activity.getFragment() instanceof ProblemFragment);
        assertEquals(activity.getString(R.string.settings_problem),
                ((TextView) activity.getFragment().getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals(APIValue.PROBLEM_URL, webViewUrl(R.id.wb_problem));
        // The bottom tab bar is hidden while the questions page is up.
        assertEquals(View.GONE, activity.findViewById(R.id.tabhost_bottom).getVisibility());
    }

    /** The agreement from the server when online, from the asset when not. */
    @Test
    public void userAgreementOnlineAndOffline() throws Exception {
        openSettings();
        click(R.id.rl_update);
        click(R.id.tv_agreement);
        assertTrue(activity.getFragment() instanceof UserAgreementFragment);
        // While online, the page loads the agreement from the server.
        assertEquals("https://api.app.example/resources/protocal.html", webViewUrl(R.id.wv_user_agreement));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Closes the agreement page so the next tap creates it again and checks connectivity
        // again.
        activity.removeSingleFragment();
        click(R.id.tv_agreement);
        // Offline, it falls back to the bundled asset.
        assertEquals("file:///android_asset/protocal.html", webViewUrl(R.id.wv_user_agreement));
        // The asset must exist and hold the agreement text, not only be referenced.
        try (InputStream in = app.getAssets().open("protocal.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }

    /** Empty content and empty contact are refused; the text reaches the server. */
    @Test
    public void feedbackChecksThenSends() {
        openSettings();
        click(R.id.rl_feedback);
        assertTrue(activity.getFragment() instanceof FeedBackFragment);
        // An empty form is refused on content first, then on contact.
        click(R.id.btn_feedback_send);
        assertEquals(activity.getString(R.string.feed_back_error), dialogMessage());
        type(R.id.edit_feedback, "希望增加更多模板");
        click(R.id.btn_feedback_send);
        assertEquals(activity.getString(R.string.feed_back_tel_error), dialogMessage());
        type(R.id.edit_feedback_tel, "13800138000");
        click(R.id.btn_feedback_send);
        // The first feedback record on the stub server holds both fields as typed.
        Map<String, Object> sent = server.feedback().get(0);
        assertEquals("希望增加更多模板", sent.get("content"));
        assertEquals("13800138000", sent.get("contactInfo"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // After sending, the page closes back to settings.
        assertTrue(activity.getFragment() instanceof SettingFragment);
    }

    /** Cache, files, databases and preferences are cleared, then the toast. */
    @Test
    public void clearDataRemovesAppData() throws Exception {
        openSettings();
        // A nested folder in the cache shows that directories are removed, not only files.
        File cached = new File(app.getCacheDir(), "img/cached.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        File saved = new File(app.getFilesDir(), "saved.txt");
        assertTrue(saved.createNewFile());
        // An extra database and a stored preference cover the other kinds of data the clear must
        // remove.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("extra.db"), null).close();
        PreferencesUtils.saveBooleanToSP(app, true);

        click(R.id.rl_clear);
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());
        assertFalse(saved.exists());
        // An empty databaseList means every database, extra.db included, was deleted.
        assertEquals(0, app.databaseList().length);
        // Expects the default preferences file to hold no entries at all.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertEquals(activity.getString(R.string.setting_clear_success), ShadowToast.getTextOfLatestToast());
    }

    /** Cancelling the logout leaves Settings with its tabs. */
    @Test
    public void logoutCancelKeepsTabs() {
        // Stored before the activity is built, so the settings page shows the logout button.
        PreferencesUtils.saveBooleanToSP(app, true);
        openSettings();
        click(R.id.btn_login_or_exit);
        // The negative button cancels without logging out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UiWait.settle();
        assertTrue(activity.getFragment() instanceof SettingFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabhost_bottom).getVisibility());
    }

    /** Confirm, /user/logout, the login page comes up. */
    @Test
    public void logoutEndsSessionAndShowsLogin() {
        // Nobody is logged in yet, so the button below opens the login page instead of a
        // confirmation.
        server.addUser("13800138000", "secret1", "小宝", "2020-01-01");
        openSettings();
        click(R.id.btn_login_or_exit);
        assertTrue(activity.getFragment() instanceof LoginFragment);
        type(R.id.login_ed_nickname, "13800138000");
        type(R.id.login_ed_password, "secret1");
        click(R.id.login_btn);
        // The stub server now holds a session for the number.
        assertTrue(server.isLoggedIn("13800138000"));
        // Back to settings, where the same button now reads as logout.
        activity.findViewById(R.id.settings_btn).performClick();
        UiWait.settle();
        Button exit = activity.getFragment().getView().findViewById(R.id.btn_login_or_exit);
        assertEquals(activity.getString(R.string.login_out), exit.getText().toString());

        click(R.id.btn_login_or_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.setting_loginout), shadowOf(confirm).getMessage().toString());
        // Confirming sends the logout request, clears the local flag and brings back the login
        // page.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UiWait.settle();
        assertFalse(server.isLoggedIn("13800138000"));
        assertFalse(PreferencesUtils.getBooleanFromSP(app));
        assertEquals(activity.getString(R.string.setting_loginout_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragment() instanceof LoginFragment);
    }
}
