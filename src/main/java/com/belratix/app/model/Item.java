package com.belratix.app.model;

import com.belratix.dolphin.model.ItemBase;

/**
 * The restaurant's items. Categories as the market and board use them: stoves are the factories
 * of category 7 (the market's factory limit), dishes are the contracts of category 10 (the market
 * a selected stove opens), and counters are category 8, subcategory 1 (CafeBoardManager.counters).
 */
public class Item extends ItemBase {
	public static final int ITEM_CATEGORY_STOVE = 7;
	public static final int ITEM_CATEGORY_COUNTER = 8;
	public static final int ITEM_SUBCATEGORY_COUNTER = 1;
	public static final int ITEM_CATEGORY_DISH = 10;

	public Item() { }

	public boolean isCounter() {
		return category == ITEM_CATEGORY_COUNTER && subcategory == ITEM_SUBCATEGORY_COUNTER;
	}

	public boolean isStove() {
		return category == ITEM_CATEGORY_STOVE;
	}

	/**
	 * Appliances hold a dish with a timer that can be sped up.
	 */
	public boolean isAppliance() {
		return isStove();
	}

	/**
	 * No category of the tree marks host tables, so like ItemBase's other kinds this stays false
	 * until one does.
	 */
	public boolean isHostTable() {
		return false;
	}

	@Override
	public boolean isFactory() {
		return isStove();
	}

	@Override
	public boolean isContract() {
		return category == ITEM_CATEGORY_DISH;
	}

	/**
	 * Forever items stay on the board.
	 */
	public boolean isSellable() {
		return (flags & ITEM_FLAG_FOREVER) == 0;
	}

	public long getIncomePerUnit() {
		return incomePerUnit();
	}
}
