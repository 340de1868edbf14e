/*
 * An EditText that rejects an inserted run of two or more characters not matching a whitelist
 * pattern by putting back the text saved before the change. It registers itself as its own
 * TextWatcher: beforeTextChanged saves the text, and onTextChanged tests the inserted characters
 * and, on a mismatch, restores the saved text. The resetText flag marks that restoring setText so
 * its own change events skip both the snapshot and the check.
 */
package com.garvalio.baseframe.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoExpressEditText extends EditText implements TextWatcher ,View.OnTouchListener{

    private Pattern pattern;
    /**
     * Matches text of at least two characters, each a letter, digit, a character in the given
     * Unicode range, or one of the listed punctuation marks.
     */
    public static final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2E80-\u9FFF]|"+"[-,，@#￥%&*（）——+-=^$()。…….?:;'\"!']){2,}$";


    private String textBeforeChange;
    //消除文本变化事件的标志
    private boolean resetText = false;
    private int cursorPos;
    private Context context;

	public NoExpressEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context=context;
		init();
    }

    public NoExpressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public NoExpressEditText(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public void init(){
        this.pattern = Pattern.compile(reg);
        addTextChangedListener(this);
    }
	@Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
								  int count, int after) {
        if (!resetText) {
            cursorPos = getSelectionEnd();
            textBeforeChange = s.toString();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
							  int count) {

        if (!resetText) {
            // A single inserted character always passes, since only inserts of two or more are
            // tested.
            if (count >= 2 && start >= before) {//表情符号的字符长度最小为2
                CharSequence input = s.subSequence(start, start + count);
                Matcher matcher = pattern.matcher(input.toString());
                if (!matcher.matches()) {//已经输入了表情符号

					resetText = true;
					setText(textBeforeChange);//恢复输入表情符号前的状态
					setSelection(textBeforeChange.length());//光标放在最后
                               }
            }
        } else {
            // The restore's own onTextChanged lands here and clears the flag, so the next user
            // edit is checked again.
            resetText = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                setText("X: "+event.getX()+"; Y: "+event.getY());
                break;
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return false;
    }
}
