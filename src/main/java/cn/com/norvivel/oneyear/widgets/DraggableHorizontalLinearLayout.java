/*
 * Horizontal strip of equal square children that the user scrolls and flings, and reorders by
 * dragging. Each child sits at padding + index * (childSize + padding) - scroll. A 25 ms loop on
 * the shared handler lays the children out again, scrolls near an edge while dragging and decays
 * the fling after release. A long click enters drag mode, in which the children shake. A second
 * long click picks up the child under the finger; moving it opens animated gaps tracked in
 * newPositions, and release hands off to reorderChildren, which rebuilds the order and reports it.
 * The last child is never picked up or used as a target.
 */
package cn.com.norvivel.oneyear.widgets;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可拖动排序的水平线性布局
 */
public class DraggableHorizontalLinearLayout extends LinearLayout implements
		View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

	protected OnRearrangeListener onRearrangeListener;
	protected OnClickListener onSingleClickListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnItemDoubleClickListener onItemDoubleClickListener;
	/**
	 * How far scroll may pass either end; clampScroll pulls it back while the finger is up.
	 */
	private int overreach;
	private int stretch = 3;
	private int velocityRollback = 800; // pixels per second
	private int offsetToRollback = 52; // pixels

	protected int padding;
	/**
	 * Side in px of each square child, used for both width and height.
	 */
	protected int childSize = 260;
	/**
	 * Horizontal offset in px, subtracted from every child's x position.
	 */
	protected int scroll = 0;
	/**
	 * Last move delta in px, reused by the loop as the per-tick fling speed.
	 */
	protected float lastDeltaX = 0;
	/**
	 * X of the last touch in view coordinates; clicks and long clicks hit-test with it.
	 */
	protected int lastX = -1;
	protected boolean touching = false;
	protected int draggedIndex = -1;
	/**
	 * Slot where the gaps currently stand, or -1 if none.
	 */
	protected int lastTargetIndex = -1;
	/**
	 * Cleared when a move exceeds 2 px, so the click that ends a scroll is ignored; each
	 * ACTION_DOWN sets it again.
	 */
	protected boolean enabled = true;
	protected boolean dragMode = false;
	/**
	 * For each child index, the slot its gap animation last moved it to, or -1 if it sits in its
	 * own slot.
	 */
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	protected Handler handler = new Handler();
	private GestureDetector doubleTapDetector;
	
	public static final int SHAKE_ANIM_DURATION = 100;

	/**
	 * This loop runs every 25 ms and reposts itself while the view is attached. While a child
	 * is dragged within offsetToRollback px of either edge, it scrolls 800 * 25 / 1000 = 20 px per
	 * tick. After release it keeps gliding with the last move delta.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (draggedIndex != -1) {
				if (lastX < offsetToRollback && scroll > 0) {
					scroll -= (velocityRollback * 25 / 1000);
				} else if (lastX > getRight() - getLeft() - offsetToRollback
						&& scroll < getMaxScroll()) {
					scroll += (velocityRollback * 25 / 1000);
				}
			} else if (lastDeltaX != 0 && !touching) {
				scroll += lastDeltaX;
				// Decays by 10% per tick: a delta of 10 px falls below 0.25 and stops after 36
				// ticks, about 0.9 s.
				lastDeltaX *= 0.9;
				if (Math.abs(lastDeltaX) < 0.25) {
					lastDeltaX = 0;
				}
			}
			clampScroll();
			// Calling onLayout directly moves the children on every tick rather than waiting for a
			// layout pass.
			onLayout(true, getLeft(), getTop(), getRight(), getBottom());
			handler.postDelayed(this, 25); // 40 fps
		}
	};

	public DraggableHorizontalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListeners();
		setOrientation(LinearLayout.HORIZONTAL);
		setChildrenDrawingOrderEnabled(true);

		// The loop also starts here; onAttachedToWindow removes it before posting again, so only
		// one runs.
		handler.removeCallbacks(updateTask);
		handler.postAtTime(updateTask, SystemClock.uptimeMillis() + 500);

		doubleTapDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						int currentPosition = getIndexFromCoor((int)e.getX());
						if (currentPosition != -1 && onItemDoubleClickListener != null){
							onItemDoubleClickListener.onItemDoubleClick(currentPosition);
						}
						return super.onDoubleTap(e);
					}
				});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// (Re)starts the loop, which a detach stops; removing it first keeps a single loop.
		handler.removeCallbacks(updateTask);
		handler.postAtTime(updateTask, SystemClock.uptimeMillis() + 500);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The loop would otherwise keep this view, and its activity, alive for good.
		handler.removeCallbacks(updateTask);
		super.onDetachedFromWindow();
	}

	protected void setListeners() {
		setOnTouchListener(this);
		// Registers this class as the real click handler, because the override below only stores
		// the caller's listener, which onClick forwards.
		super.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onSingleClickListener = l;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		this.onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	public void setOnItemDoubleClickListener(
			OnItemDoubleClickListener onItemDoubleClickListener) {
		this.onItemDoubleClickListener = onItemDoubleClickListener;
	}

	public void setOverreach(int overreach) {
		if (overreach >= 0) {
			this.overreach = overreach;
		}
	}

	public void setStretch(int stretch) {
		// clampScroll divides by stretch, so it must be positive.
		if (stretch > 0) {
			this.stretch = stretch;
		}
	}

	public void setChildSize(int childSize) {
		if (childSize > 0) {
			this.childSize = childSize;
		}
	}

	public void setOffsetToRollback(int offsetToRollback) {
		this.offsetToRollback = offsetToRollback;
	}

	public void setVelocityRollback(int velocityRollback) {
		this.velocityRollback = velocityRollback;
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		newPositions.add(-1);
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		newPositions.remove(index);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The dragged child is skipped because the move handler places it under the finger.
		for (int i = 0; i < getChildCount(); i++) {
			if (i != draggedIndex) {
				Point xy = getCoorFromIndex(i);
				getChildAt(i).layout(xy.x, xy.y, xy.x + childSize,
						xy.y + childSize);
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// the dragged child is drawn last so it stays on top
		if (draggedIndex == -1) {
			return i;
		} else if (i == childCount - 1) {
			return draggedIndex;
		} else if (i >= draggedIndex) {
			return i + 1;
		}
		return i;
	}

	protected int getIndexFromCoor(int x) {
		int col = getColOrRowFromCoor(x + scroll);
		if (col == -1 || col >= getChildCount()) {
			return -1;
		}
		return col;
	}

	/**
	 * Steps slot by slot and returns -1 in a padding gap, at or left of the start, or exactly on a
	 * boundary. Example with padding 0 and size 260: coordinate 600 becomes 340, then 80, giving
	 * slot 2.
	 */
	protected int getColOrRowFromCoor(int coor) {
		coor -= padding;
		for (int i = 0; coor > 0; i++) {
			if (coor < childSize) {
				return i;
			}
			coor -= childSize + padding;
		}
		return -1;
	}

	/**
	 * Samples a quarter child to each side and gives a target only near a boundary between two
	 * slots. Example with size 260, padding 0, scroll 0, dragging child 0 and x 530: left is 1,
	 * right is 2, so target 2, reduced to 1 because the dragged child leaves its own slot.
	 */
	protected int getTargetFromCoor(int x) {
		if (getColOrRowFromCoor(x + scroll) == -1) {
			return -1;
		}

		int leftPos = getIndexFromCoor(x - childSize / 4);
		int rightPos = getIndexFromCoor(x + childSize / 4);
		if (leftPos == -1 && rightPos == -1) {
			return -1;
		} else if (leftPos == rightPos) {
			return -1;
		} else {
			int target = -1;
			if (rightPos > -1) {
				target = rightPos;
			} else if (leftPos > -1) {
				target = leftPos + 1;
			}
			if (draggedIndex < target) {
				target--;
			}

			return target;
		}
	}

	protected Point getCoorFromIndex(int index) {
		// y is always padding: the strip has a single row.
		int col = index % getChildCount();
		return new Point(padding + col * (childSize + padding) - scroll,
				padding);
	}

	@Override
	public void onClick(View view) {
		if (enabled && draggedIndex == -1) {
			if (dragMode) {
				dragCancel();
				dragMode = false;
			} else {
				if (onSingleClickListener != null) {
					onSingleClickListener.onClick(view);
				}
				// The listener gets a null parent, and id is index / childCount, which is 0 for
				// every valid index.
				if (onItemClickListener != null && getLastIndex() != -1) {
					onItemClickListener.onItemClick(null,
							getChildAt(getLastIndex()), getLastIndex(),
							getLastIndex() / getChildCount());
				}
			}
		}
	}
	
	@Override
	public boolean onLongClick(View view) {
		// The first long click only starts shaking. In drag mode, a later one picks up the touched
		// child unless it is the last child.
		if (enabled) {
			int index = getLastIndex();
			if (index != -1 && !dragMode) {
				animateDragged();
				dragMode = true;
				return true;
			} else if (dragMode && index != -1
					&& index != getChildCount() - 1) {
				draggedIndex = index;
				if(getChildAt(draggedIndex) != null){
					getChildAt(draggedIndex).setAlpha(0.5f);
				}
				return true;
			}
		}

		return false;
	}
	

	public void setDragMode(boolean newDragMode) {
		if (!dragMode && newDragMode) {
			animateDragged();
		} else if (dragMode && !newDragMode) {
			dragCancel();
		}
		dragMode = newDragMode;
	}

	protected void dragCancel() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		if (enabled && !dragMode && draggedIndex == -1) {
			doubleTapDetector.onTouchEvent(motion);
		}

		switch (motion.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			enabled = true;
			lastX = (int) motion.getX();
			touching = true;
			break;
		case MotionEvent.ACTION_UP:
			// With a target, the children are rebuilt in the new order; without one, the child
			// snaps back to its own slot.
			if (draggedIndex != -1 && draggedIndex != getChildCount() - 1) {
				View v = getChildAt(draggedIndex);
				if (lastTargetIndex != -1) {
					reorderChildren();
					if (dragMode) {
						animateDragged();
					}
				} else {
					Point xy = getCoorFromIndex(draggedIndex);
					v.layout(xy.x, xy.y, xy.x + childSize, xy.y + childSize);
					if (dragMode) {
						animateDragged(v);
					}
				}
				v.setAlpha(1.0f);
				lastTargetIndex = -1;
				draggedIndex = -1;
			}
			touching = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which raises scroll and brings later children
			// into view.
			int deltax = lastX - (int) motion.getX();
			if (dragMode && draggedIndex != -1
					&& draggedIndex != getChildCount() - 1) {
				int x = (int) motion.getX();
				// Centres the dragged child on the finger, with its top pinned to 0.
				int l = x - childSize / 2;
				getChildAt(draggedIndex).layout(l, 0, l + childSize, childSize);
				int target = getTargetFromCoor(x);
				if (lastTargetIndex != target && target != -1
						&& target != getChildCount() - 1) {
					animateGap(target);
					lastTargetIndex = target;
				}
			} else {
				scroll += deltax;
				clampScroll();
				if (Math.abs(deltax) > 2) {
					enabled = false;
				}
				onLayout(true, getLeft(), getTop(), getRight(), getBottom());
				if (dragMode) {
					animateDragged();
				}
			}
			lastX = (int) motion.getX();
			lastDeltaX = deltax;
			break;
		}

		// Returning false lets View still detect the click and long click.
		return false;
	}

	protected void animateDragged() {
		for (int i = 0; i < getChildCount() - 1; i++) {
			View v = getChildAt(i);
			animateDragged(v);
		}
	}
	
	protected void animateDragged(View v){
		RotateAnimation rotate = new RotateAnimation(-2, 2, childSize/2,
				childSize/2);
		rotate.setDuration(SHAKE_ANIM_DURATION);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.REVERSE);
		v.clearAnimation();
		v.startAnimation(rotate);
	}

	protected void animateGap(int target) {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (i == draggedIndex) {
				continue;
			}

			int newPos = i;
			// Example: dragging 1 to target 3 moves children 2 and 3 to slots 1 and 2; dragging 3
			// to 1 moves 1 and 2 to 2 and 3.
			if (draggedIndex < target && i >= draggedIndex + 1 && i <= target) {
				newPos--;
			} else if (target < draggedIndex && i >= target && i < draggedIndex) {
				newPos++;
			}

			// animate
			int oldPos = i;
			// Starting from the last animated slot means a change of target animates from where
			// the child currently appears. Offsets are relative to the child's laid-out spot, and
			// fillAfter holds it there until reorderChildren clears animations.
			if (newPositions.get(i) != -1) {
				oldPos = newPositions.get(i);
			}
			if (oldPos != newPos) {
				Point oldXY = getCoorFromIndex(oldPos);
				Point newXY = getCoorFromIndex(newPos);
				Point oldOffset = new Point(oldXY.x - view.getLeft(), oldXY.y
						- view.getTop());
				Point newOffset = new Point(newXY.x - view.getLeft(), newXY.y
						- view.getTop());

				AnimationSet set = new AnimationSet(true);
				TranslateAnimation translate = new TranslateAnimation(
						Animation.ABSOLUTE, oldOffset.x, Animation.ABSOLUTE,
						newOffset.x, Animation.ABSOLUTE, oldOffset.y,
						Animation.ABSOLUTE, newOffset.y);
				translate.setDuration(SHAKE_ANIM_DURATION);
				translate.setFillEnabled(true);
				translate.setFillAfter(true);

				RotateAnimation rotate = new RotateAnimation(-2, 2,
						childSize / 2, childSize / 2);
				rotate.setDuration(SHAKE_ANIM_DURATION);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setRepeatMode(Animation.REVERSE);
				
				set.addAnimation(rotate);
				set.addAnimation(translate);

				view.clearAnimation();
				view.startAnimation(set);

				newPositions.set(i, newPos);
			}
		}
	}

	protected void reorderChildren() {
		// get the current order
		ArrayList<View> children = new ArrayList<View>();
		int i;
		for (i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
			children.add(getChildAt(i));
		}

		// perform the reorder
		removeAllViews();
		// Walks the dragged child to the target by adjacent swaps. Example: A B C D with dragged 0
		// and target 2 becomes B A C D, then B C A D.
		while (draggedIndex != lastTargetIndex) {
			if (lastTargetIndex == children.size()) {
				children.add(children.remove(draggedIndex));
				draggedIndex = lastTargetIndex;
			} else if (draggedIndex < lastTargetIndex) {
				Collections.swap(children, draggedIndex, draggedIndex + 1);
				draggedIndex++;
			} else if (draggedIndex > lastTargetIndex) {
				Collections.swap(children, draggedIndex, draggedIndex - 1);
				draggedIndex--;
			}
		}

		// update newPositions
		for (i = 0; i < children.size(); i++) {
			newPositions.set(i, -1);
			addView(children.get(i));
		}

		if (onRearrangeListener != null) {
			onRearrangeListener.onRearrange(children);
		}

		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}

	public void scrollToLeft() {
		scroll = 0;
	}

	public void scrollToRight() {
		scroll = Integer.MAX_VALUE;
		clampScroll();
	}

	public void scrollBy(int ammount) {
		scroll += ammount;
		clampScroll();
	}

	/**
	 * Scroll is hard-limited to overreach past either end, which also stops the fling. Within
	 * stretch px of an end it snaps to the end. Farther out, while not touching, it moves back by
	 * a third of the excess per call when stretch is 3. Example with overreach 50: -30 goes to
	 * -20, -14, -10, -7, -5, -4, -3, then 0.
	 */
	private void clampScroll() {
		int stretch = this.stretch, max = getMaxScroll();
		max = Math.max(max, 0);
		if (scroll < -overreach) {
			scroll = -overreach;
			lastDeltaX = 0;
		} else if (scroll > max + overreach) {
			scroll = max + overreach;
			lastDeltaX = 0;
		} else if (scroll < 0) {
			if (scroll >= -stretch) {
				scroll = 0;
			} else if (!touching) {
				scroll -= scroll / stretch;
			}
		} else if (scroll > max) {
			if (scroll <= max + stretch) {
				scroll = max;
			} else if (!touching) {
				scroll += (max - scroll) / stretch;
			}
		}
	}

	/**
	 * 获取最大滚动距离
	 */
	protected int getMaxScroll() {
		// Content width minus view width. Example: 5 children of 260, padding 0 and width 1080
		// gives 220; a negative result is treated as 0 by clampScroll.
		return (getChildCount() * childSize) + ((getChildCount() + 1) * padding)
				- getWidth();
	}

	/**
	 * 得到最后点击View的index
	 * 
	 * @return 返回-1表示没有点中任何View
	 */
	protected int getLastIndex() {
		return getIndexFromCoor(lastX);
	}

	public interface OnRearrangeListener {
		public void onRearrange(List<View> list);
	}

	public interface OnItemDoubleClickListener {
		public void onItemDoubleClick(int position);
	}
}
