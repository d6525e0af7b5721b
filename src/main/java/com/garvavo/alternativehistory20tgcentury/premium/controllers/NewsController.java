/*
 * Collects news messages during play and, on day changes, picks one of them as the top message
 * shown to the player. The top message and locale are loaded from NewsRepository, and the table is
 * recreated when loading returns null; getUpdateString supplies the SQL that stores both. The list
 * of news is held in memory only. dayChangedEvent keeps a chosen top message for three further day
 * events, then picks a new one from all news gathered meanwhile and clears the list.
 */
package com.garvavo.alternativehistory20tgcentury.premium.controllers;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;
import com.garvavo.alternativehistory20tgcentury.premium.models.News;
import com.garvavo.alternativehistory20tgcentury.premium.observer.GameControllerObserver;
import com.garvavo.alternativehistory20tgcentury.premium.repository.NewsRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewsController implements GameControllerObserver, Savable {

    private static NewsController ourInstance;
    private List<News> news;
    private String topMessage;
    private String locale;
    /**
     * Days a chosen top message is kept. It goes negative when a day passes without a new choice,
     * so selection then runs on every day change.
     */
    private int daysLeft;

    private NewsController() {
        NewsRepository repository = new NewsRepository();
        news = new ArrayList<>();
        HashMap<String, String> newsMap = repository.loadAll();
        if (newsMap == null) {
            topMessage = "";
            locale = "";

            repository.dropTable();
            repository.init();
        } else {
            topMessage = newsMap.get("message");
            locale = newsMap.get("locale");
        }
    }

    public static NewsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewsController();
        }
        return ourInstance;
    }

    /**
     * Scans from newest to oldest and keeps an entry only when its priority is strictly higher, so
     * among equal priorities the newest wins. Once priority 116 is chosen, any older entry with a
     * larger trade amount replaces the message while the priority stays. With no entry above
     * priority 0, the top message and daysLeft are left unchanged.
     */
    private void setTopMessage() {
        if (news == null) {
            topMessage = "";
            return;
        }
        int priority = 0;
        long tradeAmount = 0;
        for (int i = news.size() - 1; i >= 0; i--) {
            News newsObject = news.get(i);
            if (newsObject.getPriority() > priority) {
                topMessage = newsObject.getMessage();
                priority = newsObject.getPriority();
                if (newsObject.getPriority() == 116) {
                    tradeAmount = newsObject.getTradeAmount();
                }
                daysLeft = 3;
            } else if (priority == 116 && newsObject.getTradeAmount() > tradeAmount) {
                topMessage = newsObject.getMessage();
                tradeAmount = newsObject.getTradeAmount();
                daysLeft = 3;
            }
        }
    }

    public void addNews(String message, int importance) {
        if (news == null) {
            news = new ArrayList<>();
        }

        // Skips a message already present, as judged by News.equals.
        if (news.indexOf(new News(message, importance)) == -1) {
            news.add(new News(message, importance));
        }
    }

    /**
     * Unlike the two-argument form, this form adds without a duplicate check and records a trade
     * amount used by setTopMessage.
     */
    public void addNews(String message, int importance, long value) {
        if (news == null) {
            news = new ArrayList<>();
        }

        News newsObject = new News(message, importance);
        newsObject.setTradeAmount(value);
        news.add(newsObject);
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Post-decrement: with daysLeft at 3, the next three events only count down, and the
        // fourth selects a message and clears the list.
        if (daysLeft-- > 0) return;

        setTopMessage();
        news.clear();
    }

    public String getLocale() {
        return locale;
    }

    public List<News> getNewsList() {
        return news;
    }

    public String getTopMessage() {
        return topMessage;
    }

    @Override
    public String getUpdateString() {
        // Single quotes in the message become * so they cannot end the SQL string literal early.
        return "UPDATE NEWS SET " +
                " TOP_MESSAGE = '" + topMessage.replace("'", "*") + "', " +
                " LOCALE = '" + locale + "'";
    }

    public void removeNewsWithString(String text) {
        if (topMessage.contains(text)) {
            removeTopMessage();
        }
        // Removes backwards so deleting an index does not skip the next entry.
        for (int i = news.size() - 1; i >= 0; i--) {
            if (news.get(i).getMessage().contains(text)) {
                news.remove(i);
            }
        }
    }

    public void removeTopMessage() {
        topMessage = "";
    }

    public void reset() {
        ourInstance = null;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
