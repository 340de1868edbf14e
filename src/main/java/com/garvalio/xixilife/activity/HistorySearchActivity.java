/*
 * Search entry screen that keeps past search terms as tags, most recent first. initData loads the
 * list. Pressing the search key or tapping a tag moves the chosen term to the front and opens the
 * result screen. onPause writes the list back, so every change made here is saved when the screen
 * is left. All handlers share the one list, historyTags, and redraw it through setTags after each
 * change.
 */
package com.garvalio.xixilife.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalio.baseframe.utils.SPHelper;
import com.garvalio.baseframe.utils.StringUtil;
import com.garvalio.xixilife.R;
import com.garvalio.xixilife.util.HistorySearchUtil;
import com.garvalio.xixilife.view.DynamicTagFlowLayout;

import java.util.List;

public class HistorySearchActivity extends BaseActivity {
    private EditText et_input;
    private ImageView iv_clear_edit;
    private TextView tv_cancel;
    private LinearLayout ll_history;
    private ImageView iv_clear_history;
    private DynamicTagFlowLayout mFlowLayout;

    private List<String> historyTags;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_history_search);
        et_input = (EditText) findViewById(R.id.et_input);
        iv_clear_edit = (ImageView) findViewById(R.id.iv_clear_edit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        iv_clear_history = (ImageView) findViewById(R.id.iv_clear_history);
        mFlowLayout = (DynamicTagFlowLayout) findViewById(R.id.flow_layout);
    }

    @Override
    protected void initData() {
        historyTags = HistorySearchUtil.getHomeSearchHistory(this);
        mFlowLayout.setTags(historyTags);
    }

    @Override
    protected void initEvent() {
        iv_clear_edit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_clear_history.setOnClickListener(this);

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    String str = et_input.getText().toString().trim();
                    if (StringUtil.notEmpty(str)) {
                        // New terms go to the front; a repeated term moves there from its old place.
                        historyTags.remove(str);
                        // Example: with [a, b, c], searching c gives [c, a, b], and a new term d
                        // gives [d, a, b, c].
                        historyTags.add(0, str);
                        mFlowLayout.setTags(historyTags);

                        search(str);
                    }
                    return true;
                }
                return false;
            }
        });
        mFlowLayout.setOnTagItemClickListener(new DynamicTagFlowLayout.OnTagItemClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    // The view's tag holds its index in historyTags, so parsing it gives the entry
                    // to move.
                    int position = Integer.parseInt(String.valueOf(v.getTag()));
                    String str = ((TextView) v).getText().toString().trim();
                    if (StringUtil.notEmpty(str)) {
                        et_input.setText(str);

                        // Here remove takes an int, so it removes by index, not by value as the
                        // search-key path does.
                        historyTags.remove(position);
                        historyTags.add(0, str);
                        mFlowLayout.setTags(historyTags);

                        search(str);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_edit:
                et_input.setText("");
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.iv_clear_history:
                // Clears both the shown tags and the list; the empty list is then saved on the
                // next onPause.
                mFlowLayout.removeAllViews();
                historyTags.clear();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the stored history in step with edits, whichever way the
        // screen is left.
        HistorySearchUtil.setHomeSearchHistory(this, historyTags);
    }

    private void search(String keyword) {
        // The saved school ID is sent along with the keyword and defaults to 0 when none is
        // stored.
        int schoolID = SPHelper.getInt(this, "sp_school_id", 0);

        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("schoolID", schoolID);
        startActivity(intent);
    }
}
