package com.belratix.dolphin.model;

/**
 * A DJ set and how fast it drains the meter.
 */
public class DjSet {
	/**
	 * Both values come as the server sends them; no unit is set here.
	 */
	public int meterPeriod;
	public int meterConsumptionRate;
}
