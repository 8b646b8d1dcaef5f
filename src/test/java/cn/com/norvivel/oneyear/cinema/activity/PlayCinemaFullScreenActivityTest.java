package cn.com.norvivel.oneyear.cinema.activity;

import static cn.com.norvivel.oneyear.fragment.myspace.MySpaceTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.widgets.MyVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayCinemaFullScreenActivityTest {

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
        waitUntil(() -> bar.getProgress() == 1200 && time.getText().toString().equals("00:01"));

        // 暂停、继续
        a.findViewById(R.id.player_btn_pause).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_btn_play).getVisibility());
        a.findViewById(R.id.player_btn_play).performClick();
        assertTrue(videoView.isPlaying());

        // 拖动进度条，松手时跳到那里
        bar.setProgress(2500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(2500, videoView.getCurrentPosition());

        // 音量键调节媒体音量
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(volume + 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
