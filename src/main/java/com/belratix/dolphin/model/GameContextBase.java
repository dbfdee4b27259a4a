/*
 * Holds the client's copy of game state and catalog data as public fields, mostly filled by
 * mergeChanges, which maps each server key onto the public field of the same name by reflection.
 * Player actions are recorded as ChangeEvents through addChangeEvent, which stamps rising
 * versions; getChangeEvents drains them into one string, and validateChangeEvents drops those
 * whose version the server has already reached. Board accessors pick the home or foreign board
 * from the current board type, and several getters create empty collections on first use so
 * callers get no null. Server time is estimated from a server/client clock pair.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GameContextBase extends RootGameContext {

    /**
     * Volatile so that a reassigned UserInfo becomes visible to other threads at once.
     */
    public volatile UserInfo                       userInfo;
    public ArrayList<Object>                       receivedGifts;
    public HashMap<String, CategorySlot>           categorySlots;
    public HashMap<String, CategorySlot>           cachedCategorySlots;

    public StormHashMap                            driveStarData;
    public ArrayList<MarketTab>                    marketTabs;
    public ArrayList<StormHashMap>                 tutorialData;
    public StormHashMap                            userSlots;
    public StormHashMap                            userPens;
    public StormHashMap                            factorySchedule;
    public StormHashMap                            energySchedule;
    public StormHashMap                            healthSchedule;
    public StormHashMap                            breedingSlotsSchedule;
    public StormHashMap                            breedingUnlockCostArray;
    public StormHashMap                            expansions;
    public HashMap<String, Object>                 userAttractions;
    public HashMap<String, Object>                 catalogs;
    public StormHashMap                            userAnimals;
    public StormHashMap                            spriteGroupTypes;
    public StormHashMap                            selectSpriteGroupTypeIds;

    public Quest                                   tutorialQuest;
    public HashMap<String, GiftItem>               giftItems;
    public ArrayList<Object>                       giftCategories;
    public StormHashMap                            foreignUserAnimals;
    public ProfileInfo                             foreignProfileInfo;
    public StormHashMap                            quests;
    public Object                                  currentIsland;
    public Object                                  currentUserIsland;
    public StormHashMap                            islandOverviews;
    public StormHashMap                            visitedIslandOverviews;
    public StormHashMap                            appResources;
    public ArrayList<Integer>                      saleItems;
    public HashMap<Integer, Item>                  items;
    public HashMap<Integer, Item>                  cachedItems;
    public HashMap<String, ArrayList<ItemMastery>> itemMastery;
    public UserAchievement                         userAchievements;
    public HashMap<String, UserItemMastery>        userItemMastery;
    public HashMap<String, UserEnsembleMastery>    userEnsembleMastery;
    protected CurrentBoardType                     boardType;
    public Board                                   board;
    public Board                                   foreignBoard;
    public ArrayList<Object>                       levelSchedule;
    public StormHashMap                            cashRedemptionSchedule;
    public ArrayList<Object>                       bankSchedule;
    public ArrayList<Object>                       karmaList;

    public ArrayList<Object>                       appleStoreProductIds;
    public ArrayList<ProductInfo>                  androidMarketProductInfos;
    public StormHashMap                            androidPointPackages;
    public StormHashMap                            offerItems;
    public HashMap<String, UserItem>               storedItems;
    public String                                  serverReferenceTime;
    public String                                  cachedSystemDataVersion;

    public String                                  systemDataVersion;
    public String                                  offersHtml;

    public int                                     lastSimulationTime;
    public ArrayList<Object>                       groupInvites;
    public ArrayList<Object>                       suggestedGroupInvites;
    public ArrayList<StormHashMap>                 groupMembers;
    public StormHashMap                            hotTip;
    public StormHashMap                            crossBreedingInfos;
    protected StormHashMap                         crossBreedingParents;
    public StormHashMap                            crossBreedingUnlockCostArray;
    public ArrayList<AvatarMarketTab>              avatarMarketTabs;
    /**
     * Created eagerly and used as its own lock by the methods that add, drain or clear events.
     */
    public ArrayList<ChangeEvent>                  changeEvents          = new ArrayList<ChangeEvent>();
    public String                                  groupMarker;

    public LoginInfo                               loginInfo;
    public ArrayList<Ensemble> ensembles;
    public StormHashMap        ensemblePartFrequencies;
    public ArrayList<Object>   contractCategories;
    public ArrayList<GameAppDescription> availableGameApps;

    public HashMap<String, Achievement>            achievements;
    public HashMap<String, Object>                 djSets;
    public ArrayList<Object>                       microTappableRewardInfo;

    public StormHashMap                            cachedQuests;

    //notice that can be skipped
    public ArrayList<DisplayNotice>                optionalNotices;

    /**
     * Private, so mergeChanges cannot set it; only setRewardedVideoWatched changes it.
     */
    private boolean rewardedVideoWatched;

    public void addChangeEvent(ChangeEvent changeEvent) {
        synchronized (changeEvents) {
            // Pre-increment under the lock gives each event a unique, rising version: with
            // changeEventVersion 7, this event gets 8 and the counter becomes 8.
            changeEvent.version = ++userInfo.changeEventVersion;
            changeEvents.add(changeEvent);
        }

        // Runs outside the lock; the collection hook only sees events when the feature flag is on
        // and the player is level 4 or above.
        if (appConstants.isCollectionEnabled && userInfo.getLevel() >= 4) {
            CollectionManager.instance().selectCollectibleItem(changeEvent);
        }

    }

    public CurrentBoardType boardType() {
        return boardType;
    }

    @Override
    public void cacheUserInfo() {
        userInfo.cacheSettings();
    }

    public StormHashMap crossBreedingParents() {
        // Built once on first call from crossBreedingInfos and then reused; nothing in this class
        // rebuilds it when crossBreedingInfos changes.
        if (crossBreedingParents == null) {
            crossBreedingParents = new StormHashMap();
            if (crossBreedingInfos != null) {
                for (Object k1 : crossBreedingInfos.keySet()) {
                    String key1 = k1.toString();
                    // Used as a key set: values are always null, and each animal key appears once
                    // whether it is a top-level entry or a partner inside another animal's info.
                    crossBreedingParents.put(key1, null);

                    StormHashMap breedingInfoForAnimal = (StormHashMap) crossBreedingInfos.get(key1);
                    if (breedingInfoForAnimal != null) {
                        for (Object k2 : breedingInfoForAnimal.keySet()) {
                            String key2 = k2.toString();
                            crossBreedingParents.put(key2, null);
                        }
                    }
                }
            }
        }
        return crossBreedingParents;
    }

    public Board currentBoard() {
        // Home shows the player's board, Foreign and Rival both show foreignBoard; RpgArea, Arena
        // and an unset type give null.
        if (boardType == CurrentBoardType.Home) {
            return board;
        } else if (boardType == CurrentBoardType.RpgArea) {
            return null;
        } else if (boardType == CurrentBoardType.Arena) {
            return null;
        } else if (boardType == CurrentBoardType.Foreign) {
            return foreignBoard;
        } else if (boardType == CurrentBoardType.Rival) {
            return foreignBoard;
        } else {
            return null;
        }
    }

    public String getChangeEvents() {
        StringBuilder ret = new StringBuilder(1000);
        synchronized (changeEvents) {
            // Events are serialized and cleared under one lock, so each event is returned once;
            // with no events the result is an empty string.
            if (changeEvents.size() > 0) {
                for (ChangeEvent h : changeEvents) {
                    if (ret.length() > 0) {
                        ret.append(";");
                    }
                    // Each event becomes its CSV text plus ",collectionItemId", and events are
                    // joined by ";": two events give "<csv1>,<id1>;<csv2>,<id2>".
                    ret.append(h.csv());
                    ret.append("," + h.collectionItemId);
                }
                changeEvents.clear();
            }
        }
        return ret.toString();
    }

    @Override
    public String getGameGuide() {
        // Returns null when appConstants is not set yet.
        if (appConstants != null) {
            return appConstants.gameGuide();
        }
        return null;
    }

    @Override
    public int getGuideImagePath() {
        return (appConstants.guideImagePath());
    }

    @Override
    public float getNewbieHelpTextDelayMultiplierInSeconds() {
        if (userInfo.getLevel() <= appConstants.newbieLevel) {
            // The constant is in milliseconds and converted to seconds: 1500 gives 1.5f for a
            // player at or below the newbie level, while other players get 1.0f.
            return (float) appConstants.newbieHelpTextDelayMultiplier / 1000;
        } else {
            return 1.0f;
        }
    }

    public int getNumberOfChangeEvents() {
        return changeEvents.size();
    }

    @Override
    public float getZoomMinRatio() {
        return appConstants.zoomMinRatio;
    }

    @Override
    public boolean hasChangeEvents() {
        return !changeEvents.isEmpty();
    }

    public boolean isCurrentBoardArena() {
        return boardType == CurrentBoardType.Arena;
    }

    public boolean isCurrentBoardForeign() {
        return boardType == CurrentBoardType.Foreign;
    }

    public boolean isCurrentBoardHome() {
        return boardType == CurrentBoardType.Home;
    }

    public boolean isCurrentBoardRival() {
        return boardType == CurrentBoardType.Rival;
    }

    public boolean isCurrentBoardRpgArea() {
        return boardType == CurrentBoardType.RpgArea;
    }

    public boolean isRewardedVideoWatched() {
        return rewardedVideoWatched;
    }

    @Override
    public void mergeChanges(StormHashMap changes) {
        // Uses the runtime class, so public fields declared in subclasses are reachable too.
        final Class objectClass = this.getClass();
        Iterator it = changes.keySet().iterator();
        while (it.hasNext()) {

            String key = (String) it.next();
            Object value = changes.get(key);
            // "items" is handled apart because its incoming map is keyed by numeric strings, which
            // setItems converts; a value of any other type is ignored.
            if (key.equals("items")) {
                if ("[empty]".equals(value)) {
                    items = null;
                } else if (value.getClass() == StormHashMap.class) {
                    setItems((StormHashMap) value);
                }
            } else {
                Field f = null;
                // Each key is set in its own try, so a failing key is logged and the remaining
                // keys are still merged.
                try {
                    // getField sees only public fields, inherited ones included; keys for
                    // protected or private fields such as boardType end in the
                    // NoSuchFieldException branch and are only logged.
                    f = objectClass.getField(key);
                    Class t = f.getType();
                    // "[empty]" clears the field and drops its timestamp, and continue skips the
                    // timestamp update below.
                    if ("[empty]".equals(value)) {
                        f.set(this, null);
                        removeTimestampForKey(key);
                        continue;
                    } else if (value == JSONObject.NULL) {
                        f.set(this, null);
                    } else if (value == null || value.toString().equals("null")) {
                        // A Java null or the text "null" installs a fresh instance from the field
                        // type's no-argument constructor, such as an empty ArrayList; types
                        // without one, primitives included, land in the InstantiationException
                        // branch.
                        f.set(this, t.newInstance());
                    } else {
                        // String fields take the value's text, so a number 5 is stored as "5";
                        // other fields take the value as is, and a mismatched type raises
                        // IllegalArgumentException.
                        if (t == String.class) {
                            f.set(this, value.toString());
                        } else {
                            f.set(this, value);
                        }
                    }
                    updateTimestampForKey(key);
                } catch (InstantiationException e) {
                    Log.e("Storm8", "unable to instantiate default empty constructor of type " + f.getType().toString() + " for " + key);
                } catch (SecurityException e) {
                    Log.e("Storm8", "", e);
                } catch (NoSuchFieldException e) {
                    Log.d("Storm8", "need to add " + key + " into GameContext : " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    Log.e("Storm8", "wrong value type for " + key + "[" + f.getType().toString() + "]: " + value.getClass());
                } catch (IllegalAccessException e) {
                    Log.e("Storm8", "", e);
                }
            }
        }
    }

    public int now() {
        // Server time in seconds estimated from elapsed local time: with serverTime 1000 captured
        // at clientTime 500 and a local clock now at 520 seconds, it returns 1020.
        return userInfo.serverTime + (int) (System.currentTimeMillis() / 1000 - (long) userInfo.clientTime);
    }

    public double nowAsDouble() {
        // Same estimate without truncating the milliseconds, so 520.75 local seconds gives
        // 1020.75.
        return (double) userInfo.serverTime + ((double) System.currentTimeMillis() / 1000.0 - (double) userInfo.clientTime);
    }

    /**
     * Discards queued events without sending them.
     */
    public void resetChangeEvents() {
        synchronized (changeEvents) {
            changeEvents.clear();
        }
    }

    public ArrayList<Integer> saleItems() {
        // Lazy getters here create an empty collection on first use, so callers can add to the
        // result without a null check.
        if (saleItems == null) {
            saleItems = new ArrayList<Integer>();
        }
        return saleItems;
    }

    public void setBoardType(CurrentBoardType boardType) {
        // The type is stored first so currentBoard resolves against the new type; the selected
        // board, if any, then has its cells switched to it.
        this.boardType = boardType;

        BoardBase board = currentBoard();
        if (board != null) {
            board.setCellsToBoardType(boardType);
        }
    }

    public void setCashRedemptionSchedule(StormHashMap cashRedemptionSchedule) {
        this.cashRedemptionSchedule = cashRedemptionSchedule;
    }

    public void setItems(StormHashMap hashMap) {
        // Keys must be decimal strings: "12" becomes 12, while a non-numeric key throws
        // NumberFormatException and a non-Item value throws ClassCastException, leaving items
        // unchanged.
        HashMap<Integer, Item> targetNativeHashMap = new HashMap<Integer, Item>(hashMap.size());
        for (Map.Entry entry : hashMap.entrySet()) {
            targetNativeHashMap.put(Integer.valueOf((String) entry.getKey()), (Item) entry.getValue());
        }
        items = targetNativeHashMap;
    }

    public void setRewardedVideoWatched(boolean watched) {
        this.rewardedVideoWatched = watched;
    }

    public void setStoredItems(HashMap<String, UserItem> storedItems) {
        this.storedItems = storedItems;
    }

    public HashMap<String, UserItem> storedItems() {
        if (storedItems == null) {
            storedItems = new HashMap<String, UserItem>();
        }
        return storedItems;
    }

    public UserAchievement userAchievements() {
        if (userAchievements == null) {
            // Seeds achievements from the user's achievement ranks, or from null when userInfo is
            // not loaded yet; the object is then kept even after userInfo arrives.
            userAchievements = new UserAchievement(userInfo != null ? userInfo.achievementRanks : null);
        }
        return userAchievements;
    }

    public HashMap<String, Object> userAttractions() {
        if (userAttractions == null) {
            userAttractions = new HashMap<String, Object>();
        }
        return userAttractions;
    }

    public HashMap<String, UserItemMastery> userItemMastery() {
        if (userItemMastery == null) {
            userItemMastery = new HashMap<String, UserItemMastery>();
        }
        return userItemMastery;
    }

    public void validateChangeEvents() {
        if (userInfo != null) {
            // The list instance is replaced, not filtered in place; the old list stays locked
            // while it is copied.
            ArrayList<ChangeEvent> oldEvents = changeEvents;
            synchronized (oldEvents) {
                // Events up to the user's current changeEventVersion count as acknowledged: with
                // version 10, events 9 and 10 are dropped, 11 is kept, and unstamped version-0
                // events always stay.
                int minVersion = userInfo.changeEventVersion;
                changeEvents = new ArrayList<ChangeEvent>(oldEvents.size());
                synchronized (changeEvents) {
                    // keep only events the server has not acknowledged yet
                    for (ChangeEvent h : oldEvents) {
                        if (h.version == 0 || h.version > minVersion) {
                            changeEvents.add(h);
                        }
                    }
                }
            }
        }
    }
}
