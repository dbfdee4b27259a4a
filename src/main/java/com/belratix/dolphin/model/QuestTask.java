package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * One step of a quest. The criteria list decides which items or mission ids count toward it, and
 * an empty or null list matches everything.
 */
public class QuestTask
{

    public int questId;

    public int taskIndex;

    public QuestTaskType taskType;

    public boolean consumed;

    public ArrayList<StormHashMap> criteria;

    public String engagementUrl;


    public String image;


    public int delta;


    public int value;


    public int skipCost;



    public boolean canAskFriends;
    public String actionButtonText;
    public String action;
    public String text;
    public String hint;
    public String appHandler;


    /**
     * Matches on exact item id or on category/subcategory. A criterion whose "level" is above the
     * given phase is skipped. With criteria present but every one skipped, the result is false,
     * not true.
     */
    public boolean criteriaMatchesItem(Item item, int phase)
    {
        if (item == null)
        {
            return false;
        }

        if (criteria != null && !criteria.isEmpty())
        {

            for (StormHashMap criterion : criteria)
            {
                if(phase < criterion.getInt("level"))
                {
                    continue;
                }


                ItemBase itemBase = ItemBase.loadById(criterion.getInt("itemId"));
                if (itemBase != null && item.getUnrotatedItemId() == itemBase.getUnrotatedItemId())
                {
                    return true;
                }



                // Category 0 or below turns category matching off. A subcategory of 0 or below
                // accepts any subcategory within the category.
                if (criterion.getInt("category") > 0 && item.category == criterion.getInt("category") &&
                        (criterion.getInt("subcategory") <= 0 || item.subcategory == criterion.getInt("subcategory")))
                {
                    return true;
                }
            }

            // Didn't meet any of the criteria for this quest.
            return false;
        }

        // If no criteria are specified, treat this as matching all items
        return true;
    }


    /**
     * Like the phase overload but with no level gating. When possibleUpgrades is set, any item
     * reached by following upgradedItem() from the criterion item also matches.
     */
    public boolean criteriaMatchesItem(Item item, boolean possibleUpgrades)
    {
        if (item == null)
        {
            return false;
        }

        if (criteria != null && !criteria.isEmpty())
        {
            for (StormHashMap criterion : criteria)
            {
                ItemBase itemBase = ItemBase.loadById(criterion.getInt("itemId"));
                if (itemBase != null && item.getUnrotatedItemId() == itemBase.getUnrotatedItemId())
                {
                    return true;
                }
                else if (possibleUpgrades && itemBase != null)
                {
                    // Check if item is an upgrade of the one in the quest criteria
                    itemBase = itemBase.upgradedItem();
                    // This walk only ends when upgradedItem() returns null, so a cycle in the
                    // upgrade chain would loop forever.
                    while (itemBase != null)
                    {
                        if (item.getUnrotatedItemId() == itemBase.getUnrotatedItemId())
                        {
                            return true;
                        }
                        itemBase = itemBase.upgradedItem();
                    }
                }

                if (criterion.getInt("category") > 0 && item.category == criterion.getInt("category") &&
                        (criterion.getInt("subcategory") <= 0 || item.subcategory == criterion.getInt("subcategory")))
                {
                    return true;
                }
            }

            // Didn't meet any of the criteria for this quest.
            return false;
        }

        // If no criteria are specified, treat this as matching all items
        return true;
    }


    /**
     * Compares the raw "itemId" of each criterion. There is no unrotated-id or category matching
     * here.
     */
    public boolean criteriaMatchesMissionId(int itemId)
    {
        if (criteria != null && !criteria.isEmpty())
        {
            for (StormHashMap criterion : criteria)
            {
                if(itemId == criterion.getInt("itemId"))
                {
                    return true;
                }
            }
            // Didn't meet any of the criteria for this quest.
            return false;
        }

        // If no criteria are specified, treat this as matching all missions
        return true;
    }


    //--------------------------------------------------------------------
    // Display
    //--------------------------------------------------------------------

    public boolean displayComplete()
    {
        return QuestManager.instance().isCompleteTask(this);
    }

    public int displayProgress()
    {
        return QuestManager.instance().progressForTask(this);
    }

    public int displayTarget()
    {
        // SpendCoins always reports a target of 1, whatever target QuestManager holds.
        if (taskType == QuestTaskType.SpendCoins)
        {
            // We format spendCoins in a special way.
            return 1;
        }

        return QuestManager.instance().targetForTask(this);
    }

    /**
     * An explicit image wins. Otherwise the image path of the first criterion whose positive
     * itemId loads is used, and null if none does.
     */
    public String image()
    {
        if (image != null)
        {
            // Use the image if it was set explicitly.
            return image;
        }

        if (criteria != null)
        {
            // Otherwise find the item imagePath from the itemId
            for (StormHashMap criterion : criteria)
            {
                // We currently take the first item with an itemId set.
                int itemId = criterion.getInt("itemId");
                if (itemId > 0)
                {
                    ItemBase item = ItemBase.loadById(itemId);
                    if (item != null)
                    {
                        return item.imagePath;
                    }
                }
            }
        }

        return null;
    }

    public Quest quest()
    {
        return Quest.loadById(questId);
    }

    //--------------------------------------------------------------------
    // Setters
    //--------------------------------------------------------------------


    public void setTaskType(String taskTypeId)
    {
        // Expects a decimal string. Integer.valueOf throws NumberFormatException on anything else,
        // and an unknown code leaves taskType null.
        taskType = QuestTaskType.valueOf(Integer.valueOf(taskTypeId));
    }

}
