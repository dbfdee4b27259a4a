package com.belratix.base;

/**
 * One queued API request. A synchronous caller waits on this object until the worker notifies
 * it.
 */
public class ApiCall {
	public String method;
	public StormHashMap parameters;
	public StormApiRequestDelegate delegate;
	/**
	 * Defaults to false, since the constructor leaves it unset.
	 */
	public boolean synchronously;

	public ApiCall(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
		this.method = method;
		this.parameters = parameters;
		this.delegate = delegate;
	}
}
