/*
 * Tests PlayCinemaFullScreenActivity with real video files. The tests cover starting at the
 * "current" extra, the pause and play buttons, seeking by the bar, the volume keys, placing the
 * time label over the thumb on a wide screen, and not reloading after a player error. clip,
 * ffmpeg, prepared and waitUntil come from the statically imported MySpaceTestSupport. play builds
 * and sets up the activity from a file Uri and a start position in ms.
 */
package cn.com.norvivel.oneyear.cinema.activity;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.widgets.MyVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayCinemaFullScreenActivityTest {

    /**
     * A fresh folder for each test, deleted afterwards, holds the generated videos.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsFromTheGivenPositionPausesSeeksAndSetsVolume() throws Exception {
        File video = clip(tmp.getRoot(), "v");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayCinemaFullScreenActivity.class)
                .putExtra("video_url", Uri.fromFile(video).toString()).putExtra("current", 1200);
        final PlayCinemaFullScreenActivity a = Robolectric.buildActivity(PlayCinemaFullScreenActivity.class, intent)
                .setup().get();
        final MyVideoView videoView = (MyVideoView) a.findViewById(R.id.full_screen_video);
        prepared(videoView, video);
        assertTrue(videoView.isPlaying());
        assertEquals(1200, videoView.getCurrentPosition());
        final SeekBar bar = (SeekBar) a.findViewById(R.id.player_bar_progress);
        assertEquals(videoView.getDuration(), bar.getMax());
        final TextView time = (TextView) a.findViewById(R.id.player_tv_time);
        // 1200 ms shows as "00:01", since the label drops the leftover 200 ms.
        waitUntil(() -> bar.getProgress() == 1200 && time.getText().toString().equals("00:01"));

        // 暂停、继续
        a.findViewById(R.id.player_btn_pause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_btn_play).getVisibility());
        a.findViewById(R.id.player_btn_play).performClick();
        assertTrue(videoView.isPlaying());

        // 拖动进度条，松手时跳到那里
        bar.setProgress(2500);
        // setProgress only reports a progress change, so onStopTrackingTouch is called by hand to
        // act as the release, with the bar already at 2500.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2500, videoView.getCurrentPosition());

        // 音量键调节媒体音量
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Each key press must be consumed, returning true; two ups and then one down leave the
        // music stream one step above its starting level.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Lets work posted to the main looper run for 100 ms before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static PlayCinemaFullScreenActivity play(File video, int current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayCinemaFullScreenActivity.class)
                .putExtra("video_url", Uri.fromFile(video).toString()).putExtra("current", current);
        return Robolectric.buildActivity(PlayCinemaFullScreenActivity.class, intent).setup().get();
    }

    /** 横屏1920像素宽的手机上放一小时的片子，时间标签在进度点的正上方 */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void theTimeLabelStaysOverTheThumbInAnHourLongFilm() throws Exception {
        // An hour of 16x16 black video at 1 fps gives a 3600 s duration while keeping the file
        // small.
        File video = ffmpeg(new File(tmp.getRoot(), "hour.mp4"), "-f", "lavfi", "-i",
                "color=c=black:s=16x16:r=1:d=3600", "-pix_fmt", "yuv420p");
        // 3,000,000 ms is 50 minutes, five sixths of the hour, shown as "50:00".
        PlayCinemaFullScreenActivity a = play(video, 3000000);
        prepared((MyVideoView) a.findViewById(R.id.full_screen_video), video);
        final SeekBar bar = (SeekBar) a.findViewById(R.id.player_bar_progress);
        final TextView time = (TextView) a.findViewById(R.id.player_tv_time);
        waitUntil(() -> bar.getProgress() == 3000000 && time.getText().toString().equals("50:00"));
        // 640dp at xxhdpi is 1920 px wide, so the bar is over 1000 px and a placement check at
        // pixel level means something.
        assertTrue(bar.getWidth() > 1000);
        int left = ((ViewGroup.MarginLayoutParams) time.getLayoutParams()).leftMargin;
        // The left margin must centre the label over the thumb, within 2 px: bar left plus 5/6 of
        // the bar width, minus half the label width. For example, a bar at 0 that is 1800 px wide
        // and a 100 px label give 1500 − 50 = 1450.
        assertEquals(bar.getLeft() + bar.getWidth() * 5 / 6 - time.getWidth() / 2, left, 2);
    }

    /** 打不开的视频：播放器报错后不再一遍遍重新加载 */
    @Test
    public void aVideoThatCannotBeOpenedIsNotLoadedAgainAndAgain() throws Exception {
        // The test does not create missing.mp4, so the player cannot open it.
        PlayCinemaFullScreenActivity a = play(new File(tmp.getRoot(), "missing.mp4"), 0);
        MyVideoView videoView = (MyVideoView) a.findViewById(R.id.full_screen_video);
        MediaPlayer.OnErrorListener onError = shadowOf(videoView).getOnErrorListener();
        // The error is raised by calling the video view's listener directly, with a null player.
        onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // 重新加载会给视频控件换上新的监听器
        assertSame(onError, shadowOf(videoView).getOnErrorListener());
    }
}
