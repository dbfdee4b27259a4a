/*
 * Holds the player's rank for each achievement type and moves those ranks forward. Progress values
 * come either from lifetime counters on the game context's user info or, for other types, from
 * summing board item counts over the category and subcategory pairs an achievement counts. The
 * static increase methods compare a value with the next rank's threshold, store the new rank on
 * the game context's achievement object, optionally apply rewards and show an unlock dialog, and
 * copy the rank into the user info's rank map. checkForServerUpdate works the other way, raising
 * local ranks to the higher ranks found in that map.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.AchievementUnlockedDialogView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserAchievement
{

    /**
     * Rank per achievement type id; a type with no entry counts as rank 0.
     */
    protected Map<Integer, Integer> rankByAchievementType;

    public UserAchievement(Map<Integer, Integer> rankByAchievementType)
    {
        if (rankByAchievementType != null)
        {
            // Copies the entries, so later changes to the caller's map do not reach this object.
            this.rankByAchievementType = new HashMap<Integer, Integer>(rankByAchievementType);
        }
        else
        {
            // A null argument gives an empty map, so every type starts at rank 0.
            this.rankByAchievementType = new HashMap<Integer, Integer>();
        }

    }

    public int rankForType(int type)
    {
        Integer rank = rankByAchievementType.get(type);
        return rank != null ? rank : 0;
    }

    public int valueIncreaseNeededForType(int achievementType)
    {
        // The current rank is read from the game context's achievement object rather than from
        // this instance. Example: stored rank 2, rank 3 threshold 50 and current value 35 give 15;
        // a current value of 60 gives 0.
        int rank = GameContext.instance().userAchievements.rankForType(achievementType) + 1;
        Achievement achievement = Achievement.achievementForType(achievementType);
        // Without an achievement for the type, or without a definition for the next rank, nothing
        // more is needed and 0 is returned.
        if(achievement == null) return 0;
        AchievementRank achievementRank = achievement.achievementRank(rank);
        if(achievementRank == null) return 0;
        int threshold = achievementRank.threshold;
        // A threshold of zero or less is treated as nothing to reach.
        if(threshold > 0)
        {
            int valueIncreaseNeeded = threshold - currentValueForType(achievementType);
            return valueIncreaseNeeded > 0 ? valueIncreaseNeeded : 0;
        }
        else
        {
            return 0;
        }

    }

    public int currentValueForType(int type)
    {
        // Types 10 through 80 read counters from the user info directly; type 20 reports the group
        // size minus one.
        switch (type) {
            case 10:
                return GameContext.instance().userInfo.totalHarvestings;
            case 20:
                return GameContext.instance().userInfo.groupSize - 1;
            case 30:
                return GameContext.instance().userInfo.totalSentGifts;
            case 40:
                return GameContext.instance().userInfo.totalCollectedGifts;
            case 50:
                return GameContext.instance().userInfo.totalWaterings;
            case 60:
                return GameContext.instance().userInfo.totalSpentFavorPoints;
            case 70:
                return GameContext.instance().userInfo.totalSpentCash;
            case 80:
                return GameContext.instance().userInfo.totalCollectedFood;
            default:
                // Any other type is counted from the board: every category and subcategory pair
                // the achievement counts adds its item total.
                Achievement achievement = Achievement.achievementForType(type);
                HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory =
                        BoardManager.instance().itemCountByCategory();
                int sum = 0;

                for (Integer category : itemCountByCategory.keySet())
                {
                    HashMap<Integer, Integer> subcategories = itemCountByCategory.get(category);
                    for (Integer subcategory : subcategories.keySet())
                    {
                        if (achievement.isItemCounted(category, subcategory))
                        {
                            sum += (int) itemCountByCategory.get(category).get(subcategory);
                        }
                    }
                }
                return sum;
        }
    }

    public static void increaseItemCountRankIfNeeded(boolean reward, boolean showDialog)
    {
        if (GameContext.instance().achievements == null)
        {
            // Without the achievement definitions nothing can be checked, so the method returns
            // before reading any board counts.
            return;	// Data not synced, abort.
        }

        // Board counts are read once and reused for every achievement below.
        HashMap<Integer, HashMap<Integer, Integer>> itemCountByCategory =
            BoardManager.instance().itemCountByCategory();

        UserAchievement oldUserAchievement = GameContext.instance().userAchievements;

        int numRanksGained = 0;

        for (Achievement achievement : GameContext.instance().achievements.values())
        {
            if (!achievement.isItemCountAchievement())
            {
                continue;
            }

            // Example: 3 items in one counted pair and 2 in another give a sum of 5.
            int sum = 0;
            for (Integer category : itemCountByCategory.keySet())
            {
                HashMap<Integer, Integer> subcategories = itemCountByCategory.get(category);
                for (Integer subcategory : subcategories.keySet())
                {
                    if (achievement.isItemCounted(category, subcategory))
                    {
                        sum += itemCountByCategory.get(category).get(subcategory);
                    }
                }
            }

            // An achievement with no counted items is skipped, so its rank stays as it is.
            if (sum > 0)
            {
                // Ranks are read from the same object before and after the check, so the
                // difference is the number of ranks this achievement just gained, which can be
                // more than one.
                int oldRank = oldUserAchievement != null ? oldUserAchievement.rankForType(achievement.type()) : 0;
                // The board sum is passed straight in as the value instead of going through
                // currentValueForType.
                increaseRankIfNeeded(achievement.type(), sum, reward, showDialog);
                int newRank = oldUserAchievement != null ? oldUserAchievement.rankForType(achievement.type()) : 0;
                numRanksGained += newRank - oldRank;
            }
        }

        // A change event is added only when ranks changed, carrying the total across all
        // achievements and the context's current time.
        if (numRanksGained != 0)
        {
            ChangeEvent.CheckForItemCountAchievement achievementChange = new ChangeEvent.CheckForItemCountAchievement();
            GameContextBase context = GameContext.instance();
            achievementChange.time = context.now();
            achievementChange.newRanks = numRanksGained;
            context.addChangeEvent(achievementChange);
        }
    }

    public static void increaseRankIfNeeded(int type, boolean reward, boolean showDialog)
    {


        // Public entry: the value comes from currentValueForType for the given type.
        int currentValue = GameContext.instance().userAchievements().currentValueForType(type);
        increaseRankIfNeeded(type, currentValue, reward, showDialog);
    }

    private static void increaseRankIfNeeded(int type, int currentValue, boolean reward, boolean showDialog)
    {

        UserAchievement userAchievement = GameContext.instance().userAchievements();
        // Only the rank directly above the stored one is tested; higher ranks are reached through
        // the recursive call below.
        int nextRank = userAchievement.rankForType(type) + 1;
        Achievement achievement = Achievement.achievementForType(type);

        if(achievement == null) return;

        AchievementRank achievementRank = achievement.achievementRank(nextRank);

        if(achievementRank == null) return;

        int threshold = achievementRank.threshold;

        // Example with thresholds 10, 25 and 50, stored rank 0 and value 30: rank 1 is set, the
        // recursive call sets rank 2, and the call after that stops at threshold 50.
        if (threshold > 0 && currentValue >= threshold)
        {
            userAchievement.setRank(nextRank, type);

            // Rewards are applied once per rank gained, because each recursion level applies its
            // own rank's rewards.
            if (reward)
            {
                achievementRank.applyRewards();
            }

            // Check me again in case more than one rank was achieved in a single action
            increaseRankIfNeeded(type, currentValue, reward, false);

            // Read after the recursion, so it holds the highest rank reached; the dialog shows it
            // once because recursive calls pass showDialog as false.
            int newRank = userAchievement.rankForType(type);
            if (showDialog)
            {
                AchievementUnlockedDialogView view = AchievementUnlockedDialogView.viewWithAchievement(AppBase.instance().currentActivity(), achievement, newRank);
                view.show();
            }
            // Update server data
            if (GameContext.instance().userInfo.achievementRanks != null)
            {
                // The rank map is written only when the user info holds one.
                GameContext.instance().userInfo.achievementRanks.put(type, newRank);
            }
        }
    }

    /**
     * Overwrites the stored rank without checking that the new rank is higher.
     */
    public void setRank(int rank, int type)
    {
        this.rankByAchievementType.put(type, rank);
    }

    public void checkForServerUpdate(boolean updateServer)
    {
      UserInfo userInfo = GameContext.instance().userInfo;
      // Without user info there is nothing to compare, so the method logs and returns.
      if (userInfo == null)
      {
          Log.d("Storm8", "No userInfo present");
          return;
      }

        HashMap<Integer, Integer> serverAchievements = userInfo.achievementRanks;
      // Work is done only when the user info map exists and differs from the local map.
      boolean needsSync = (serverAchievements != null && !serverAchievements.equals(rankByAchievementType));
      if (needsSync)
      {
          for (Integer type : serverAchievements.keySet())
          {
              // Null keys and null server values are skipped.
              if (type == null)
              {
                 continue;
              }
              Integer serverHas = serverAchievements.get(type);
              Integer clientHas = rankByAchievementType.get(type);
              if (serverHas == null)
              {
                  continue;
              }
              if (clientHas == null)
              {
                  // A type missing locally counts as rank 0.
                  clientHas = 0;
              }

              // Local ranks are only ever raised: a higher server rank shows the unlock dialog for
              // that rank and is stored locally, e.g. local 1 and server 3 show rank 3 once.
              if (clientHas < serverHas)
              {
                  Achievement a = Achievement.achievementForType(type);
                  if (a != null)
                  {
                      int rank = serverHas;
                      AchievementUnlockedDialogView view = AchievementUnlockedDialogView.viewWithAchievement(AppBase.instance().currentActivity(), a, rank);
                      view.show();
                  }
                  else
                  {
                      Log.d("Storm8", String.format(Locale.ENGLISH, "Unable to get view with achievements: client='%s' server='%s'", rankByAchievementType.toString(), serverAchievements.toString()));
                  }
                  setRank(serverHas, type);
              }
              else if (clientHas > serverHas)
              {
                  // A higher local rank is only logged and kept.
                  Log.d("Storm8", String.format(Locale.ENGLISH, "Discovered an achievement rank sync error: client='%s' server='%s'", rankByAchievementType.toString(), serverAchievements.toString()));
              }
          }
          // Extra local types are found only by comparing map sizes, and are only logged.
          if (rankByAchievementType.size() > serverAchievements.size())
          {
              // The client has additional achievements the server doesn't know about
              Log.d("Storm8", String.format(Locale.ENGLISH, "Discovered an achievement rank sync error: client='%s' server='%s'", rankByAchievementType.toString(), serverAchievements.toString()));
          }
      }
    }
}
