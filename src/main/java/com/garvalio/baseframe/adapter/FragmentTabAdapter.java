/*
 * Links a RadioGroup to a list of fragments, so that checking the child at index N shows fragment
 * N inside a single container view. The constructor checks the first child and adds the first
 * fragment. Each later check change hides the fragment that is showing and then either shows the
 * new one or adds it on first use, all in one transaction. mCurrentTab records the index that is
 * showing. A fragment is added once and after that is only hidden or shown, so it keeps its views
 * and state between switches.
 */
package com.garvalio.baseframe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * RadioGroup切换Fragment：第N个RadioButton选中时在容器中显示第N个Fragment
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private FragmentActivity mActivity;
    private List<Fragment> mFragments;
    private int mContainerId;
    private RadioGroup mRadioGroup;
    /**
     * Starts at 0, which matches fragment 0, the one the constructor adds.
     */
    private int mCurrentTab;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
        mActivity = activity;
        mFragments = fragments;
        mContainerId = containerId;
        mRadioGroup = radioGroup;
        // 默认显示第一个
        mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
        mActivity.getSupportFragmentManager().beginTransaction().add(mContainerId, mFragments.get(0)).commit();
        // The listener is registered after the initial check, so that check does not run
        // onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // indexOfChild returns -1 when the found view is not a direct child of the group, for
        // example when nothing matches checkedId; the next test ignores that case.
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index < 0 || index == mCurrentTab) {
            return;
        }
        Fragment fragment = mFragments.get(index);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments.get(mCurrentTab));
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(mContainerId, fragment);
        }
        ft.commit();
        mCurrentTab = index;
    }
}
