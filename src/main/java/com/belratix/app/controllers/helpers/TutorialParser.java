/*
 * Adds restaurant rules on top of the shared tutorial parser: whether the current tutorial step
 * allows the market or the quest menu, enabling one market tab button, and turning the step's
 * arrow entries into on-screen arrows. Each method reads the step's allowed map or arrows list
 * held by the base class, and is reached through a lazily created singleton.
 */
package com.belratix.app.controllers.helpers;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.TutorialArrowModel;

import java.util.ArrayList;

public class TutorialParser extends TutorialParserBase {
    public static final int DEFAULT_TUTORIAL_VALUE = 0;
    private static TutorialParser instance;
    /**
     * Added to both arrow coordinates in showArrows; the constructor sets it to 0, so coordinates
     * pass through unchanged.
     */
    private final int RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET;

    public TutorialParser() {
        this.RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET = 0;
    }

    public static TutorialParser instance() {
        if (instance == null) {
            instance = new TutorialParser();
        }
        return instance;
    }

    @Override // com.belratix.dolphin.controllers.helpers.TutorialParserBase
    public void endTutorial() {
        super.endTutorial();
        // Once the base class has ended the tutorial, the game screen returns to the Home display
        // state.
        CallCenter.getGameActivity().setDisplayState(GameActivityBase.GameDisplayState.Home);
    }

    /**
     * The current tutorial step sends the player into the quest menu: the step's allowed map has
     * the tutorialQuest flag.
     */
    public boolean isTutorialQuestMode() {
        return isUserInTutorial() && this.allowed != null && this.allowed.getBoolean(TUTORIAL_QUEST_ALLOWED);
    }

    @Override // com.belratix.dolphin.controllers.helpers.TutorialParserBase
    public boolean marketAllowed() {
        CellBase selectedCell;
        // Outside the tutorial the market is always open. Inside it, a step with no allowed map or
        // no market entry blocks the market. A market entry for the dish category allows it only
        // while a stove cell is selected, and any other category allows it outright.
        if (!isUserInTutorial()) {
            return true;
        }
        if (this.allowed == null) {
            return false;
        }
        StormHashMap dictionary = this.allowed.getDictionary("market");
        if (dictionary != null) {
            return dictionary.getInt("categoryId") != Item.ITEM_CATEGORY_DISH || ((selectedCell = GameController.instance().selectedCell) != null && selectedCell.getItem().isStove());
        }
        return false;
    }

    @Override // com.belratix.dolphin.controllers.helpers.TutorialParserBase
    public void refreshViews() {
        super.refreshViews();
        // The market tab button at index 9 is enabled exactly when the base class allows the done
        // button, and disabled otherwise.
        if (super.doneButtonAllowed()) {
            CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(true);
        } else {
            CallCenter.getGameActivity().marketTabView.buttons[9].setEnabled(false);
        }
    }

    @Override // com.belratix.dolphin.controllers.helpers.TutorialParserBase
    public void showArrows() {
        // The tools arrow is hidden and old arrows are cleared before arrowsInPlay is rebuilt; the
        // up arrow changes only through entries, so with an empty list it keeps its previous
        // state.
        CallCenter.getGameActivity().setArrowHidden(true);
        clearArrowsIfNeeded();
        arrowsInPlay = new ArrayList();
        if (this.arrows != null && !this.arrows.isEmpty()) {
            for (StormHashMap arrow : this.arrows) {
                // Entries are checked in order: a tools flag shows the tools arrow, an upArrow
                // flag shows the up arrow, and anything else becomes a flashing arrow at its
                // server x and z and hides the up arrow. So the last non-tools entry decides the
                // up arrow.
                if (arrow.getBoolean("tools")) {
                    CallCenter.getGameActivity().setArrowHidden(false);
                } else if (arrow.getBoolean("upArrow")) {
                    CallCenter.getGameActivity().setUpArrowHidden(false);
                } else {
                    CallCenter.getGameActivity().setUpArrowHidden(true);
                    StormHashMap dictionary = arrow.getDictionary("coordinates");
                    TutorialArrowModel tutorialArrowModel = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
                    tutorialArrowModel.setPosition(Vertex.serverPointToVertex(dictionary.getInt("x") + this.RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET, dictionary.getInt("z") + this.RESTAURANT_TUTORIAL_PARSER_ARROW_OFFSET));
                    tutorialArrowModel.setHidden(false);
                    arrowsInPlay.add(tutorialArrowModel);
                }
            }
        }
    }
}
