/*
 * Holds one category slot, with its image paths and subcategories; loadById returns the first slot
 * in the game context whose id field matches, or null when the map is missing or has no such slot.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.HashMap;

public class CategorySlot extends ModelObject {
	public String headerImagePath;
	public String iconImagePath;
	public int id;
	public StormHashMap subcategories;

	public static CategorySlot loadById(int itemId) {
		HashMap<String, CategorySlot> categorySlots = GameContext.instance().categorySlots;
		if (categorySlots == null) {
			return null;
		}
		// Matches on the id field, not the map key.
		for (String key : categorySlots.keySet()) {
			CategorySlot thisCategorySlot = categorySlots.get(key);
			if (thisCategorySlot.id == itemId) {
				return thisCategorySlot;
			}
		}
		return null;
	}
}
