/*
 * Keeps a sliding window of recent frame-rate samples in a shared instance and reports their mean,
 * extremes and spread. addSample appends the newest value and drops the oldest once the count
 * passes maxSamples, which is 30 by default. Every statistic returns 0 when no samples are held.
 */
package com.belratix.dolphin.drive;

import java.util.Vector;

public class FpsTracker
{
	public static final int DEFAULT_SAMPLES = 30;
	public static final FpsTracker instance = new FpsTracker();

	Vector<Float> fpsSamples = new Vector<Float>();
	int maxSamples = DEFAULT_SAMPLES;

	public void addSample(final float value)
	{
		fpsSamples.add(new Float(value));
		
		if(fpsSamples.size() > maxSamples)
		{
			fpsSamples.remove(0);
		}
	}

	public float average()
	{
		if(fpsSamples.size() == 0)
		{
			return 0.f;
		}
		
		float sum = 0.f;
		for (Float f : fpsSamples)
		{
			sum += f.floatValue();
		}
		
		return sum / fpsSamples.size();
	}

	public float highest()
	{
		if(fpsSamples.size() == 0)
		{
			return 0.f;
		}
		
		// Seeding the search with the first sample lets the loop work for any range of values.
		float high = fpsSamples.get(0).floatValue();
		for (Float f : fpsSamples)
		{
			high = (float) Math.max(high, f.floatValue());
		}
		
		return high;
	}

	public float lowest()
	{
		if(fpsSamples.size() == 0)
		{
			return 0.f;
		}
		
		float low = fpsSamples.get(0).floatValue();
		for (Float f : fpsSamples)
		{
			low = Math.min(low, f.floatValue());
		}
		
		return low;
	
	}

	public int sampleCount()
	{
		return fpsSamples.size();
	}

	public void setMaxSamples(final int value)
	{
		maxSamples = value;
	}

	public float standardDeviation()
	{
		if(fpsSamples.size() == 0)
		{
			return 0.f;
		}
		
		float sum = 0.f;
		float avg = average();
		for (Float f : fpsSamples)
		{
			sum += (f.floatValue() - avg) * (f.floatValue() - avg);
		}
		
		// This is the population deviation, dividing by the count: samples 30 and 60 give mean 45
		// and deviation 15.
		return (float) Math.sqrt(sum / fpsSamples.size());
	}
}
