/** Stand-in for the Bukkit API, which no registry here serves: the materials the plug-in uses. */
package org.bukkit;

public enum Material {
	AIR, BOOK, CARROT_STICK, COAL, COMPASS, DIAMOND, GOLD_INGOT, IRON_INGOT, MELON_SEEDS, PAINTING, PAPER,
	PUMPKIN_SEEDS, RED_ROSE, SEEDS, SUGAR_CANE, YELLOW_FLOWER
}
