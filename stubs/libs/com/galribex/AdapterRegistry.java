/*
 * Stand-in for the ad-mediation SDK: AdapterRegistry, the adapter class of each network type.
 */
package com.galribex;

import java.util.HashMap;

import com.galribex.adapters.AdViewAdapter;

/**
 * Network type to adapter class, filled by each adapter's load(registry).
 */
public class AdapterRegistry {

	private final HashMap<Integer, Class<? extends AdViewAdapter>> adapters = new HashMap<Integer, Class<? extends AdViewAdapter>>();

	public void register(Integer type, Class<? extends AdViewAdapter> adapterClass) {
		adapters.put(type, adapterClass);
	}

	/**
	 * The adapter class registered for that network type, or null.
	 */
	public Class<? extends AdViewAdapter> getAdapterClass(Integer type) {
		return adapters.get(type);
	}
}
