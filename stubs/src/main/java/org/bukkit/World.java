/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a few of the many methods that Bukkit's World interface has.
 */
public interface World {
	String getName();

	void setTime(long time);

	Entity spawnEntity(Location location, EntityType type);

	Item dropItem(Location location, ItemStack item);

	Item dropItemNaturally(Location location, ItemStack item);

	Block getBlockAt(Location location);

	Chunk getChunkAt(Location location);
}
