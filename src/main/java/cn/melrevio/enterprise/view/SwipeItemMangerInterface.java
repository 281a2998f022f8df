/*
 * Declares how swipe rows are tracked as open, both by adapter position and by SwipeLayout
 * instance. It also exposes a SwipeItemMangerImpl.Mode that implementations can read and change.
 */
package cn.melrevio.enterprise.view;

import java.util.List;

/**
 * Tracks which swipe items are open.
 */
public interface SwipeItemMangerInterface {

    public void openItem(int position);

    public void closeItem(int position);

    public void closeAllExcept(SwipeLayout layout);

    public List<Integer> getOpenItems();

    public List<SwipeLayout> getOpenLayouts();

    public void removeShownLayouts(SwipeLayout layout);

    public boolean isOpen(int position);

    public SwipeItemMangerImpl.Mode getMode();

    public void setMode(SwipeItemMangerImpl.Mode mode);
}
