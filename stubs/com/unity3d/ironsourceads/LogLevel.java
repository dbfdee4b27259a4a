// Stand-in for com.unity3d.ironsourceads.LogLevel of the ironSource Ads SDK (com.unity3d.ironsourceads, bidding API of com.ironsource.sdk:mediationsdk 8), which is not rebuilt here.
package com.unity3d.ironsourceads;

public enum LogLevel { NONE, ERROR, WARNING, INFO, VERBOSE }
