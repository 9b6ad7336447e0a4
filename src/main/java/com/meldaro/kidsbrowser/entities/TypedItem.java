/*
 * Declares the type codes 0 to 3 that list items return from getType.
 */
package com.meldaro.kidsbrowser.entities;

public interface TypedItem {
    int HEADER_ITEM = 0;
    int SITE_PREVIEW = 1;
    int BANNER_ITEM = 2;
    int NO_ITEMS_ITEM = 3;

    int getType();
}
