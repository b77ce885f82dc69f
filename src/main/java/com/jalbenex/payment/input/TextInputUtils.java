/*
 * Limits an EditText to 100 characters and adds a filter for non-ASCII input; hasMultiByteChars
 * detects such input by comparing the UTF-8 byte count with the char count.
 */
package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public final class TextInputUtils {

    public static void setLengthFilter(EditText editText){
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100),
                new Utf8LengthFilter(editText),
        });
    }

    static boolean hasMultiByteChars(String s){
        try {
            byte[] bytes = s.getBytes("UTF-8");
            // A non-ASCII char takes more than one UTF-8 byte, so "é" gives 2 bytes for 1 char and
            // the method returns true.
            if ( bytes.length != s.length()){
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }
}
