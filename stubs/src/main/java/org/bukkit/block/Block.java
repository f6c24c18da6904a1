/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
	Location getLocation();
}
