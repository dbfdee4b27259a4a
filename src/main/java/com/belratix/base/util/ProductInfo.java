package com.belratix.base.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductInfo {
	/** Product identifier */
	public String id;
	/** Points awarded */
	public int points;
	/** Price */
	public float price;
	/** Original price */
	public float normalPrice;
	/** Percentage of discount that applies to this product, 0 is no-discount */
	public int discount;
	/** Local price */
	public float localPrice;
	/** Original price in local currency */
	public float localNormalPrice;
	/** Three-letter currency code for currency in which product's price is displayed */
	public String code;
	
	/**
	 * Formats the local normal price in the default locale using the currency `code`. A trailing
	 * ".00" is stripped, so "$12.00" becomes "$12" while "$12.50" is left as is. The strip applies
	 * only where the formatted result ends in ".00". Currency.getInstance throws if `code` is null
	 * or unknown.
	 */
	public String getRegularPrice() {
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		formatter.setCurrency(java.util.Currency.getInstance(code));
		String regularPrice = formatter.format(localNormalPrice);
		// Drop a trailing ".00"
		if (regularPrice.endsWith(".00")) {
			regularPrice = regularPrice.substring(0, regularPrice.length() - 3);
		}
		return regularPrice;
	}
	
	/**
	 * Same formatting as getRegularPrice, applied to the local sale price.
	 */
	public String getSalePrice() {
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
		formatter.setCurrency(java.util.Currency.getInstance(code));
		String salePrice = formatter.format(localPrice);
		// Drop a trailing ".00"
		if (salePrice.endsWith(".00")) {
			salePrice = salePrice.substring(0, salePrice.length() - 3);
		}
		return salePrice;
	}
	
	@Override
	public String toString() {
		// "$" is the fallback when `code` is null. The text shows the `price` fields, not the
		// local ones.
		String currencySign = "$";
		Currency currency = null;
		if (code != null) {
			currency = Currency.getInstance(code);
			if (currency != null) {
				currencySign = currency.getSymbol();
				if (currencySign == null) {
					currencySign = "$";
				}
			}
		}
		return String.format(Locale.ENGLISH, "%s (%d for %s%f -%d%% = %s%f)", id, points, currencySign, normalPrice, discount, currencySign, price); 
	}
}
