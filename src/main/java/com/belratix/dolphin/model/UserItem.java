/*
 * One stored-item stack (item id, count, time stored in seconds, gift name), held in GameContext's
 * storedItems map under the item id as a string. Static helpers look up a stack by id and sort
 * stacks oldest first. setLastStoredTime accepts either plain seconds or date-time text.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.GameContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserItem {
    /**
     * Parses in the device's default time zone.
     */
    private static SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public int itemId; 
    public int count;
    public int lastStoredTime;
    public String giftName;

    /**
     * The stored entry of the item, keyed by its id; null when none is stored.
     */
    public static UserItem loadById(int itemId) {
        return GameContext.instance().storedItems().get(String.valueOf(itemId));
    }

    /**
     * Sorts ascending by lastStoredTime, oldest first; any pair that is not two UserItems compares
     * as equal.
     */
    public static void sortByLastStoredTime( List<Object> userItems) {
        Collections.sort(userItems, new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof UserItem && o2 instanceof UserItem) {
                    return ((UserItem)o1).lastStoredTime - ((UserItem)o2).lastStoredTime;
                } else {
                    return 0;
                }
            }
        });
    }
    
    /**
     * Plain seconds are tried first, then the date-time pattern; if both fail, the error is logged
     * and lastStoredTime keeps its old value.
     */
    public void setLastStoredTime(String value) {
        try {
            lastStoredTime = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Not a plain number, so fall back to the date format
            Date date;
            try {
                date = dateFormat.parse(value);
                lastStoredTime = (int)(date.getTime()/1000L); 
            } catch (ParseException e1) {
                Log.e("Storm8","cannot parse lastStoredTime:" + value);
            }
        }
    }
}
