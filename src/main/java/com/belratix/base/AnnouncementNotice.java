/*
 * Decides whether an announcement may be shown and what text it displays. readyToShow holds the
 * notice back while the store can't take a purchase one of its items would need, or while a
 * buyPack action's product is missing from androidMarketProductInfos, and then applies the
 * inherited DisplayNotice checks. text replaces the "$localizedPrice" placeholder with that
 * product's regular price, found by the same item-to-product lookup.
 */
package com.belratix.base;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.dolphin.model.ItemBase;

public class AnnouncementNotice extends AnnouncementNoticeBase {

	@Override
	public boolean readyToShow() {
		// an item the user can't afford in favors needs the store to be ready
		boolean hasFavor = false;
		for (String itemIdString : this.items) {
			// Item ids are kept as strings and parsed here; a null item is skipped.
			ItemBase item = ItemBase.loadById(Integer.valueOf(itemIdString));
			if (item != null && item.favorCost > 0 && (GameContext.instance().userInfo.favorAmount < item.favorCost)) {
				hasFavor = true;
				break;
			}
		}

		if (hasFavor && !(StoreManager.instance().readyForTransaction())) {
			return false;
		}

		// for a StormApi:buyPack:<id> action, the pack's product has to be
		// known to the market
		if (this.action != null && this.action.startsWith("StormApi:buyPack:")) {
			// 17 is the length of "StormApi:buyPack:", so "StormApi:buyPack:42" yields 42.
			int buyPackId = Integer.valueOf(this.action.substring(17));
			// An id of 0, a null item or a null productId skips the market check instead of
			// blocking the notice.
			if (buyPackId != 0) {
				ItemBase item = ItemBase.loadById(buyPackId);
				String productId = null;

				if (item != null) {
					productId = item.productId();
				}

				if (productId != null) {
					ProductInfo productInfo = null;
					for (ProductInfo pi : GameContext.instance().androidMarketProductInfos) {
						if (pi.id.equals(productId)) {
							productInfo = pi;
							break;
						}
					}
					if (productInfo == null) {
						return false;
					}
				}
			}
		}

		return super.readyToShow();
	}

	public String text() {
		String text = this.text;
		if (text.equals("$localizedPrice") && action.startsWith("StormApi:buyPack:")) {
			int buyPackId = Integer.valueOf(this.action.substring(17));
			if (buyPackId != 0) {
				ItemBase item = ItemBase.loadById(buyPackId);
				String productId = null;

				if (item != null) {
					productId = item.productId();
				}

				if (productId != null) {
					ProductInfo productInfo = null;
					for (ProductInfo pi : GameContext.instance().androidMarketProductInfos) {
						if (pi.id.equals(productId)) {
							productInfo = pi;
							break;
						}
					}
					// Without a matching product the placeholder text itself is returned.
					if (productInfo != null) {
						return productInfo.getRegularPrice();
					}
				}
			}
		}

		return text;
	}
}
