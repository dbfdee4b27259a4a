/*
 * Quest records kept in the game context's map under their id as a decimal string, with parent and
 * child ids linking quests into chains that share a chainName. Chain helpers walk parent ids
 * upward to find a quest's position and follow child ids downward to the final quest. The final
 * quest's reward and expiration data stand for the whole chain. Start, touch and completion state
 * come from QuestManager. The three comparators order quests for display, each falling back to
 * display priority and then questId.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Quest extends ModelObject {
	public int questId;
	public String title;
	
	public StormHashMap introView;
	public StormHashMap rewardView;
	public StormHashMap expirationView;
	public StormHashMap detailsView;
	
	// Optional custom image used within quest dialogs.
	public String icon;
	
	/**
	 * Ids of follow-up quests; chain walks take the first child with the same chainName.
	 */
	public ArrayList<Integer> childIds;
		
	public int rewardCash;
	public int rewardFood;
	public int rewardFavorPoints;

	public int rewardItemId;
	public int rewardItemQuantity;
	
	public int rewardExperience;
		
	public int minLevel;
	
	// Time limit counted from the quest's start time.
	public int timeLimit;
	
	/**
	 * Absolute time compared with now(); when positive it overrides timeLimit.
	 */
	public int expirationTime;
	
	public int expirationRewardFavorCost;
	
	public int releaseTime;
	
	public boolean rewardHidden;

	public int rewardUnlockItemId;
	
	public StormHashMap tasks;
	
	public int externalPriority;
	public String chainName;
	
	public CustomType customType;
	public String rewardImageName;
	/**
	 * 0 marks a root quest.
	 */
	public int parentId;
	
	public int displayPriority;
	
	public enum CustomType {
		None,
		MasterySet,
		Tutorial,
		Guided,
		GuestBook;
		
		/**
		 * Maps an ordinal to a constant, e.g. 2 gives Tutorial and 7 or -1 gives None.
		 */
		public static CustomType valueOf(int value){
			CustomType[] customTypes = CustomType.values();
			if (value >= 0 && value < customTypes.length)
				return customTypes[value];
			
			return None;
		}
	}
	
	/**
	 * Returns null when the map is missing, the key is absent, or the value is not a Quest.
	 */
	public static Quest loadById(int theQuestId) {
		AbstractMap quests = GameContext.instance().quests ;
		if (quests != null) {
			String key = Integer.toString(theQuestId);
			Object result = quests.get(key);
			if ((result != null) && (result instanceof Quest))
				return (Quest)result;
		}
		
		return null;
	}
	
	/**
	 * Order follows the map's value iteration.
	 */
	public static ArrayList<Quest> rootQuests() {
        ArrayList<Quest> rtrnList = new ArrayList<Quest>();
		AbstractMap quests = GameContext.instance().quests ;
		if (quests != null) {
            for (Object object : quests.values())
                if (object instanceof Quest) {
                    Quest q = (Quest)object;
                    if (q.parentId == 0)
                        rtrnList.add(q);
                }
		}
		
		return rtrnList;
	}
	
	/**
	 * Counts ancestors sharing this chainName, stopping at a missing parent or a different chain;
	 * for a chain A to B to C, C returns 2 and A returns 0.
	 */
	public int chainPart() {
		if (chainName == null || chainName.length() == 0) {
			return 0;
		}

		int index = 0;
		int parentid = parentId;
        while(parentid != 0) {
            Quest parent = loadById(parentid);
            if (parent == null) {
                break;
            }

            if (parent.chainName == null || !parent.chainName.equals(chainName)) {
                break;
            }

            parentid = parent.parentId;
            index++;
        }
        
		return index;
	}
	
	public int chainLength() {
		if (chainName == null || chainName.length() == 0) {
			return 0;
		}
		
		Quest tail = this;
		// Counts this quest and its ancestors, then adds one for each chain descendant found; in
		// the chain A to B to C, B gives 1 + 1 + 1 = 3.
		int length = chainPart() + 1;
		boolean found = false;
		
		do {
			found = false;
			
			if (tail.childIds == null) {
				break;
			}
			
			for (Integer questId : tail.childIds) {
				Quest child = loadById(questId);
				
				if (child == null || child.chainName == null || !child.chainName.equals(chainName)) {
					continue;
				}
				
				tail = child;
				++length;
				found = true;
				break;
			}
		} while (found);
		
		return length;
	}
	
	/**
	 * Returns this quest when no child continues the chain, and null only when chainName is empty.
	 */
	public Quest finalChainQuest() {
		if (chainName == null || chainName.length() == 0) {
			return null;
		}
		
		Quest tail = this;
		boolean found = false;
        Quest child = null;

		do {
			found = false;
			
			if (tail.childIds == null) {
				break;
			}

			for (Integer questId : tail.childIds) {
                child = loadById(questId);

                if (child == null || child.chainName == null || !child.chainName.equals(chainName)) {
                    continue;
                }

				tail = child;
				found = true;
				break;
			}
		} while (found);
		
		return tail;
	}
	
	/**
	 * This and the other chainReward and expiredChain accessors read from the final chain quest,
	 * not from this one.
	 */
	public String chainRewardImageName() {
		Quest finalQuest = finalChainQuest();
		
		if (finalQuest == null) {
			return null;
		}
		
		return finalQuest.rewardImageName;
	}
	
	public int chainRewardItemId() {
		Quest finalQuest = finalChainQuest();
		
		if (finalQuest == null) {
			return 0;
		}
		
		return finalQuest.rewardItemId;
	}
	
	/**
	 * For example, a quest started at 1000 with timeLimit 600 is expired from now() 1600; a quest
	 * that has not started (start 0) never expires by time limit.
	 */
	public boolean isExpired() {
		if (expirationTime > 0) {
			RootGameContext game = GameContext.instance();
			int expire = expirationTime - game.now();
			
			return (expire <= 0);
		}
		
		if (timeLimit > 0) {
			int start = QuestManager.instance().startTimeForQuest(this);
			
			if (start > 0) {
				RootGameContext game = GameContext.instance();
				int expire = start + timeLimit - game.now();

				return (expire <= 0);
			}
		}
		
		return false;
	}
	
	/**
	 * Falls back to the details image when the expiration view has none.
	 */
	public String expiredChainImage() {
		Quest finalQuest = finalChainQuest();
		
		if (finalQuest == null) {
			return null;
		}
		
		String image = null;
		
		if (finalQuest.expirationView != null) {
			image = finalQuest.expirationView.getString("image");
		}
		
		if (image == null && finalQuest.detailsView != null) {
			image = finalQuest.detailsView.getString("image");
		}
		
		return image;
	}
	
	public String expiredChainRewardText() {
		Quest finalQuest = finalChainQuest();
		
		if (finalQuest != null && finalQuest.expirationView != null) {
			return finalQuest.expirationView.getString("text");
		}
		
		return null;
	}
	
	public int expiredChainRewardCost() {
		Quest finalQuest = finalChainQuest();
		
		if (finalQuest == null) {
			return 0;
		}
		
		return finalQuest.expirationRewardFavorCost;
	}
	
	/**
	 * Uses this quest's own cost, not the final chain quest's.
	 */
	public boolean isCostlessExpiredQuest() {
		return (isExpired() && expirationRewardFavorCost <= 0);
	}
	
	/**
	 * A chain needs at least two linked quests.
	 */
	public boolean isChain() {
		return (chainName != null && chainLength() > 1);
	}
	
	public boolean isAutoStart() {
		return (customType == CustomType.MasterySet);
	}
	
	public boolean isGuided() {
		return (customType == CustomType.Guided);
	}
	
	public boolean isTutorial() {
		return (customType == CustomType.Tutorial);
	}
	
	public boolean isGuestbook() {
		return (customType == CustomType.GuestBook);
	}
	
	public boolean isMasterySet() {
		return (customType == CustomType.MasterySet);
	}
	
	public boolean isCustomType() {
		return (customType != null && customType != CustomType.None);
	}
	
	public boolean isCompleted() {
		QuestManager manager = QuestManager.instance();
		return manager.isCompletedQuest(this);
	}
	
	public boolean displaysAsNew() {
		// The tasks check guards isCrossPromoQuest(), which iterates tasks without a null check.
		return (isNew() || (tasks != null && isCrossPromoQuest()));
	}
	
	public boolean isNew() {
		QuestManager manager = QuestManager.instance();
		return (!manager.isQuestStarted(this) && !manager.isCompletedQuest(this));
	}
	
	/**
	 * Computed once and cached; it stays null while detailsView is null.
	 */
	public String icon() {
		if (icon == null && detailsView != null) {
			String image = detailsView.getString("image");
			
			if (image != null) {
				icon = image;
			} else {
				icon = "guide_01_thumb.png";
			}
		}
		
		return (icon);
	}

    /**
     * Equality depends on questId alone.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj != null && obj instanceof Quest && ((Quest)obj).questId == questId);
    }
	
	/**
	 * Tasks are keyed by index as a decimal string.
	 */
	public QuestTask taskAtIndex(int index) {
		if (tasks != null) {
			String key = Integer.toString(index);
			return (QuestTask)tasks.get(key);
		}
		
		return null;
	}
	
	public boolean isHidden() {
		RootGameContext game = GameContext.instance();
		List<Integer> hiddenIds = game.appConstants.hiddenQuestIds;
		
		if (hiddenIds == null) {
			return false;
		}
		
		Integer intId = new Integer(questId);
		
		return hiddenIds.contains(intId);
	}
	
	/**
	 * Expects tasks to be non-null.
	 */
	public boolean isCrossPromoQuest() {
		StormHashMap questTasks = tasks;
		
		for (Object object : questTasks.values()) {
			QuestTask task = (QuestTask)object;
			if (task.taskType == QuestTaskType.InstallBinary ||
					task.taskType == QuestTaskType.LevelUpBinary ||
					task.taskType == QuestTaskType.LoginBinary) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The offset from the first guestbook quest id becomes the string; with first id 500, quest
	 * 503 gives "3" and quest 500 gives null.
	 */
	public String itemIdTiedToGuestbookQuest() {
		if (isGuestbook()) {
			RootGameContext game = GameContext.instance();
			int firstId = game.appConstants.guestbookFirstQuestId;
			int index = questId - firstId;
			if (index > 0)
				return ("" + index);
		}
		
		return null;
	}
	
	/**
	 * A non-numeric string throws NumberFormatException.
	 */
	public void setCustomType(String string) {
		int value = Integer.valueOf(string).intValue();
		
		customType = Quest.CustomType.valueOf(value);
	}
	
	// --- Sorting ---
	
	public enum LastTouchedComparator implements Comparator<Quest> {
		instance;
		
		@Override
		public int compare(Quest object1, Quest object2) {
			Quest quest1 = object1;
			Quest quest2 = object2;
			QuestManager manager = QuestManager.instance();
			
			// Guided quests sort first.
			if (quest1.isGuided() && !quest2.isGuided()) {
				return -1;
			} else if (quest2.isGuided() && !quest1.isGuided()) {
				return 1;
			}
			
			// Idle time is capped at one hour, so quests untouched for longer tie on this key.
			int threshold = 3600;  //(60 * 60) -- one hour

			int externalDiff = quest1.externalPriority - quest2.externalPriority;
			
			if (externalDiff > 0) {
				return 1;
			} else if (externalDiff < 0) {
				return -1;
			}

			int now = GameContext.instance().now();
			// Smaller idle time sorts first; for example, a quest touched 10 minutes ago (600)
			// comes before one touched 3 hours ago (3600).
			int tickle1 = Math.min(now - manager.lastTouchedTimeForQuest(quest1), threshold);
			int tickle2 = Math.min(now - manager.lastTouchedTimeForQuest(quest2), threshold);
			
			int result = tickle1 - tickle2;
			
			if (result != 0)
				return result;
				
			return DisplayPriorityComparator.instance.compare(quest1, quest2);
		}
	}
	
	/**
	 * Orders by ascending externalPriority and then by display priority.
	 */
	public enum ExternalPriorityComparator implements Comparator<Quest> {
		instance;
		
		@Override
		public int compare(Quest object1, Quest object2) {
			Quest quest1 = object1;
			Quest quest2 = object2;
			
			int externalDiff = quest1.externalPriority - quest2.externalPriority;
			
			if (externalDiff == 0) {
				return DisplayPriorityComparator.instance.compare(quest1, quest2); 
			}
			
			return externalDiff;
		}
	}
	
	/**
	 * Orders guided quests first, then by ascending displayPriority, then by questId.
	 */
	public enum DisplayPriorityComparator implements Comparator<Quest> {
		instance;
		
		@Override
		public int compare(Quest object1, Quest object2) {
			Quest quest1 = object1;
			Quest quest2 = object2;
			
			if (quest1.isGuided() && !quest2.isGuided()) {
				return -1;
			} else if (quest2.isGuided() && !quest1.isGuided()) {
				return 1;
			}
			
			int priorityDiff = quest1.displayPriority - quest2.displayPriority;
			
			if (priorityDiff == 0) {
				return quest1.questId - quest2.questId;
			}
			
			return priorityDiff;
		}
	}
}
