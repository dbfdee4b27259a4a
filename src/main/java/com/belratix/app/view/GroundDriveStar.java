/*
 * Ground drawable that passes the ground, and optionally its index, straight to the base
 * constructor.
 */
package com.belratix.app.view;

import com.belratix.app.model.Ground;
import com.belratix.dolphin.view.GroundDriveStarBase;

public class GroundDriveStar extends GroundDriveStarBase
{  
    public GroundDriveStar(Ground ground)
    {
        super(ground);
    }
    
    public GroundDriveStar(Ground ground, int groundIndex)
    {
        super(ground, groundIndex);
    }    
    
}
