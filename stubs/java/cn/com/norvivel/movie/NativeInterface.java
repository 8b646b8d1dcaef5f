// Stand-in for the recorder's native GL capture plug-in (a .so): only the members the recorder calls.
// CaputureFrame fills the RGBA buffer with the pixels of the Unity stand-in's view, top row first;
// the GL calls (BeginDraw, RenderTexture) do nothing.
package cn.com.norvivel.movie;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

public class NativeInterface {
	private static int width, height;

	public static boolean Init(int w, int h) {
		width = w;
		height = h;
		return true;
	}

	public static void Release() {
	}

	public static void CaputureFrame(ByteBuffer buf) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		UnityPlayer.currentPlayer.draw(new Canvas(frame));
		int[] argb = new int[width * height];
		frame.getPixels(argb, 0, width, 0, 0, width, height);
		frame.recycle();
		buf.clear();
		for (int c : argb)
			buf.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
		buf.rewind();
	}

	public static void RenderTexture() {
	}

	public static void BeginDraw() {
	}
}
