/*
 * Robolectric tests of the account screens reached from the personal-space tab when no one is
 * logged in: login, registration with a captcha and a birthday picker, and password reset. Each is
 * driven through real views against the stub ServerRule. setUp installs UiWait, clears the
 * first-launch flag, builds TabHostActivity and clicks the personal-space button, which must show
 * LoginFragment. Every helper then acts on whichever fragment is current. click settles the UI
 * after each tap, so toasts, dialogs and server replies are ready for the next assertion, while
 * type only sets text. tearDown resets the static flag that one test sets.
 */
package cn.com.norvivel.oneyear.fragment.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.UiWait;
import cn.com.norvivel.oneyear.activity.CreateActivity;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerRule;

/** Log in, register and reset password, inside the real TabHostActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Eleven-digit number that passes the client's format check, unlike the five-digit one used in
     * the refusals.
     */
    private static final String PHONE = "13912345678";

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Same Application the activity uses, so preferences read through it are the ones the screens
     * wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TabHostActivity activity;

    @Before
    public void setUp() {
        UiWait.install();
        PreferencesUtils.setFirstLauncher(app, false);
        activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        UiWait.settle();
        activity.findViewById(R.id.my_space_btn).performClick();
        UiWait.settle();
        // Guard that every test starts on the login page, which the helpers and tests build on.
        assertTrue(activity.getFragment() instanceof LoginFragment);
    }

    @After
    public void tearDown() {
        // The flag is static and outlives a test in the same JVM, so it is reset whatever the test
        // did.
        TabHostActivity.isFromCreatActivity = false;
    }

    /**
     * Looks the id up in the current fragment's view, so a click after a screen change reaches the
     * new screen.
     */
    private void click(int id) {
        activity.getFragment().getView().findViewById(id).performClick();
        UiWait.settle();
    }

    private void type(int id, String text) {
        ((EditText) activity.getFragment().getView().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.getFragment().getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads only the latest alert, so each check is asserted right after the click that caused it.
     */
    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void login(String phone, String password) {
        type(R.id.login_ed_nickname, phone);
        type(R.id.login_ed_password, password);
        click(R.id.login_btn);
    }

    /** A right login keeps the user's data, reads the gift count and returns. */
    @Test
    public void loginSavesUserAndReturns() {
        // addUser returns the server's id, which is compared below with the id the app stored.
        int userId = server.addUser(PHONE, "secret1", "小宝", "2020-05-06");
        // With a gift count of 2, the apply-gift flag is expected to be stored after login.
        server.setGiftCount(PHONE, 2);
        login(PHONE, "secret1");
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesUtils.getBooleanFromSP(app));
        // getUserInfo returns nickname, user id, phone and birthday at indices 0 to 3.
        String[] info = PreferencesUtils.getUserInfo(app);
        assertEquals("小宝", info[0]);
        assertEquals(String.valueOf(userId), info[1]);
        assertEquals(PHONE, info[2]);
        assertEquals("2020-05-06", info[3]);
        assertTrue(PreferencesUtils.getApplyGift(app));
        // The request log shows the app asked for the gift count after logging in.
        assertTrue(server.requests().contains("POST /v1/user/gift/count"));
        // A null current fragment means the login page was removed.
        assertNull(activity.getFragment());
    }

    /** From the create screen a login goes back to CreateActivity. */
    @Test
    public void loginFromCreateReturnsThere() {
        server.addUser(PHONE, "secret1", "小宝", "2020-05-06");
        // Static flag that sends a successful login on to CreateActivity; the login is expected to
        // clear it.
        TabHostActivity.isFromCreatActivity = true;
        login(PHONE, "secret1");
        assertEquals(CreateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TabHostActivity.isFromCreatActivity);
    }

    /** The login checks in order, then the server's refusals. */
    @Test
    public void loginRefusals() {
        // Order matters: each attempt fixes the previous error so the next check is reached. Local
        // checks show an alert and server refusals show a toast.
        server.addUser(PHONE, "secret1", "小宝", "2020-05-06");
        login("", "");
        assertEquals(activity.getString(R.string.login_put_phone_err), dialogMessage());
        login(PHONE, "");
        assertEquals(activity.getString(R.string.login_put_pass_err), dialogMessage());
        // Five digits fail the phone-format check.
        login("12345", "secret1");
        assertEquals(activity.getString(R.string.phone_err), dialogMessage());
        // Well-formed but unknown number, so the server refuses it as not registered.
        login("13700000000", "secret1");
        assertEquals(activity.getString(R.string.login_no_register), ShadowToast.getTextOfLatestToast());
        login(PHONE, "wrong11");
        assertEquals(activity.getString(R.string.login_info_error), ShadowToast.getTextOfLatestToast());
        // No failed attempt leaves the logged-in flag set.
        assertFalse(PreferencesUtils.getBooleanFromSP(app));
    }

    /** Captcha with countdown, birthday picker, register; a taken number is refused. */
    @Test
    public void registerWithCaptchaAndBirthday() {
        click(R.id.register_btn);
        assertTrue(activity.getFragment() instanceof RegisterFragment);
        type(R.id.register_ed_name, "小宝");
        click(R.id.register_ed_birthday);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2024, 4, 6);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UiWait.settle();
        assertEquals("2024-05-06", text(R.id.register_ed_birthday));

        type(R.id.register_ed_phone, PHONE);
        click(R.id.register_bt_getauthcode);
        assertEquals(activity.getString(R.string.authcod_send_success), ShadowToast.getTextOfLatestToast());
        // Advancing the main looper one second lets the countdown tick, updating the timer text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(R.id.register_authcode_time).endsWith(activity.getString(R.string.authcod_send_time)));
        // The button stays unclickable while the countdown runs, so a second code can't be
        // requested.
        assertFalse(activity.getFragment().getView().findViewById(R.id.register_bt_getauthcode).isClickable());

        type(R.id.register_ed_password, "secret1");
        type(R.id.sureregister_ed_password, "secret1");
        // Reads the code the stub server issued for this number.
        type(R.id.register_ed_authcode, server.captcha(PHONE));
        click(R.id.register_bt_register);
        assertEquals(activity.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = server.user(PHONE);
        assertEquals("小宝", user.get("nickname"));
        assertEquals("2024-05-06", user.get("birthDate"));
        assertTrue(activity.getFragment() instanceof LoginFragment);

        // Second pass with the now-registered number; the birthday is typed directly instead of
        // picked.
        click(R.id.register_btn);
        type(R.id.register_ed_name, "二宝");
        type(R.id.register_ed_birthday, "2024-06-01");
        type(R.id.register_ed_phone, PHONE);
        click(R.id.register_bt_getauthcode);
        type(R.id.register_ed_password, "secret2");
        type(R.id.sureregister_ed_password, "secret2");
        type(R.id.register_ed_authcode, server.captcha(PHONE));
        click(R.id.register_bt_register);
        // The server's refusal text is shown in an alert, and the existing user's nickname stays
        // unchanged.
        assertEquals("该手机号已注册", dialogMessage());
        assertEquals("小宝", server.user(PHONE).get("nickname"));
    }

    /** The register checks in the code's order, then the number's form and the captcha. */
    @Test
    public void registerRefusalsInOrder() {
        click(R.id.register_btn);
        // Each row holds the expected error, then the field and text that clear it, so the rows
        // follow the fragment's check order. For example, password 12345 passes the empty check
        // but trips the length check two rows later, after the confirm check.
        Object[][] steps = {
                {R.string.register_name_err, R.id.register_ed_name, "小宝"},
                {R.string.register_birthday_err, R.id.register_ed_birthday, "2024-05-06"},
                {R.string.register_phone_err, R.id.register_ed_phone, "12345"},
                {R.string.register_pass_err, R.id.register_ed_password, "12345"},
                {R.string.register_passsure_err, R.id.sureregister_ed_password, "54321"},
                {R.string.register_passlenth_err, R.id.register_ed_password, "123456"},
                {R.string.register_authcodenull_err, R.id.register_ed_authcode, "000000"},
                {R.string.register_passdifferent_err, R.id.sureregister_ed_password, "123456"},
                {R.string.phone_err, R.id.register_ed_phone, PHONE},
                {R.string.register_captcha, 0, null},
        };
        // Click, check the alert, then type the fix; the last row has no fix because the wrong
        // code 000000 is the final refusal.
        for (Object[] step : steps) {
            click(R.id.register_bt_register);
            assertEquals(activity.getString((Integer) step[0]), dialogMessage());
            if (step[2] != null) {
                type((Integer) step[1], (String) step[2]);
            }
        }
        // After all these refusals no user exists for the number.
        assertNull(server.user(PHONE));
    }

    /** The server checks the code against the number it was sent to (the number fixed after the code came). */
    @Test
    public void codeCountsOnlyForItsNumber() {
        // Differs from PHONE only in its last digit: a valid number that no code was sent to.
        String other = "13912345679";
        click(R.id.register_btn);
        type(R.id.register_ed_name, "小宝");
        type(R.id.register_ed_birthday, "2024-05-06");
        type(R.id.register_ed_phone, PHONE);
        click(R.id.register_bt_getauthcode);
        // The number changes after the code was sent; the code belongs to PHONE, so the server
        // must refuse it for other.
        type(R.id.register_ed_phone, other);
        type(R.id.register_ed_password, "secret1");
        type(R.id.sureregister_ed_password, "secret1");
        type(R.id.register_ed_authcode, server.captcha(PHONE));
        click(R.id.register_bt_register);
        // No account for other, and the page stays open.
        assertNull(server.user(other));
        assertTrue(activity.getFragment() instanceof RegisterFragment);

        // Both numbers now have accounts, so reset can be tried the same way.
        server.addUser(PHONE, "oldpass1", "小宝", "2020-05-06");
        server.addUser(other, "oldpass2", "二宝", "2021-05-06");
        // Closes the register page to return to login, where the reset button is.
        activity.removeSingleFragment();
        UiWait.settle();
        click(R.id.reset_password__btn);
        type(R.id.reset_ed_phone, PHONE);
        click(R.id.reset_bt_getauthcode);
        type(R.id.reset_ed_phone, other);
        type(R.id.reset_ed_password, "newpass1");
        type(R.id.reset_ed_surepassword, "newpass1");
        type(R.id.reset_ed_authcode, server.captcha(PHONE));
        click(R.id.reset_bt_findpass);
        // other keeps its old password, because the code for PHONE did not reset it.
        assertEquals("oldpass2", server.user(other).get("password"));
        assertTrue(activity.getFragment() instanceof ResetPasswordFragment);
    }

    /** Captcha, checks, reset; then the new password logs in and the old one doesn't. */
    @Test
    public void resetPasswordThenLogin() {
        server.addUser(PHONE, "oldpass1", "小宝", "2020-05-06");
        click(R.id.reset_password__btn);
        assertTrue(activity.getFragment() instanceof ResetPasswordFragment);
        // An empty phone is the first reset check.
        click(R.id.reset_bt_findpass);
        assertEquals(activity.getString(R.string.register_phone_err), dialogMessage());
        type(R.id.reset_ed_phone, PHONE);
        click(R.id.reset_bt_getauthcode);
        assertEquals(activity.getString(R.string.authcod_send_success), ShadowToast.getTextOfLatestToast());
        type(R.id.reset_ed_password, "newpass1");
        // Mismatched confirmation, caught before the code is checked.
        type(R.id.reset_ed_surepassword, "newpass2");
        type(R.id.reset_ed_authcode, server.captcha(PHONE));
        click(R.id.reset_bt_findpass);
        assertEquals(activity.getString(R.string.register_passdifferent_err), dialogMessage());
        type(R.id.reset_ed_surepassword, "newpass1");
        // Six digits but not the issued code, so it is refused.
        type(R.id.reset_ed_authcode, "000000");
        click(R.id.reset_bt_findpass);
        assertEquals(activity.getString(R.string.register_captcha), dialogMessage());
        type(R.id.reset_ed_authcode, server.captcha(PHONE));
        click(R.id.reset_bt_findpass);
        assertEquals(activity.getString(R.string.resetpass_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragment() instanceof LoginFragment);

        // The old password now fails at the server and the new one succeeds.
        login(PHONE, "oldpass1");
        assertEquals(activity.getString(R.string.login_info_error), ShadowToast.getTextOfLatestToast());
        login(PHONE, "newpass1");
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }
}
