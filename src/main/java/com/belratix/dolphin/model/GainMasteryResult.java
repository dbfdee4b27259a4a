/*
 * Outcome of a mastery gain for one item: success, rank-up and item id.
 */
package com.belratix.dolphin.model;

public class GainMasteryResult {
	public boolean success;
	public boolean rankedUp;
	public int itemId;
	
	GainMasteryResult() {}
}
