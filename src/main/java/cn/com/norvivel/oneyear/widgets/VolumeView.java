/*
 * Draws a vertical volume bar for the media stream and moves that stream's volume one step per
 * call of setVolumUp or setVolumDown. No level is stored here: each step and each draw reads the
 * current volume from AudioManager. setVolume clamps the level and invalidates, so onDraw
 * repaints.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 全屏播放的音量条：音量键调节媒体音量（STREAM_MUSIC），按当前音量画出格数
 */
public class VolumeView extends View {

	private AudioManager audioManager;
	private Paint paint = new Paint();

	public VolumeView(Context context) {
		this(context, null);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setVolumUp() {
		setVolume(getVolume() + 1);
	}

	public void setVolumDown() {
		setVolume(getVolume() - 1);
	}

	private int getVolume() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	private void setVolume(int volume) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Clamping to 0..max makes a step past either end leave the volume unchanged. Flags 0
		// shows no system volume UI.
		volume = Math.max(0, Math.min(max, volume));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = CinemaPlayerController.DEFAULT_VOLUME_MAX;
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Maps the stream volume onto count cells, rounding up so any nonzero volume lights a
		// cell. The max > 0 guard avoids dividing by zero. Example with count 10 and max 15:
		// volume 1 gives (10+14)/15 = 1, and volume 15 gives 164/15 = 10.
		int level = max > 0 ? (getVolume() * count + max - 1) / max : 0;
		// 自下而上画count格，当前音量以内为白色
		float cell = (float) getHeight() / count;
		for (int i = 0; i < count; i++) {
			paint.setColor(i < level ? Color.WHITE : Color.DKGRAY);
			float bottom = getHeight() - i * cell;
			// Cell i = 0 is the bottom one. Each cell fills the lower 70% of its slot, leaving a
			// gap above it.
			canvas.drawRect(0, bottom - cell * 0.7f, getWidth(), bottom, paint);
		}
	}
}
