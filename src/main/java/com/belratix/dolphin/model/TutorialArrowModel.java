/*
 * Model for a tutorial arrow that the drive layer draws through a TutorialArrowDriveStar built
 * from this model. Changing its position or hidden flag calls refreshView so the drawn arrow
 * follows the new state.
 */
package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.TutorialArrowDriveStar;

public class TutorialArrowModel extends DriveModel
{
    /**
     * Null until setPosition is called.
     */
    private Vertex position;
    private boolean hidden;

    public enum AnimationType
    {
        NO_ANIMATION,
        FLASH_ANIMATION,
        BOUNCE_ANIMATION
    }

    public AnimationType animation;

    public TutorialArrowModel()
    {
        this.animation = AnimationType.NO_ANIMATION;
    }

    public boolean updatesFrame()
    {
        return true;
    }

    /**
     * The no-argument constructor leaves hidden false with no animation, but this one starts the
     * arrow hidden.
     */
    public TutorialArrowModel(AnimationType animation)
    {
        this.animation = animation;
        this.hidden = true;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel()
    {
        return new TutorialArrowDriveStar(this);
    }

    // setters

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
        refreshView();
    }

    public void setPosition(Vertex position)
    {
        this.position = position;
        refreshView();
    }

    // getters

    public boolean hidden()
    {
        return this.hidden;
    }

    public Vertex position()
    {
        return this.position;
    }
}
