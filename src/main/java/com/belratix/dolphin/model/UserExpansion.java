/*
 * Tracks one expansion by its id together with the game time at which it matures. The definition
 * is looked up in the game context's expansion map under the id's string form. Maturity checks
 * compare matureTime with the context's current time, and a matureTime of zero or less counts as
 * complete.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

public class UserExpansion
{
    protected int expansionId;
    protected int matureTime;

     public UserExpansion(int expansionId, int matureTime)
     {
        this.expansionId = expansionId;
        this.matureTime = matureTime;
     }

    public static UserExpansion userExpansion(int expansionId, int matureTime)
    {
        return new UserExpansion(expansionId,matureTime);
    }

    public Expansion expansion()
    {
        if (GameContext.instance().expansions == null)
        {
            return null;
        }
        else
        {
            return (Expansion) GameContext.instance().expansions.get(String.valueOf(this.expansionId));
        }
    }

    public int secondsToMaturity()
    {
        // Example: matureTime 1000 at time 940 gives 60; at time 1010 the result is -10, which is
        // clamped to 0.
        int retVal = this.matureTime - GameContext.instance().now();
        if (retVal < 0)
        {
            // No negative values for seconds to maturity
            retVal = 0;
        }
        return retVal;
    }

     public boolean canFertilize()
     {
         // Fertilizing sets matureTime to 0, so afterwards this returns false and isComplete
         // returns true.
         return this.matureTime > 0;
     }

     public boolean isComplete()
     {
         if (this.matureTime <= 0 || (GameContext.instance().now() >= this.matureTime))
         {
             return true;
         }
         else
         {
             return false;
         }
     }

    public void fertilize()
    {
        // A non-positive mature time counts as complete.
        this.matureTime = 0;
    }

}
