/*
 * ListView with a pull-down refresh header and a tap-to-load footer. onTouchEvent grows the header
 * with the finger while the list is at its top. On release it either starts a refresh and calls
 * onRefresh or collapses the header. A footer tap starts loading and calls onLoadMore.
 * mPullRefreshing and mPullLoading block repeat triggers until the caller ends them with
 * stopRefresh or stopLoadMore.
 */
package cn.melrevio.enterprise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrevio.enterprise.R;

/**
 * 带下拉刷新、点击加载更多的ListView。头部始终占第0行（调用方点击位置减1），底部"加载更多"在最后一行。
 */
public class XListView extends ListView {

	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mFooterHint;
	private int mHeaderHeight; // 头部完全展开的高度
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true, mPullRefreshing = false;
	private boolean mEnablePullLoad = false, mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：内容高度从布局中取，收起时为0
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// The full height is read from the header layout's height, so it must be a fixed size;
		// wrap_content or match_parent would read as a negative constant.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// The header starts collapsed, and its row stays in the list even at zero height.
		setHeaderHeight(0);
		// Not selectable, so item clicks on the header are ignored.
		addHeaderView(header, null, false);
		// 底部：点击加载更多
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while loading is disabled or already running.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden, and callers enable it once more data can be loaded.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 关闭下拉刷新时隐藏头部内容，头部这一行仍在 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also ends any load in progress and resets the footer text.
		mPullLoading = false;
		// GONE rather than INVISIBLE, so disabled footer content takes no space.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false);
	}

	/** 显示正在刷新的头部，但不回调onRefresh（首页后台同步时用） */
	public void homeShowRefresh() {
		mPullRefreshing = true;
		setHeaderState(2);
		setHeaderHeight(mHeaderHeight);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// Acts only while refreshing, so extra calls change nothing.
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped so upward drags cannot make the height negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	// 0 下拉刷新，1 松开刷新，2 正在刷新
	private void setHeaderState(int state) {
		mHeaderHint.setText(state == 0 ? R.string.TXListViewHeader_Header
				: state == 1 ? R.string.TXListViewHeader_Headerup : R.string.TXListViewHeader_Headering);
		mHeaderProgress.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}

	private void setFooterState(boolean loading) {
		mFooterHint.setText(loading ? R.string.XListViewFooter_Footer1 : R.string.XListViewFooter_Footer);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no reference Y is held, for example after a second pointer. The first event
		// then sets it, so the next move does not jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mLastY = -1;
			break;
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Distance moved since the previous event, in screen coordinates.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderContent.getLayoutParams().height;
			// 在顶部下拉（或回推已拉出的头部）时改变头部高度
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// Movement is damped by 1.8, so a 90px finger move grows the header by 50px.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// The hint uses the height from before this move, so it switches one event after
				// the threshold is crossed.
				setHeaderState(height > mHeaderHeight ? 1 : 0);
				// Keeps the list pinned at its first row while the header grows.
				setSelection(0);
			}
			break;
		default: // 抬起或取消
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing) {
				// A release beyond the full header height starts a refresh and holds the header at
				// full height until stopRefresh. Otherwise the header collapses.
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(2);
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Scrolling and item clicks still go through normal ListView handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
