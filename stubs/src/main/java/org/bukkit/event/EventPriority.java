/** Stand-in for the Bukkit API, which no registry here serves: handlers run in this order. */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
