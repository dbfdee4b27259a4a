/*
 * Block-based variant of the on-board expansion marker. It asks the current board for its next
 * expansion and opens one of three dialogs: a level-failure message, the plain expansion dialog or
 * the permit confirmation. It also tracks one incomplete user expansion so that construction can
 * be shown and completion offered. reset and refresh copy the board's incomplete expansion and
 * expansion count into fields. While an expansion is incomplete, they register a game-loop timer
 * named after this object's hash code that calls refresh again after the expansion's seconds to
 * maturity. refresh redraws and notifies the game controller only when one of those fields
 * changed.
 */
package com.belratix.dolphin.model;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.OnBoardBlockExpansionDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;

public class OnBoardBlockExpansion extends OnBoardExpansion {
	/**
	 * Count of the board's user expansions as of the last reset or refresh, compared by refresh to
	 * detect that an expansion was added.
	 */
	protected int numberOfUserExpansions;
	public UserExpansion incompleteUserExpansion; // If there is any incomplete user expansion, it maps to this member
	
	//////////////////////////////////////////////////////////////////////////////////////////
	private String timerName() {
		// reset and refresh remove the timer under this name before possibly adding a new one with
		// the same name.
		return "OnBoardBlockExpansion.refresh."+hashCode();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean complete() {
		// Completion is offered only on the home board; false tells expandIfNeeded that the tap
		// did nothing.
		UserExpansion userExpansion = GameContext.instance().board.incompleteUserExpansion();
		if(userExpansion!=null && GameContext.instance().isCurrentBoardHome()) {
			FertilizeBlockExpansionDialogView.getViewWithId(CallCenter.getGameActivity(), userExpansion.expansionId, true).show();
			return true;
		}
		return false;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new OnBoardBlockExpansionDriveStar(this);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean expand() {
		// nextExpansion here wraps a single expansion id, so only ids[0] is read, unlike the base
		// class which needs two ids.
		int[] ids = this.nextExpansion();
		if(ids==null) {
			return false;
		}
		int expansionId = ids[0];
		// Expansions are looked up by the id converted to a string.
		Expansion expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
		if(expansion==null) {
			return false;
		}
		
		// A player below the minimum level sees a failure message formatted with that level, and
		// the method still returns true because the tap was handled.
		if (GameContext.instance().userInfo.getLevel() < expansion.minLevel) {
			MessageDialogView dialog = MessageDialogView.getViewWithFailureMessage(CallCenter.getGameActivity(), AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("unstore_habitat"), expansion.minLevel));
			dialog.show();
		}
		else if(GameContext.instance().appConstants.expansionPermitId==0 || expansion.numPermits==0) {
			BlockExpansionDialogView expansionDialog = BlockExpansionDialogView.getViewWithBlockExpansion(CallCenter.getGameActivity(), ids[0]);
			expansionDialog.show();
		} else {
			PermitExpansionConfirmDialogView.getViewWithBlockExpansion(CallCenter.getGameActivity(), ids[0]).show();
		}
		return true;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int[] nextExpansion() {
		Expansion expansion = Board.currentBoard().nextExpansion();
		if(expansion==null) {
			return null;
		}
		else {
			return new int[] {expansion.id};
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void refresh() {
		boolean anyChanges = false; 
		
		// Any pending refresh timer is cleared first; a new one is scheduled below only while an
		// expansion is still incomplete.
		GameController.instance().removeGameLoopTimerSelector(timerName());
		Board board = Board.currentBoard();
		UserExpansion userExpansion = board.incompleteUserExpansion();

		// Reference comparison, so a different object for the same expansion also counts as a
		// change.
		if(userExpansion!=incompleteUserExpansion) {
			incompleteUserExpansion = userExpansion;
			anyChanges = true;
		}
		int c = board.userExpansions.size();
		if(c!=this.numberOfUserExpansions) {
			this.numberOfUserExpansions = c;
			anyChanges = true;
		}
		
		if(incompleteUserExpansion!=null) {
			// The delay is the remaining seconds to maturity, so refresh runs again after that
			// many seconds and picks up the new state.
			Float time = new Float(incompleteUserExpansion.secondsToMaturity());
			GameLoopTimerSelector selector = new GameLoopTimerSelector(timerName(),
					new Runnable() {						
						@Override
						public void run() {
							refresh();
						}
					},
					time.floatValue(), 0.0, true);
			GameController.instance().addGameLoopTimerSelector(selector, true);
		}

		// Redraw, the controller notice and marking the land view dirty happen only on change, so
		// a timer-driven refresh that finds nothing new does no redraw.
		if(anyChanges) {
			super.refreshView();
			GameController.instance().expansionUpdated();
			board.getLand().associatedViewDirty = true;
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void reset() {
		GameController.instance().removeGameLoopTimerSelector(timerName());
		// Unlike refresh, reset takes the board state without comparing and always redraws.
		incompleteUserExpansion = Board.currentBoard().incompleteUserExpansion();
		numberOfUserExpansions = Board.currentBoard().userExpansions.size();
		
		if(incompleteUserExpansion!=null) {
			Float time = new Float(incompleteUserExpansion.secondsToMaturity());
			GameLoopTimerSelector selector = new GameLoopTimerSelector(timerName(),
					new Runnable() {						
						@Override
						public void run() {
							refresh();
						}
					},
					time.floatValue(), 0.0, true);
			GameController.instance().addGameLoopTimerSelector(selector, true);
		}
		
		super.refreshView();
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean shouldShowArrow() {
		if(!super.shouldShowArrow())
			return false;
		// The arrow is hidden while an expansion is under construction, when
		// shouldShowConstruction returns true instead.
		if(incompleteUserExpansion==null)
			return true;
		else
			return false;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean shouldShowConstruction() {
		if(this.incompleteUserExpansion!=null) {
			return true;
		} else {
			return false;
		}
	}
}
