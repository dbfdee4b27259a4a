/*
 * Holds one shared suggestion, made of a game mode, an optional board cell and an optional list of
 * secondary task ids, which a ConfirmDriveStar view draws; it also answers taps on that view's
 * billboards. Each setter compares the new value with the stored one and refreshes the associated
 * view only when it changes. Setting the mode to GameModeNone also detaches the cell, and
 * removeSuggestion clears all three values. Hit tests report a hit only while the
 * USE_CONFIRM_CLICKABLE config flag is on.
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ConfirmDriveStar;
import com.belratix.base.ConfigManager;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;

import java.util.List;

public class ConfirmModel extends DriveModel
{
    private static ConfirmModel instance = null;
    public int suggestedMode;

    /**
     * Creates the shared model on the first call and returns that same object on every later call.
     */
    public static ConfirmModel instance() {
        if (instance == null) {
            instance = new ConfirmModel();
        }
        return instance;
    }

    public Cell attachedCell = null;

    private List<Integer> mSuggestedSecondaryTasks;


    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new ConfirmDriveStar(this);
    }

    public Cell getAttachedCell() {
        return this.attachedCell;
    }

    public int getSuggestedMode() {
        return this.suggestedMode;
    }

    public List<Integer> getSuggestedSecondaryTasks() {
        return mSuggestedSecondaryTasks;
    }

    public boolean hitConfirmBillboard(CGPoint point) {
        // When USE_CONFIRM_CLICKABLE is off this returns false without asking the view, because &&
        // short-circuits. Otherwise a hit means the view returned a non-null billboard for the
        // point. The cast relies on the view being the ConfirmDriveStar built by
        // driveStarInstanceForThisModel.
        return ConfigManager.instance().boolValue("USE_CONFIRM_CLICKABLE") && ((ConfirmDriveStar)associatedView()).tappedAtBillboard(point)!=null;
    }

    public boolean hitConfirmSecondaryBillboard(CGPoint point) {
        // Uses the same flag gate as the primary billboard. A tap counts as a hit when the view
        // reports an index of zero or more, so a negative index means no secondary billboard was
        // under the point.
        return ConfigManager.instance().boolValue("USE_CONFIRM_CLICKABLE") && ((ConfirmDriveStar)associatedView()).indexOfTappedSecondaryBillboard(point)>=0;
    }

    public void removeSuggestion() {
        this.suggestedMode = GameMode.GameModeNone;
        this.setAttachedCell(null);
        this.setSuggestedSecondaryTasks(null);
        // The mode is assigned directly rather than through setSuggestedMode, so this last refresh
        // is what redraws the view for the mode change.
        associatedView().refresh();
    }

    public void reset() {
        this.removeSuggestion();
    }

    public void setAttachedCell(Cell attachedCell) {
        // Compared by reference, so passing the same cell object again does not refresh the view.
        if (this.attachedCell != attachedCell) {
            this.attachedCell = attachedCell;
            associatedView().refresh();
        }
    }

    public void setSuggestedMode(int suggestedMode) {
        // The tutorial parser is told about every call while the user is in the tutorial, even
        // when the mode equals the current one.
        if(TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().suggestedMode(suggestedMode);
        }
        if (this.suggestedMode != suggestedMode) {
            this.suggestedMode = suggestedMode;
            // Choosing no mode also drops the attached cell.
            if (suggestedMode == GameMode.GameModeNone) {
                this.setAttachedCell(null);
            }
            associatedView().refresh();
        }
    }

    public void setSuggestedSecondaryTasks(List<Integer> secondaryTasks) {
        // Equal lists (List.equals: same ids in the same order) and two nulls both count as no
        // change. The new list is stored by reference.
        if ((mSuggestedSecondaryTasks != null && mSuggestedSecondaryTasks.equals(secondaryTasks))
            || (mSuggestedSecondaryTasks == null && secondaryTasks == null))
        {
            return;
        }

        mSuggestedSecondaryTasks = secondaryTasks;
        associatedView().refresh();
    }

    /**
     * Returns the secondary task being shown at the point, as reported by the view.
     *
     * @param point Point to test.
     * @return The secondary task shown at that point.
     */
    public int suggestedSecondaryTaskAtPoint(CGPoint point) {
        return ((ConfirmDriveStar)associatedView()).showingSecondaryTaskAtPoint(point);
    }
}
