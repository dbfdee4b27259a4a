/*
 * Singleton that computes regenerating energy from a stored checkpoint time.
 * computeValueFromCheckpoint adds one increment per elapsed recovery period up to a maximum, and
 * addToEnergy writes the new value and checkpoint back into the user info. The maximum adds a
 * level-keyed energy schedule entry, a per-level increment and a default. energy and updateEnergy
 * run the same recomputation with nothing added.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

public class PlayerData {
  private static PlayerData _instance;
  
  public static PlayerData instance() {
    if(_instance == null) {
      _instance = new PlayerData();
    }
    return _instance;
  }

  /**
   * Returns a map holding newValue and newCheckpoint. Example: checkpoint 1000, now 1250,
   * recoveryTime 100, increment 2, current 5, max 20 gives 2 units and a remainder of 50, so
   * newValue is 9 and newCheckpoint is 1200, which keeps the partial period.
   */
  public StormHashMap computeValueFromCheckpoint(int checkpoint, int currentValue, int recoveryTime, int increment, int maxValue) {
	  GameContext gameContext = GameContext.instance();
	  
	  int now = gameContext.now();
	  StormHashMap result = new StormHashMap();
	  // A full value, a zero checkpoint, a zero recovery time or a checkpoint not yet passed keep
	  // the value and move the checkpoint to now.
	  if(maxValue != 0 && currentValue == maxValue) {
		  result.put("newValue", maxValue);
		  result.put("newCheckpoint", now);
	  } else if(checkpoint == 0) {
		  result.put("newValue", currentValue);
		  result.put("newCheckpoint", now);
	  } else if(recoveryTime == 0) {
		  result.put("newValue", currentValue);
		  result.put("newCheckpoint", now);
	  } else if(now <= checkpoint) {
		  result.put("newValue", currentValue);
		  result.put("newCheckpoint", now);
	  } else {
		  StormHashMap dic = this.timeUnitBetweenTime(now, checkpoint, recoveryTime);
		  int totalUnits = dic.getInt("units");
		  int newValue = Math.min(currentValue + totalUnits * increment, maxValue);
		  
		  // Once capped, the leftover is dropped and the checkpoint moves to now, so counting
		  // starts over from this moment.
		  int newCheckpoint = recoveryTime>0&&newValue==maxValue?now:now-dic.getInt("remainder");
		  
		  result.put("newValue", newValue);
		  result.put("newCheckpoint", newCheckpoint);
	  }
	  
	  return result;
  }
	
  private StormHashMap timeUnitBetweenTime(int t1, int t2, int recoveryTime) {
		int t = t1-t2;
		// Called only with t1 after t2 and a non-zero recoveryTime, as checked by
		// computeValueFromCheckpoint.
		int remainder = t % recoveryTime;
		int units = (t-remainder)/recoveryTime;
		StormHashMap dic = new StormHashMap();
		dic.put("units", units);
		dic.put("remainder", remainder);
		return dic;
	}
  
  private int maxEnergyFromSchedule() {
    GameContextBase gameContext = GameContext.instance();
    StormHashMap energySchedule = gameContext.energySchedule;
    if(energySchedule == null || energySchedule.size() == 0) {
      return gameContext.userInfo.maxEnergy();
    }
    
    int levelCheckPoint = 0;
    int userLevel = gameContext.userInfo.getLevel();
    for(String key : energySchedule.keySet()) {
      int keyInt = Integer.valueOf(key);
      // Keeps the largest schedule level not above the user's level; if none qualifies, key 0 is
      // looked up.
      if(keyInt <= userLevel && keyInt > levelCheckPoint) {
        levelCheckPoint = keyInt;
      }
    }
    
    return energySchedule.getInt(String.valueOf(levelCheckPoint));
  }
  
  // Returns: -
  //   Computes the current energy, and returns the result
  public int energy() {
    return updateEnergy();
  }

  public int updateEnergy() {
	  return this.addToEnergy(0);
  }
  
  public int addToEnergy(int energyToAdd) {
	GameContext gameContext = GameContext.instance();
	int energyIncrementValue = gameContext.appConstants.energyIncrement;
	int energyRecoveryTime = gameContext.appConstants.energyRecoveryTime;
    
    StormHashMap energyDic = computeValueFromCheckpoint(
    		gameContext.userInfo.energyLastCheckpoint, 
    		gameContext.userInfo.energy,
    		energyRecoveryTime,
    		energyIncrementValue, 
    		maxEnergy());
    gameContext.userInfo.energyLastCheckpoint = energyDic.getInt("newCheckpoint");
    // Added energy is also capped at the maximum, so any excess is lost; a negative amount lowers
    // energy.
    gameContext.userInfo.energy = Math.min(maxEnergy(), energyDic.getInt("newValue") + energyToAdd);
    
    return gameContext.userInfo.energy;
  }
  
  public int maxEnergy() {
    GameContext gameContext = GameContext.instance();
    return maxEnergyFromSchedule() + gameContext.userInfo.getLevel() * gameContext.appConstants.maxEnergyLevelIncrement + gameContext.appConstants.defaultMaxEnergy;
  }

  
  public int energyNextUpdateInSeconds() {
	  GameContext gameContext = GameContext.instance();
	  int energyRecoveryTime = gameContext.appConstants.energyRecoveryTime;
	  
	  int now = gameContext.now();
	  int timeSinceCheckpoint = now - gameContext.userInfo.energyLastCheckpoint;
	  // Seconds left in the current period; for example, recovery 300 and 420 seconds since the
	  // checkpoint give 300 - 120 = 180.
	  return energyRecoveryTime - (timeSinceCheckpoint % energyRecoveryTime);
  }
}
