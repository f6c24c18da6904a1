/** Stand-in server (not a Minecraft server): a player, who joins when first named on the console. */
package standin;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer extends StandInEntity implements Player {
	ItemStack hand;

	StandInPlayer(StandInServer server, String name, Location location) {
		super(server, name, location);
	}

	public String getName() {
		return this.name;
	}

	public void sendMessage(String message) {
		this.server.print("[to " + this.name + "] " + message);
	}

	public ItemStack getItemInHand() {
		return this.hand == null ? new ItemStack(Material.AIR) : this.hand;
	}

	public void setItemInHand(ItemStack item) {
		this.hand = item;
		this.server.print("[hand] " + this.name + " holds " + getItemInHand());
	}

	public PlayerInventory getInventory() {
		// Keeps nothing and returns an empty map, so every item fits, unlike a full Bukkit
		// inventory.
		return items -> {
			for (ItemStack item : items) {
				this.server.print("[give] " + this.name + " gets " + item);
			}
			return new HashMap<Integer, ItemStack>();
		};
	}
}
