/*
 * Shared singleton that records one thread as the main thread and compares threads against it by
 * identity.
 */
package com.belratix.dolphin.drive;

public class S8 {
	static public S8 instance = new S8();
	
	Thread mainThread = null;
	
	public boolean isMainThread(Thread thread) {
		return thread == mainThread;
	}
	
	public void setMainThread(Thread thread) {
		mainThread = thread;
	}
}
