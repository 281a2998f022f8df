package cn.melrevio.enterprise.view;

/**
 * Supplies the SwipeLayout resource id for an adapter position.
 */
public interface SwipeAdapterInterface {
    /**
     * Asked per position, so different rows may use different swipe layout ids.
     */
    public int getSwipeLayoutResourceId(int position);
}
