/*
 * Records user-info changes as change events on the shared game context and applies them locally.
 * setTutorialState queues an event stamped with the context's current time, stores the new state
 * and refreshes the tutorial UI. setUserInfo encodes a boolean as "1" or "0" and queues and
 * applies it the same way, with no duplicate check. instance() lazily creates one shared object.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;

public class ClientApi {
    static ClientApi instance;

    public static ClientApi instance() {
        if (instance == null) {
            instance = new ClientApi();
        }
        return instance;
    }

    public void setTutorialState(int state) {
        GameContextBase gameContext = GameContext.instance();
        // Returning early stops repeated calls with the same state from queuing duplicate events
        // or refreshing the UI again.
        if (gameContext.userInfo.tutorialState == state) {
            return;
        }

        ChangeEvent.UserInfo changeEvent = new ChangeEvent.UserInfo();
        changeEvent.time = gameContext.now();
        changeEvent.setting = "tutorialState";
        changeEvent.value = new Integer(state).toString();
        gameContext.addChangeEvent(changeEvent);

        gameContext.userInfo.tutorialState = state;

        TutorialParser.instance().updateTutorialUI();
    };

    public void setUserInfo(boolean value, String setting) {
        ChangeEvent.UserInfo changeEvent = new ChangeEvent.UserInfo();
        changeEvent.time = GameContext.instance().now();
        changeEvent.setting = setting;
        changeEvent.value = value ? "1" : "0";
        GameContext.instance().addChangeEvent(changeEvent);
        GameContext.instance().userInfo.setValue(setting, value);
    }

}
