package org.bukkit;

/**
 * Stand-in for the server API's sounds: the ones the plug-in plays.
 */
public enum Sound {
	LAVA_POP, CHICKEN_EGG_POP
}
