/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.plugin;

public interface Plugin {
}
