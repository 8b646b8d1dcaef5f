/*
 * Draws a bottom-tab item with an icon centred above a line of text, and cross-fades both by one
 * selection value. The icon bitmap fades out while the target bitmap fades in over the same
 * square, and the text fades from white to the configured colour. The constructor reads the
 * attributes and measures the text once. onMeasure derives the icon square from the view size
 * minus that text height, and onDraw uses that square together with the value set by setIconAlpha,
 * which triggers the redraw.
 */
package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.com.norvivel.oneyear.R;

/**
 * 底部 tab：图标在上、文字在下。alpha 从 0 到 1 时图标渐变到 icon_target，文字渐变到 color
 */
public class ChangeColorIconWithTextView extends View {

	private Bitmap mIconBitmap;
	private Bitmap mTargetBitmap;
	private int mColor = 0xFF45C01A;
	private String mText;
	private int mTextSize;
	/**
	 * Selection amount read by onDraw: 0 shows only the plain icon and white text, and 1 shows
	 * only the target icon and the colour.
	 */
	private float mAlpha = 0f;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect mIconRect = new Rect();
	private Rect mTextBound = new Rect();

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconView);
		mColor = a.getColor(R.styleable.ChangeColorIconView_color, mColor);
		mIconBitmap = BitmapFactory.decodeResource(getResources(),
				a.getResourceId(R.styleable.ChangeColorIconView_icon, 0));
		mTargetBitmap = BitmapFactory.decodeResource(getResources(),
				a.getResourceId(R.styleable.ChangeColorIconView_icon_target, 0));
		mText = a.getString(R.styleable.ChangeColorIconView_text);
		mTextSize = a.getDimensionPixelSize(R.styleable.ChangeColorIconView_text_size, mTextSize);
		a.recycle();

		mPaint.setTextSize(mTextSize);
		// Bounds are measured once, with the final text size. onMeasure reserves their height
		// below the icon, and onDraw centres the text by their width.
		mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The icon is a square sized to the smaller of the inner width and the inner height left
		// after the text. For example, a 100x120 view with no padding and 16px-high text gives
		// min(100, 104) = 100.
		int iconWidth = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
		// Clamped so that a view too small for the text yields an empty rectangle rather than a
		// negative one.
		if (iconWidth < 0) {
			iconWidth = 0;
		}
		int left = getMeasuredWidth() / 2 - iconWidth / 2;
		// Centres the icon in the height above the text. Continuing the example, top = 104 / 2 -
		// 50 = 2, so the rectangle is (0, 2, 100, 102).
		int top = (getMeasuredHeight() - mTextBound.height()) / 2 - iconWidth / 2;
		mIconRect.set(left, top, left + iconWidth, top + iconWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rounded up, so any non-zero selection makes the target at least slightly visible. For
		// example, 0.5 gives ceil(127.5) = 128, which leaves 127 for the plain icon.
		int alpha = (int) Math.ceil(255 * mAlpha);
		if (mIconBitmap != null) {
			mPaint.setAlpha(255 - alpha);
			canvas.drawBitmap(mIconBitmap, null, mIconRect, mPaint);
		}
		if (mTargetBitmap != null) {
			mPaint.setAlpha(alpha);
			canvas.drawBitmap(mTargetBitmap, null, mIconRect, mPaint);
		}
		// 文字：白色渐变到 color
		float x = getMeasuredWidth() / 2f - mTextBound.width() / 2f;
		// The baseline sits one text height below the icon; in the example that is 102 + 16 = 118.
		float y = mIconRect.bottom + mTextBound.height();
		// setColor also replaces the paint's alpha, so each colour is set before its alpha. The
		// two draws then overlay white at 255 - alpha with the colour at alpha.
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, x, y, mPaint);
		mPaint.setColor(mColor);
		mPaint.setAlpha(alpha);
		canvas.drawText(mText, x, y, mPaint);
	}

	/**
	 * 设置选中程度 0~1
	 */
	public void setIconAlpha(float alpha) {
		this.mAlpha = alpha;
		invalidate();
	}
}
