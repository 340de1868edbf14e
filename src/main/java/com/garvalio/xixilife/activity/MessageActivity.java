/*
 * Shows two message lists, order messages and system messages, as pages of a ViewPager kept in
 * step with a two-button RadioGroup. initView binds the views, so it has to run before initData
 * and initEvent, which use them. initData builds one MessageFragment per message kind and hands
 * the list to the pager adapter. initEvent wires listeners both ways, so tapping a button moves
 * the pager and swiping checks the matching button.
 */
package com.garvalio.xixilife.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvalio.baseframe.adapter.ListFragmentPagerAdapter;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.adapter.MessageAdapter;
import com.garvalio.xixilife.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

	private RadioGroup rg_message;
	private RadioButton rb_msg_0, rb_msg_1;
	private ViewPager vp_fragment;

	private ListFragmentPagerAdapter mAdapter;
	/**
	 * Page order comes from insertion order in initData: index 0 is the order fragment and index 1
	 * is the system fragment, matching rb_msg_0 and rb_msg_1.
	 */
	private List<Fragment> mFragments;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);
		rg_message = (RadioGroup) findViewById(R.id.rg_message);
		rb_msg_0 = (RadioButton) findViewById(R.id.rb_msg_0);
		rb_msg_1 = (RadioButton) findViewById(R.id.rb_msg_1);
		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
	}

	@Override
	protected void initData() {
		mBaseTitle.setTitle(R.string.message);
		setSwipeBackEnable(false);
		Bundle mBundle = new Bundle();
		// Each fragment gets its message kind under the key "type"; the two bundles differ only in
		// that value.
		mBundle.putInt("type", MessageAdapter.VIEW_TYPE_SYSTEM);
		MessageFragment systemFragment = MessageFragment.newInstance(mBundle);

		Bundle mBundle1 = new Bundle();
		mBundle1.putInt("type", MessageAdapter.VIEW_TYPE_ORDER);
		MessageFragment orderFragment = MessageFragment.newInstance(mBundle1);

		mFragments = new ArrayList<Fragment>();
		// The order fragment is added first, so although the system fragment is built first it
		// ends up on page 1.
		mFragments.add(orderFragment);
		mFragments.add(systemFragment);
		mAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		vp_fragment.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		rg_message.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_msg_0:
						vp_fragment.setCurrentItem(0);
						break;
					case R.id.rb_msg_1:
						vp_fragment.setCurrentItem(1);
						break;
				}
			}
		});
		vp_fragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Checking the button below fires the checked-change listener, which asks the
				// pager for the page it already shows.
				vp_fragment.setCurrentItem(position);
				switch (position) {
					case 0:
						rg_message.check(R.id.rb_msg_0);
						break;
					case 1:
						rg_message.check(R.id.rb_msg_1);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
