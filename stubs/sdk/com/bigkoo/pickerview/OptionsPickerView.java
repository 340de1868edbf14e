// Stand-in for bigkoo Android-PickerView's OptionsPickerView: a plain dialog with one to three
// linked columns of the items' names that reports the picked positions.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView<T> {
    private final Builder mBuilder;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;
    private int[] mSelect;
    private NumberPicker mPicker1;
    private NumberPicker mPicker2;
    private NumberPicker mPicker3;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
        mSelect = new int[]{builder.option1, 0, 0};
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mSelect = new int[]{option1, option2, option3};
    }

    public void show() {
        Context context = mBuilder.context;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mPicker1 = column(row, mOptions1, mSelect[0]);
        if (mOptions2 != null) {
            mPicker2 = column(row, mOptions2.get(mPicker1.getValue()), mSelect[1]);
            mPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(mPicker2, mOptions2.get(newVal), 0);
                    if (mPicker3 != null) {
                        fill(mPicker3, mOptions3.get(newVal).get(0), 0);
                    }
                }
            });
        }
        if (mOptions3 != null) {
            mPicker3 = column(row, mOptions3.get(mPicker1.getValue()).get(mPicker2.getValue()), mSelect[2]);
            mPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fill(mPicker3, mOptions3.get(mPicker1.getValue()).get(newVal), 0);
                }
            });
        }
        // This stub shows the columns as NumberPickers inside an AlertDialog, where the library
        // draws its own wheel views. As in the library, the listener is called only when the
        // confirm button is tapped.
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view handed to the listener is always null in this stub, while the
                        // library passes the view that was clicked.
                        mBuilder.listener.onOptionsSelect(mPicker1.getValue(),
                                mPicker2 == null ? 0 : mPicker2.getValue(),
                                mPicker3 == null ? 0 : mPicker3.getValue(), null);
                    }
                }).show();
    }

    private NumberPicker column(LinearLayout row, List<?> items, int select) {
        NumberPicker picker = new NumberPicker(mBuilder.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        fill(picker, items, select);
        row.addView(picker);
        return picker;
    }

    private static void fill(NumberPicker picker, List<?> items, int select) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(select);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int option1;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSelectOptions(int option1) {
            this.option1 = option1;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
