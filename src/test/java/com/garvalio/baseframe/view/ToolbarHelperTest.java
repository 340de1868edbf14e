/*
 * Builds a Toolbar by hand with the toolbar, title, left and right ids, makes it the activity's
 * content, and checks that ToolbarHelper hands back those very instances.
 */
package com.garvalio.baseframe.view;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garvalio.baseframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ToolbarHelperTest {

    /** The helper finds the toolbar's title, left and right views. */
    @Test
    public void theToolbarsTextViewsAreFound() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.id_toolbar);
        TextView[] views = new TextView[3];
        int[] ids = {R.id.toolbar_title, R.id.toolbar_left, R.id.toolbar_right};
        for (int i = 0; i < 3; i++) {
            views[i] = new TextView(activity);
            views[i].setId(ids[i]);
            toolbar.addView(views[i]);
        }
        activity.setContentView(toolbar);
        ToolbarHelper helper = new ToolbarHelper(activity);
        // assertSame compares identity, so a helper that built or inflated its own text views
        // would fail even if the texts matched.
        assertSame(views[0], helper.getTitle());
        assertSame(views[1], helper.getLeft());
        assertSame(views[2], helper.getRight());
    }
}
