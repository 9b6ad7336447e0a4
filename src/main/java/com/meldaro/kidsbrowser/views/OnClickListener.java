package com.meldaro.kidsbrowser.views;

/**
 * Reports a click on a list row with the item bound to it.
 */
public interface OnClickListener<T> {
    void onClick(T item);
}
