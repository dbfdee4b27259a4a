/*
 * Links a display notice to a quest and records its creation time on the game clock for delay
 * checks in subclasses.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;

public class QuestNotice extends DisplayNotice {
    public Quest quest;
    public int timeCreated;

    public QuestNotice(Quest questToRegister) {
        super();
        quest = questToRegister;
        timeCreated = GameContext.instance().now();
    }

    @Override
    public boolean readyToShow() {
        return super.readyToShow();
    }
}
