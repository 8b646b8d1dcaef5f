/*
 * Shows a picture that one finger drags and two fingers scale, and reports a tap to its Context
 * when that Context implements ZoomImageViewClickCallBack. The image is drawn through matrix under
 * ScaleType.MATRIX, and fitCenterCrop resets it to cover-and-center whenever a bitmap is set or
 * the size changes. Each gesture copies matrix into savedMatrix at its start. Every move rebuilds
 * matrix from that copy plus the total offset or scale so far, so per-event changes do not pile
 * up.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放的照片；单击时回调所在的 Activity
 */
public class ZoomImageView extends ImageView {

	/**
	 * 单击照片的回调，由所在的 Activity 实现
	 */
	public interface ZoomImageViewClickCallBack {
		void zoomImageViewClickCallBack();
	}

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * Becomes true once the touch counts as a drag or pinch; an ACTION_UP with it still false is
	 * taken as a tap.
	 */
	private boolean moved;
	/**
	 * Pixels a finger must travel before a drag starts, taken from the platform's scaled touch
	 * slop.
	 */
	private int touchSlop;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Refits after every new bitmap. Before layout the size is 0 and fitCenterCrop returns
		// early, leaving onSizeChanged to fit it later.
		fitCenterCrop();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenterCrop();
	}

	/**
	 * 照片铺满控件并居中
	 */
	private void fitCenterCrop() {
		// With no drawable or no measured size there is nothing to fit; setImageBitmap or
		// onSizeChanged calls again later.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = getDrawable().getIntrinsicWidth();
		int dh = getDrawable().getIntrinsicHeight();
		// The larger ratio makes the image cover the view and crop the other axis. Example: a
		// 1000x500 image in a 500x500 view gives max(0.5, 1.0) = 1.0, then a shift of (500-1000)/2
		// = -250 horizontally to center it.
		float scale = Math.max(getWidth() / (float) dw, getHeight() / (float) dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Drag offsets are measured from this snapshot and this start point.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pinches whose fingers start within 10 pixels are ignored and mode stays as it was.
			// This also keeps oldDist away from zero for the ratio below.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				// A pinch never counts as a tap, even if released without moving.
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// Once past the slop, moved stays true, so later small moves keep following the
				// finger instead of being dropped.
				if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					moved = true;
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scales relative to the finger spacing at pinch start, about the midpoint
					// fixed then. Example: fingers 100 px apart spreading to 150 px scale the
					// saved matrix by 1.5.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
			// Only touches with no drag past the slop and no pinch reach the callback.
			if (!moved && getContext() instanceof ZoomImageViewClickCallBack) {
				((ZoomImageViewClickCallBack) getContext()).zoomImageViewClickCallBack();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the gesture; the remaining finger does not drag
			// until a new ACTION_DOWN.
			mode = NONE;
			break;
		}
		// Consumes every event so the view keeps receiving the whole gesture.
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so it is only called on pointer-down and in ZOOM mode, when two
	 * fingers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
