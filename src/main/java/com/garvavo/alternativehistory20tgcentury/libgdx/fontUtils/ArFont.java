/*
 * getText first has ArUtils.shape pick the joined glyph for each letter, then reads the shaped
 * string from its last char to its first. Arabic letters, spaces and punctuation are copied one at
 * a time, with brackets swapped. A run of digits or non-Arabic letters, with any . , or % inside
 * it, is found and copied whole in its stored order. A null argument gives null back.
 */
package com.garvavo.alternativehistory20tgcentury.libgdx.fontUtils;

/**
 * Prepares Arabic text for a left-to-right glyph font: joins the letters into their contextual
 * forms and puts the text in visual (right-to-left) order, keeping runs of digits and Latin text
 * readable left to right.
 */
public class ArFont {

    public String getText(String text) {
        if (text == null) {
            return null;
        }
        String shaped = ArUtils.shape(text);
        StringBuilder visual = new StringBuilder(shaped.length());
        int i = shaped.length() - 1;
        while (i >= 0) {
            char c = shaped.charAt(i);
            boolean numeric = Character.isDigit(c) || (c == '%' && i > 0 && Character.isDigit(shaped.charAt(i - 1)));
            if (!numeric && (ArUtils.isArabic(c) || Character.isWhitespace(c) || !Character.isLetterOrDigit(c))) {
                visual.append(mirror(c));
                i--;
                continue;
            }
            // The loop below always consumes c itself, so i drops on every pass. For an Arabic
            // letter, a space and 12% in logical order, it copies "12%" whole first, then the
            // space, then the letter.
            int end = i;
            while (i >= 0 && (!ArUtils.isArabic(shaped.charAt(i)) || Character.isDigit(shaped.charAt(i)))
                    && (Character.isLetterOrDigit(shaped.charAt(i))
                    || shaped.charAt(i) == '.' || shaped.charAt(i) == ',' || shaped.charAt(i) == '%')) {
                i--;
            }
            visual.append(shaped, i + 1, end + 1);
        }
        return visual.toString();
    }

    /**
     * Brackets are swapped because reversing the text would otherwise show an opening bracket
     * facing the wrong way.
     */
    private static char mirror(char c) {
        switch (c) {
            case '(':
                return ')';
            case ')':
                return '(';
            case '[':
                return ']';
            case ']':
                return '[';
            case '<':
                return '>';
            case '>':
                return '<';
            default:
                return c;
        }
    }
}
