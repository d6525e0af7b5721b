/*
 * A numeric text field: every edit is parsed to an integer BigDecimal, capped at max and written
 * back in the form given by NumberHelp.getForEditText. The watcher rewrites the text from inside
 * afterTextChanged, which fires the watcher again. The changing flag makes that second call only
 * reset the flag.
 */
package com.garvavo.alternativehistory20tgcentury.premium.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.utils.NumberHelp;
import com.garvavo.alternativehistory20tgcentury.premium.utils.OpenSansUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OpenSansEditText extends TextInputEditText {

    /**
     * Public, static and non-final, so it is shared by all instances and any reassignment changes
     * the cap for all of them. Its initial value is 999,999,999.
     */
    public static BigDecimal max = new BigDecimal(999999999);

    /**
     * True only between the watcher's own setText and the nested afterTextChanged that this
     * setText triggers.
     */
    private boolean changing;

    private TextWatcherCount textWatcherCount = new TextWatcherCount();

    public OpenSansEditText(Context context) {
        super(context);
        OpenSansUtils.applyCustomFont(this, context, null);
        addTextChangedListener(textWatcherCount);
    }

    public OpenSansEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        addTextChangedListener(textWatcherCount);
    }

    public OpenSansEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        OpenSansUtils.applyCustomFont(this, context, attrs);
        addTextChangedListener(textWatcherCount);
    }

    public BigDecimal getTextDecimal() {
        if (getText() != null) {
            String text = getText().toString();
            // These inputs give zero without parsing: empty text, "0", a lone comma, or any text
            // containing '-', 'x' or 'o'.
            if (text.isEmpty() || text.equals("0") || text.contains("-") || text.equals(",")
                    || text.contains("x") || text.contains("o")) {
                return BigDecimal.ZERO;
            } else {
                try {
                    // Whitespace, including the no-break spaces of French grouping, is stripped
                    // before parsing, and the value is rounded to an integer with HALF_DOWN.
                    // For example, "1 250.5" gives 1250.
                    return new BigDecimal(text.replaceAll("[\\s\\u00A0\\u202F]", ""))
                            .setScale(0, RoundingMode.HALF_DOWN);
                } catch (NumberFormatException e) {
                    // Text that BigDecimal cannot parse is logged and treated as zero.
                    KievanLog.error(KievanLog.getJumpMethod() + " error: " + e.getMessage());
                    return BigDecimal.ZERO;
                }
            }
        } else {
            return BigDecimal.ZERO;
        }
    }

    public void removeWatcherCount() {
        this.removeTextChangedListener(textWatcherCount);
    }

    public void setDefaultTextOne() {
        setText("1");
        setSelection(1);
    }

    public void setText(BigDecimal number) {
        setText(String.valueOf(number));
    }

    /**
     * Setting the current text again runs the watcher's reformatting. The old selection is then
     * clamped, because the reformatted text can be shorter.
     */
    public void updateText() {
        int end = getSelectionEnd();
        int start = getSelectionStart();
        setText(getText().toString());

        if (length() < start) {
            start = length();
        }
        if (length() < end) {
            end = length();
        }
        setSelection(end, start);
    }

    public class TextWatcherCount implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, typing 1500000000 parses, is capped by min(max) to 999999999, is
            // formatted, and the caret moves to the end. An empty field skips the rewrite and just
            // clears the flag.
            if (!changing && length() > 0) {
                changing = true;
                setText(NumberHelp.getForEditText(getTextDecimal().min(max)));
                setSelection(length());
            } else {
                changing = false;
            }
        }
    }
}
