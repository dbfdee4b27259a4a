/*
 * Outcome of a quest mastery gain, with quest, part and item ids.
 */
package com.belratix.dolphin.model;

class GainQuestMasteryResult {
	public boolean success;
	public boolean questRankedUp;
	public boolean questTaskCompleted;
	public int questId;
	public int questPartId;
	public int itemId;
}
