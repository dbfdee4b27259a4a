/*
 * Runs a rewarded video that speeds up a board cell's timer, passing video checks and playback on
 * to a base manager. The cell is stored as a point and item id and looked up on the current board
 * each time it is needed. When a video is fully viewed, the cell is fertilized and, if that
 * succeeds, a completion sound plays.
 */
package com.belratix.dolphin.rewardedvideo;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.rewardedvideo.RewardedVideoAdsTimerSpeedupManager;
import com.belratix.dolphin.drive.geometry.Vertex;

public class DolphinRewardedVideoAdsTimerSpeedupManager
	extends DolphinRewardedVideoAdsTimerSpeedupProtocol
{
	/**
	 * The base manager gets this object back, so it can call into the overrides here.
	 */
	private RewardedVideoAdsTimerSpeedupManager baseManager = new RewardedVideoAdsTimerSpeedupManager(this);
	private Vertex cellPoint;
	private int cellItemId;

	public static DolphinRewardedVideoAdsTimerSpeedupManager instanceWithCell(Cell inputCell)
	{
		// The cast works only if the shared instance was set to a manager of this class through
		// setInstance; the shared default is the plain protocol class.
		DolphinRewardedVideoAdsTimerSpeedupManager manager = (DolphinRewardedVideoAdsTimerSpeedupManager)DolphinRewardedVideoAdsTimerSpeedupManager.instance();
		manager.setupWithCell(inputCell);

		return manager;
	}

	@Override
	public Cell cell()
	{
		// Looked up again on each call, so the result follows the board's current cell at that
		// point and item id.
		return Board.currentBoard().getExactCell(
			this.cellPoint,
			this.cellItemId);
	}

	@Override
	public void setCell(Cell inputCell)
	{
		this.cellPoint = inputCell.point();
		this.cellItemId = inputCell.itemId;
	}

	@Override
	public boolean canShowVideo()
	{
		// A dead cell blocks the video before the base manager is asked.
		if (cell().isDead())
		{
			return false;
		}

		return this.baseManager.canShowVideo();
	}

	@Override
	public void playVideo()
	{
		this.baseManager.playVideo();
	}

	@Override
	public void didPlayVideo(boolean viewed)
	{
		this.baseManager.donePlayVideo(viewed);

		// Fertilizing is tried only when the video was viewed; the sound plays only when it
		// returns true.
		if (viewed && BoardManager.instance().fertilizeCellWithRewardedVideoAds(cell()))
		{
			SoundEffect.playForAction("completeContract");
		}
	}

	@Override
	public void setupWithCell(Cell inputCell)
	{
		setCell(inputCell);
	}
}
