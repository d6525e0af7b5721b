/*
 * Turns numbers into display strings and puts them into OpenSansTextView widgets. Formatting goes
 * through numberInstance, whose locale comes from the curent_locale string resource rather than
 * the JVM default. The BigDecimal get overloads fix the scale before formatting, and the set
 * overloads pass get's result to setText. getRound and getSmallerRound choose a precision from the
 * size of the value.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberHelp {

    public static String get(Object number) {
        // NumberFormat.format accepts Number instances and throws IllegalArgumentException for any
        // other object.
        return numberInstance().format(number);
    }

    public static String get(BigDecimal number) {
        // Defaults to zero decimals, rounded toward zero: 12.9 gives "12" and -1.5 gives "-1".
        return get(number, 0, RoundingMode.DOWN);
    }

    public static String get(BigDecimal number, int sign) {
        return get(number, sign, RoundingMode.DOWN);
    }

    public static String get(BigDecimal number, int sign, RoundingMode mode) {
        // A number instance shows at most three fraction digits by default, so a sign above 3
        // still prints only three digits after this rounding.
        return numberInstance().format(number.setScale(sign, mode));
    }

    public static String getForEditText(BigDecimal number) {
        // Always gives a whole number with French grouping, whatever the app language.
        return NumberFormat.getNumberInstance(Locale.FRANCE).format(number.setScale(0, RoundingMode.DOWN));
    }

    public static String getRound(BigDecimal number) {
        String stringNumber;
        // compareTo ignores scale, so 0.00 also counts as zero.
        if (number.compareTo(BigDecimal.ZERO) == 0) {
            stringNumber = "0";
        } else if (number.compareTo(new BigDecimal(0.001)) < 0) {
            // Values below 0.001, including every negative value, become plain BigDecimal text
            // with four decimals and no locale grouping: 0.00037 gives "0.0004".
            stringNumber = String.valueOf(number.setScale(4, RoundingMode.HALF_EVEN));
        } else if (number.compareTo(new BigDecimal(0.01)) < 0) {
            stringNumber = get(number, 3, RoundingMode.HALF_EVEN);
        } else if (number.compareTo(BigDecimal.TEN) < 0) {
            stringNumber = get(number, 2, RoundingMode.HALF_EVEN);
        } else if (number.setScale(0, RoundingMode.HALF_EVEN).compareTo(number.setScale(1, RoundingMode.HALF_EVEN)) == 0) {
            stringNumber = get(number, 0, RoundingMode.HALF_EVEN);
        } else {
            stringNumber = get(number, 1, RoundingMode.HALF_EVEN);
        }

        return stringNumber;
    }

    public static String getSmallerRound(BigDecimal number) {
        String stringNumber;
        // Zero and values of 0.01 and up go to getRound. Smaller values keep more digits as plain
        // text: 0.0034 gives "0.003" and 0.00004 gives "0.00004".
        if (number.compareTo(new BigDecimal(0.01)) >= 0 || number.compareTo(BigDecimal.ZERO) == 0) {
            stringNumber = getRound(number);
        } else if (number.compareTo(new BigDecimal(0.001)) >= 0) {
            stringNumber = String.valueOf(number.setScale(3, RoundingMode.HALF_EVEN));
        } else if (number.compareTo(new BigDecimal(0.0001)) >= 0) {
            stringNumber = String.valueOf(number.setScale(4, RoundingMode.HALF_EVEN));
        } else {
            stringNumber = String.valueOf(number.setScale(5, RoundingMode.HALF_EVEN));
        }

        return stringNumber;
    }

    public static NumberFormat numberInstance() {
        Locale curentLoc = new Locale(GameEngineController.getString(R.string.curent_locale));
        // Arabic uses English formatting, and Portuguese and Spanish use French separators.
        if (curentLoc.getLanguage().equals("ar")) curentLoc = Locale.ENGLISH;
        else if (curentLoc.getLanguage().equals("pt") || curentLoc.getLanguage().equals("es"))
            curentLoc = Locale.FRANCE;
        return NumberFormat.getNumberInstance(curentLoc);
    }

    public static void set(OpenSansTextView openSansTextView, Object number) {
        openSansTextView.setText(get(number));
    }

    public static void set(OpenSansTextView openSansTextView, BigDecimal number) {
        openSansTextView.setText(get(number));
    }

    public static void set(OpenSansTextView openSansTextView, BigDecimal number, int sign) {
        openSansTextView.setText(get(number, sign));
    }

    public static void set(OpenSansTextView openSansTextView, BigDecimal number, int sign, RoundingMode mode) {
        openSansTextView.setText(get(number, sign, mode));
    }

    public static void setRoundText(OpenSansTextView openSansTextView, BigDecimal value) {
        String newValue = getRound(value);
        // setText runs only when the current text does not equal the new string.
        if (!openSansTextView.getText().equals(newValue))
            openSansTextView.setText(newValue);
    }
}
