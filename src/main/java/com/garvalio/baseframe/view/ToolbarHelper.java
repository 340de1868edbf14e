/*
 * Looks up the id_toolbar view in the given activity, installs it as the support action bar with
 * its built-in title cleared, and keeps its title, left and right text views for callers.
 * Construct it after the activity's layout is set, or the lookup finds nothing. With a null
 * activity or no such toolbar, every view stays null and the getters return null.
 */
package com.garvalio.baseframe.view;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.garvalio.baseframe.R;

public class ToolbarHelper {
    private AppCompatActivity mActivity;
    private Toolbar mToolbar;
    private TextView mTitleView, mLeftView, mRightView;

    public ToolbarHelper(AppCompatActivity act) {
        mActivity = act;
        if (mActivity != null) {
            this.mToolbar = (Toolbar) mActivity.findViewById(R.id.id_toolbar);
            if (this.mToolbar == null) {
                return;
            }
            this.mTitleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            this.mLeftView = (TextView) mToolbar.findViewById(R.id.toolbar_left);
            this.mRightView = (TextView) mToolbar.findViewById(R.id.toolbar_right);
            mToolbar.setTitle("");
            mActivity.setSupportActionBar(this.mToolbar);
        }
    }

    public TextView getTitle() {
        return this.mTitleView;
    }

    public TextView getLeft() {
        return this.mLeftView;
    }

    public TextView getRight() {
        return this.mRightView;
    }

    public void setTitle(String title) {
        if (this.mTitleView != null) {
            this.mTitleView.setText(title);
        }
    }
}
