/*
 * A quest intro notice held back for a configured delay and never shown for hidden quests.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootGameContext;

public class QuestIntroNotice extends QuestNotice {
    public QuestIntroNotice(Quest questToRegister) {
        super(questToRegister);
    }

    @Override
    public boolean readyToShow() {
		RootGameContext game = GameContext.instance();
        // Created at 100 with a delay of 5, the notice is first ready at now() 106.
        return (super.readyToShow() &&
        		timeCreated + game.appConstants.questIntroDialogDelay < game.now() &&
				!quest.isHidden());
    }
}
