package com.garvalio.xixilife.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

/**
 * 输入框工具类
 */
public class EditTextUtil {

    private static final List<String> MOBILE = Arrays.asList("134", "135", "136", "137", "138", "139", "147", "148",
            "150", "151", "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198");
    private static final List<String> UNICOM = Arrays.asList("130", "131", "132", "145", "146", "155", "156", "166",
            "167", "171", "175", "176", "185", "186", "196");
    private static final List<String> TELECOM = Arrays.asList("133", "149", "153", "162", "173", "174", "177", "180",
            "181", "189", "190", "191", "193", "199");

    /**
     * 设置文字，光标移到末尾
     */
    public static void setText(EditText editText, String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /**
     * 有文字时显示清除图标，点击清空
     */
    public static void setClearWatcher(final EditText editText, final ImageView ivClear) {
        ivClear.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    /**
     * 点击眼睛图标切换密码明文/密文，图标选中表示明文
     */
    public static void setPwdWatcher(final EditText editText, final ImageView ivShow) {
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = !ivShow.isSelected();
                ivShow.setSelected(show);
                editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                editText.setSelection(editText.getText().length());
            }
        });
    }

    /**
     * 按号码前三位判断运营商：1 移动，2 联通，3 电信，0 未知
     */
    public static int getCarrier(String prefix) {
        if (MOBILE.contains(prefix)) {
            return 1;
        } else if (UNICOM.contains(prefix)) {
            return 2;
        } else if (TELECOM.contains(prefix)) {
            return 3;
        }
        return 0;
    }
}
