/*
 * A StormHashMap whose put and putAll throw IllegalStateException, so these calls can't change its
 * contents.
 */
package com.belratix.base;

import java.util.Map;

class ImmutableStormHashMap extends StormHashMap {
	private static final long serialVersionUID = -4716555937602323957L;

	public ImmutableStormHashMap() {
		super();
	}

	public void putAll(Map<? extends String, ? extends Object> map) {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}

	public Object put(String key, Object value) {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}
}
