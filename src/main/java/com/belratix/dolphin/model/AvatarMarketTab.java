/*
 * Maps a market tab's subcategory entries, each a map with imagePath, subcategory and location
 * keys, to their list index or subcategory number.
 */
package com.belratix.dolphin.model;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;

public class AvatarMarketTab extends com.belratix.dolphin.model.MarketTab
{
  public ArrayList<StormHashMap> subcategories;

  /**
   * Returns null when there are no subcategories or the index is past the end.
   */
  public String imagePathForIndex(int index)
  {
    if (subcategories != null && index < subcategories.size())
    {
        return subcategories.get(index).getString("imagePath");
    }
    return null;
  }
  
  /**
   * Returns 0 instead of a subcategory when the list is missing or too short.
   */
  public int subcategoryForIndex(int index)
  {
    if (subcategories != null && index < subcategories.size())
    {
      return subcategories.get(index).getInt("subcategory");
    }
    
    return 0;
  }
  
  /**
   * Returns the location of the first entry with a matching subcategory, or null if none matches.
   */
  public String locationForSubcategory(int subcategory)
  {
    if (subcategories != null)
    {
      for (StormHashMap item: subcategories)
      {
        if (item.getInt("subcategory") == subcategory)
        {
          return item.getString("location");
        }
      }
    }
    
    return null;
  }
}
