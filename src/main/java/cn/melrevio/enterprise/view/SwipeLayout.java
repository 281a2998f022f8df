/*
 * FrameLayout that slides its last child, the surface, to reveal its first child, the bottom, from
 * the edge set by drag_edge. The single value mOffset drives everything: drags set it directly,
 * open and close animate it, and onLayout re-applies it after each layout pass. On release the row
 * snaps open or closed at the halfway mark, and a tap on a closed row becomes an item click on the
 * enclosing AdapterView. The SwipeListener hears start-open, open and close, so a manager can
 * remember state by position.
 */
package cn.melrevio.enterprise.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.melrevio.enterprise.R;

/**
 * 侧滑布局：第一个子View是底部（操作按钮），最后一个子View是表面。拖动表面露出底部。
 */
public class SwipeLayout extends FrameLayout {

	enum DragEdge {
		Left, Right, Top, Bottom
	}

	enum ShowMode {
		LayDown, PullOut
	}

	/** 打开/关闭的回调（SwipeItemMangerImpl用来记住打开的行） */
	interface SwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private DragEdge mDragEdge;
	private ShowMode mShowMode;
	private SwipeListener mSwipeListener;
	private int mTouchSlop;
	private int mOffset = 0; // 表面当前的位移
	private int mStartOffset;
	private float mDownX, mDownY;
	private boolean mDragging = false, mOpen = false;
	private ValueAnimator mAnimator;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
		// Attribute values index the enums by ordinal, so the enum order must match the attribute
		// values. The defaults are the Right edge and PullOut mode.
		mDragEdge = DragEdge.values()[a.getInt(R.styleable.SwipeLayout_drag_edge, DragEdge.Right.ordinal())];
		mShowMode = ShowMode.values()[a.getInt(R.styleable.SwipeLayout_show_mode, ShowMode.PullOut.ordinal())];
		a.recycle();
		// Minimum movement in pixels before a gesture counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setSwipeListener(SwipeListener l) {
		mSwipeListener = l;
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private boolean isHorizontal() {
		return mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Right;
	}

	/** 底部不可见（如月份标题行）时不能拖动 */
	private boolean canDrag() {
		// Dragging needs at least two children, a visible bottom view and a non-zero bottom size
		// along the drag axis.
		return getChildCount() > 1 && getBottomView().getVisibility() == View.VISIBLE && getRange() > 0;
	}

	private int getRange() {
		View b = getBottomView();
		return isHorizontal() ? b.getMeasuredWidth() : b.getMeasuredHeight();
	}

	/** 完全打开时表面的位移 */
	private int getOpenOffset() {
		// The sign follows the edge: Left and Top open in the positive direction, Right and Bottom
		// in the negative. A Right edge with a 120px-wide bottom opens at -120.
		return (mDragEdge == DragEdge.Left || mDragEdge == DragEdge.Top) ? getRange() : -getRange();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() < 2) {
			return;
		}
		// When idle, the offset is recomputed from mOpen, so a layout pass puts the row at its
		// resting place. During a drag or animation the live value is kept.
		if (!mDragging && mAnimator == null) {
			mOffset = mOpen && canDrag() ? getOpenOffset() : 0;
		}
		View b = getBottomView();
		int w = getWidth(), h = getHeight(), bw = b.getMeasuredWidth(), bh = b.getMeasuredHeight();
		// PullOut：底部跟着表面移动；LayDown：底部固定在打开的位置，被表面盖住
		int shift = mShowMode == ShowMode.PullOut ? mOffset : getOpenOffset();
		switch (mDragEdge) {
		case Left:
			b.layout(shift - bw, 0, shift, bh);
			break;
		case Right:
			// The bottom sits just past the right side. With w = 1080, bw = 120 and shift = -120
			// it spans 960 to 1080.
			b.layout(w + shift, 0, w + bw + shift, bh);
			break;
		case Top:
			b.layout(0, shift - bh, bw, shift);
			break;
		default:
			b.layout(0, h + shift, bw, h + bh + shift);
			break;
		}
		// super.onLayout has just put the surface back at its resting place, so offsetting by the
		// full mOffset re-applies the drag.
		offsetSurface(mOffset);
	}

	private void offsetSurface(int d) {
		if (isHorizontal()) {
			getSurfaceView().offsetLeftAndRight(d);
		} else {
			getSurfaceView().offsetTopAndBottom(d);
		}
	}

	private void setOffset(int offset) {
		// Works in deltas because the view offset methods move a view relative to where it is now.
		int d = offset - mOffset;
		mOffset = offset;
		offsetSurface(d);
		// In LayDown mode only the surface moves, and the bottom stays where onLayout placed it.
		if (mShowMode == ShowMode.PullOut) {
			if (isHorizontal()) {
				getBottomView().offsetLeftAndRight(d);
			} else {
				getBottomView().offsetTopAndBottom(d);
			}
		}
		invalidate();
	}

	boolean isOpen() {
		return mOpen;
	}

	public void close() {
		close(true);
	}

	void open(boolean smooth) {
		// The listener is told only when the state changes, but the move below always runs, for
		// example to resnap after a partial drag.
		if (!mOpen) {
			mOpen = true;
			if (mSwipeListener != null) {
				mSwipeListener.onOpen(this);
			}
		}
		// When dragging is impossible the row is marked open yet stays at offset 0.
		moveTo(canDrag() ? getOpenOffset() : 0, smooth);
	}

	void close(boolean smooth) {
		if (mOpen) {
			mOpen = false;
			if (mSwipeListener != null) {
				mSwipeListener.onClose(this);
			}
		}
		moveTo(0, smooth);
	}

	private void moveTo(int target, boolean smooth) {
		if (mAnimator != null) {
			// Cancelling runs onAnimationEnd, which clears mAnimator before any new animator is
			// assigned.
			mAnimator.cancel();
		}
		if (getChildCount() < 2) {
			return;
		}
		// Jumps straight to the target when not animating or already there.
		if (!smooth || mOffset == target) {
			setOffset(target);
			return;
		}
		// A 200 ms animation from the current offset, with each frame applied through setOffset.
		mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing it lets onLayout recompute the offset again once the animation is over.
				mAnimator = null;
			}
		});
		mAnimator.start();
	}

	/** 横向（或纵向）移动超过阈值且大于另一方向时开始拖动 */
	private boolean checkDrag(MotionEvent ev) {
		if (!mDragging && canDrag()) {
			float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
			float along = isHorizontal() ? dx : dy, across = isHorizontal() ? dy : dx;
			// With a 16px slop on a Right-edge row, moving 20px sideways and 5px down starts a
			// drag. Moving 20px down and 10px sideways does not.
			if (along > mTouchSlop && along > across) {
				mDragging = true;
				// Stops the parent list from taking the gesture as a scroll once the drag has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (!mOpen && mSwipeListener != null) {
					// Fires only when the drag starts from closed, which lets Single mode close
					// other rows early.
					mSwipeListener.onStartOpen(this);
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// The offset at press time is the base that the finger's movement is added to, so
			// dragging an open row continues from its open position.
			mStartOffset = mOffset;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			break;
		}
		// Intercepts only after a drag is recognized, so children keep taps and short moves.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mOffset;
			mDragging = false;
			// 不能拖动时交给列表处理（点击照常触发onItemClick）
			return canDrag();
		// ACTION_DOWN returns canDrag(); when false, the press goes back to the list so its normal
		// click handling runs.
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				float d = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
				int open = getOpenOffset();
				int offset = mStartOffset + (int) d;
				// Clamped between 0 and the open offset. On a closed Right-edge row with open
				// offset -120, moving 50px left gives -50, moving right gives 0, and moving 200px
				// left gives -120.
				setOffset(open > 0 ? Math.max(0, Math.min(open, offset)) : Math.min(0, Math.max(open, offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open past the halfway point. With a 120px range, an offset of magnitude 70
			// gives 140 > 120 and opens, while 60 gives exactly 120 and closes.
			if (mDragging) {
				mDragging = false;
				// 拉出超过一半则打开，否则关闭
				if (Math.abs(mOffset) * 2 > getRange()) {
					open(true);
				} else {
					close(true);
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap without a drag closes an open row instead of clicking through.
				if (mOpen) {
					close(true);
				} else {
					performItemClick();
				}
			}
			return true;
		}
		// Other actions, such as a second pointer going down, are consumed too.
		return true;
	}

	/** 表面被点击：交给所在的列表，触发onItemClick */
	private void performItemClick() {
		// Walks up to the child of the AdapterView that contains this layout, which is the row
		// view.
		View row = this;
		ViewParent p = getParent();
		while (p instanceof View && !(p instanceof AdapterView)) {
			row = (View) p;
			p = p.getParent();
		}
		if (p instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) p;
			int position = av.getPositionForView(row);
			// A row no longer shown in the list, or a layout outside any AdapterView, produces no
			// click.
			if (position != AdapterView.INVALID_POSITION) {
				av.performItemClick(row, position, av.getItemIdAtPosition(position));
			}
		}
	}
}
