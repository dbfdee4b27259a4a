/*
 * Value object for one board action: action code, target point, item id and rotation, optional
 * info text and a duration, plus the cell ActionQueueBase assigns when it marks the action queued.
 * Constructors chain to the five-argument one, defaulting info to null and time to 0; a time of 0
 * means the action's default duration.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ActionWrapper {
	
	public int action;
	/**
	 * Protected, so same-package helpers such as ActionQueueBase read it directly.
	 */
	protected Vertex targetPoint;
	public int itemId;
	public Cell cell;
	public String info;
	public float time;
	public int itemRotation;

	public ActionWrapper(int action, Vertex targetPoint, int itemId) {
		this(action, targetPoint, itemId, null);
	}
	
	public static ActionWrapper wrapperWithAction(int action, Vertex targetPoint, int itemId) {
		return new ActionWrapper(action, targetPoint, itemId);
	}
	
	public Vertex getTargetPoint() {
		return Vertex.make(targetPoint);
	}
	
	@Override
	public String toString() {
		return "[action="+GameMode.actionToString(action)+",targetPoint="+targetPoint+",itemId="+itemId+",cell="+cell+",itemRotation="+itemRotation+",info="+info+"]";
	}

	public ActionWrapper(int action, Vertex targetPoint, int itemId, String info) {
		this(action, targetPoint, itemId, info, 0.0f);
	}
	
	public static ActionWrapper wrapperWithAction(int action, Vertex targetPoint, int itemId, String info) {
		return new ActionWrapper(action, targetPoint, itemId, info);
	}
	
	public ActionWrapper(int action, Vertex targetPoint, int itemId, String info, float time) {
		super();
		this.action = action;
		this.targetPoint = Vertex.make(targetPoint);
		this.itemId = itemId;
		this.info = info;
		this.time = time;
	}
}
