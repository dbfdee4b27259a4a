/*
 * Extends DisplayNotice with a title, icon image, start time and a condition list, which the
 * constructor creates empty so callers can add to it directly.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

import java.util.ArrayList;

public class ActiveNotice extends DisplayNotice {
    public ArrayList<String> conditions;
    public String iconImage;
    public int startTime;
    public String title;

    public ActiveNotice() {
        super();
        conditions = new ArrayList<>();
    }
}
