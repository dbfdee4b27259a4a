package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.List;

/**
 * Delegate handler for all the Selection Manager cases, including things like
 * the actual selection of a cell.
 */
public interface SelectionHandlerDelegate {

	/**
	 * Gets the mode (state) suggested for the game for a tap at the specified
	 * point.
	 *
	 * @param point the point of the current tap
	 * @param suggestedMode the mode previously suggested
	 *
	 * @return the proposed mode
	 */
	 int suggestedModeAtPoint(Vertex point, int suggestedMode);

	/**
	 * Returns a list of further task modes that need to be entered to handle the
	 * tap at the specified point.
	 *
	 * @param point the point of the current tap
	 * @param suggestedMode the mode previously suggested
	 *
	 * @return the list of tasks that need special handling
	 */
	 List<Integer> suggestedSecondaryTasksAtPoint(Vertex point, int suggestedMode);

	/**
	 * Handles a tap on the specified cell.
	 *
	 * @param cell the cell that was selected
	 * @param clickWorldPoint the point in the world where the user tapped
	 * @param cellWorldPoint the point in the world where the cell should be put
	 * @param confirmedCell whether the tap confirmed the attached cell
	 */
	 void tappedCell(Cell cell, Vertex clickWorldPoint, Vertex cellWorldPoint, boolean confirmedCell);

	/**
	 * Returns whether the action of the given mode is valid on the cell.
	 *
	 * @param mode the mode of the action
	 * @param cell the cell to check
	 *
	 * @return true if the action is allowed on this cell
	 */
	 boolean isActionValidOnCell(int mode, Cell cell);

	/**
	 * Handles a tap on the cell that is currently attached for confirmation.
	 *
	 * @param cell the cell to visit with the current mode
	 * @param clickWorldPoint the point in the world where the user tapped
	 * @param cellWorldPoint the point in the world where the cell should be put
	 * @param clickScreenPoint the point on the screen where the user tapped
	 *
	 * @return true if the cell was validated and accepted
	 */
	 boolean confirmTappedCell(Cell cell, Vertex clickWorldPoint, Vertex cellWorldPoint, CGPoint clickScreenPoint);

	/*!
	 * Informs the delegate that the user tapped on an avatar.
	 *
	 * @param avatar the avatar that the user tapped on.
	 */
	void tappedAvatar(AvatarBase avatar);

}
