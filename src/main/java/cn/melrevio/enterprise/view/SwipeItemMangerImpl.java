/*
 * Tracks which rows of a BaseSwipeAdapter are open, keyed by list position. Each row's SwipeLayout
 * gets a PositionListener holding its current position, stored as a tag under the layout's own id.
 * A recycled row can then be re-pointed and snapped to its saved state. Open and close events
 * update mOpenPositions, and in Single mode opening one row also closes the other tracked layouts.
 */
package cn.melrevio.enterprise.view;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记住列表中哪些行是打开的：复用的行按所在位置恢复打开/关闭；Single模式下同时只开一行。
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	}

	private Mode mMode = Mode.Single;
	private BaseSwipeAdapter mAdapter;
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

	public SwipeItemMangerImpl(BaseSwipeAdapter adapter) {
		mAdapter = adapter;
	}

	/** 新建的行：找到其中的SwipeLayout，挂上监听 */
	public void initialize(View target, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout layout = (SwipeLayout) target.findViewById(resId);
		if (layout == null) {
			return;
		}
		PositionListener l = new PositionListener(position);
		layout.setSwipeListener(l);
		// The tag key is the same id used to find the layout, so updateConvertView reads it back
		// with that id.
		layout.setTag(resId, l);
		mShownLayouts.add(layout);
	}

	/** 复用的行：换成新位置，并按该位置记下的状态打开或关闭 */
	public void updateConvertView(View target, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout layout = (SwipeLayout) target.findViewById(resId);
		if (layout == null) {
			return;
		}
		PositionListener l = (PositionListener) layout.getTag(resId);
		// A recycled layout that carries no listener yet is set up as if the row were new.
		if (l == null) {
			initialize(target, position);
			return;
		}
		// Re-pointing the existing listener makes later open and close events update the new
		// position, not the one the row showed before.
		l.position = position;
		mShownLayouts.add(layout);
		if (isOpen(position)) {
			// Not animated, so a row scrolled into view already shows its saved state. open and
			// close also call the listener, which keeps the set in step.
			layout.open(false);
		} else {
			layout.close(false);
		}
	}

	@Override
	public void openItem(int position) {
		if (mMode == Mode.Single) {
			// Single mode keeps at most one position in the set.
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		// Refreshing makes visible rows re-bind, and updateConvertView then opens or closes them
		// to match.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : mShownLayouts) {
			if (s != layout) {
				s.close();
			}
		}
	}

	@Override
	public List<Integer> getOpenItems() {
		// Returns a new list, so callers cannot change the stored set through it.
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout s : mShownLayouts) {
			if (s.isOpen()) {
				layouts.add(s);
			}
		}
		return layouts;
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
		// Switching mode forgets all open positions and tracked layouts; layouts are added back as
		// getView binds them again.
		mOpenPositions.clear();
		mShownLayouts.clear();
	}

	/** 每个SwipeLayout一个，记着它当前显示的位置 */
	class PositionListener implements SwipeLayout.SwipeListener {
		int position;

		PositionListener(int position) {
			this.position = position;
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {
			// In Single mode, starting a drag closes the other rows at once, before this one
			// finishes opening.
			if (mMode == Mode.Single) {
				closeAllExcept(layout);
			}
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			if (mMode == Mode.Single) {
				closeAllExcept(layout);
				// Clearing and then adding leaves only this row's position in the set.
				mOpenPositions.clear();
			}
			mOpenPositions.add(position);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			mOpenPositions.remove(position);
		}
	}
}
