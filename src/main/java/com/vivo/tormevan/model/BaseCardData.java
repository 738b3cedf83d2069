/*
 * Serializable base for card data, keeping the card type code that each subclass passes in.
 */
package com.vivo.tormevan.model;

import java.io.Serializable;

public class BaseCardData implements Serializable {
    public int mCardType;

    public BaseCardData(int cardType) {
        mCardType = cardType;
    }
}
