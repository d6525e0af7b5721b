/*
 * Immutable triple of an image id, an integer type and a BigInteger value, all fixed by the
 * constructor and exposed only through getters.
 */
package com.garvavo.alternativehistory20tgcentury.premium.models;

import java.math.BigInteger;

public class SportItem {

    private int image;
    private int type;
    private BigInteger value;

    public SportItem(int image, int type, BigInteger value) {
        this.image = image;
        this.type = type;
        this.value = value;
    }

    public int getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public BigInteger getValue() {
        return value;
    }
}
