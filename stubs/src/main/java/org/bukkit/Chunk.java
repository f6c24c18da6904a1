/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
	Entity[] getEntities();
}
