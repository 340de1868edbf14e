/*
 * Shows one dialog with two rows of NumberPickers, one for a start date-time and one for an end
 * date-time, and passes both to the listener when the user confirms. Builder holds the context,
 * the listener, the per-field labels, the enabled fields and the initial dates. Each Wheels row
 * works on a clone of its initial Calendar and rewrites it from its pickers on every change.
 * Cancel dismisses the dialog without calling the listener, and the two times are never compared.
 */
package com.garvalio.baseframe.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 在一个对话框里选开始和结束两个时间
 */
public class TimeTwoPickerView {
    /**
     * FIELDS, MIN, MAX, Builder.labels and Builder.type share this order: index 0 is the year
     * through index 5, the second. Index 1, the month, is shown 1-based although Calendar counts
     * months from 0, and index 2, the day, has its maximum recomputed for each month.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    /**
     * These are the ranges shown. update() narrows the day maximum of 31 to the length of the
     * selected month.
     */
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Builder mBuilder;
    private final Wheels mStart;
    private final Wheels mEnd;

    private TimeTwoPickerView(Builder builder) {
        mBuilder = builder;
        mStart = new Wheels(builder.startDate);
        mEnd = new Wheels(builder.endDate);
    }

    public void show() {
        Context context = mBuilder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title(context, "开始时间"));
        layout.addView(mStart.create(context));
        layout.addView(title(context, "结束时间"));
        layout.addView(mEnd.create(context));
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getTime turns each row's Calendar into a Date; the view argument is
                        // always null.
                        mBuilder.listener.onTimeSelect(mStart.date.getTime(), mEnd.date.getTime(), null);
                    }
                }).show();
    }

    private TextView title(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    /**
     * 一行时间列，改动即写回 date
     */
    private class Wheels {
        /**
         * A clone, so changing a picker never alters the Calendar passed to Builder.setDate.
         */
        final Calendar date;
        /**
         * Entries for fields disabled in Builder.type stay null; update() skips them and leaves
         * those Calendar fields unchanged.
         */
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

        Wheels(Calendar date) {
            this.date = (Calendar) date.clone();
        }

        View create(Context context) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (int i = 0; i < FIELDS.length; i++) {
                // type is indexed for every field, so it needs at least six entries.
                if (!mBuilder.type[i]) {
                    continue;
                }
                NumberPicker picker = new NumberPicker(context);
                // Blocks focus on the picker's text field, so values change only through the
                // wheel.
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                picker.setMinValue(MIN[i]);
                picker.setMaxValue(MAX[i]);
                // Example: Calendar month 0 (January) is shown as 1.
                picker.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        update();
                    }
                });
                pickers[i] = picker;
                row.addView(picker);
                TextView label = new TextView(context);
                label.setText(mBuilder.labels[i]);
                row.addView(label);
            }
            // The first update clamps the day picker to the shown month's length before the row is
            // displayed.
            update();
            return row;
        }

        void update() {
            // The day is read before anything changes, because setting the month while the day is
            // 31 could roll the date into the following month.
            int day = pickers[2] != null ? pickers[2].getValue() : date.get(Calendar.DAY_OF_MONTH);
            // Parking on the 1st keeps the date valid while the year and month change. Example:
            // from Jan 31, choosing month 2 gives day=31; the date is parked on Feb 1, lastDay is
            // 28 in a non-leap year, and the day becomes 28.
            date.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < FIELDS.length; i++) {
                if (pickers[i] != null && i != 2) {
                    // Subtracting 1 from the month picker's value gives Calendar's 0-based month.
                    date.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                }
            }
            int lastDay = date.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (pickers[2] != null) {
                // Lowering the maximum also pulls the picker's value down if it was above the new
                // maximum.
                pickers[2].setMaxValue(lastDay);
            }
            // When the day field is disabled, day is the Calendar's own day, clamped in the same
            // way.
            date.set(Calendar.DAY_OF_MONTH, Math.min(day, lastDay));
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date start, Date end, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        /**
         * Each label is placed right after its enabled picker, in FIELDS order.
         */
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private boolean[] type = {true, true, true, true, true, true};
        /**
         * Both dates default to the time at which the Builder was created.
         */
        private Calendar startDate = Calendar.getInstance();
        private Calendar endDate = Calendar.getInstance();

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public TimeTwoPickerView build() {
            return new TimeTwoPickerView(this);
        }
    }
}
