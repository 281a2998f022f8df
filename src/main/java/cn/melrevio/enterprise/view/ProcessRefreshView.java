/*
 * Layout that reports an upward swipe. It records Y on press and, on release, calls the listener
 * if the finger ended more than 50dp higher. It consumes every touch so the release always arrives
 * here.
 */
package cn.melrevio.enterprise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 首页"没有任务"的面板：向上拉超过一定距离后回调OnFooterRefreshListener。
 */
public class ProcessRefreshView extends LinearLayout {

	private OnFooterRefreshListener mOnFooterRefreshListener;
	private float mDownY;
	private int mPullDistance; // 触发刷新的上拉距离

	public ProcessRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50dp in pixels, for example 100px at density 2.
		mPullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only the press and release points are compared, so moving up and back down within
			// one gesture triggers nothing.
			if (mDownY - ev.getY() > mPullDistance && mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}

	/**
	 * 上拉刷新的回调
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(ProcessRefreshView view);
	}
}
