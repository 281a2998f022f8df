package cn.melrevio.enterprise.view;

/**
 * 首页、回收站等列表用的侧滑适配器，与BaseSwipeAdapter相同。
 */
public abstract class BaseSwipehomeAdapter extends BaseSwipeAdapter {
}
