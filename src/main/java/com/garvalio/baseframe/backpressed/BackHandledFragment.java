/*
 * A fragment base class that registers itself with its host activity every time it starts, so it
 * receives back presses first; a subclass returns true from onBackPressed to consume the press.
 * The host activity must implement BackHandledInterface, or the cast in onStart throws.
 */
package com.garvalio.baseframe.backpressed;

import android.support.v4.app.Fragment;

/**
 * 可优先处理返回键的Fragment
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * @return true-已处理返回键，Activity不再处理
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        // 显示时登记到Activity，返回键先交给自己处理
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }
}
