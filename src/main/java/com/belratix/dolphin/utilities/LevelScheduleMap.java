/*
 * Caches, for one requested level, two results from a level schedule whose string keys are level
 * thresholds: the value of the highest threshold not above that level, and the next higher
 * threshold. Both getters reuse these results only when the level equals the cached level,
 * whichever map is passed in.
 */
package com.belratix.dolphin.utilities;

import com.belratix.base.StormHashMap;

public class LevelScheduleMap
{
    public static final int kInvalidLevel = 999999;

    private int cachedLevel = kInvalidLevel;
    private int maxValue;
    private int nextIncreaseLevel;

    public int maxForLevel(int level, StormHashMap levelScheduleMap)
    {
        if ( level == cachedLevel )
        {
            return this.maxValue;
        }
        updateMaxForLevel(level, levelScheduleMap);
        return maxValue;
    }

    public int nextIncreaseLevel(int level, StormHashMap levelScheduleMap)
    {
        if ( level == cachedLevel )
        {
            return this.nextIncreaseLevel;
        }
        updateMaxForLevel(level, levelScheduleMap);
        return this.nextIncreaseLevel;
    }

    public void updateMaxForLevel(int level, StormHashMap levelScheduleMap)
    {
        if ( levelScheduleMap == null )
        {
            // A null map leaves every field as it was, including the cached level, so callers get
            // the previous or initial values.
            return;
        }

        int maxKeyValue = 0;
        int nextKeyValue = kInvalidLevel;

        for(String levelString : levelScheduleMap.keySet())
        {
            // Every key must parse as an integer.
            int currentKeyValue = Integer.parseInt(levelString);
            // With thresholds "1", "5" and "10" at level 7, maxKeyValue ends at 5 and nextKeyValue
            // at 10; at level 12 no threshold is higher, so nextIncreaseLevel becomes -1.
            if ( currentKeyValue > maxKeyValue && currentKeyValue <= level )
            {
                maxKeyValue = currentKeyValue;
            }
            else if ( currentKeyValue > level && currentKeyValue < nextKeyValue )
            {
                nextKeyValue = currentKeyValue;
            }
        }

        maxValue = levelScheduleMap.getInt(Integer.toString(maxKeyValue));
        nextIncreaseLevel = (nextKeyValue == kInvalidLevel) ? -1 : nextKeyValue;
        cachedLevel = level;
    }
}
