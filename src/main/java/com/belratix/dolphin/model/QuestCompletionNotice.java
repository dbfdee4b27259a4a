/*
 * A quest notice that is always ready to show, skipping DisplayNotice's readiness check.
 */
package com.belratix.dolphin.model;

public class QuestCompletionNotice extends QuestNotice {
    public QuestCompletionNotice(Quest questToRegister) {
        super(questToRegister);
    }

    @Override
    public boolean readyToShow() {
        return true;
    }
}
