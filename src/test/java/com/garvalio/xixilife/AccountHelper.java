package com.garvalio.xixilife;

import android.app.Activity;
import android.widget.EditText;

/** Account tests' own helper: typing into a screen's field. */
public class AccountHelper {

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
