/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	int broadcastMessage(String message);

	/** The player of that exact name, else an online player whose name starts with it, ignoring case. */
	Player getPlayer(String name);

	World getWorld(String name);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ServicesManager getServicesManager();
}
