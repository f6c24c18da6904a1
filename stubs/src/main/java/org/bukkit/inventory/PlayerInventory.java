/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
	/** The items that did not fit, by their index in the arguments. */
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
