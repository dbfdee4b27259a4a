// Stand-in for com.chartboost.sdk.LoggingLevel of the Chartboost SDK (com.chartboost:chartboost-sdk 9), which is not rebuilt here.
package com.chartboost.sdk;

public enum LoggingLevel { NONE, INTEGRATION, ALL }
