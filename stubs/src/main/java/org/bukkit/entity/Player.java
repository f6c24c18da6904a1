/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {
	/** An AIR stack when the hand is empty, never null. */
	ItemStack getItemInHand();

	void setItemInHand(ItemStack item);

	PlayerInventory getInventory();
}
