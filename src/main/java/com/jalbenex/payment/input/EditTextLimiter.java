/*
 * Installs two input filters on an EditText, applied in order: a 100-character cap, then one that
 * rejects any inserted text containing characters that take more than one byte in UTF-8.
 */
package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public final class EditTextLimiter {

    /**
     * 限制输入字符数和2个字节字符
     */
    public static void setLengthFilter(final EditText editText) {
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100),
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start,
                            int end, Spanned dest, int dstart, int dend) {
                        String sourceStr = source.toString();
                        // Any non-ASCII character, such as "中" (3 UTF-8 bytes) or an emoji, makes
                        // the byte count differ from the char count.
                        if (hasMultiByteChars(sourceStr)) {
                            // Returning "" drops the whole insertion, and the cursor is put back
                            // where the text would have gone.
                            if (dstart >= 0) {
                                editText.setSelection(dstart);
                                return "";
                            } else {
                                // Trims the insertion so the combined text stays within 100
                                // characters.
                                if (source.length() + dest.length() > 100) {
                                    return source.subSequence(start,
                                            start + 100 - dest.length());
                                } else {
                                    return source;
                                }
                            }
                        }
                        return source;
                    }
                } });
    }

    /**
     * 是否包含2个字节字符
     */
    private static boolean hasMultiByteChars(String value) {
        boolean containsEnglishChar = false;
        try {
            // UTF-8 uses one byte only for ASCII, so unequal lengths mean at least one multi-byte
            // character; an encoding error leaves the result false.
            containsEnglishChar = (value.getBytes("UTF-8").length != value
                    .length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return containsEnglishChar;
    }
}
