package com.tellano.engine.thirdplatform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enabled third platforms, by name, in the settings' order.
 */
public class ThirdPlatformManager {
	private final Map<String, ThirdPlatform> platforms = new LinkedHashMap<String, ThirdPlatform>();
	private final List<String> enabledNames;

	/**
	 * The enabled platforms of the settings file, in its order.
	 */
	public ThirdPlatformManager(List<String> enabledNames) {
		this.enabledNames = enabledNames;
	}

	public List<String> getEnabledThirdPlatformNames() {
		return new ArrayList<String>(enabledNames);
	}

	/**
	 * Null for a name that is not enabled.
	 */
	public ThirdPlatform getThirdPlatformByName(String name) {
		return platforms.get(name);
	}
}
