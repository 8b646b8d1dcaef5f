/*
 * main runs the Launch test through JUnitCore so the start can be run as a program. It prints each
 * failure's trace and exits with 1 on failure, 0 on success. Launch resolves the launcher activity
 * from the package manager rather than naming it, then builds it with that intent. UiWait.settle
 * is called before each capture, so background tasks and what they post to the main thread have
 * run. The ServerRule is applied before the test method runs, so it is up before any activity
 * starts.
 */
package cn.com.norvivel.oneyear;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServerRule;

/**
 * The start: brings up the server stand-in, launches the manifest's launcher activity in
 * Robolectric, prints the texts it shows and writes target/start.png; then taps through the
 * first-launch splash and does the same for the main screen (target/start-main.png).
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit status lets a script tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Fixes the screen to 360x640 dp at xhdpi, so every capture has the same size.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Rule
        public ServerRule server = new ServerRule();

        @Test
        public void start() throws Exception {
            // Must run before the activity is built, so the activity's first AsyncTask already
            // goes through UiWait's counted worker.
            UiWait.install();
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            // Gives the intent an explicit component, so the activity receives the same intent a
            // launcher tap would send.
            launcher.setClassName(app, info.activityInfo.name);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the window is laid out
            // for drawing.
            Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
            UiWait.settle();
            show(activity, "start.png");

            ViewPager splash = activity.findViewById(R.id.viewpager);
            // Only when the launcher screen holds the splash pager does the second capture happen.
            if (splash != null) {
                // Moving to the last page runs onPageSelected, which makes bt_start visible, as a
                // swipe would.
                splash.setCurrentItem(splash.getAdapter().getCount() - 1);
                activity.findViewById(R.id.bt_start).performClick();
                UiWait.settle();
                show(activity, "start-main.png");
            }
        }

        private static void show(Activity activity, String png) throws IOException {
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // Dialogs have their own windows outside the decor view, so their texts are printed
            // separately, and only for dialogs still showing.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    System.out.println("-- dialog");
                    printTexts(d.getWindow().getDecorView());
                }
            }
            // Drawing the decor view captures the activity window only, not its dialogs.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if target
            // does not exist.
            File out = new File("target", png);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        }

        private static void printTexts(View view) {
            // isShown also checks ancestors, so hidden views and their whole subtrees are skipped.
            if (!view.isShown()) {
                return;
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            // Falls back to the content description for views without text, so described image
            // buttons are still printed.
            if (TextUtils.isEmpty(text)) {
                text = view.getContentDescription();
            }
            if (!TextUtils.isEmpty(text)) {
                System.out.println(text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
