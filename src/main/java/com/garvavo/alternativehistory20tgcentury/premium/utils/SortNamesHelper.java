/*
 * Orders territory names for name-based sorting. For the "uk" and "fr" locale languages, names
 * starting with any of four specific characters are pulled out, sorted case-insensitively on their
 * own, then inserted into the main list at positions fixed by anchor strings. All other names are
 * sorted with AlphanumComparator, which compares digit runs by numeric length and digit order. The
 * ascending result is reversed for NAME_UP.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import com.garvavo.alternativehistory20tgcentury.premium.enums.SortCountyType;
import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Territory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortNamesHelper {

    /**
     * For each item, it scans result for the first name that compares greater than letter,
     * ignoring case, and inserts the item before that name. If no name is greater, the item is
     * appended at the end. Items inserted earlier are part of result during later scans.
     */
    private void addBadSymbols(List<Territory> result, List<Territory> badSymbol, String letter) {
        for (int i = 0; i < badSymbol.size(); i++) {
            if (result.size() != 0) {
                for (int j = 0; j < result.size(); j++) {
                    if (result.get(j).getNameTrans().compareToIgnoreCase(letter) > 0) {
                        result.add(j, badSymbol.get(i));
                        break;
                    } else if (j == result.size() - 1) {
                        result.add(result.size(), badSymbol.get(i));
                        break;
                    }
                }
            } else {
                result.add(result.size(), badSymbol.get(i));
            }

        }
    }

    public List<? extends Territory> sortNames(List<? extends Territory> notSorted, SortCountyType value) {
        // Any other sort type returns the same list object unchanged, not a copy.
        if (!value.equals(SortCountyType.NAME_UP) && !value.equals(SortCountyType.NAME_DOWN)) return notSorted;
        List<Territory> result = new ArrayList<>();
        String lang = Locale.getDefault().getLanguage();
        List<Territory> badSymbolI = new ArrayList<>();
        List<Territory> badSymbolGhe = new ArrayList<>();
        List<Territory> badSymbolYe = new ArrayList<>();
        List<Territory> badSymbolE = new ArrayList<>();
        if (lang.equals("uk") || lang.equals("fr")) {
            // Input is read from last to first. Because Collections.sort is stable, this only
            // affects the order of names the comparator treats as equal.
            for (int i = notSorted.size() - 1; i >= 0; i--) {
                Territory country = notSorted.get(i);
                if (country.getNameTrans().indexOf("\u0406") == 0) {
                    badSymbolI.add(country);
                } else if (country.getNameTrans().indexOf("\u0490") == 0) {
                    badSymbolGhe.add(country);
                } else if (country.getNameTrans().indexOf("Є") == 0) {
                    badSymbolYe.add(country);
                } else if (country.getNameTrans().indexOf("É") == 0) {
                    badSymbolE.add(country);
                } else {
                    result.add(country);
                }
            }
        } else {
            for (int i = notSorted.size() - 1; i >= 0; i--) {
                Territory country = notSorted.get(i);
                result.add(country);
            }
        }
        // AlphanumComparator returns 0 for null names, so entries with null names keep their
        // relative position.
        Collections.sort(result, new AlphanumComparator());
        Collections.sort(badSymbolI, (a, b) -> a.getNameTrans().compareToIgnoreCase(b.getNameTrans()));
        Collections.sort(badSymbolGhe, (a, b) -> a.getNameTrans().compareToIgnoreCase(b.getNameTrans()));
        Collections.sort(badSymbolYe, (a, b) -> a.getNameTrans().compareToIgnoreCase(b.getNameTrans()));
        Collections.sort(badSymbolE, (a, b) -> a.getNameTrans().compareToIgnoreCase(b.getNameTrans()));

        // Each group is anchored by its own string, and the order of these calls decides which
        // inserted items end up ahead of others near the same anchor.
        addBadSymbols(result, badSymbolI, "И");
        addBadSymbols(result, badSymbolYe, "Ж");
        addBadSymbols(result, badSymbolGhe, "Д");
        addBadSymbols(result, badSymbolE, "E");
        // The list is ascending at this point, so NAME_DOWN returns it as is and NAME_UP returns
        // it reversed.
        if (value == SortCountyType.NAME_UP) {
            Collections.reverse(result);
        }
        return result;
    }

    public class AlphanumComparator implements Comparator<Territory> {
        private boolean isDigit(char ch) {
            // 48 to 57 are the ASCII codes for '0' to '9'.
            return ch >= 48 && ch <= 57;
        }

        /**
         * Takes the longest run starting at marker whose characters are all digits, or all
         * non-digits, depending on the character at marker. For example, for "Area51b" at marker 0
         * it returns "Area", and at marker 4 it returns "51".
         */
        private String getChunk(String s, int slength, int marker) {
            StringBuilder chunk = new StringBuilder();
            char c = s.charAt(marker);
            chunk.append(c);
            marker++;
            if (isDigit(c)) {
                while (marker < slength) {
                    c = s.charAt(marker);
                    if (!isDigit(c)) break;
                    chunk.append(c);
                    marker++;
                }
            } else {
                while (marker < slength) {
                    c = s.charAt(marker);
                    if (isDigit(c)) break;
                    chunk.append(c);
                    marker++;
                }
            }
            return chunk.toString();
        }

        @Override
        public int compare(Territory p1, Territory p2) {
            String s1 = p1.getNameTrans();
            String s2 = p2.getNameTrans();
            if (s1 == null || s2 == null) {
                return 0;
            }
            // If either name has no digit, a plain case-insensitive comparison is used and
            // chunking is skipped.
            if (!s1.matches(".*\\d.*") || !s2.matches(".*\\d.*")) {
                return s1.compareToIgnoreCase(s2);
            }

            int thisMarker = 0;
            int thatMarker = 0;
            int s1Length = s1.length();
            int s2Length = s2.length();

            while (thisMarker < s1Length && thatMarker < s2Length) {
                String thisChunk = getChunk(s1, s1Length, thisMarker);
                thisMarker += thisChunk.length();

                String thatChunk = getChunk(s2, s2Length, thatMarker);
                thatMarker += thatChunk.length();

                int result = 0;
                // Digit runs compare by length first and then digit by digit, so "Zone 9" sorts
                // before "Zone 10" because 1 - 2 = -1. Leading zeros make a run longer, so "007"
                // sorts after "70".
                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                    int thisChunkLength = thisChunk.length();
                    result = thisChunkLength - thatChunk.length();
                    if (result == 0) {
                        for (int i = 0; i < thisChunkLength; i++) {
                            result = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    result = thisChunk.compareToIgnoreCase(thatChunk);
                }

                // Text chunks, and a text chunk against a digit run, compare case-insensitively.
                if (result != 0)
                    return result;
            }
            // When every chunk matches, the shorter name sorts first.
            return s1Length - s2Length;
        }
    }
}
