/*
 * A HeaderItem built from a title that reports NO_ITEMS_ITEM as its type.
 */
package com.meldaro.kidsbrowser.entities;

public class NoItemsItem extends HeaderItem {

    public NoItemsItem(String headerTitle) {
        super(headerTitle);
    }

    @Override
    public int getType() {
        return NO_ITEMS_ITEM;
    }
}
