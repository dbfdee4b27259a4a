/*
 * Describes one ensemble with its rewards, member item ids and an ordered list of mastery levels;
 * a static lookup finds an ensemble in the game context's loaded list, and instance helpers query
 * its items and masteries.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

public class Ensemble extends ModelObject {
    public int                        id;
    public String                     name;
    public int                        rewardFp;
    public long                       rewardCash;
    public ArrayList<Object>          items;
    public ArrayList<Object>          quantities;
    public int                        rewardItemId;
    public String                     requiredItemIds;
    public ArrayList<Object>          frequencies;
    public int                        rewardExperience;
    public int                        frequency;
    public ArrayList<EnsembleMastery> masteries;

    /**
     * Linear scan by id over GameContext.instance().ensembles; returns the first match, or null
     * when none matches.
     */
    public static Ensemble loadById(int id) {
        for (Ensemble i : GameContext.instance().ensembles) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    public boolean containsItem(int itemId) {
        // Entries are compared through their text, so both "42" and 42 match itemId 42; a
        // non-numeric entry makes parseInt throw.
        for (Object itemIdStr : items) {
            if (Integer.parseInt(itemIdStr.toString()) == itemId) {
                return true;
            }
        }
        return false;
    }

    public EnsembleMastery getMasteryAtLevel(int level) {
        // Level is a zero-based index: with three masteries, levels 0 to 2 resolve and 3 or more
        // give null.
        if (masteries.size() <= level) {
            return null;
        }
        return masteries.get(level);
    }

    public EnsembleMastery getMasteryAtMaxLevel() {
        int count = masteries.size();
        if (count == 0) {
            return null;
        }
        return masteries.get(count - 1);
    }
}
