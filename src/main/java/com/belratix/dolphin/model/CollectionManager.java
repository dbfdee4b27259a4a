/*
 * Decides whether a board change event yields a collection item, and which one. It does this from
 * an HMAC-SHA256 digest of the event's fields keyed by the user id, so the same event always gives
 * the same result. The first digest code picks a matching ensemble or nothing, and the second code
 * picks an item within it by weighted frequencies. The chosen id is written to
 * change.collectionItemId and then added as an interactive reward or shown in a dialog created
 * through reflection.
 */
package com.belratix.dolphin.model;

import android.content.Context;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Rect;

import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CollectionManager {
	
	/**
	 * Lazily created on the first instance() call and shared afterwards.
	 */
	private static CollectionManager instance = null;
	
	public static CollectionManager instance() {
		if (instance == null) {
			instance = new CollectionManager();
		}
		return instance;
	}

	/**
	 * The fields are concatenated with no separators and signed with the user id bytes as the key.
	 * Two 31-bit codes are built from the first eight digest bytes: even bytes 0, 2, 4, 6 form the
	 * first code and odd bytes 1, 3, 5, 7 the second.
	 */
	public ArrayList<Integer> calculateHash(String version, String command, String action, String x, String z, String itemId, String secondaryItemId, String userId)
	{
		String apiHash = version + command + action + x + z + itemId + secondaryItemId;
		byte[] mac_byte = new byte[32];
		try{
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec key = new SecretKeySpec(userId.getBytes(),"HmacSHA256");
			sha256_HMAC.init(key);
			byte[] message_byte = apiHash.getBytes();
			mac_byte = sha256_HMAC.doFinal(message_byte);
		} catch (NoSuchAlgorithmException e) {
			Log.e("AppLog", "", e);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		int[] array = new int[mac_byte.length];
		for( int i=0; i<mac_byte.length; i++ )
		{
			// Converts signed bytes to 0..255, for example -1 becomes 255.
			array[i] = (mac_byte[i]+256)%256 ;
		}
		ArrayList<Integer> hashcodes = new ArrayList<Integer>();
		int code;
		// The top byte is masked with 0x7F, so each code is non-negative and the modulo steps in
		// selectCollectibleItem yield non-negative indexes.
		code =( (array[6] & 0x7F) << 24 | array[4] << 16 | array[2] << 8 | array[0] );
		hashcodes.add( Integer.valueOf(code) );
		
		code =( (array[7] & 0x7F) << 24 | array[5] << 16 | array[3] << 8 | array[1] );
		hashcodes.add( Integer.valueOf(code) );
		
		return hashcodes;
	}
	
	public void selectCollectibleItem( ChangeEvent change )
	{
		// Reset first, so every early return leaves the event with no collection item.
		change.collectionItemId = 0;
		// The action key is the third comma-separated field of the event's CSV form.
		String keyItem = change.csv().split(",")[2];
		String itemIdStr = Integer.toString(0);
		String secondaryItemIdStr = Integer.toString(0);
		String xStr = Integer.toString(0);
		String zStr = Integer.toString(0);
		
		int xInt;
		int zInt;
		// The fields are read by reflection because change types differ; any missing field keeps
		// its default of 0.
		try{
			xStr = Integer.toString(change.getClass().getField("x").getInt(change));
		}catch(Exception e){}
		try{
			zStr = Integer.toString(change.getClass().getField("z").getInt(change));
		}catch(Exception e){}
		try{
			itemIdStr = Integer.toString(change.getClass().getField("newItemId").getInt(change));
		}catch(Exception e){}
		// newItemId takes priority, and itemId is used only when newItemId is absent or 0.
		if( itemIdStr.equals(Integer.toString(0)) )
		{
			try{
				itemIdStr = Integer.toString(change.getClass().getField("itemId").getInt(change));
			}catch(Exception e){}
		}
		xInt = Integer.parseInt(xStr);
		zInt = Integer.parseInt(zStr);
		// For these two keys x and z are scaled by 120 for board lookups, while the hash still
		// uses the unscaled xStr and zStr.
		if( keyItem.equals("rg") || keyItem.equals("rw") )
		{
			xInt = xInt * 120;
			zInt = zInt * 120;
		}
		try{
			secondaryItemIdStr = Integer.toString(change.getClass().getField("secondaryItemId").getInt(change));
		}catch(Exception e){}
		// For these keys, a missing secondary id is taken from the cell currently on the board at
		// that position.
		if( secondaryItemIdStr.equals(Integer.toString(0)) && 
				( keyItem.equals("cfc") || keyItem.equals("hcfc") || keyItem.equals("hfc") || keyItem.equals("clearfc") || keyItem.equals("pfc") || keyItem.equals("scc") ) )
		{
			Cell theCell = GameContext.instance().board.getExactCell( xInt, zInt, Integer.parseInt(itemIdStr) );
			
			secondaryItemIdStr = Integer.toString( theCell.secondaryItemId );
		}
		boolean charged = false;
		try{
			charged = change.getClass().getField("charged").getBoolean(change);
		}catch(Exception e){}
		
		String targetItemIdStr=null;
		// Chooses the id that ensembles are matched against: the primary id for some keys (rg and
		// rw only when charged) and the secondary id for others. Any other key ends selection.
		if( keyItem.equals("a") || keyItem.equals("u") || keyItem.equals("w") || ( ( keyItem.equals("rg") || keyItem.equals("rw") ) && charged ) )
		{
			targetItemIdStr = itemIdStr;
		}
		else if( keyItem.equals("sfc") || keyItem.equals("hcfc") || keyItem.equals("hfc") || keyItem.equals("pfc") )
		{
			targetItemIdStr = secondaryItemIdStr;
		}
		if( targetItemIdStr == null )
		{
			return;
		}
		
		ArrayList<Ensemble> ensembles = new ArrayList<Ensemble>();
		int totalWeight = 0;
		int totalFrequency = 0;
		ArrayList<Ensemble> ensemblePool = GameContext.instance().ensembles;
		if( ensemblePool == null ) return;
		
		// Each required entry is either a category:subcategory pair matched against the target
		// item or a plain item id compared as a string.
		for( Ensemble ensemble : ensemblePool )
		{
			boolean bMatch = false;
			String[] reqItemIds = ensemble.requiredItemIds.split(",");
			for( String reqItemId : reqItemIds )
			{
				String[] categories = reqItemId.split(":");
				if( categories.length >= 2 )
				{
					ItemBase target = ItemBase.loadById( Integer.parseInt( targetItemIdStr ) );
					if( target != null && target.category == Integer.parseInt(categories[0]) && target.subcategory == Integer.parseInt(categories[1]) )
					{
						bMatch = true;
						break;
					}
				}
				else if( targetItemIdStr.equals( reqItemId ) )
				{
					bMatch = true;
					break;
				}
			}
			if( bMatch )
			{
				ensembles.add(ensemble);
				// Each match adds a fixed 100 to the weight pool, so the chance that nothing drops
				// grows as matched frequencies fall short of 100 each.
				totalWeight += 100;
				totalFrequency += ensemble.frequency;
			}
		}
		if( totalWeight <= 0 )
		{
			return;
		}
		
		ArrayList<Integer> hashcodes = calculateHash( Integer.toString(change.version), Integer.toString(change.time), keyItem, xStr, zStr, itemIdStr, secondaryItemIdStr, Integer.toString(GameContext.instance().userInfo.id) );
		int resultCode = hashcodes.get(0).intValue();
		
		// Stage one. With ensembles of frequency 10 and 20, totalWeight is 200 and totalFrequency
		// is 30. A code of 215 gives 15, which lands in the second ensemble (running sums 10, then
		// 30). A code of 250 gives 50, which is at least 30, so nothing is selected.
		resultCode = resultCode % totalWeight;
		if( resultCode >= totalFrequency )	{
			return;
		}
				
		int currentFrequency;
		currentFrequency = 0;
		Ensemble resultEnsemble = null;
		for( Ensemble selectedEnsemble : ensembles )
		{
			currentFrequency += selectedEnsemble.frequency;
			if( currentFrequency > resultCode )
			{
				resultEnsemble = selectedEnsemble;
				break;
			}
		}
		if( resultEnsemble == null || resultEnsemble.frequencies == null )
		{
			return;
		}

		// Stage two sums the chosen ensemble's item frequencies and uses the second hash code, so
		// item choice is independent of ensemble choice.
		int totalProbability = 0;
		for(Object probability : resultEnsemble.frequencies)
		{
			totalProbability += ((Integer) probability).intValue();
		}
		if( totalProbability <= 0 )
		{
			return;
		}
		resultCode = hashcodes.get(1).intValue();
		resultCode = resultCode % totalProbability;
		currentFrequency = 0;
		Item item = null;
		// With frequencies [5, 15] the total is 20; a code giving 7 skips index 0 (5 is not above
		// 7) and picks index 1 (20 is above 7).
		for( int i=0; i<resultEnsemble.frequencies.size(); ++i )
		{
			currentFrequency += ((Integer) resultEnsemble.frequencies.get(i)).intValue();
			if( currentFrequency > resultCode )
			{
				change.collectionItemId = Integer.parseInt(resultEnsemble.items.get(i).toString());
				item = ItemBase.loadById( change.collectionItemId );
				break;
			}
		}
		
		if( item == null ) return;
		
		InteractiveReward rewards = InteractiveReward.instance();
		final InteractiveReward.RewardType type = InteractiveReward.RewardType.Collection;
		boolean hasInteractiveRewards = rewards.isEnabled(type);
		
		// When interactive collection rewards are enabled, the reward is tied to the board cell at
		// the position. When no cell is there, it uses a rectangle sized from the event item, or 1
		// by 1 if that item is unknown.
		if( hasInteractiveRewards ) {
			Board activeBoard = Board.currentBoard();
			Cell cell = activeBoard.getCell(xInt, zInt);
			
			if (cell != null) {
				InteractiveReward.instance().addReward(type, item.id, cell);
			}
			else {
				Rect rewardRect = new Rect();
				rewardRect.x = xInt/120.0f;
				rewardRect.y = zInt/120.0f;

				ItemBase eventItem = ItemBase.loadById(Integer.parseInt(itemIdStr));
				if (eventItem != null) {
					rewardRect.width = eventItem.width/120.0f;
					rewardRect.height = eventItem.height/120.0f;
				}
				else {
					rewardRect.width = 1.0f;
					rewardRect.height = 1.0f;
				}
				
				InteractiveReward.instance().addReward(type, item.id, rewardRect);
			}
		}
		else {
			// The dialog class is loaded and invoked by name so this module has no compile-time
			// link to it; any failure is only logged.
			try {
				Class<?> classType = Class.forName("com.belratix.app.view.CollectionFoundDialogView");
				Method factoryMethod = classType.getMethod("viewWithItem", Context.class, int.class);
				Object collectionFoundDialog = factoryMethod.invoke(null, AppBase.instance().currentActivity(), item.id);
				Method showMethod = collectionFoundDialog.getClass().getMethod("show");
				showMethod.invoke(collectionFoundDialog);
			} catch (Exception e) {
				Log.e("AppLog", "CollectionManager: Can not access CollectionFoundDialogView class.", e);
			}
		}
	}
}
