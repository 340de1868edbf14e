/*
 * Builds a pull-to-refresh swipe-menu list inside a bare activity, gives every row one 120-pixel
 * menu item, and records each menu click. A left drag across the third row is replayed as a down
 * event, ten moves and an up event, followed by a tap on the revealed item. The test checks that
 * the row scrolled by exactly the menu width and that the listener got the row position, item
 * index and title. It also checks that the row closed again after the click.
 */
package com.garvalio.baseframe.pulltorefresh;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvalio.baseframe.view.swipemenulistview.SwipeMenu;
import com.garvalio.baseframe.view.swipemenulistview.SwipeMenuCreator;
import com.garvalio.baseframe.view.swipemenulistview.SwipeMenuItem;
import com.garvalio.baseframe.view.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The swipe-menu list, as a library caller uses it through PullToRefreshSwipeMenuListView. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListTest {

    /**
     * Idles the main looper after each event, so whatever the list posts in response runs before
     * the next event arrives.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowSwipedLeftShowsItsMenuAndATapReportsRowAndItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshSwipeMenuListView list = new PullToRefreshSwipeMenuListView(activity);
        activity.setContentView(list);
        final List<String> reported = new ArrayList<>();
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                item.setTitle("删除");
                item.setWidth(120);
                item.setBackground(new ColorDrawable(Color.RED));
                menu.addMenuItem(item);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                reported.add(position + " " + index + " " + menu.getMenuItem(index).getTitle());
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d")));
        shadowOf(Looper.getMainLooper()).idle();

        // The test takes the wrapper's second child as the scrolling ListView, and its third
        // visible row as the row at position 2.
        ListView inner = (ListView) list.getChildAt(1);
        View row = inner.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, ten moves of 25 pixels left each to x 50, and up 120 ms after down make a
        // 250-pixel left swipe. That is more than the 120-pixel menu, so the row ends fully open
        // at scrollX 120.
        touch(list, MotionEvent.ACTION_DOWN, 300, y, t);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, 300 - 25 * i, y, t + 10 * i);
        }
        touch(list, MotionEvent.ACTION_UP, 50, y, t + 120);
        assertEquals(120, row.getScrollX());

        t = SystemClock.uptimeMillis();
        // A point 60 pixels from the right edge is the middle of the 120-pixel menu strip.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 60, y, t);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 60, y, t + 50);
        assertEquals(Arrays.asList("2 0 删除"), reported);
        assertEquals(0, row.getScrollX());
    }
}
