/*
 * Manages reward billboards, grouped per reward type in a map keyed by the type's string.
 * showReward creates and animates them. animationEnded runs on the UI thread: a collected
 * billboard reports its value to the model's delegate once, and a rewarded but uncollected one
 * starts its collect animation. Static helpers pick per-type targets, sizes, durations and
 * textures. rewardTargetPoint clamps a random landing point into rewardTargetWindow and pushes it
 * out of rewardBlockWindow. removeCollectedRewards and instantlyCollectAll report values before
 * deallocating billboards, while cancelAll deallocates without reporting.
 */
package com.belratix.dolphin.view;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InteractiveRewardDriveStar extends SelfRefreshDriveStar implements AnimatedBillboardPrimitive.Delegate
{
	/**
	 * Maps type.toString() to a List of RewardBillboardPrimitive. A type never shown has no entry,
	 * so getBillboards returns null for it and callers check for that; showReward creates the list
	 * on first use.
	 */
	public StormHashMap rewardBillboards = new StormHashMap();
	
	/**
	 * Screen area that rewardTargetPoint clamps landing points into; an empty rect is treated by
	 * isPointInTargetWindow as covering every point.
	 */
	public Rect rewardTargetWindow = ScreenMetrics.orientedRect();
	/**
	 * Screen area that landing points are pushed out of; an empty rect blocks nothing.
	 */
	public Rect rewardBlockWindow = new Rect();
	
	/**
	 * Largest screen distance at which selectRewardAtScreenPoint still returns the nearest reward.
	 */
	private static final int REWARD_SELECTION_RADIUS = 40;
	
	public InteractiveRewardDriveStar(InteractiveReward model) 
	{
		super(model, 15);
	}
	
	@Override
	public void animationStarted(AnimatedBillboardPrimitive billboard) 
	{

	}
	
	@Override
	public void animationEnded(final AnimatedBillboardPrimitive billboard) 
	{

		// The list lookup, delegate call and value reset all happen on the UI thread, not on the
		// animation's thread.
		RootAppBase.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				RewardBillboardPrimitive reward = (RewardBillboardPrimitive) billboard;

				if (reward.collected)
				{
					List<RewardBillboardPrimitive> rewards = getBillboards(reward.rewardType);
					
					// The contains check skips a billboard already dropped by cancelAll,
					// instantlyCollectAll or removeCollectedRewards, so its value is not reported
					// twice.
					if (rewards.contains(billboard))
					{
						int value = reward.value;
						
						if (value > 0)
						{
							((InteractiveReward)model).delegate.rewardCollected(reward.rewardType, value);
							// Zeroing the value stops removeCollectedRewards, which reports only
							// values above 0, from reporting this reward a second time.
							reward.value = 0;
						}
					}
				}
				else if (reward.rewarded)
				{
					reward.startCollectAnimation();
				}
			}

		});

	}
	
	private List<RewardBillboardPrimitive> getBillboards(RewardType type)
	{
		return (List<RewardBillboardPrimitive>) this.rewardBillboards.getArray(type.toString());
	}
	
	/**
	 * Deallocates every billboard of the type and empties its list without telling the delegate,
	 * unlike instantlyCollectAll.
	 */
	public void cancelAll(RewardType type)
	{
		List<RewardBillboardPrimitive> billboards = getBillboards(type);
		
		if (billboards != null)
		{
			for (RewardBillboardPrimitive billboard: billboards)
			{
				billboard.dealloc();
			}
			
			billboards.clear();
		}	
	}
	

	/**
	 * Only starts the collect animations; values are reported later, when animationEnded sees each
	 * billboard marked collected.
	 */
	public void collectAll(RewardType type)
	{
		List<RewardBillboardPrimitive> billboards = getBillboards(type);
		if (billboards != null)
		{
			for (RewardBillboardPrimitive billboard: billboards)
			{
				billboard.startCollectAnimation();
			}
		}
	}
	
	/**
	 * Skips the animation: reports each billboard's value to the delegate, deallocates it, then
	 * empties the list.
	 */
	public void instantlyCollectAll(RewardType type)
	{
		List<RewardBillboardPrimitive> billboards = getBillboards(type);
		
		if (billboards != null)
		{
			for (RewardBillboardPrimitive billboard: billboards)
			{
				((InteractiveReward)model).delegate.rewardCollected(type, billboard.value);
				billboard.dealloc();
			}
			
			billboards.clear();
		}	
	}
	
	/**
	 * Tests a copy of the block window, so the stored rect is never changed. An empty window never
	 * contains the point; otherwise the copy is grown by 1 in width and height before the test.
	 */
	public boolean isPointInBlockWindow(CGPoint point)
	{
		boolean inside = false;
		
		Rect rect = new Rect(rewardBlockWindow);
		
		if (!rect.isEmpty())
		{
			rect.width += 1;
			rect.height += 1;
			
			if (rect.contains(point))
			{
				inside = true;
			}
		}
		
		return inside;
	}
	
	/**
	 * An empty target window accepts every point. Otherwise a copy, shifted by 1 on both axes, is
	 * tested.
	 */
	public boolean isPointInTargetWindow(CGPoint point)
	{
		boolean inside = false;
		
		Rect rect = new Rect(rewardTargetWindow);
		
		rect.x += 1;
		rect.y += 1;
		
		if (rect.isEmpty() || rect.contains(point))
		{
			inside = true;
		}
		
		return inside;
	}
	
	/**
	 * Sets the sentToServer flag on every billboard of every type.
	 */
	public void markAsSentToServer()
	{
		for (String type: rewardBillboards.keySet())
		{
			List<RewardBillboardPrimitive> billboards = (List<RewardBillboardPrimitive>) this.rewardBillboards.getArray(type);

			for (RewardBillboardPrimitive billboard: billboards)
			{
				billboard.sentToServer = true;
			}
		}
	}
	
	public void removeCollectedRewards()
	{
		removeCollectedRewards(false);
	}
	
	/**
	 * Reads the HUD position for each of the six known types from the game activity; any other
	 * type gets (-1, -1).
	 */
	public static CGPoint collectTargetPoint(RewardType type)
	{
		CGPoint point = null;
		
		switch (type)
		{
		case Cash:
			point = CallCenter.getGameActivity().cashRewardPosition();
			break;
		case Experience:
			point = CallCenter.getGameActivity().expRewardPosition();
			break;
		case Collection:
			point = CallCenter.getGameActivity().collectionRewardPosition();
			break;
		case Item:
			point = CallCenter.getGameActivity().itemRewardPosition();
			break;
		case Karma:
			point = CallCenter.getGameActivity().karmaRewardPosition();
			break;
		case Food:
			point = CallCenter.getGameActivity().foodRewardPosition();
			break;
		default:
			point = new CGPoint(-1, -1);
			break;
		}
		return point;
	}
	
	public static Size collectTargetSize(RewardType type)
	{
		Size size = null;
		
		switch (type)
		{
		case Cash:
			size = CallCenter.getGameActivity().cashRewardSize();
			break;
		case Experience:
			size = CallCenter.getGameActivity().expRewardSize();
			break;
		case Collection:
			size = CallCenter.getGameActivity().collectionRewardSize();
			break;
		case Item:
			size = CallCenter.getGameActivity().itemRewardSize();
			break;
		case Karma:
			size = CallCenter.getGameActivity().karmaRewardSize();
			break;
		case Food:
			size = CallCenter.getGameActivity().foodRewardSize();
			break;
		default:
			size = new Size(-1, -1);
			break;
		}
		return size;
	}
	
	/**
	 * 300 for each of the six known types, 0 for any other.
	 */
	public static long collectAnimationDuration(RewardType type)
	{
		long duration = 0;
		
		switch (type)
		{
		case Cash:
		case Experience:
		case Collection:
		case Item:
		case Karma:
		case Food:
			duration = 300;
			break;
		default:
			duration = 0;
			break;
		}
		
		return duration;
	}
	
	/**
	 * Projects each visible, collectible reward (position plus offset) to the screen and keeps the
	 * one with the smallest Euclidean distance. Example: a reward at (100,100) and a touch at
	 * (130,140) give a distance of 50, which exceeds 40, so the result is null. With no
	 * candidates, min stays at Float.MAX_VALUE and the result is also null.
	 */
	public RewardBillboardPrimitive selectRewardAtScreenPoint(CGPoint screenPoint)
	{
		RewardBillboardPrimitive selectedReward = null;
		
		float min = Float.MAX_VALUE;
		
		Iterator<Object> it = rewardBillboards.values().iterator();
		while (it.hasNext())
		{
			List<RewardBillboardPrimitive> types = (List<RewardBillboardPrimitive>) it.next();
			
			for (RewardBillboardPrimitive reward: types)
			{
				if (reward.visible && reward.canCollect())
				{
					// Get screen coordinate for selectedReward
					Vertex vertex = reward.getPosition().add(reward.getOffset());
					CGPoint rewardScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(vertex);

					// Calculate distance between screen points
					float xdiff = rewardScreenPoint.x - screenPoint.x;
					float ydiff = rewardScreenPoint.y - screenPoint.y;

					float diff = (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff);
					if (diff < min)
					{
						min = diff;  
						selectedReward = reward;
					}
				}
			}
		}
		
		if (min > REWARD_SELECTION_RADIUS)
			selectedReward = null;
		
		return selectedReward;
	}
	
	/**
	 * Same distance test as selectRewardAtScreenPoint, but it returns every candidate strictly
	 * closer than squareSize, which makes the area a circle of that radius. The list is empty when
	 * nothing qualifies.
	 */
	public List<RewardBillboardPrimitive> selectRewardsNearScreenPoint(CGPoint point, int squareSize)
	{
		List<RewardBillboardPrimitive> selected = new ArrayList<RewardBillboardPrimitive>();
		
		Iterator<Object> it = rewardBillboards.values().iterator();
		while (it.hasNext())
		{
			List<RewardBillboardPrimitive> subList = (List<RewardBillboardPrimitive>) it.next();
			
			for (RewardBillboardPrimitive reward: subList)
			{
				if (reward.visible && reward.canCollect())
				{
					// Get screen coordinate for selectedReward
					Vertex vertex = reward.getPosition().add(reward.getOffset());
					CGPoint rewardScreenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(vertex);

					// Calculate distance between screen points
					float xdiff = rewardScreenPoint.x - point.x;
					float ydiff = rewardScreenPoint.y - point.y;

					float diff = (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff);
					if (diff < squareSize)
					{
						selected.add(reward);
					}
				}
			}
		}

		return selected;
	}
	
	/**
	 * Matches are gathered into a separate list first, because removing them while iterating
	 * billboards would break the for-each loop. With force set, every billboard is removed whether
	 * or not canRemove agrees. Positive values are reported before dealloc.
	 */
	public void removeCollectedRewards(boolean force)
	{
		for (String type: rewardBillboards.keySet())
		{
			List<RewardBillboardPrimitive> billboards = (List<RewardBillboardPrimitive>) this.rewardBillboards.getArray(type);
			List<RewardBillboardPrimitive> completedBillboards = new ArrayList<RewardBillboardPrimitive>();

			for (RewardBillboardPrimitive billboard: billboards)
			{
				if (billboard.canRemove() || force)
				{
					completedBillboards.add(billboard);
				}
			}
			
			for (RewardBillboardPrimitive billboard: completedBillboards)
			{
				int value = billboard.value;
				if (value > 0)
				{
					((InteractiveReward)model).delegate.rewardCollected(billboard.rewardType, value);
				}

				billboard.dealloc();
			}
			
			billboards.removeAll(completedBillboards);
		}		
	}
	
	/**
	 * A random base of 0 to 99 plus 900 for each known type. For example, a random value of 0.42
	 * gives 42 + 900 = 942. Any other type returns 0 and discards the random part.
	 */
	public static long rewardAnimationDuration(RewardType type)
	{
		long duration = (long) (Math.random() * 100); //add random to duration
		
		switch (type)
		{
		case Cash:
			duration += 900;
			break;
		case Experience:
			duration += 900;
			break;
		case Collection:
			duration += 900;
			break;
		case Item:
			duration += 900;
			break;
		case Karma:
			duration += 900;
			break;
		case Food:
			duration += 900;
			break;
		default:
			duration = 0;
			break;
		}
		
		return duration;	
	}
	
	/**
	 * Each type picks a spot near animationRect, using two random factors in [0, 0.5); the rect's
	 * y goes into the vertex's z, with the vertex's y at 0. The point is then projected to the
	 * screen, clamped into the target window and moved out of the block window. It is converted
	 * back to world space only if it moved.
	 */
	public static Vertex rewardTargetPoint(RewardType type, Rect animationRect)
	{
		float randomFactor = (float) (Math.random() * .5f); //add random to adjust placement
		float randomFactor2 = (float) (Math.random() * .5f); //add random to adjust placement
		Vertex p = null;
		
		switch (type)
		{
			case Cash:
				// Example: with x = 10 and width = 20, x becomes 10 + 10 + r * 20, which lies in
				// [20, 30).
				p = Vertex.make(animationRect.x + animationRect.width / 2 + randomFactor * animationRect.width, 0, animationRect.y + randomFactor2 * animationRect.height);
				break;
			case Experience:
				p = Vertex.make(animationRect.x + randomFactor * animationRect.width, 0, animationRect.y + animationRect.height / 2 + randomFactor2 * animationRect.height);
				break;
			case Collection:
				p = Vertex.make(animationRect.x + animationRect.width + randomFactor * animationRect.width / 2, 0, animationRect.y + animationRect.height + randomFactor2 * animationRect.height / 2);
				break;
			case Item:
			case Food: 
				p = Vertex.make(animationRect.x - animationRect.width / 2 + randomFactor * animationRect.width, 0, animationRect.y + randomFactor2 * animationRect.height);
				break;
			case Karma:
				p = Vertex.make(animationRect.x + randomFactor * animationRect.width, 0, animationRect.y + animationRect.height / 2 + randomFactor2 * animationRect.height);
				break;
			default:
				p = Vertex.make(0, -1, 0);
				break;
		}
		
		//adjust point into proper window
		InteractiveRewardDriveStar rewardEntity = InteractiveReward.instance().interactiveRewardDriveStar();
		Rect targetWindow = rewardEntity.rewardTargetWindow;
		CGPoint point = DriveEngine.currentScene.screenCoordinatesForVertex(p);
		boolean adjusted = false;
		
		// Each axis is clamped on its own to the window's edges, so a point off a corner lands on
		// that corner.
		if (!rewardEntity.isPointInTargetWindow(point))
		{
			if (point.x > targetWindow.x + targetWindow.width)
			{
				point.x = targetWindow.x + targetWindow.width;
				
				adjusted = true;
			}
			else if (point.x < targetWindow.x)
			{
				point.x = targetWindow.x;
				
				adjusted = true;
			}
			
			if (point.y > targetWindow.y + targetWindow.height)
			{
				point.y = targetWindow.y + targetWindow.height;
				
				adjusted = true;
			}
			else if (point.y < targetWindow.y)
			{
				point.y = targetWindow.y;
				
				adjusted = true;
			}
		}
		
		//adjust point out of block window
		Rect blockWindow = rewardEntity.rewardBlockWindow;
		// rightAdjust would move the point to 1 left of the block, and leftAdjust to 1 right of
		// it. The first is used if it stays in the target window. The second replaces it when it
		// is shorter and also stays in the window. Example: block x = 100 and width = 50 with the
		// point at 110 give -11 and 41, so -11 is used.
		if (rewardEntity.isPointInBlockWindow(point))
		{
			float rightAdjust = blockWindow.x - 1 - point.x;
			float leftAdjust = blockWindow.x + blockWindow.width + 1 - point.x;
			
			float xAdjust = Float.MAX_VALUE;
			
			//as long as adjusted point is still in target window.
			if (rewardEntity.isPointInTargetWindow(new CGPoint(point.x + rightAdjust, point.y)))
			{
				xAdjust = rightAdjust;
			}
			
			//use the nearer adjust, if still in target window.
			if (Math.abs(rightAdjust) > Math.abs(leftAdjust) && rewardEntity.isPointInTargetWindow(new CGPoint(point.x + leftAdjust, point.y)))
			{
				xAdjust = leftAdjust;
			}
			
			float topAdjust = blockWindow.y - 1 - point.y;
			float bottomAdjust = blockWindow.y + blockWindow.height + 1 - point.y;
			
			float yAdjust = Float.MAX_VALUE;
			
			//as long as adjusted point is still in target window.
			if (rewardEntity.isPointInTargetWindow(new CGPoint(point.x, point.y + topAdjust)))
			{
				yAdjust = topAdjust;
				
			}
			
			//use the nearer adjust, if still in target window.
			if (Math.abs(topAdjust) > Math.abs(bottomAdjust) && rewardEntity.isPointInTargetWindow(new CGPoint(point.x, point.y + bottomAdjust)))
			{
				yAdjust = bottomAdjust;
			}
			
			// The shorter valid shift wins. When no x shift is valid, xAdjust is Float.MAX_VALUE
			// and y is used if valid. When neither is valid, the point stays inside the block
			// window.
			if (Math.abs(xAdjust) < Math.abs(yAdjust))
			{
				point.x += xAdjust;
				
				adjusted = true;
			}
			else if (yAdjust != Float.MAX_VALUE)
			{
				point.y += yAdjust;
				
				adjusted = true;
			}
		}
		
		if (adjusted)
		{
			// An unadjusted point keeps its original vertex, so no screen-to-world conversion is
			// done for it.
			p = DriveEngine.currentScene.worldPointFromScreenPoint(point);
		}
		
		return p;
	}
	
	/**
	 * Uses the same per-type lookup as collectTargetSize, including (-1, -1) for unknown types.
	 */
	public static Size rewardTargetSize(RewardType type)
	{
		Size size = null;
		
		switch (type)
		{
		case Cash:
			size = CallCenter.getGameActivity().cashRewardSize();
			break;
		case Experience:
			size = CallCenter.getGameActivity().expRewardSize();
			break;
		case Collection:
			size = CallCenter.getGameActivity().collectionRewardSize();
			break;
		case Item:
			size = CallCenter.getGameActivity().itemRewardSize();
			break;
		case Karma:
			size = CallCenter.getGameActivity().karmaRewardSize();
			break;
		case Food:
			size = CallCenter.getGameActivity().foodRewardSize();
			break;
		default:
			size = new Size(-1, -1);
			break;
		}
		return size;
	}
	
	@Override
	public void selfRefresh() 
	{
		// Marks the current scene dirty so that it redraws on the next frame.
		DriveEngine.currentScene.dirtyScene();	
	}
	
	/**
	 * Sets the hidden flag on every billboard of every type.
	 */
	public void setVisible(boolean visible)
	{
		Iterator<Object> it = rewardBillboards.values().iterator();
		while (it.hasNext())
		{
			List<RewardBillboardPrimitive> types = (List<RewardBillboardPrimitive>) it.next();
			
			for (RewardBillboardPrimitive reward: types)
			{
				reward.setHidden(!visible);
			}
		}
	}
	
	/**
	 * Cash is split into piles whose size doubles each time, with the last pile taking the
	 * remainder. Example: 100 with a pile amount of 10 gives piles of 10, 20, 40, then 30, since
	 * 30 is less than 80. An amount of 0 or less creates no cash billboard. Each other type gets
	 * exactly one billboard.
	 */
	public void showReward(RewardType type, int rewardAmount, Rect animationRect)
	{
		List<RewardBillboardPrimitive> billboards = getBillboards(type);
		
		if (billboards == null)
		{
			billboards = new ArrayList<RewardBillboardPrimitive>();
			rewardBillboards.put(type.toString(), billboards);
		}
		
		RewardBillboardPrimitive reward;
		
		if (type == RewardType.Cash)
		{
			int rewardIncrement = InteractiveReward.cashRewardPileAmount();
			int rewardLeft = rewardAmount;
			
			// A pile amount of zero or less means the whole reward goes into one pile.
			if (rewardIncrement <= 0) rewardIncrement = rewardAmount;
			
			while (rewardLeft > 0)
			{
				reward = new RewardBillboardPrimitive(this, type, rewardLeft < rewardIncrement ? rewardLeft : rewardIncrement, animationRect);
				reward.constantSize = true;
				reward.delegate = this;
				
				billboards.add(reward);
				reward.startRewardAnimation();
				
				rewardLeft -= rewardIncrement;
				// Doubling keeps the number of piles roughly logarithmic in the amount.
				rewardIncrement *= 2;
			}
		}
		else
		{
			// Collection rewards use their own billboard subclass, and its constructor takes no
			// type.
			if (type == InteractiveReward.RewardType.Collection)
			{
				reward = new CollectionRewardBillboardPrimitive(this, rewardAmount, animationRect);
			}
			else
			{
				reward = new RewardBillboardPrimitive(this, type, rewardAmount, animationRect);
			}
			reward.constantSize = true;
			reward.delegate = this;
			
			billboards.add(reward);
			reward.startRewardAnimation();
		}
	}
	
	/**
	 * Asks every billboard to recompute where its collect animation heads, for example after HUD
	 * positions change.
	 */
	public void updateCollectionTarget()
	{
		Iterator<Object> it = rewardBillboards.values().iterator();
		while (it.hasNext())
		{
			List<RewardBillboardPrimitive> types = (List<RewardBillboardPrimitive>) it.next();
			
			for (RewardBillboardPrimitive reward: types)
			{
				reward.updateCollectionTarget();
			}
		}			
	}
	
	/**
	 * Fixed texture names for Cash, Experience, Karma and Food. Collection and Item use the first
	 * texture entry of the item's view, falling back to treasure_box_small.s8i when the item or
	 * its textures are missing. Unknown types get "empty".
	 */
	public static String texture(RewardType type, int itemId)
	{
		String texture;
		
		switch (type)
		{
		case Cash:
			texture = "coins_small.s8i";
			break;
		case Experience:
			texture = "exp_small.s8i";
			break;
		case Collection:
		case Item:
			texture = null;
			ItemBase item = ItemBase.loadById(itemId);
			if (item != null)
			{
				List textures = item.itemView.getArray("textures");
				if (textures != null && !textures.isEmpty())
				{
					texture = textures.get(0).toString();
				}
			}
			
			if (texture == null)
			{
				texture = "treasure_box_small.s8i";
			}
			break;
		case Karma:
			texture = "karma_small.s8i";
			break;
		case Food:
			texture = "food_small.s8i";
			break;
		default:
			texture = "empty";
			break;
		}
		
		return texture;
	}
}
