/*
 * Shared helpers for the personal-space tests: they clear cached database singletons, build real
 * JPEG and MP4 files with the machine's ffmpeg, give a VideoView the probed clip length, and step
 * the Robolectric main looper until a condition holds. startLoggedIn comes first: it resets the
 * singletons, registers a user on the stub server and logs in through CommonRequest. openMyPage
 * then clicks the tab and uses waitUntil to wait for the page and its two child fragments. Every
 * wait in these helpers goes through waitUntil, so each asynchronous step shares its 30-second
 * limit.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.activity.TabHostActivity;
import cn.com.norvivel.oneyear.cinema.activity.MediaFixtures;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.fragment.register.CommonRequest;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import stubs.server.ServerRule;

/** 个人空间各测试共用：登录、打开个人空间、用ffmpeg做真实的媒体文件、等待异步任务 */
public class MySpaceTestSupport {

    /**
     * Phone number used both for the user added on the server and for the login request, which
     * keeps the two in step.
     */
    public static final String MOBILE = "13800000001";

    /** 单例里留着上一个测试的Context，每个测试前清掉 */
    public static void resetSingletons() throws Exception {
        for (Object[] f : new Object[][] { { PhotosDB.class, "mInstance" },
                { MicroFilmDatabaseManager.class, "INSTANCE" } }) {
            // getDeclaredField throws NoSuchFieldException if either class renames its field, and
            // the test then fails at setup.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            // The fields are private, so access is opened before the write; the null target passed
            // to set means a static field.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** 运行机器上的ffmpeg，生成out */
    public static File ffmpeg(File out, String... args) throws Exception {
        // Five extra slots: four fixed options go before the caller's arguments and the output
        // path goes last. For example, two args give a seven-element command: ffmpeg -y -loglevel
        // error a b out.
        String[] cmd = new String[args.length + 5];
        cmd[0] = "ffmpeg";
        // -y overwrites an existing output, so a rerun into the same folder doesn't stop at a
        // prompt; the log level keeps output to errors.
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        cmd[cmd.length - 1] = out.getPath();
        MediaFixtures.run(cmd);
        return out;
    }

    /**
     * Single-frame 124x140 still of one solid colour from the lavfi colour source; the colour name
     * goes straight into the filter string.
     */
    public static File jpeg(File dir, String name, String color) throws Exception {
        return ffmpeg(new File(dir, name + ".jpg"), "-f", "lavfi", "-i", "color=c=" + color + ":s=124x140",
                "-frames:v", "1");
    }

    /**
     * Three-second 160x120 test pattern at 10 frames per second, with the pixel format set
     * explicitly.
     */
    public static File clip(File dir, String name) throws Exception {
        return ffmpeg(new File(dir, name + ".mp4"), "-f", "lavfi", "-i",
                "testsrc=duration=3:size=160x120:rate=10", "-pix_fmt", "yuv420p");
    }

    /** 像设备的播放器一样：按ffprobe量出的真实时长准备好视频，回调OnPrepared（若有） */
    public static void prepared(VideoView videoView, File clip) throws Exception {
        // ffprobe prints only the container duration in seconds as a bare number, e.g. about 3 for
        // clip(), which becomes 3000 ms below.
        String seconds = MediaFixtures.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", clip.getPath());
        ShadowVideoView shadow = shadowOf(videoView);
        // The cast truncates to whole milliseconds, so 3.0004 s gives 3000.
        shadow.setDuration((int) (Double.parseDouble(seconds) * 1000));
        // Without a registered listener only the duration is set; a listener reached here receives
        // null in place of the MediaPlayer.
        if (shadow.getOnPreparedListener() != null) {
            shadow.getOnPreparedListener().onPrepared(null);
        }
    }

    /** 主线程时钟每次前进20ms并跑完到期的消息，直到条件成立（AsyncTask在后台线程） */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is in real time, because the condition can depend on background threads
        // that the shadow clock does not drive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // Advancing the shadow clock runs delayed posts on the main thread; the real sleep
            // below gives background tasks time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here once 30 s have passed.
                fail("timed out");
            }
            Thread.sleep(20);
        }
        // This final idle runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 注册用户、启动主界面并像登录页一样登录；返回服务器上的userId */
    public static TabHostActivity startLoggedIn(ServerRule server) throws Exception {
        // Runs before the activity is built, so the databases are created again against this
        // test's Context.
        resetSingletons();
        int userId = server.addUser(MOBILE, "123456", "小明", "2024-01-01");
        TabHostActivity a = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        PreferencesUtils.setFirstLauncher(a, false);
        // The cookie is cleared before the real login request and set afterwards, as the login
        // page does.
        PreferencesUtils.setRequestCookie(a, null);
        // requestLogin returns the server's JSON text; its result object carries the nickname and
        // userId saved below.
        JSONObject r = new JSONObject(CommonRequest.requestLogin(a, MOBILE, "123456")).getJSONObject("result");
        PreferencesUtils.saveUserInfo(a, r.getString("nickname"), "" + r.getInt("userId"), MOBILE);
        // Sets the same logged-in flag that AccountTest reads after a login through the UI.
        PreferencesUtils.saveBooleanToSP(a, true);
        PreferencesUtils.setRequestCookie(a, "cookie");
        // Confirms that the login matched the user just registered.
        assertEquals(userId, r.getInt("userId"));
        return a;
    }

    /** 点“个人空间”，等个人页和两个列表加载完 */
    public static MyPageFragment openMyPage(final TabHostActivity a) throws Exception {
        a.findViewById(R.id.my_space_btn).performClick();
        // Both the type and isResumed are checked, since the fragment can be current before it is
        // resumed.
        waitUntil(() -> a.getFragment() instanceof MyPageFragment && a.getFragment().isResumed());
        final MyPageFragment page = (MyPageFragment) a.getFragment();
        // The personal page hosts two child fragments; waiting for both lets callers search them
        // right away.
        waitUntil(() -> page.getChildFragmentManager().getFragments().size() == 2);
        return page;
    }
}
