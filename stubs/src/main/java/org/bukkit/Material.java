package org.bukkit;

/**
 * Stand-in for the server API's item kinds: a handful of items.
 */
public enum Material {
	DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, APPLE, BREAD;

	public static Material getMaterial(String name) {
		for(Material m : values()) {
			if(m.name().equals(name)) {
				return m;
			}
		}
		return null;
	}
}
