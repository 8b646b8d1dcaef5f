// Stand-in for Grafika's gles.EglCore (EGL display/context holder); only the members
// TextureMovieEncoder calls. Holds the shared context; no EGL calls are made.
package com.android.grafika.gles;

import android.opengl.EGLContext;

public class EglCore {
	public static final int FLAG_RECORDABLE = 0x01;

	private EGLContext mSharedContext;
	private int mFlags;

	public EglCore(EGLContext sharedContext, int flags) {
		mSharedContext = sharedContext;
		mFlags = flags;
	}

	public void makeNothingCurrent() {
	}

	public void release() {
		mSharedContext = null;
	}
}
