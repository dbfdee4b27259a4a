/*
 * Derives one-step upgrade relations from the items in GameContext. buildUpgradeMap fills
 * upgradeMap, which maps a required item id to the item that upgrades it, and itemToBaseMap, which
 * maps a first upgrade's id to its base item and level. The lookup methods only read these maps
 * and return null or 0 when a map is unset or has no entry for the id. A single shared instance is
 * created lazily through instance().
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ItemUpgradeHelper
{
    private static ItemUpgradeHelper instance;
    /**
     * Keyed by the requirement item id; if several items require the same id, the one iterated
     * last replaces the others.
     */
    public HashMap<Integer,Item> upgradeMap;
    /**
     * Only first upgrades of base items appear here; an upgrade of an upgrade gets no entry.
     */
    public HashMap<Integer,ItemUpgradeHelperInfo> itemToBaseMap;

    /**
     * The base item of a first upgrade and the upgrade's level.
     */
    public static class ItemUpgradeHelperInfo
    {
        public Item baseItem;
        public int level;
    }

    public static ItemUpgradeHelper instance()
    {
        if(instance == null)
        {
            instance = new ItemUpgradeHelper();
        }
        return instance;
    }

    public Item baseItem(int itemId)
    {
        if(itemToBaseMap != null)
        {
            if(itemToBaseMap.containsKey(new Integer(itemId)))
            {
                ItemUpgradeHelperInfo info = itemToBaseMap.get(new Integer(itemId));
                return info.baseItem;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public int baseItemLevel(int itemId)
    {
        if(itemToBaseMap != null)
        {
            if(itemToBaseMap.containsKey(new Integer(itemId)))
            {
                ItemUpgradeHelperInfo info = itemToBaseMap.get(new Integer(itemId));
                return info.level;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Expects both maps to be assigned already, since it puts into them without a null check;
     * clear() first empties any earlier results so that a rebuild reflects the current item set.
     */
    public void buildUpgradeMap()
    {
        clear();
        ArrayList<Item> baseItems = new ArrayList<Item>();
        Collection<Item> values = GameContext.instance().items.values();
        for(Item item : values)
        {
            // Only unrotated, non-contract items take part, so rotated variants and contracts
            // never become bases or upgrades.
            if(item.id == item.getUnrotatedItemId() && !item.isContract())
            {
                int requirementId = item.requirementItemId;
                if(requirementId > 0)
                {
                    upgradeMap.put(requirementId, item);
                }
                else
                {
                    baseItems.add(item);
                }
            }
        }
        // Example: base item 10 and item 11 requiring 10 give upgradeMap {10→11} and itemToBaseMap
        // {11→(10, level 1)}; an item 12 requiring 11 adds {11→12} to upgradeMap only.
        for(Item baseItem : baseItems)
        {
            int itemId = baseItem.getUnrotatedItemId();
            if(upgradeMap.containsKey(new Integer(itemId)))
            {
                Item item = upgradeMap.get(new Integer(itemId));
                int baseItemId = item.getUnrotatedItemId();
                ItemUpgradeHelperInfo info = new ItemUpgradeHelperInfo();
                info.baseItem = baseItem;
                info.level = 1;
                itemToBaseMap.put(baseItemId,info);
            }
        }
    }

    public void clear()
    {
        if(upgradeMap != null)
        {
            upgradeMap.clear();
        }
        if(itemToBaseMap != null)
        {
            itemToBaseMap.clear();
        }
    }

    public int itemLevel(int itemId)
    {
        // Base items and unknown ids report 1 and first upgrades report 2; in the example above
        // itemLevel(11) is 2 while itemLevel(12) is 1.
        return (baseItemLevel(itemId) + 1);
    }

    public Item upgradeItem(int baseItemId)
    {
        if(upgradeMap != null)
        {
            if(upgradeMap.containsKey(new Integer(baseItemId)))
            {
                return upgradeMap.get(new Integer(baseItemId));
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Performs the same lookup as upgradeItem, relying on autoboxing for the key.
     */
    public Item upgradedItem(int baseItemId)
    {
        if(upgradeMap != null)
        {
            if(upgradeMap.containsKey(baseItemId))
            {
                return upgradeMap.get(baseItemId);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
}
