package org.bukkit;

import java.util.regex.Pattern;

/**
 * Stand-in for the server API's chat colours: each is the section sign and its code.
 */
public enum ChatColor {
	RED('c'), GREEN('a'), GOLD('6'), BOLD('l'), RESET('r');

	final char code;

	ChatColor(char code) {
		this.code = code;
	}
	@Override
	public String toString() {
		return "\u00a7" + code;
	}
	public static String translateAlternateColorCodes(char alt, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(alt)) + "([0-9a-fA-Fk-oK-OrR])", "\u00a7$1");
	}
}
