/*
 * A message with a priority and an optional trade amount, compared only by priority.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class News {

    private String message;
    private int priority;
    private long tradeAmount;

    public News() {
    }

    public News(String message, int priority) {
        this.message = message;
        this.priority = priority;
    }

    /**
     * Two News objects with the same priority are equal even if their messages or trade amounts
     * differ; anything that is not a News is unequal.
     */
    @Override
    public boolean equals(Object news) {
        if (news == this) {
            return true;
        } else if (!(news instanceof News)) {
            return false;
        } else return this.priority == ((News) news).priority;
    }

    public String getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public long getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(long tradeAmount) {
        this.tradeAmount = tradeAmount;
    }
}
