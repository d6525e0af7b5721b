/*
 * Accumulates agree and disagree totals, added in any amount, and reports acceptance when agree
 * exceeds disagree.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class AgreeDisagree {
    private int agree;
    private int disagree;

    public void addAgree(int value) {
        agree += value;
    }

    public void addDisagree(int value) {
        disagree += value;
    }

    public int getAgree() {
        return agree;
    }

    public int getDisagree() {
        return disagree;
    }

    /**
     * Strict comparison: a tie, including 0 to 0, is not accepted.
     */
    public boolean isAccepted() {
        return agree > disagree;
    }
}
