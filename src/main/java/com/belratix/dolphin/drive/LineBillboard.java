/*
 * Billboard whose frames hold one line model, replaced on each setModel call.
 */
package com.belratix.dolphin.drive;

public class LineBillboard extends Billboard3DPrimitive {

	public LineBillboard(DriveStar mStar) {
		super(mStar);
	}

	public void setModel(LineModel3D model3D) {
		this.frames.clear();
		this.frames.add(model3D);
	}

}
