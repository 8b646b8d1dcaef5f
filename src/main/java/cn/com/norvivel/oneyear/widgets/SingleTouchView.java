/*
 * A full-size view holding one sticker bitmap, placed by a centre point, a scale and a rotation.
 * The user can drag, rotate and resize it with one finger and remove it through a corner button.
 * onDraw builds a matrix from those three values and, when the view is editable with the border
 * shown, adds a rotated frame and two corner icons. onTouchEvent picks a mode on ACTION_DOWN by
 * hit-testing the delete corner, the control corner and the sticker, in that order. It then
 * updates the centre or the scale and angle on ACTION_MOVE, and reports deletion on ACTION_UP. The
 * host hears about touches and deletions only when the view's Context implements
 * DelSingleTouchView.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.norvivel.oneyear.R;

/**
 * 贴纸：单指拖动，拖控制角旋转缩放，点删除角删除。控件铺满父布局，贴纸画在 mCenterPoint 处
 */
public class SingleTouchView extends View {

	/**
	 * 删除贴纸和显示边框的回调，由所在的 Activity 实现
	 */
	public interface DelSingleTouchView {
		void delSingleTouchView(int id);

		void showBorder(int id);
	}

	/** 角的位置，与 attrs 里的 enum 同值 */
	public static final int LEFT_TOP = 0;
	public static final int RIGHT_TOP = 1;
	public static final int RIGHT_BOTTOM = 2;
	public static final int LEFT_BOTTOM = 3;

	/**
	 * Gesture modes, set on ACTION_DOWN and reset to NONE on ACTION_UP.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ROTATE_ZOOM = 2;
	private static final int DELETE = 3;

	private Bitmap mBitmap;
	/**
	 * Sticker centre in view coordinates; null until the first layout gives the view a size.
	 */
	private PointF mCenterPoint;
	/**
	 * Rotation in degrees; positive values turn clockwise on screen because y grows downward.
	 */
	private float mDegree;
	private float mScale;
	private boolean isEditable;
	private boolean isShowBorder = true;
	private int frameColor;
	private int frameWidth;
	private int framePadding;
	private Drawable controlDrawable;
	private int controlLocation;
	private Drawable deleteDrawable;
	private int deleteLocation;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Matrix matrix = new Matrix();
	private int mode = NONE;
	private PointF mPreMovePoint = new PointF();
	/**
	 * Snapshot taken on ACTION_DOWN in the control corner. Each move is computed from these values
	 * rather than from the previous move, so errors don't accumulate.
	 */
	private float startDegree;
	private float startScale;
	private float startDistance;
	private float startAngle;

	public SingleTouchView(Context context) {
		this(context, null);
	}

	public SingleTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleTouchView);
		Drawable src = a.getDrawable(R.styleable.SingleTouchView_src);
		// Only bitmap drawables are used. Any other src leaves mBitmap null, so nothing draws and
		// touches are ignored until setImageResource is called.
		if (src instanceof BitmapDrawable) {
			mBitmap = ((BitmapDrawable) src).getBitmap();
		}
		isEditable = a.getBoolean(R.styleable.SingleTouchView_editable, true);
		frameColor = a.getColor(R.styleable.SingleTouchView_frameColor, Color.WHITE);
		frameWidth = a.getDimensionPixelSize(R.styleable.SingleTouchView_frameWidth, dip2px(1));
		framePadding = a.getDimensionPixelSize(R.styleable.SingleTouchView_framePadding, dip2px(2));
		mDegree = a.getFloat(R.styleable.SingleTouchView_degree, 0);
		mScale = a.getFloat(R.styleable.SingleTouchView_scale, 1);
		controlDrawable = a.getDrawable(R.styleable.SingleTouchView_controlDrawable);
		if (controlDrawable == null) {
			controlDrawable = getResources().getDrawable(R.drawable.tiger_frame_touch);
		}
		controlLocation = a.getInt(R.styleable.SingleTouchView_controlLocation, RIGHT_BOTTOM);
		deleteDrawable = a.getDrawable(R.styleable.SingleTouchView_deleteDrawable);
		if (deleteDrawable == null) {
			deleteDrawable = getResources().getDrawable(R.drawable.tiger_frame_touch_del);
		}
		deleteLocation = a.getInt(R.styleable.SingleTouchView_deleteLocation, LEFT_TOP);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	private int dip2px(float dip) {
		// The int cast truncates, so 1dp at density 1.5 gives 1px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 铺满父布局，贴纸可以拖到任意位置
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Set only once, so later size changes keep the sticker wherever the user has dragged it.
		if (mCenterPoint == null) {
			mCenterPoint = new PointF(w / 2f, h / 2f);
		}
	}

	public void setImageResource(int resId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	public void setEditable(boolean editable) {
		isEditable = editable;
		invalidate();
	}

	public void setShowBorder(boolean showBorder) {
		isShowBorder = showBorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mCenterPoint == null) {
			return;
		}
		matrix.reset();
		// The steps apply in order: move the bitmap's centre to the origin, scale, rotate about
		// that origin, then move to mCenterPoint. A 200x100 bitmap at scale 0.5 ends up 100x50,
		// centred on the point.
		matrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
		matrix.postScale(mScale, mScale);
		matrix.postRotate(mDegree);
		matrix.postTranslate(mCenterPoint.x, mCenterPoint.y);
		canvas.drawBitmap(mBitmap, matrix, mPaint);

		if (isEditable && isShowBorder) {
			// Half extents of the frame are the scaled half size plus framePadding, for example
			// 200 * 0.5 / 2 + 2 = 52.
			float halfW = mBitmap.getWidth() * mScale / 2f + framePadding;
			float halfH = mBitmap.getHeight() * mScale / 2f + framePadding;
			canvas.save();
			// The canvas is rotated about the centre so the frame can be drawn axis-aligned. It is
			// then restored so the corner icons stay upright at their rotated positions.
			canvas.rotate(mDegree, mCenterPoint.x, mCenterPoint.y);
			mPaint.setColor(frameColor);
			mPaint.setStrokeWidth(frameWidth);
			canvas.drawRect(mCenterPoint.x - halfW, mCenterPoint.y - halfH, mCenterPoint.x + halfW,
					mCenterPoint.y + halfH, mPaint);
			canvas.restore();
			drawCorner(canvas, controlDrawable, controlLocation);
			drawCorner(canvas, deleteDrawable, deleteLocation);
		}
	}

	private void drawCorner(Canvas canvas, Drawable d, int location) {
		PointF p = cornerPoint(location);
		int hw = d.getIntrinsicWidth() / 2;
		int hh = d.getIntrinsicHeight() / 2;
		d.setBounds((int) p.x - hw, (int) p.y - hh, (int) p.x + hw, (int) p.y + hh);
		d.draw(canvas);
	}

	/**
	 * 旋转后的边框角在控件中的位置
	 */
	private PointF cornerPoint(int location) {
		float halfW = mBitmap.getWidth() * mScale / 2f + framePadding;
		float halfH = mBitmap.getHeight() * mScale / 2f + framePadding;
		// Takes the corner's offset from the centre before rotation, then rotates it by mDegree
		// with the standard rotation formula. For example, 90 degrees with RIGHT_BOTTOM, halfW 52
		// and halfH 27 gives offset (52, 27) and the result (cx - 27, cy + 52).
		float x = (location == LEFT_TOP || location == LEFT_BOTTOM) ? -halfW : halfW;
		float y = (location == LEFT_TOP || location == RIGHT_TOP) ? -halfH : halfH;
		double r = Math.toRadians(mDegree);
		return new PointF((float) (mCenterPoint.x + x * Math.cos(r) - y * Math.sin(r)),
				(float) (mCenterPoint.y + x * Math.sin(r) + y * Math.cos(r)));
	}

	private boolean inCorner(float x, float y, Drawable d, int location) {
		PointF p = cornerPoint(location);
		// The hit box is an upright rectangle the size of the icon around the rotated corner,
		// matching where drawCorner paints it.
		return Math.abs(x - p.x) <= d.getIntrinsicWidth() / 2f && Math.abs(y - p.y) <= d.getIntrinsicHeight() / 2f;
	}

	/**
	 * 点是否在旋转后的贴纸上
	 */
	private boolean inBitmap(float x, float y) {
		// Rotates the touch point by -mDegree into the sticker's own frame, so an upright bounds
		// check works; the frame padding counts as part of the sticker.
		double r = Math.toRadians(-mDegree);
		float dx = x - mCenterPoint.x;
		float dy = y - mCenterPoint.y;
		double rx = dx * Math.cos(r) - dy * Math.sin(r);
		double ry = dx * Math.sin(r) + dy * Math.cos(r);
		return Math.abs(rx) <= mBitmap.getWidth() * mScale / 2f + framePadding
				&& Math.abs(ry) <= mBitmap.getHeight() * mScale / 2f + framePadding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEditable || mBitmap == null || mCenterPoint == null) {
			// Returning false lets the gesture go to views beneath, such as another sticker.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Delete is tested before control, so it wins where the two icons overlap; corners
			// count only while the border is visible.
			if (isShowBorder && inCorner(x, y, deleteDrawable, deleteLocation)) {
				mode = DELETE;
			} else if (isShowBorder && inCorner(x, y, controlDrawable, controlLocation)) {
				mode = ROTATE_ZOOM;
				startDegree = mDegree;
				startScale = mScale;
				startDistance = distance(x, y);
				startAngle = angle(x, y);
			} else if (inBitmap(x, y)) {
				mode = DRAG;
				mPreMovePoint.set(x, y);
			} else {
				// A down outside the sticker and its corners is refused, so this view gets no
				// further events for that gesture.
				return false;
			}
			// Any accepted touch asks the host to show this sticker's border, identified by view
			// id.
			if (getContext() instanceof DelSingleTouchView) {
				((DelSingleTouchView) getContext()).showBorder(getId());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Moves by the delta since the last event, then stores the new point as the base
				// for the next one.
				mCenterPoint.offset(x - mPreMovePoint.x, y - mPreMovePoint.y);
				mPreMovePoint.set(x, y);
				invalidate();
			} else if (mode == ROTATE_ZOOM && startDistance > 0) {
				// Scale follows the finger's distance from the centre relative to the start: start
				// scale 1, start distance 100 and current distance 150 give 1.5. The angle change
				// from atan2 is added to the starting rotation.
				mScale = startScale * distance(x, y) / startDistance;
				mDegree = startDegree + angle(x, y) - startAngle;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Deletion requires the finger to lift while still inside the delete corner, so
			// sliding off it aborts the delete.
			if (mode == DELETE && inCorner(x, y, deleteDrawable, deleteLocation)
					&& getContext() instanceof DelSingleTouchView) {
				((DelSingleTouchView) getContext()).delSingleTouchView(getId());
			}
			mode = NONE;
			return true;
		}
		return true;
	}

	private float distance(float x, float y) {
		return (float) Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y);
	}

	private float angle(float x, float y) {
		// Angle of the point around the centre, in degrees from -180 to 180. A jump across that
		// boundary changes mDegree by 360, which looks the same.
		return (float) Math.toDegrees(Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x));
	}
}
