/*
 * Turns Android touch events, or raw coordinates, into numbered input records queued on
 * GameInputHandler. It queues code 0 when a touch starts and 3 for each move once the finger has
 * left its start point. On release it queues 1 or 4, depending on whether the touch moved, and it
 * queues 5 for a two-finger pinch. One shared instance keeps the start point, movement flag, main
 * pointer id and previous pinch points between calls, so touchesBegan sets up what later moves and
 * ends read. Only the float overloads also set the current scene's touchInProgress flag.
 */
package com.belratix.dolphin.controllers.InputHandling;

import android.view.MotionEvent;

import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.InputHandlerBase;
import com.belratix.dolphin.drive.geometry.CGPoint;

public class RawInputHandler extends InputHandlerBase{
	
	private boolean touchDetected = false;
	/**
	 * A single touch counts as moving only beyond this distance. For example, with a start at
	 * (0,0), a move to (9,12) is exactly 15 away and is ignored, while (9,13), about 15.8 away, is
	 * queued.
	 */
	private static final float MIN_MOVE_DISTANCE = 15;
	private CGPoint firstTouchInView;
	private CGPoint previousTouch1;
	private CGPoint previousTouch2;
	/**
	 * Returns 0 when either point is missing, so without a start point a move alone never passes
	 * the threshold.
	 */
	private float distanceBetweenPoints(CGPoint point1,CGPoint point2){
		if(point1 == null || point2 == null)
			return 0;
		
		return (float)Math.sqrt((point2.x - point1.x)*(point2.x - point1.x) + (point2.y-point1.y)*(point2.y-point1.y));
	}
	private boolean hasInputMoved;
	
	/**
	 * Set by touchesBegan to pointer 0's id. Until then findPointerIndex returns -1, and the event
	 * handlers return early.
	 */
	private int mainPointerId = -1;
	
	private static RawInputHandler instance = null;
	
	public static RawInputHandler instance(){
		if(instance == null){
			instance = new RawInputHandler();
		}
		return instance;
	}
	@Override
	public boolean getTouchDetected(){
		return touchDetected;
	}
	@Override
	public void multiTouchBegan(MotionEvent event){
		// A second finger with no tracked gesture starts one from this event, which makes pointer
		// 0 the main pointer.
		if(!touchDetected || firstTouchInView == null){
			if(event.getPointerCount() > 1){
				touchesBegan(event);
			}
		}
		
		
		int mIndex = event.findPointerIndex(mainPointerId);
		// Pulls the id of the pointer that just went down from the action bits, then turns it into
		// an index.
		int otherIndex = event.findPointerIndex((event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		
		if(mIndex < 0 || mIndex >= event.getPointerCount())
			return;
		if(otherIndex < 0 || otherIndex >= event.getPointerCount())
			return;
		
		// These baselines are what the first two-finger move compares against.
		previousTouch1 = new CGPoint(event.getX(mIndex),event.getY(mIndex));
		previousTouch2 = new CGPoint(event.getX(otherIndex),event.getY(otherIndex));
	}
	public void touchesBegan(float ptX, float ptY) {
		DriveEngine.currentScene.touchInProgress = true;
		touchDetected = true;
		firstTouchInView = new CGPoint(ptX, ptY);
		hasInputMoved = false;
		GameInputHandler.instance().enqueueInput(0, firstTouchInView, null, 0);
		
	}
	@Override
	public void touchesCancelled(MotionEvent event) {
		touchesEnded(event);
	}
	public void touchesEnded(float ptX, float ptY) {
		DriveEngine.currentScene.touchInProgress = false;
		touchDetected = false;
		CGPoint velocity = new CGPoint(ptX,ptY);
		// Unlike the event overload, a release without movement queues nothing here.
		if(hasInputMoved){
			GameInputHandler.instance().enqueueInput(4, velocity, null, 0);
		}
	}
	public void touchesMoved(float ptX, float ptY) {
		DriveEngine.currentScene.touchInProgress = true;
		touchDetected = true;
		CGPoint secondTouchPoint = new CGPoint(ptX, ptY);
		if(distanceBetweenPoints(firstTouchInView,secondTouchPoint) > MIN_MOVE_DISTANCE || hasInputMoved){
			GameInputHandler.instance().enqueueInput(3, firstTouchInView, secondTouchPoint, 0);
			
			hasInputMoved = true;
			// Each reported move starts from the previous one, so moves after the first are queued
			// at any size.
			firstTouchInView = secondTouchPoint;
		}
	}
	@Override
	public void touchesBegan(MotionEvent event) {
		touchDetected = true;
		
		firstTouchInView = new CGPoint(event.getX(),event.getY());
		mainPointerId = event.getPointerId(0);
		hasInputMoved = false;
		GameInputHandler.instance().enqueueInput(0, firstTouchInView, null, 0);
		
	}
	@Override
	public void touchesEnded(MotionEvent event) {
		touchDetected = false;
		
		int mIndex= event.findPointerIndex(mainPointerId);
		
		if(mIndex < 0 || mIndex >= event.getPointerCount())
			return;
		
		CGPoint velocity = new CGPoint(event.getX(mIndex),event.getY(mIndex));
		if(hasInputMoved){
			GameInputHandler.instance().enqueueInput(4, velocity, null, 0);
		}else{
			GameInputHandler.instance().enqueueInput(1, velocity, null, 0);
		}
	}
	@Override
	public void touchesMoved(MotionEvent event) {
		touchDetected = true;
		int mIndex =  event.findPointerIndex(mainPointerId);
		if(mIndex < 0 || mIndex >= event.getPointerCount())
			return;
		
		if(event.getPointerCount() == 1){
			
			
			CGPoint secondTouchPoint = new CGPoint(event.getX(mIndex),event.getY(mIndex));
			if(distanceBetweenPoints(firstTouchInView,secondTouchPoint) > MIN_MOVE_DISTANCE || hasInputMoved){
				GameInputHandler.instance().enqueueInput(3, firstTouchInView, secondTouchPoint, 0);
				
				hasInputMoved = true;
				firstTouchInView = secondTouchPoint;
			}
		}else if(event.getPointerCount() == 2){
			int otherIndex;
			// With exactly two pointers the indices are 0 and 1, so the other index is the
			// complement: main at 1 gives other 0.
			otherIndex = (1 - mIndex);
			if(otherIndex < 0 || otherIndex >= event.getPointerCount())
				return;
			CGPoint touch1 = new CGPoint(event.getX(mIndex),event.getY(mIndex));
			CGPoint touch2 = new CGPoint(event.getX(otherIndex),event.getY(otherIndex));
			
			CGPoint oldTouch1 = previousTouch1;
			CGPoint oldTouch2 = previousTouch2;
			
			// Baselines are replaced on every two-finger move, so each comparison is only against
			// the previous event.
			previousTouch1 = touch1;
			previousTouch2 = touch2;
			
			float curDist = distanceBetweenPoints(touch1, touch2);
			float prevDist = distanceBetweenPoints(oldTouch1, oldTouch2);
			
			// Pinch only when the distance changed by more than 1%
			float scale = curDist/prevDist;
			// Example: prevDist 100 and curDist 120 give scale 1.2, so a pinch is queued with
			// factor sqrt(100/120) ≈ 0.91. A curDist of 100.5 gives 1.005 and queues nothing.
			if(scale > 1.01f || scale < .99f){
				// The midpoint is truncated to whole units.
				CGPoint pinchCenter = new CGPoint((int)((touch1.x + touch2.x)/2f),(int)((touch1.y + touch2.y)/2f));
				GameInputHandler.instance().enqueueInput(5, pinchCenter, null, (float)Math.sqrt((prevDist/curDist)));
			}
		}
		
		
	}
}
