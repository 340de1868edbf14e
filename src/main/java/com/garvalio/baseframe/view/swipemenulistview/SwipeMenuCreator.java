/*
 * Callback that fills a newly built row's empty SwipeMenu with its items.
 */
package com.garvalio.baseframe.view.swipemenulistview;

/**
 * 为每一行填充侧滑菜单的菜单项
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
