/*
 * Records which social networks were visited and which invitations were made, as 0/1 integers that
 * match the SOCIAL_VISITED columns, and renders the UPDATE for the row with ID 1. Boolean setters
 * write 1 or 0 and boolean getters read the integers back, so the statement can insert the fields
 * with %d directly. Instagram has a visited flag only.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.Savable;

import java.util.Locale;

public class SocialVisited implements Savable {

    /**
     * Each flag field holds 1 for true and 0 for false; they start at 0, so every getter reads
     * false until its setter runs.
     */
    private int facebookVisited;
    private int vkontakteVisited;
    private int instagramVisited;
    private int twitterVisited;
    private int facebookInvited;
    private int vkontakteInvited;
    private int twitterInvited;

    /**
     * Only the value 1 reads as true; any other integer reads as false.
     */
    public boolean getFacebookInvited() {
        return facebookInvited == 1;
    }

    public boolean getFacebookVisited() {
        return facebookVisited == 1;
    }

    public boolean getInstagramVisited() {
        return instagramVisited == 1;
    }

    public boolean getTwitterInvited() {
        return twitterInvited == 1;
    }

    public boolean getTwitterVisited() {
        return twitterVisited == 1;
    }

    /**
     * The seven values are passed in the same order as the columns in the text, so after
     * setTwitterVisited(true) the statement contains TWITTER_VISITED = 1.
     */
    @Override
    public String getUpdateString() {
        return String.format(Locale.US, "UPDATE SOCIAL_VISITED SET " +
                        " FACEBOOK_VISITED = %d, VKONTAKTE_VISITED = %d, INSTAGRAM_VISITED = %d, " +
                        "TWITTER_VISITED = %d, FACEBOOK_INVITED = %d, VKONTAKTE_INVITED = %d, " +
                        "TWITTER_INVITED = %d WHERE ID = 1", facebookVisited, vkontakteVisited,
                instagramVisited, twitterVisited, facebookInvited, vkontakteInvited,
                twitterInvited);
    }

    public boolean getVkontakteInvited() {
        return vkontakteInvited == 1;
    }

    public boolean getVkontakteVisited() {
        return vkontakteVisited == 1;
    }

    public void setFacebookInvited(boolean facebookInvited) {
        this.facebookInvited = facebookInvited ? 1 : 0;
    }

    public void setFacebookVisited(boolean facebookVisited) {
        this.facebookVisited = facebookVisited ? 1 : 0;
    }

    public void setInstagramVisited(boolean instagramVisited) {
        this.instagramVisited = instagramVisited ? 1 : 0;
    }

    public void setTwitterInvited(boolean twitterInvited) {
        this.twitterInvited = twitterInvited ? 1 : 0;
    }

    public void setTwitterVisited(boolean twitterVisited) {
        this.twitterVisited = twitterVisited ? 1 : 0;
    }

    public void setVkontakteInvited(boolean vkontakteInvited) {
        this.vkontakteInvited = vkontakteInvited ? 1 : 0;
    }

    public void setVkontakteVisited(boolean vkontakteVisited) {
        this.vkontakteVisited = vkontakteVisited ? 1 : 0;
    }
}
