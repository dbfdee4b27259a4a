/*
 * Runs a step-by-step tutorial from a server-supplied list of step maps (tutorialFlow), where each
 * step can carry messages, arrows, highlights, an "advance" list of expected actions, an "allowed"
 * restrictions map, an overlay, a duration and a suspend flag. loadData pulls the flow and saved
 * state from the game context, and updateTutorialUI parses a step through parseCurrentState only
 * when the state index changes, then refreshes the activity's buttons and overlays. Game events
 * enter through the public hooks and funnel into actionPerformed, which removes matching advance
 * entries; once none remain, advanceTutorial moves the state forward, reports it through ClientApi
 * and redraws. The *Allowed queries gate player input against the per-step fields, and tick drives
 * timed messages and duration-based steps.
 */
package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ClientApi;
import com.belratix.dolphin.view.TutorialVisitDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
Manages the flow of the tutorial directly from the tutorial json object from the server.   
*/

public class TutorialParserBase {

	//possible actions
	protected static final String PREPARE_ACTION = "prepare";
	/**
	 * Each action string is compared with equals against the "action" value of an advance entry,
	 * so it must match the server's spelling exactly.
	 */
	protected static final String PREPARE_CONTRACT_ACTION = "prepareContract";
	protected static final String HARVEST_CONTRACT_ACTION = "harvestContract";
	protected static final String PLOW_ACTION = "plowIt";
	protected static final String WATER_ACTION = "watered";
	protected static final String HARVEST_ACTION = "harvestIt";
	protected static final String TAP_ON_ITEM_ACTION ="tapOnItemId";
	protected static final String VIEW_QUEST_ACTION = "viewQuest";
	/**
	 * Sent by tapThatDidNotConfirm together with a cell built from the tapped point when nothing
	 * is selected.
	 */
	protected static final String TAP_THAT_DID_NOT_CONFIRM = "tapThatDidNotConfirm";
	/**
	 * Never sent by a hook; it appears only in advance entries and is satisfied by a tapOnItemId
	 * while the selected cell is the same object as after the previous action.
	 */
	protected static final String TAP_ON_SAME_ITEM_ACTION ="tapOnSameItem";
	
	protected static final String OPEN_MARKET_ACTION = "openMarket";
	protected static final String OPEN_MARKET_CATEGORY = "openMarketCategoryId";
	protected static final String CLOSE_MARKET_ACTION = "closeMarket";
	/**
	 * The only action whose numeric object is checked against the step's "object" when picking the
	 * advance entry to remove.
	 */
	protected static final String SELECT_FROM_MARKET_ACTION = "selectFromMarketItemId";
	
	protected static final String OPEN_QUEST_MANAGER_ACTION = "openQuestManager";
	protected static final String OPEN_QUEST_ACTION = "openQuest";
	
	protected static final String CHOOSE_AVATAR_ACTION = "chooseAvatar";
	protected static final String AVATAR_DONE_ACTION = "avatarDone";
	
	protected static final String PLACE_ITEM_ACTION = "placeItem";
	
	protected static final String GO_HOME_ACTION = "goHome";
	
	protected static final String VISIT_NEIGHBOR_ACTION = "visitNeighbor";
	
	protected static final String TAP_ON_ACCEPT_BUTTON_ACTION = "tapOnAcceptButton";
	protected static final String EMPTY_CLICK_ACTION = "emptyClick";
	protected static final String DONE_ACTION ="tapDone";

	/**
	 * tappedOnTutorialQuest passes the same text as a literal rather than through this constant.
	 */
	protected static final String TAP_ON_TUTORIAL_QUEST_ACTION ="tapOnTutorialQuest";
	
	/**
	 * The level is passed as the object, but the object only filters select-from-market steps, so
	 * any level satisfies a levelUpToLevel entry.
	 */
	protected static final String LEVEL_UP_ACTION = "levelUpToLevel";
	protected static final String LEVEL_UP_VIEWED_ACTION = "levelUpViewed";

	protected static final String INTERACTIVE_REWARDS_COLLECTED_ACTION = "iarCollected";

	//how much is the orientation and offset of the arrows
	protected static final int TUTORIAL_PARSER_ARROW_OFFSET_X = 100;
	/**
	 * showArrows reads offsets through arrowOffsetX and arrowOffsetZ, which return these same
	 * values as literals.
	 */
	protected static final int TUTORIAL_PARSER_ARROW_OFFSET_Z = 120;
	
	//possible restrictions
	protected static final String FULL_MARKET_ALLOWED = "full";
	/**
	 * These are keys of the step's allowed map, read with getBoolean; FULL_MARKET_ALLOWED is
	 * instead compared with the value stored under "market", and TOOLS_ALLOWED is also read on
	 * individual arrow maps.
	 */
	protected static final String QUEST_BUTTON_ALLOWED = "questButton";
	protected static final String HOME_BUTTON_ALLOWED = "homeButton";
	protected static final String CANCEL_BUTTON_ALLOWED = "cancelButton";
	protected static final String NAVIGATION_ALLOWED = "navigation";
	protected static final String TOOLS_ALLOWED = "tools";
	protected static final String TUTORIAL_QUEST_ALLOWED = "tutorialQuest";
	protected static final String DONE_BUTTON_ALLOWED = "doneButton";
	/**
	 * When true, watchOnlyStep reports the step as watch-only, and clickAllowedForPoint then
	 * refuses every board tap.
	 */
	protected static final String NO_TAPS_ALLOWED = "noTapsAllowed";

	/**
	 * doneButtonAllowed is true in the tutorial only when the allowed market map has this
	 * categoryId.
	 */
	protected static final int DONE_BUTTON_CATEGORY_ID = 9;

	//tutorial information read from the tutoral object
	protected int currentState;
	/**
	 * Number of ticks after which tick advances the step on its own; zero or less means the step
	 * waits for player actions.
	 */
	protected int duration;
	protected String overlay;
	/**
	 * Read from the step's "suspend" flag; while true, isUserInTutorial returns false, yet
	 * actionPerformed still processes actions so the step can be completed.
	 */
	protected boolean suspended;
	
	protected StormHashMap allowed;
	
	/**
	 * Mutable per-step copy; matched entries are removed one at a time and an empty list means the
	 * step is complete.
	 */
	protected List<StormHashMap> advance;
	protected List<StormHashMap> arrows;
	protected List<StormHashMap> highlights;
	protected List<StormHashMap> tutorialFlow;

	protected Map<Integer, Integer> itemsAllowedForState;


	//message Information
	protected String messageCached = null;



	//reference cached
	private boolean readyToStart;
	/**
	 * Latches to false once the tutorial is disabled or the saved state passes the flow;
	 * isUserInTutorial recomputes it only while it is still true.
	 */
	protected boolean isInTutorial = true;
	protected List<TutorialArrowModel> arrowsInPlay;
	/**
	 * State index last parsed; loadData sets it to -1 so the next updateTutorialUI reparses even
	 * if currentState did not change.
	 */
	private int lastState;
	/**
	 * Reset to 0 by updateTutorialUI and incremented by tick; it keys the timed messages and
	 * counts toward duration.
	 */
	private int ticks;
	/**
	 * Maps the tick at which a message appears to its text, rebuilt on every parse.
	 */
	private Map<Integer, String> messages;
	/**
	 * Selection captured after the previous action, used to detect a tapOnSameItem step.
	 */
	private Cell lastCellSelected;
	/**
	 * Static and never reset here, so the visit-neighbor dialog opens at most once across all
	 * instances.
	 */
	private static boolean dialogShown;
	


	//are there any arrows around?
	protected void clearArrowsIfNeeded() {

		// Only detaches the arrow views; the list itself is replaced by showArrows or cleared by
		// releaseTutorial.
		if(arrowsInPlay!=null && !arrowsInPlay.isEmpty()){

			for(TutorialArrowModel arrow:arrowsInPlay){
				arrow.clearAssociatedView();
			}
		}
	}

	//show arrows
	protected void showArrows() {
		
		// The tools arrow is hidden first so that only a step with a tools-flagged arrow shows it
		// again through checkToolsArrow.
		hideToolsArrow();
		clearArrowsIfNeeded();

		// A fresh list is created even when the step has no arrows, so later clears see an empty
		// list instead of the old arrows.
		arrowsInPlay =  new ArrayList<TutorialArrowModel>();

		if (arrows == null) { return; }

		for (StormHashMap arrow : arrows) {
			
			// A tools-flagged arrow gets no board arrow; checkToolsArrow shows the activity's own
			// arrow instead.
			if(checkToolsArrow(arrow)){
				continue;
			}

			// Coordinates default to an empty map so the getInt calls below need no null check.
			StormHashMap coordinates = arrow.getDictionary("coordinates", StormHashMap.EMPTY_MAP);
			StormHashMap offset = arrow.getDictionary("offset");

			// For example, coordinates (240, 360) with no offset map give a server point of (340,
			// 480); adding an offset of x -20, z 10 gives (320, 490).
			int offSetX = arrowOffsetX();
			int offSetZ = arrowOffsetZ();

			if (offset != null) {
				offSetX+=offset.getInt("x");
				offSetZ+=offset.getInt("z");
			}

			TutorialArrowModel tutorialArrow = null;

			// The arrow animation style depends on the story build: bounce for the RPG story,
			// flash otherwise.
			if(RootAppBase.RPG_STORY()){
				tutorialArrow = new TutorialArrowModel(TutorialArrowModel.AnimationType.BOUNCE_ANIMATION);
			}else{
				tutorialArrow = new TutorialArrowModel(TutorialArrowModel.AnimationType.FLASH_ANIMATION);
			}

			Vertex arrowPosition = Vertex.make();

			arrowPosition.setWithServerPoint(coordinates.getInt("x")+offSetX, 0f, coordinates.getInt("z")+offSetZ);

			tutorialArrow.setPosition(arrowPosition);

			tutorialArrow.setHidden(false);

			arrowsInPlay.add(tutorialArrow);
			
		}
	}


	//does any arrow exist on the tools menu?
	public boolean checkToolsArrow(StormHashMap arrowToCheck) {

		// Has a side effect: when the arrow carries the tools flag, the activity arrow is made
		// visible before returning true.
		if(arrowToCheck!=null) {

			if(arrowToCheck.getBoolean(TOOLS_ALLOWED)){

				GameActivityBase gameActivity = CallCenter.getGameActivity();
				gameActivity.setVisitorHomeArrowHidden(false);

				return true;
			}
		}
		return false;
	}
	//hide the tools arrow
	public void hideToolsArrow() {

		GameActivityBase gameActivity = CallCenter.getGameActivity();
		gameActivity.setVisitorHomeArrowHidden(true);
	}

	//focus the camera on the point given by the current step
	protected void setCamera() {

		// Assumes currentState indexes inside tutorialFlow; parseCurrentState checks that bound
		// before calling this.
		if (tutorialFlow != null) {
			StormHashMap dataAtCurrentState = tutorialFlow.get(currentState);
			StormHashMap camera = dataAtCurrentState.getDictionary("camera");

			if (camera != null) {
				DriveEngine.currentScene.focusCameraOnPoint(Vertex.serverPointToVertex(camera.getInt("x"), camera.getInt("z")));
			}
		}
	}
	//what action was performed on the parser
	protected void actionPerformed(String action) {
		actionPerformed(action, null);
	}
	//what action was performed on the parser
	protected void actionPerformed(String action, Cell cell) {
		// An object of -1 means no item id, which never filters a select-from-market step.
		actionPerformed(action, -1, cell);
	}


	//COMPARE AN ACTION POSSIBLE AGAINST THE ARROWS INSPIRED BY IT's EFFECT
	protected boolean actionAllowed(String action, Cell focusedCell) {

		// Outside the tutorial, or while a step is suspended, every action is allowed.
		if (!isUserInTutorial()) return true; //can't be stopped outside of the tutorial

		// Inside the tutorial, a step without an advance list allows nothing.
		if (advance == null) return false;

		for (StormHashMap advanceAction : advance) {

			String actionType = advanceAction.getString("action");

			if (actionType == null || !actionType.equals(action)) { continue; }

			int object = advanceAction.getInt("object");

			// An object of zero or less matches any item; otherwise the focused cell's itemId or
			// secondaryItemId must equal it, e.g. object 42 matches a cell whose secondaryItemId
			// is 42.
			if (object <= 0 || (focusedCell != null && (object == focusedCell.itemId || object == focusedCell.secondaryItemId))) {

				// The entry also needs an optional arrow or an arrow on the focused cell; when the
				// step has no arrows, matchedArrow stays 0 and this entry never allows the action.
				int matchedArrow = 0;
				if(arrows!=null){

					for (StormHashMap arrow : arrows) {

						boolean isOptional = arrow.getBoolean("optional");

						if (isOptional) {
							matchedArrow = 1;
							break;
						}

						StormHashMap coordinates = arrow.getDictionary("coordinates", StormHashMap.EMPTY_MAP);

						// compare
						if(focusedCell!=null && coordinates.getInt("x") == focusedCell.x && coordinates.getInt("z") == focusedCell.z ) {
							matchedArrow = 1;
							break;
						}
					}
				}
				if (matchedArrow == 1) {
					return true;
				}
			}
			
		}

		return false;
	}
	//what action was performed on the parser
	protected void actionPerformed(String action, int object, Cell cell) {

		// Proceeds while in the tutorial, or when the step is suspended, because isUserInTutorial
		// returns false during a suspended step.
		if (!isUserInTutorial() && !suspended) return;

		// Nothing can advance, but the selection is still recorded so a later tapOnSameItem
		// comparison has a baseline.
		if (advance == null || advance.isEmpty()) {
			lastCellSelected = GameController.instance().selectedCell;
			return;
		} //an action can't not have an advance object in the tutorial

		// A step with no arrows lets any action through to the matching below.
		int arrowCount = arrows != null ? arrows.size() : 0;
		boolean arrowZero = false;
		if (arrowCount == 0) {
			arrowZero = true;
		}

		boolean shouldRecalculate = arrowZero; //special case for arrows with 0, just proceed and advance

		if (!arrowZero && arrows != null) {


			// The action counts when any arrow is tools-flagged or optional, when no cell came
			// with the action, or when the cell sits on an arrow's coordinates.
			for (StormHashMap arrow : arrows) {

				//tools arrow is special case
				if(arrow.getBoolean(TOOLS_ALLOWED) ) {
					shouldRecalculate = true;
					break;
				}

				boolean isOptional = arrow.getBoolean("optional");

				if (isOptional) {
					shouldRecalculate = true;
					break;
				}

				if(cell==null){
					shouldRecalculate = true;
					break;
				}

				StormHashMap coordinates = arrow.getDictionary("coordinates", StormHashMap.EMPTY_MAP);
				if ((cell.x == coordinates.getInt("x")  && cell.z == coordinates.getInt("z"))) {
					shouldRecalculate = true;
					break;
				}
			}
		}

		// A tap away from every required arrow is ignored and leaves the step unchanged.
		if (!shouldRecalculate) {
			return;
		}

		StormHashMap foundActionWithItem = null;

		// Picks the first detailed entry, one with more fields than just "action", whose action
		// matches; e.g. with {action:selectFromMarketItemId, object:7}, object 9 is skipped while
		// 7 or 0 matches.
		for (StormHashMap advanceStep : advance) {

			String advanceAction = advanceStep.getString("action");

			if (advanceStep.size() <= 1 || advanceAction == null || !advanceAction.equals(action) ) {
				continue;
			}

			int stepObject = advanceStep.getInt("object");
			if (action.equals(SELECT_FROM_MARKET_ACTION) && object > 0 && stepObject > 0 && stepObject != object) {
				continue;
			}

			foundActionWithItem = advanceStep;
			break;

		}

		// The placeholder is a new map, so the identity check below never finds it in advance, and
		// removal falls back to a single-field entry.
		if (foundActionWithItem == null) {
			foundActionWithItem = new StormHashMap();
			foundActionWithItem.put("action", action);
		}
		// remove the step matching the action that happened

		int index = -1;

		int count = advance.size();

		boolean unBus = false;

		int changeIndex = -1;

		GameControllerBase controller = GameController.instance();

		// Removal priority is a tapOnSameItem entry when a tap hits the unchanged selection, then
		// the detailed entry found above, then the first single-field entry with the same action.
		for (int i=0;i<count;i++) {
			StormHashMap advanceStep = advance.get(i);
			String advanceAction = advanceStep.getString("action");

			// The selected cells are compared by reference, not by coordinates.
			if (advanceAction!=null && advanceAction.equals(TAP_ON_SAME_ITEM_ACTION) && action.equals(TAP_ON_ITEM_ACTION) && ( controller.selectedCell == lastCellSelected)) { //special case last selected cell
				index = i;
				break;
			}

			if(advanceStep == foundActionWithItem){
				index = i; 
				break;
			} //if it's a complicated step, break
			if (advanceStep.size() == 1 && advanceAction != null && action.equals(advanceAction)) {
				if (changeIndex == -1) changeIndex = i; //store the position of the one that needs to go
			}
		}

		// no special step matched, fall back to the first simple step with this action
		if (index < 0) {
			index = changeIndex;
		}

		// At most one entry is removed per call, so advance [{action:plowIt}, {action:plowIt}]
		// needs two plows before the step ends.
		if (index >= 0) {
			advance.remove(index);

			if (advance.isEmpty()){
				//advance to the next state
				unBus = true;
				advanceTutorial();
				// advanceTutorial can move currentState past the flow, in which case the tutorial
				// is closed here.
				if (tutorialFlow == null || (currentState >= (tutorialFlow.size()) )) endTutorial();
			} else {
				// The step is unchanged, so lastState still equals currentState; updateTutorialUI
				// only refreshes views and restarts the tick count.
				updateTutorialUI();
			}
		}

		// Stored after removal so the next call compares against this action's selection.
		lastCellSelected = controller.selectedCell;

		if(unBus){
			if (isUserInTutorial()) tick(); //refresh the arrows
		}
		
	}

	/**
	 * Converts queued game actions into tutorial actions; codes not listed leave the tutorial
	 * untouched.
	 */
	public void wrapperEnqueued(ActionWrapper wrapper) {

		// react to the action codes of the enqueued wrapper
		switch (wrapper.action) {
		case GameMode.GameActionClear:
			performedPlowOnCell(wrapper.cell);
			break;
		case GameMode.GameActionPutInWorld: 
		case GameMode.GameActionPutInWorldForFree:
			placedItem(wrapper.itemId, wrapper.cell);
			break;
		case GameMode.GameActionWater:
			actionPerformed(WATER_ACTION, wrapper.cell);
			break;
		default:
			break;
		}
	}

	/**
	 * Only ends tutorial mode on the controller and hides its UI; it leaves currentState and the
	 * step data in place, which endTutorial clears afterwards.
	 */
	public void suspendTutorial() {

		GameController.instance().endTutorial();
		GameActivityBase gameActivity = CallCenter.getGameActivity();
		gameActivity.hideTutorial();

		OnBoardExpansion.instance().refreshView();
		refreshViews();
	}

	public void advancePreparationOnCell(Cell cell) {
		actionPerformed(PREPARE_CONTRACT_ACTION, cell);
	}

	public void complete() { }
	public void marketOpenedFromPlow() {

		actionPerformed(OPEN_MARKET_ACTION);
		hideToolsArrow();
	}

	/**
	 * Uses the literal value of TAP_ON_TUTORIAL_QUEST_ACTION.
	 */
	public void tappedOnTutorialQuest() {

		actionPerformed("tapOnTutorialQuest");

	}
	public void suggestedMode(int mode) { }

	public void advanceTutorial() {

		RootGameContext gameContext = GameContext.instance();

		// The state never moves beyond tutorialFinishState.
		if (currentState >= gameContext.appConstants.tutorialFinishState) return;

		boolean wasInTutorial = isUserInTutorial();
		// setTutorialState parses the new step, so suspended below already holds the new step's
		// flag.
		setTutorialState(currentState + 1);

		// Coming out of a suspended or finished state into an active one restarts tutorial mode on
		// the controller; otherwise a newly suspended step hides the tutorial.
		if (!wasInTutorial && isUserInTutorial()) {
			GameController.instance().startTutorial();
		} else {
			if (suspended) {
				suspendTutorial();
			}
		}
	}
	public void resumeTutorialIfNeeded() {
		// loadData does nothing until this flag is set, so this must be called before any tutorial
		// data loads.
		readyToStart = true;
		GameContext gameContext = GameContext.instance();

		// Stops when user info or constants are missing, the saved state has reached the finish
		// state, or the server sent no tutorial data.
		if (gameContext.userInfo == null || gameContext.appConstants==null || gameContext.userInfo.tutorialState >= gameContext.appConstants.tutorialFinishState || (gameContext.tutorialData == null || gameContext.tutorialData.size() <= 0)) {
			return;
		}

		loadData();

		// Tutorial mode starts only when loadData actually picked up a flow.
		if(tutorialFlow!=null){
			isInTutorial = true;
			GameController.instance().startTutorial();
		}

		updateTutorialUI();


	}
	protected void loadData() {

		GameContext gameContext = GameContext.instance();

		// Same guard as resumeTutorialIfNeeded, plus the readyToStart flag.
		if (!readyToStart || gameContext.userInfo == null || gameContext.appConstants==null || gameContext.userInfo.tutorialState >= gameContext.appConstants.tutorialFinishState) {
			return;
		}

		// Holds the same list object as gameContext.tutorialData, with no copy made.
		tutorialFlow = gameContext.tutorialData;

		lastState = -1;

		//what's the tap state and init the zoom if needed
		UserInfo userInfo = gameContext.userInfo;
		if(userInfo!=null){

			// Resumes at the saved state, so a restart continues from the last step reported to
			// the server.
			currentState = userInfo.tutorialState;

			int tutorialEnding = 0;
			if (tutorialFlow != null){
				tutorialEnding = tutorialFlow.size();
			}

			if (userInfo.tutorialState < tutorialEnding) {

				// The initial zoom applies only while the saved state lies inside the flow; the
				// petshop story uses two thirds of it, e.g. 9 gives 6.
				if (gameContext.appConstants != null && gameContext.appConstants.tutorialInitZoom > 0) {

					Camera camera = DriveEngine.currentScene.getCamera();

					if(RootAppBase.PETSHOP_STORY()){

						camera.setZoom(2*gameContext.appConstants.tutorialInitZoom/3);
						camera.setAnimateToZoom(2*gameContext.appConstants.tutorialInitZoom/3);
					}else{

						camera.setZoom(gameContext.appConstants.tutorialInitZoom);
						camera.setAnimateToZoom(gameContext.appConstants.tutorialInitZoom);
					}
				}
			}
		}else{
			currentState = 10000;
		}
	}
	/**
	 * Reads every per-step field from the step at currentState and then shows its arrows, camera
	 * and optional dialog.
	 */
	protected void parseCurrentState() {

		GameContextBase gameContext = GameContext.instance();

		int currentTutorialState = 0;
		
		if(gameContext.userInfo!=null){
			currentTutorialState = gameContext.userInfo.tutorialState;
		}

		int tutorialEnding = 0;
		if(tutorialFlow!=null){
			tutorialEnding = tutorialFlow.size();
		}

		// Ends the tutorial when either the saved state or the local state lies past the flow.
		if (currentTutorialState >= tutorialEnding || currentState >= tutorialEnding){
			endTutorial();
			return;
		}

		StormHashMap dataAtCurrentState = tutorialFlow.get(currentState);

		//read messages
		messages = new HashMap<Integer, String>();

		// The message is either a single string or an array whose items are strings or [text,
		// ticks] pairs.
		List<Object> messageArray = (List<Object>) dataAtCurrentState.getArray("message");

		if (messageArray == null) {

			String messageString = dataAtCurrentState.getString("message");

			if (messageString != null) {
				messages.put(0, messageString);
			}
		} else{

			int messageTime = 0;

			// A string is stored at the current time and a pair's number delays the next one; e.g.
			// ["Hi", ["Tap here", 3], ["Now plow", 2]] stores "Tap here" at 0, overwriting "Hi",
			// then "Now plow" at 3.
			for (Object messageItem : messageArray) {

				if (messageItem instanceof String) {
					messages.put(messageTime,(String) messageItem);
				} else {
					if (messageItem instanceof List<?>) {
						List<Object> messageComponents = (List<Object>) messageItem;
						if (messageComponents.size() >= 2) {           //first is the tutorial message, the second component is the time
							messages.put(messageTime, messageComponents.get(0).toString());
							// The second component must be an Integer for this cast to succeed.
							messageTime += ((Integer) messageComponents.get(1)).intValue();
						}
					}
				}
			}
		}

		// Fertilizing happens before arrows and camera are set for the step.
		fertilizeIfRequired();

		duration = dataAtCurrentState.getInt("duration");
		arrows = (List<StormHashMap>) dataAtCurrentState.getArray("arrows");
		highlights = (List<StormHashMap>) dataAtCurrentState.getArray("highlights");


		List<Object> advanceList = (List<Object>) dataAtCurrentState.getArray("advance");

		if (advanceList != null) {
			// Copied so that removals in actionPerformed never change tutorialFlow, and reparsing
			// the same step restores the full list.
			advance = new ArrayList<StormHashMap>((List) advanceList); //get a MUTABLE copy
		} else {
			advance = new ArrayList<StormHashMap>();
		}

		allowed = dataAtCurrentState.getDictionary("allowed");
		overlay = dataAtCurrentState.getString("overlay");
		suspended = dataAtCurrentState.getBoolean("suspend");

		// Must follow the arrows assignment above, since showArrows reads the new list.
		showArrows();
		setCamera();

		// A non-empty messageDialogView opens a success dialog every time this step is parsed.
		String messagePost = dataAtCurrentState.getString("messageDialogView");
		if(messagePost!=null && messagePost.length()>0){
			AppBase appBase = AppBase.instance();
			MessageDialogView successDialog = MessageDialogView.getViewWithSuccessMessage(appBase.currentActivity(), messagePost);
			successDialog.show();
		}
	}

	protected void endTutorial() {

		// suspended is cleared first so that isUserInTutorial no longer treats the step as
		// suspended during the teardown below.
		suspended = false;  //end suspended state
		suspendTutorial();
		setTutorialState(GameContext.instance().appConstants.tutorialFinishState);
		// Drops all step data; the next isUserInTutorial call reloads only if the saved state is
		// still below the finish state.
		releaseTutorial();
		CallCenter.getGameActivity().setMode(GameMode.GameModeNone);
	}

	protected void setTutorialState(int desiredState) {

		// Skips a repeated state, so the server call and the redraw happen only on a real change.
		if (desiredState != currentState) {
			currentState = desiredState;
			ClientApi.instance().setTutorialState(currentState);
			updateTutorialUI();
		}
	}

	private void releaseTutorial() {
		
		if(arrowsInPlay!=null){
			for(TutorialArrowModel arrow:arrowsInPlay){
				arrow.clearAssociatedView();
			}
			arrowsInPlay.clear();
		}
		
		advance = null;
		allowed = null;
		arrows = null;
		arrowsInPlay = null;
		lastCellSelected = null;
		messages = null;
		overlay = null;
		tutorialFlow = null;
	}
	/**
	 * Hides the tutorial bar when the step has no messages, then sets navigation, menu, quest and
	 * home controls from the allowed map.
	 */
	protected void refreshViews() {

		GameActivityBase gameActivity = CallCenter.getGameActivity();

		if (messages == null || messages.size() == 0) {
			showMessage("");
			gameActivity.hideTutorial();
		}

		
			// The market button is made visible here; a meter overlay in showOveraysIfNeeded may
			// hide it again, so that call must come later.
			View viewButton = gameActivity.marketButton;
		if (viewButton != null) viewButton.setVisibility(View.VISIBLE);
			
			// The tools check below shows or hides the same navigation view, so its result wins
			// over this one.
			if (navigationAllowed()) {
				gameActivity.showNavigationView();
			} else {
				gameActivity.hideNavigationView();
			}

			if (toolsAllowed()) {
				gameActivity.showNavigationView();
				if(isUserInTutorial()){
					gameActivity.hideMainMenuButton();
				}else{
					gameActivity.showMainMenuButton();
				}

			} else {
				gameActivity.hideNavigationView();
			}

			if (questButtonAllowed()) {
				gameActivity.showTutorialQuestArrow();
				gameActivity.showQuestView(true);
			} else {
				gameActivity.hideTutorialQuestArrow();
			}

			refreshHomeButton();
			refreshQuestButton();

			showOveraysIfNeeded();
			showDialogIfNeeded();
		}

	public void showDialogIfNeeded() { }

	public void refreshQuestButton() { }

	/**
	 * All glows are reset to hidden first, then at most one is enabled by the step's overlay.
	 */
	protected void showOveraysIfNeeded() {

		GameActivityBase gameActivity = CallCenter.getGameActivity();
		
			gameActivity.setPopulationGlowHidden(true);
			gameActivity.setHappinessGlowHidden(true);
			gameActivity.setMeterArrowHidden(true);
			
			if (!isUserInTutorial()) return;
			
			int tutorialEnding = 0;
			if (tutorialFlow != null){
				tutorialEnding = tutorialFlow.size();
			}

			if (currentState >= tutorialEnding) return;

			if (overlay != null) {
				// Only "population", "happiness" and "meter" have an effect; any other overlay
				// value shows nothing.
				if (overlay.equals("population")) {
					gameActivity.setPopulationGlowHidden(false);
				} else if (overlay.equals("happiness")) {
					gameActivity.setHappinessGlowHidden(false);
				} else if (overlay.equals("meter")) {
					gameActivity.setMeterArrowHidden(false);
					gameActivity.showNavigationView();
					gameActivity.hideMainMenuButton();
					View viewButton = gameActivity.marketButton;
					if (viewButton != null) viewButton.setVisibility(View.INVISIBLE);
				}
			}
		}

	public String currentMarketLabel() {
		return "";
	}

	public boolean shouldShowMarketOverlayForCategoryId(int categoryId) {
		
		// Outside the tutorial no market overlay is shown; inside, it follows single-item mode.
		if(!isUserInTutorial()){
			return false;
		}
		
		return isMarketInSingleItemMode();
	}

	public boolean selectCellAllowed(Cell focusedCell) {
		return true;
	}

	public boolean canMinimizeMarket() {
		return !isUserInTutorial();
	}
	//PUBLIC API--------------------------------------------------------------------------

	public boolean isUserInTutorial() {

		// Once latched false, the tutorial stays off for this instance.
		if (!isInTutorial) return false; 

		GameContext gameContext = GameContext.instance();
		
		if(gameContext.appConstants!=null && gameContext.appConstants.isTutorialDisabled){
			isInTutorial = false;
			return false;
		}

		// Lazily loads data, which only succeeds after resumeTutorialIfNeeded has set
		// readyToStart.
		if (tutorialFlow == null) {
			loadData();
		}

		int currentTutorialState = 0;

		if(gameContext.userInfo!=null){
			currentTutorialState = gameContext.userInfo.tutorialState;
		}

		int tutorialEnding = 0;
		if(tutorialFlow!=null){
			tutorialEnding = tutorialFlow.size();
		}
		
		// For example, a saved state of 5 with a flow of 12 steps keeps the tutorial active; a
		// state of 12 ends it.
		isInTutorial = (currentTutorialState < tutorialEnding );

		// isInTutorial stays true during a suspended step, so later calls still recompute it once
		// the step changes.
		if(isInTutorial && suspended) return false;

		return isInTutorial;
	}

	public void tappedOnAcceptButton() {

		actionPerformed(TAP_ON_ACCEPT_BUTTON_ACTION);
	}

	public void tappedOnEmptyLand(Vertex point) {
		actionPerformed(EMPTY_CLICK_ACTION);
	}

	public boolean patchAllowed(Cell cell) {
		return actionAllowed(PLOW_ACTION, cell);
	}

	public void questViewed(Quest quest) {   
		actionPerformed(VIEW_QUEST_ACTION);
	}

	public void tappedOnCell(Cell cell) {

		if(cell!=null) {
			actionPerformed(TAP_ON_ITEM_ACTION, cell.itemId, cell);
		}
	}

	/**
	 * The cell is dereferenced, so it must not be null here.
	 */
	public void harvestCell(Cell cell) {
		actionPerformed(HARVEST_ACTION, cell.itemId, cell);
	}

	public void harvestContract(int itemId) {
		actionPerformed(HARVEST_CONTRACT_ACTION, itemId, null);
	}

	public boolean harvestAllowedForCell(Cell focusCell) {
		// Either a plain harvest or a contract harvest entry can allow the tap.
		return (actionAllowed(HARVEST_ACTION, focusCell) || actionAllowed(HARVEST_CONTRACT_ACTION, focusCell));
	}

	public boolean prepareAllowedForCell(Cell focusCell) {
		return (actionAllowed(PREPARE_CONTRACT_ACTION, focusCell) || actionAllowed(PREPARE_ACTION, focusCell));
	}

	public boolean waterAllowedForCell(Cell cell) {
		return actionAllowed(WATER_ACTION, cell);
	}

	public void prepareCell(Cell cell) {
		actionPerformed(PREPARE_ACTION, cell);
	}

	public boolean navigationAllowed() {

		// Outside the tutorial everything is allowed; inside, a missing allowed map forbids it.
		if (!isUserInTutorial()) return true;

		if (allowed == null) return false;

		return allowed.getBoolean(NAVIGATION_ALLOWED);
	}

	public boolean toolsAllowed() {

		if (!isUserInTutorial()) return true;

		if (allowed == null) return false;

		return allowed.getBoolean(TOOLS_ALLOWED);
	}

	public boolean doneButtonAllowed() {

		if (!isUserInTutorial()) return true;

		if (allowed == null) return false;
		StormHashMap market = allowed.getDictionary("market", StormHashMap.EMPTY_MAP);

		return (market.getInt("categoryId") == DONE_BUTTON_CATEGORY_ID);
	}

	public boolean questButtonAllowed() {

		// In the tutorial the quest button needs an explicit questButton flag.
		if (isUserInTutorial() && (allowed == null || !allowed.getBoolean(QUEST_BUTTON_ALLOWED)) ) return false;

		return true;
	}

	public boolean homeButtonAllowed() {

		if (isUserInTutorial() && (allowed == null || !allowed.getBoolean(HOME_BUTTON_ALLOWED))) return false;

		return true;
	}

	public boolean homeButtonArrowAllowed() {
		
		return false;
	}

	private void refreshHomeButton() {
		
		GameActivityBase gameActivity = CallCenter.getGameActivity();

			View viewButton = gameActivity.visitorHomeButton;
			boolean shouldShowHomeButton = homeButtonAllowed();

			if (shouldShowHomeButton) {
				if (viewButton != null) viewButton.setVisibility(View.VISIBLE);
			} else {
				if (viewButton != null) viewButton.setVisibility(View.INVISIBLE);
			}
		}

	public boolean cancelButtonAllowed() {

		if ( isUserInTutorial() && (allowed == null || !allowed.getBoolean(CANCEL_BUTTON_ALLOWED)) ) return false;

		return true;
	}

	public boolean plantAllowed() {
		return !isUserInTutorial();
	}

	public boolean watchOnlyStep() {

		// A timed step or a noTapsAllowed flag makes the step watch-only.
		if ((duration > 0) || (allowed != null && allowed.getBoolean(NO_TAPS_ALLOWED)) ) return true;

		return false;
	}

	public boolean canExitEditMode() {
		return !isUserInTutorial();
	}

	public boolean marketAllowed() {

		if (!isUserInTutorial()) return true;

		// A step without an allowed map leaves the market open, but an allowed map without a
		// "market" entry closes it.
		if(allowed==null) { return true; }
		StormHashMap market = allowed.getDictionary("market");
		if (market == null) return false;
		return true;
	}

	public boolean marketAllowedForCell(Cell cell) {
		return false;
	}

	public boolean categoryAllowed(int categoryId) {

		if (!isUserInTutorial()) return true;

		if (!marketAllowed()) return false;

		// Every category is allowed unless the market is limited to a single item.
		if (!isMarketInSingleItemMode()) return true;

		// allowed is known to be non-null here, because single-item mode requires it.
		StormHashMap market = allowed.getDictionary("market");
		if (market == null) return false;
		int category = market.getInt("categoryId");
		int desiredItemId = market.getInt("itemId");
		boolean interestingCategory = (categoryId == category) ;
		boolean interestingItem = (desiredItemId == 0) || (categoryId == desiredItemId);

		// For example, with market {categoryId:3, itemId:612}, id 3 passes, id 612 passes as an
		// item, and 700 fails; ids above 500 are compared against itemId.
		if (categoryId > 500) {
			return interestingItem;
		} else {
			return interestingCategory;
		}
	}

	public boolean onlyCategory() {        
		if(allowed==null) { return true; }
		StormHashMap market = allowed.getDictionary("market");
		boolean saleAllowed;
		// Returns true only when a market map exists without an itemId entry.
		if (market == null || market.get("itemId") != null) saleAllowed = false; else saleAllowed = true;
		return saleAllowed;
	}

	public boolean isMarketInSingleItemMode() { 

		if(allowed==null) return false;
		Object market = allowed.get("market");
		// A "market" value of "full" keeps the whole market; any other value, such as a map,
		// limits it to a single item.
		if (isUserInTutorial() && market != null && !market.equals(FULL_MARKET_ALLOWED)) {
			return true;
		} else {
			return false;
		}
	}

	public void marketSelectedItem(int itemId) {
		marketSelectedItem(itemId, null);
	}
	public void marketSelectedItem(int itemId, Cell cell) {
		// The cell argument is not used; the item id alone is passed as the object.
		actionPerformed(SELECT_FROM_MARKET_ACTION, itemId, null);
	}

	public void marketClosedNoSelection() {
		actionPerformed(CLOSE_MARKET_ACTION);
		refreshViews(); 
	}

	public void marketCategorySelected(int itemId) {
		actionPerformed(OPEN_MARKET_CATEGORY, itemId, null);
	}

	public boolean avatarsAllowed() {

		if(allowed==null){
			return true;
		}

		// Avatar changes are blocked only when the step sets avatarsNotAllowed while the tutorial
		// is active.
		boolean areAvatarsChangeable = !allowed.getBoolean("avatarsNotAllowed");
		if (!isUserInTutorial()) {
			areAvatarsChangeable = true;
		}

		return areAvatarsChangeable;
	}

	public void avatarDoneConsumming() {

		if (!isUserInTutorial()) return;

		actionPerformed(AVATAR_DONE_ACTION);
	}

	public void placedItem(int itemId, Cell cell) {
		actionPerformed(PLACE_ITEM_ACTION, cell);
	}

	public void marketModeExited() {
		actionPerformed(DONE_ACTION);
	}

	public void tappedOnItemId(int itemId) {
		actionPerformed(TAP_ON_ITEM_ACTION, itemId, null);
	}

	public void farmVisited() {

		GameContextBase gameContext = GameContext.instance();

		// Visiting a foreign board counts as visitNeighbor and returning home as goHome; other
		// boards send nothing.
		if (gameContext.isCurrentBoardForeign()) {
			actionPerformed(VISIT_NEIGHBOR_ACTION);
		} else if (gameContext.isCurrentBoardHome()) {
			actionPerformed(GO_HOME_ACTION);
		}
	}

	public void performedPlowOnCell(Cell cell) {
		actionPerformed(PLOW_ACTION, cell);
	}

	public void performedOpenMarketOnCell(Cell cell) {
		actionPerformed(OPEN_MARKET_ACTION, cell);
	}

	public void performedWater() { }

	public void userAvatarSet() {
		actionPerformed(CHOOSE_AVATAR_ACTION);
	}

	public boolean shouldBeHighlighted(Cell cell) {

		// Highlights are matched by comparing server coordinates with the cell's raw x and z.
		if (isUserInTutorial() && highlights != null){
			for (StormHashMap highlightData : highlights) {
				StormHashMap coordinates = highlightData.getDictionary("coordinates",StormHashMap.EMPTY_MAP);
				if (coordinates.getInt("x")== cell.x && coordinates.getInt("z") == cell.z ) return true;
			}
		}

		return false;
	}
	//toasts
	protected void showMessage(String message) {
		showMessage(message,true);
	}
	protected void showMessage(String message, boolean shouldCacheMessage)  {

		// The cache is updated even when the label already shows the text, so recoverMessage can
		// restore it later.
		if(shouldCacheMessage){
			messageCached = message;
		}

		GameActivityBase gameActivity = CallCenter.getGameActivity();

		// An unchanged label is left as it is, which lets refreshMessages call this on every tick.
		if(gameActivity.tutorialLabel.getText().toString().equals(message)){
			return;
		}

		if (message == null || message.length() == 0) {

			gameActivity.hideTutorial();

		} else {
			gameActivity.tutorialLabel.setText(message);
			gameActivity.showTutorial();
		}
	}
	public void clearMessage() {
		// Not cached, so a later recoverMessage brings back the last real message.
		showMessage("", false);
	}
	protected void fertilizeIfRequired() {

		StormHashMap dataAtCurrentState = tutorialFlow.get(currentState);
		if (dataAtCurrentState == null) return;

		List<StormHashMap> fertilize = (List<StormHashMap>) (List) dataAtCurrentState.getArray("fertilize", Collections.EMPTY_LIST);
		for (StormHashMap fertData : fertilize) {
			StormHashMap coordinates = fertData.getDictionary("coordinates", StormHashMap.EMPTY_MAP);
			// Server coordinates are converted to a vertex and looked up exactly; points with no
			// cell are skipped.
			Cell cell = Board.currentBoard().getExactCell(Vertex.serverPointToVertex(coordinates.getInt("x"), coordinates.getInt("z")));
			if (cell == null) continue;
			BoardManager.instance().fertilizeCell(cell);

		}
	}
	//ui
	public String convertTap() {

		String action = TAP_ON_ITEM_ACTION;

		// the action of a tap depends on the current game mode
		int mode = CallCenter.getGameActivity().mode;
		// Market, harvest and clear modes map to their actions; any other mode counts as a plain
		// item tap.
		switch (mode) {
		case GameMode.GameModeMarket:
			action = OPEN_MARKET_ACTION;
			break;
		case GameMode.GameModeHarvest:
			action = HARVEST_ACTION;
			break;
		case GameMode.GameModeClear:
			action = PLOW_ACTION;
			break;
		}

		return action;  
	}

    public void tapThatDidNotConfirm(Vertex point) {
        GameControllerBase gameController = GameController.instance();
        // Only when nothing is selected; the synthesized cell lets the arrow check in
        // actionPerformed compare its coordinates.
        if (gameController.selectedCell == null){
        	Cell suggestedCell = new Cell(point, 2);
            actionPerformed(TAP_THAT_DID_NOT_CONFIRM, 0, suggestedCell);
        }
    }

    public void questOpened(Quest quest) {  actionPerformed(OPEN_QUEST_ACTION); }

    public void questManagerOpened() { actionPerformed(OPEN_QUEST_MANAGER_ACTION); }

	public void leveledUpTo(int level) { actionPerformed(LEVEL_UP_ACTION, level, null); }

	public void leveledUpViewed() { actionPerformed(LEVEL_UP_VIEWED_ACTION); }

	public void interactiveRewardsCollected() { actionPerformed(INTERACTIVE_REWARDS_COLLECTED_ACTION); }

	public void recoverMessage() {
		if(messageCached!=null){
			showMessage(messageCached);
		}
	}

	/**
	 * Shows the message with the largest start tick not later than ticks; e.g. keys {0, 3} give
	 * key 0 at tick 2 and key 3 at tick 3.
	 */
	protected void refreshMessages() {

		int index = -1;

		for (Integer itemIndex : messages.keySet()){

			int intValue = itemIndex.intValue();

			if (intValue > ticks || intValue <= index){
				continue;
			}

			index = intValue;

		}

		if (index >= 0 && messages != null) {
			showMessage(messages.get(index));

		}
	}

	public void forceToEnd() {
		endTutorial();
	}
	/**
	 * Called periodically and after a step advances; it may open the visit-neighbor dialog, shows
	 * due messages, and ends timed steps.
	 */
	public void tick() {

		if (allowed != null && allowed.getBoolean(VISIT_NEIGHBOR_ACTION)) {
			int delay = allowed.getInt("delayBefore");

			// The dialog opens once ticks reaches the step's delayBefore value, and
			// showVisitNeighborDialog keeps it to a single showing.
			if (ticks >= delay) {
				showVisitNeighborDialog();
			}
		}

		ticks++;

		// For example, with a duration of 5 and ticks reset to 0, calls that bring ticks to 1
		// through 4 only refresh messages, and the fifth call advances the step.
		if (duration <= 0 || (ticks < duration)) {
			refreshMessages();
			return;
		}

		GameContextBase gameContext = GameContext.instance();

		int currentTutorialState = 0;

		if(gameContext.userInfo!=null){
			currentTutorialState = gameContext.userInfo.tutorialState;
		}
		
		int tutorialEnding = 0;

		if(tutorialFlow!=null){
			tutorialEnding = tutorialFlow.size();
		}

		if (currentTutorialState >= tutorialEnding) {
			CallCenter.getGameActivity().hideTutorial();
		}
		advanceTutorial();
	}
	protected void showVisitNeighborDialog() {

		if (allowed == null || !allowed.getBoolean(VISIT_NEIGHBOR_ACTION)) { return; }
		// Only on a board that is not foreign and only the first time.
		if (!GameContext.instance().isCurrentBoardForeign() && !dialogShown){
			dialogShown = true;

				String tutorialProfileId = GameContext.instance().appConstants.tutorialProfileId;

				// An empty tutorial profile id suppresses the dialog, though it still counts as
				// shown.
				if (tutorialProfileId.length() > 0) {
					ViewUtil.showOverlay(new TutorialVisitDialogView((GameActivityBase) CallCenter.getGameActivity(), tutorialProfileId));
				}

		}
	}
	/**
	 * Reparses only when the state changed, but always refreshes the views and restarts the tick
	 * count.
	 */
	public void updateTutorialUI() {
		if (tutorialFlow == null) {
			loadData();
		}

		// Leaving the tutorial, except during a suspended step, closes it here.
		if (!isUserInTutorial() && !suspended) {
			endTutorial();
			return;
		}

		if (lastState != currentState) {
			lastState = currentState;
			parseCurrentState();
		}

		refreshViews();
		ticks = 0;
	}
	public boolean clickAllowedForScreenPoint(CGPoint point) {
		
		// Screen taps are blocked for the whole tutorial, whatever the step allows.
		return !isUserInTutorial();
	}
	public boolean clickAllowedForPoint(Vertex point) {

		if (!isUserInTutorial()){
			return true;
		}

		if (watchOnlyStep()) {
			return false;
		}

		// A step without arrows accepts any board tap; otherwise the tap needs an optional arrow
		// or must land on an arrow's coordinates.
		if (arrows != null && arrows.size() != 0) {
			for (StormHashMap arrow : arrows) {
				boolean isOptional = arrow.getBoolean("optional");

				if (isOptional) return true;
				StormHashMap coordinates = arrow.getDictionary("coordinates",StormHashMap.EMPTY_MAP);

				// convert the tapped point to server coordinates
				int x = (int) Math.floor(point.x)*120;
				int z = (int) Math.floor(point.z)*120;

				if (coordinates.getInt("x")== x && coordinates.getInt("z") == z ) return true;
			}

		} else { //no arrows in tutorial
			return true;
		}

		return false;
	}
	public void appCameBackToForeground() { }

	/**
	 * showArrows adds these base offsets to each arrow's coordinates before any per-arrow offset.
	 */
	protected int arrowOffsetX() {
		return 100;
	}

	protected int arrowOffsetZ() {
		return 120;
	}

	public static void flashArrow(final View arrow, float flashCount) {
		flashArrow(arrow, flashCount, false);
	}

	/**
	 * The view's tag selects the effect: values below 10 fade the view, and 10 and above nudge it
	 * in a direction chosen by the value.
	 */
	public static void flashArrow(final View arrow, float flashCount, boolean removeAfter) {

		// For example, a flashCount of 3 sets a repeat count of 6, so the 700 ms animation runs 7
		// times, about 4.9 seconds, alternating direction.
		float numOffFlashes = flashCount * 2;

		// A missing tag, a non-numeric string or another tag type all give index 0, the fade
		// effect.
		Object tagData = arrow.getTag();
		int flashIndex = 0;
		if (tagData == null) {
			flashIndex = 0;
		} else {
			if (tagData instanceof String) {
				try {
					flashIndex = Integer.parseInt((String) tagData);
				} catch (Exception ex) {
					flashIndex = 0;
				}
			} else if (tagData instanceof Integer) {
				flashIndex = ((Integer) tagData).intValue();
			}
		}

		if (flashIndex < 10) {
			AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);

			fadeAnimation.setRepeatCount((int) numOffFlashes);

			// REVERSE makes each repeat run backwards, so the arrow blinks in and out instead of
			// popping back to transparent.
			fadeAnimation.setRepeatMode(Animation.REVERSE);
			fadeAnimation.setDuration(700);

			if (removeAfter) {
				fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						arrow.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}

			arrow.startAnimation(fadeAnimation);

		}else {

			// Only views laid out in a RelativeLayout are nudged; others get no animation here.
			if (arrow.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

				float yOffset = 0f;
				float xOffset = 0f;

					// For example, index 15 at density 2 starts the arrow 14 px left and 14 px
					// down; indexes not listed start at no offset.
					switch (flashIndex) {
					case 10:
						xOffset -= (10* ScreenMetrics.density);
						break;

					case 15:
						xOffset -= (7* ScreenMetrics.density);
						yOffset += (7* ScreenMetrics.density);
						break;

					case 20:
						yOffset += (10* ScreenMetrics.density);
						break;

					case 25:
						xOffset += (7* ScreenMetrics.density);
						yOffset += (7* ScreenMetrics.density);
						break;

					case 30:
						xOffset += (10* ScreenMetrics.density);
						break;

					case 35:
						xOffset += (7* ScreenMetrics.density);
						yOffset -= (7* ScreenMetrics.density);
						break;

					case 40:
						yOffset += (10* ScreenMetrics.density);
						break;

					case 45:
						xOffset -= (7* ScreenMetrics.density);
						yOffset -= (7* ScreenMetrics.density);
						break;
				}

				// Runs from the offset back to the view's own position, and REVERSE then moves it
				// out again.
				final TranslateAnimation animation = new TranslateAnimation(xOffset,
						0, yOffset,
						0); 

				animation.setRepeatCount((int) numOffFlashes);

				animation.setRepeatMode(Animation.REVERSE);
				animation.setDuration(700);
				// fillAfter keeps the final offset applied after the last repeat ends.
				animation.setFillAfter(true);

				if (removeAfter) {
					animation.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
						}

						// With removeAfter, the arrow is made invisible once all repeats have
						// finished.
						public void onAnimationEnd(Animation animation) {
							arrow.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}

				arrow.startAnimation(animation);
			}
		}

	}

	


}
