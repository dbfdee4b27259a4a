/*
 * A billboard for a micro tappable reward: its width, height and texture come from the rewardIndex
 * entry of the "microTappableTextures" array in driveStarData, placed at ground offset (x, 0, z)
 * from its star on layer 1100.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

public class MicroTappableBillboardPrimitive extends BillboardPrimitive
{
	public int rewardIndex;
	
	public MicroTappableBillboardPrimitive(DriveStar star, int reward, int x, int z)
	{
		super(star);
		rewardIndex = reward;
		
		StormHashMap tapData = (StormHashMap) GameContext.instance().driveStarData.getArray("microTappableTextures").get(rewardIndex);
		
		this.setOffset(Vertex.make(x, 0, z));
		width = tapData.getFloat("width");
		height= tapData.getFloat("height"); 
		layer = 1100;
		this.setTextureFile(tapData.getString("texture"));
	}
}
