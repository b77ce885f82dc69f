/*
 * Input filter for an EditText that lets ASCII-only insertions through unchanged and acts only on
 * text that contains non-ASCII characters.
 */
package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

final class Utf8LengthFilter implements InputFilter {

    private final EditText editText;

    Utf8LengthFilter(EditText editText){
        this.editText = editText;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {
        if (TextInputUtils.hasMultiByteChars(source.toString())) {
            // A non-negative dstart moves the cursor to the insertion point and returns "", which
            // drops the whole insertion.
            if (dstart >= 0) {
                editText.setSelection(dstart);
                return "";
            }
            // Remaining room out of 100 chars: with 98 already in dest and 5 incoming, keep is 2,
            // so only the first 2 source chars remain.
            int keep = 100 - dest.length();
            if ((source.length() + dest.length()) <= 100)
                return source;

            return source.subSequence(start, start + keep);
        }
        return source;
    }

}
