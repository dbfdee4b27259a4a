package com.belratix.dolphin.view;

/**
 * A page that takes the item the player picks from a catalog.
 */
public interface ItemSelectedProtocol {
}
