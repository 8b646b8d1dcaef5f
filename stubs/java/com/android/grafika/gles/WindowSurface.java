// Stand-in for Grafika's gles.WindowSurface (an EGL window surface on a Surface); only the members
// TextureMovieEncoder calls. Keeps the Surface and releases it; draws nothing.
package com.android.grafika.gles;

import android.view.Surface;

public class WindowSurface {
	protected EglCore mEglCore;
	private Surface mSurface;
	private boolean mReleaseSurface;
	private long mPresentationTime;

	public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
		mEglCore = eglCore;
		mSurface = surface;
		mReleaseSurface = releaseSurface;
	}

	public void makeCurrent() {
	}

	public void setPresentationTime(long nsecs) {
		mPresentationTime = nsecs;
	}

	public boolean swapBuffers() {
		return true;
	}

	public void release() {
		if (mSurface != null && mReleaseSurface) {
			mSurface.release();
		}
		mSurface = null;
	}
}
