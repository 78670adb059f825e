/*
 * Builds the third platforms named in the settings once, in the constructor, and serves them by
 * name.
 */
package com.tellano.engine.thirdplatform;

import com.welrano.utils.PTDebug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enabled third platforms, by name, in the settings' order. Facebook and VK are created here:
 * the others (GoogleGame, GooglePlus) need SDKs this build doesn't have.
 */
public class ThirdPlatformManager {
	/**
	 * LinkedHashMap keeps insertion order, so names come back in the settings' order.
	 */
	private final Map<String, ThirdPlatform> platforms = new LinkedHashMap<String, ThirdPlatform>();

	/**
	 * Creates the platforms the settings enable, in their order.
	 */
	public ThirdPlatformManager(List<String> enabledNames) {
		for (String name : enabledNames) {
			if (FacebookPlatform.NAME.equals(name)) {
				// A repeated name replaces the earlier instance but keeps its first position.
				platforms.put(name, new FacebookPlatform());
			} else if (VKPlatform.NAME.equals(name)) {
				platforms.put(name, new VKPlatform());
			} else {
				// Unknown names are only logged, so they never appear in the enabled list.
				PTDebug.log_warning("ThirdPlatformManager", "third platform not available: " + name);
			}
		}
	}

	/**
	 * The names of the created platforms.
	 */
	public List<String> getEnabledThirdPlatformNames() {
		// A copy, so callers can't change the map through it.
		return new ArrayList<String>(platforms.keySet());
	}

	/**
	 * Null for a name that is not enabled.
	 */
	public ThirdPlatform getThirdPlatformByName(String name) {
		return platforms.get(name);
	}
}
