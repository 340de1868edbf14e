/*
 * Draws a vertical strip of 27 index letters, A to Z and #. On touch or drag, it maps the finger's
 * height to a letter, shows that letter in an optional overlay TextView and scrolls the linked
 * ListView to that section. setListView must be called before the first touch. The list scrolls
 * only when its adapter implements SectionIndexer, and the overlay hides again when the finger
 * lifts or the gesture is cancelled.
 */
package com.garvalio.baseframe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条：触摸字母时显示该字母并把列表滚动到对应位置
 */
public class SideBar extends View {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private ListView mListView;
    private TextView mTextView;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height, and the text size is 80% of the slice,
        // capped at 80% of the width. For example, a height of 540 gives 20px slices and 16px
        // text, and each baseline sits at 20*(i+1)-2.
        float itemHeight = (float) getHeight() / LETTERS.length();
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f,
                    itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // y is mapped to a slot in proportion to the height, then clamped because a drag
                // can leave the view. With height 540, y=45 gives slot 2 (C), y=-10 gives 0 and
                // y=600 clamps to 26 (#).
                int index = (int) (event.getY() / getHeight() * LETTERS.length());
                index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                char letter = LETTERS.charAt(index);
                if (mTextView != null) {
                    mTextView.setText(String.valueOf(letter));
                    mTextView.setVisibility(View.VISIBLE);
                }
                if (mListView.getAdapter() instanceof SectionIndexer) {
                    // The letter char itself is passed as the section index, so the adapter's
                    // getPositionForSection has to accept char codes. A negative result leaves the
                    // list where it is.
                    int position = ((SectionIndexer) mListView.getAdapter()).getPositionForSection(letter);
                    if (position >= 0) {
                        mListView.setSelection(position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTextView != null) {
                    mTextView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Returning true for every event keeps MOVE and UP events coming after DOWN.
        return true;
    }
}
