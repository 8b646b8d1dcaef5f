/*
 * An ImageView that paints a colour over the image while it is pressed, inset by the configured
 * left and top amounts on each side. drawableStateChanged redraws on each press change, so onDraw
 * can show or drop the overlay.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;

/**
 * 按下时在图片上覆盖一层半透明颜色（effect_color），覆盖区域四周留出padding_left/padding_top
 */
public class ImageEffectView extends ImageView {

	private Paint paint = new Paint();
	private int paddingLeft;
	private int paddingTop;

	public ImageEffectView(Context context) {
		this(context, null);
	}

	public ImageEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageEffectView);
		paint.setColor(a.getColor(R.styleable.ImageEffectView_effect_color, 0x55000000));
		paddingLeft = a.getDimensionPixelSize(R.styleable.ImageEffectView_padding_left, 0);
		paddingTop = a.getDimensionPixelSize(R.styleable.ImageEffectView_padding_top, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A transparent colour skips the draw entirely.
		if (isPressed() && paint.getColor() != Color.TRANSPARENT) {
			// The same inset applies on opposite sides. For example, width 100 with paddingLeft 10
			// covers x from 10 to 90.
			canvas.drawRect(paddingLeft, paddingTop, getWidth() - paddingLeft,
					getHeight() - paddingTop, paint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
