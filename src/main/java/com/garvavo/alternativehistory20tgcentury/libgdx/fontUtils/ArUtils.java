/*
 * Maps Arabic letters given in logical order to the contextual glyphs that a per-glyph font must
 * draw. shape chooses, for each letter found in FORMS, the isolated, final, initial or medial
 * column according to whether its neighbours connect, and folds lam plus one of the listed alefs
 * into a single LAM_ALEF glyph. getAllChars lists every glyph shape can emit, so a font can be
 * built with all of them. isArabic is what ArFont uses to keep Arabic out of its left-to-right
 * runs.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.fontUtils;

import com.badlogic.gdx.utils.CharArray;

/**
 * Arabic letters and their contextual presentation forms (Unicode Presentation Forms-B), used to
 * join Arabic text for fonts that draw glyphs one by one.
 */
public class ArUtils {

    /**
     * Per letter: code, isolated, final, initial, medial form; 0 means the form does not exist
     * (letters without initial/medial forms do not join the letter after them).
     */
    private static final char[][] FORMS = {
            {'\u0621', '\uFE80', 0, 0, 0},
            {'\u0622', '\uFE81', '\uFE82', 0, 0},
            {'\u0623', '\uFE83', '\uFE84', 0, 0},
            {'\u0624', '\uFE85', '\uFE86', 0, 0},
            {'\u0625', '\uFE87', '\uFE88', 0, 0},
            {'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
            {'\u0627', '\uFE8D', '\uFE8E', 0, 0},
            {'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
            {'\u0629', '\uFE93', '\uFE94', 0, 0},
            {'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
            {'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
            {'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
            {'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
            {'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
            {'\u062F', '\uFEA9', '\uFEAA', 0, 0},
            {'\u0630', '\uFEAB', '\uFEAC', 0, 0},
            {'\u0631', '\uFEAD', '\uFEAE', 0, 0},
            {'\u0632', '\uFEAF', '\uFEB0', 0, 0},
            {'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
            {'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
            {'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
            {'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
            {'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
            {'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
            {'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
            {'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
            {'\u0640', '\u0640', '\u0640', '\u0640', '\u0640'},
            {'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
            {'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
            {'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},
            {'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
            {'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
            {'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
            {'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
            {'\u0648', '\uFEED', '\uFEEE', 0, 0},
            {'\u0649', '\uFEEF', '\uFEF0', 0, 0},
            {'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},
    };

    /** Lam followed by these alefs becomes one ligature: alef, isolated, final. */
    private static final char[][] LAM_ALEF = {
            {'\u0622', '\uFEF5', '\uFEF6'},
            {'\u0623', '\uFEF7', '\uFEF8'},
            {'\u0625', '\uFEF9', '\uFEFA'},
            {'\u0627', '\uFEFB', '\uFEFC'},
    };

    /**
     * Only this letter can start a ligature; shape tests for it before the ordinary choice of
     * form.
     */
    private static final char LAM = '\u0644';

    /**
     * Every presentation form the shaping can produce (for building a font's glyph set).
     */
    public static CharArray getAllChars() {
        CharArray chars = new CharArray();
        for (char[] forms : FORMS) {
            for (int i = 1; i < forms.length; i++) {
                // The contains check matters for the 0640 row, whose four forms are the same char
                // and would otherwise be added four times. Column 0 is skipped, so the base
                // letters themselves are not listed.
                if (forms[i] != 0 && !chars.contains(forms[i])) {
                    chars.add(forms[i]);
                }
            }
        }
        // The ligature codes lie above every code in FORMS, so they are added without a duplicate
        // check.
        for (char[] ligature : LAM_ALEF) {
            chars.add(ligature[1]);
            chars.add(ligature[2]);
        }
        return chars;
    }

    static boolean isArabic(char c) {
        // The three ranges are the Arabic block and Presentation Forms-A and -B, so both input
        // letters and the glyphs shape produces test true.
        return c >= '\u0600' && c <= '\u06FF' || c >= '\uFB50' && c <= '\uFDFF' || c >= '\uFE70' && c <= '\uFEFF';
    }

    /**
     * Replaces each Arabic letter (in logical order) by the form its neighbours call for and joins
     * lam-alef pairs; other characters stay as they are.
     */
    static String shape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            char[] forms = getForms(c);
            if (forms == null) {
                out.append(c);
                continue;
            }
            // This reads the previous input char, not its shaped output: this letter joins
            // backward when that char has an initial form. A space, or any char outside FORMS,
            // gives false and so breaks the join.
            boolean joinsBefore = i > 0 && joinsNext(getForms(text.charAt(i - 1)));
            if (c == LAM && i + 1 < length) {
                char[] ligature = getLamAlef(text.charAt(i + 1));
                if (ligature != null) {
                    // Example: 0628 0644 0627 gives FE91 then FEFC, because 0628 joins forward.
                    // The alef skipped by i++ has no initial form, so the letter after the
                    // ligature starts unjoined.
                    out.append(joinsBefore ? ligature[2] : ligature[1]);
                    i++;
                    continue;
                }
            }
            // The next letter must also have a final form, so no letter ever joins forward into
            // 0621.
            boolean joinsAfter = joinsNext(forms) && i + 1 < length && getForms(text.charAt(i + 1)) != null
                    && getForms(text.charAt(i + 1))[2] != 0;
            char shaped;
            // Example: 0628 0628 gives FE91 FE90, since the first letter joins only after
            // (initial) and the second only before (final). Every row with an initial form also
            // has a medial one, so forms[4] is never 0 here.
            if (joinsBefore && joinsAfter) {
                shaped = forms[4];
            } else if (joinsAfter) {
                shaped = forms[3];
            } else if (joinsBefore && forms[2] != 0) {
                shaped = forms[2];
            } else {
                shaped = forms[1];
            }
            out.append(shaped);
        }
        return out.toString();
    }

    private static boolean joinsNext(char[] forms) {
        return forms != null && forms[3] != 0;
    }

    /**
     * Linear scan of the 37 rows. It returns null for any char not listed, and callers treat null
     * as non-joining.
     */
    private static char[] getForms(char c) {
        for (char[] forms : FORMS) {
            if (forms[0] == c) {
                return forms;
            }
        }
        return null;
    }

    private static char[] getLamAlef(char c) {
        for (char[] ligature : LAM_ALEF) {
            if (ligature[0] == c) {
                return ligature;
            }
        }
        return null;
    }
}
