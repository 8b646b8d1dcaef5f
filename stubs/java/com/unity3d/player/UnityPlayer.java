// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's player view) together with the
// app's template scene; only the members the app calls. On UnitySendMessage(.., "startAnimation",
// album JSON) the scene reports AndroidInterface.onStartPlay(), shows the JSON's photos one after
// another for playMillis, and when the JSON asks to record drives the project's ScreenRecorder once
// per frame (beginDraw/endDraw) and stops it at the end; then it reports onPlayFinish().
// "OnlyDelTempl" and quit() end the scene at once; pause()/resume() hold it; quit() ends no process.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.norvivel.movie.AndroidInterface;
import cn.com.norvivel.movie.ScreenRecorder;

import com.google.gson.Gson;

public class UnityPlayer extends FrameLayout {
	/** How long the template scene plays, in ms. */
	public static long playMillis = 3000;
	public static Activity currentActivity;
	/** The player whose pixels the NativeInterface stand-in captures. */
	public static UnityPlayer currentPlayer;

	private volatile Bitmap photo;
	private volatile boolean paused;
	private Scene scene;

	public UnityPlayer(ContextWrapper contextwrapper) {
		super(contextwrapper);
		if (contextwrapper instanceof Activity)
			currentActivity = (Activity) contextwrapper;
		currentPlayer = this;
		setWillNotDraw(false);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public View getView() {
		return this;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void quit() {
		endScene();
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		final UnityPlayer player = currentPlayer;
		if ("startAnimation".equals(method)) {
			final Album album = new Gson().fromJson(message, Album.class);
			// The scene loads after the call returns, as the engine's does.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					player.endScene();
					player.scene = player.new Scene(album);
					player.scene.start();
				}
			});
		} else if ("OnlyDelTempl".equals(method)) {
			player.endScene();
		}
	}

	private synchronized void endScene() {
		if (scene != null)
			scene.deleted = true;
		paused = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap p = photo;
		if (p != null) {
			// fit centre
			float scale = Math.min((float) getWidth() / p.getWidth(), (float) getHeight() / p.getHeight());
			int w = (int) (p.getWidth() * scale), h = (int) (p.getHeight() * scale);
			int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
			canvas.drawBitmap(p, null, new Rect(left, top, left + w, top + h), null);
		}
	}

	private static class Album {
		boolean needToRec;
		int fps;
		String[] photos_url;
	}

	private class Scene extends Thread {
		volatile boolean deleted;
		private final Album album;

		Scene(Album album) {
			super("UnityMain");
			this.album = album;
		}

		@Override
		public void run() {
			try {
				// The engine renders once its view has a size.
				while (!deleted && (getWidth() == 0 || getHeight() == 0))
					Thread.sleep(20);
				Bitmap[] photos = new Bitmap[album.photos_url.length];
				for (int i = 0; i < photos.length; i++) {
					if (album.photos_url[i] != null)
						photos[i] = BitmapFactory.decodeFile(Uri.parse(album.photos_url[i]).getPath());
				}
				if (deleted)
					return;
				AndroidInterface.onStartPlay();
				if (album.needToRec)
					ScreenRecorder.startRecording(currentActivity);
				long frameMillis = 1000 / album.fps;
				long frames = playMillis / frameMillis;
				for (long i = 0; i < frames && !deleted; i++) {
					while (paused && !deleted)
						Thread.sleep(20);
					if (photos.length > 0)
						photo = photos[(int) (i * photos.length / frames)];
					postInvalidate();
					drawFrame();
					Thread.sleep(frameMillis);
				}
				if (deleted)
					return;
				if (album.needToRec) {
					ScreenRecorder.stopRecording();
					drawFrame();
				}
				AndroidInterface.onPlayFinish();
			} catch (InterruptedException e) {
			}
		}

		private void drawFrame() {
			if (album.needToRec) {
				ScreenRecorder.beginDraw();
				ScreenRecorder.endDraw();
			}
		}
	}
}
