/*
 * Holds the display data for one money item in the in-app shop: the amount text, price text,
 * header text and two int resource identifiers.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

public class InAppShopMoneyItemData {

    private String count;
    private int imageMoney;
    private String price;
    private String headerText;
    private int backgroundItem;

    /**
     * The parameter order differs from the field order: backgroundItem comes third, before price
     * and headerText.
     */
    public InAppShopMoneyItemData(String count, int imageMoney, int backgroundItem, String price, String headerText) {
        this.count = count;
        this.imageMoney = imageMoney;
        this.price = price;
        this.headerText = headerText;
        this.backgroundItem = backgroundItem;
    }

    public int getBackgroundItem() {
        return backgroundItem;
    }

    public String getCount() {
        return count;
    }

    public String getHeaderText() {
        return headerText;
    }

    public int getImageMoney() {
        return imageMoney;
    }

    public String getPrice() {
        return price;
    }
}
