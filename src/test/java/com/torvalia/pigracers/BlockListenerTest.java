/*
 * Checks that the block listener turns right-clicks into waypoints only for the player building a
 * circuit: another player's click, a left-click and a right-click cancelled by an earlier listener
 * add nothing. It ends by reading circuits.yml to see the waypoints were written in click order.
 */
package com.torvalia.pigracers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.Test;

public class BlockListenerTest extends StandInTestBase {
	@Test
	public void onlyRightClicksOfTheBuilderAddWaypoints() throws Exception {
		start();
		int circuit = this.plugin.getCircuitManager().newCircuit("Oval", new Location(this.server, 0, 64, 0), "world");
		this.plugin.getCircuitManager().setUnderConstructionBy("alice", circuit);
		assertTrue(console("alice click 5 64 0").contains("[to alice] Waypoint added to track"));
		// carol starting a circuit of her own does not take over alice's, whose next click still
		// becomes waypoint 3.
		console("alice click 10 64 0", "carol /newcircuit Loop", "alice click 15 65 -3");

		String printed = console("bob click 20 64 0");
		this.server.callEvent(new PlayerInteractEvent(this.server.player("alice"), Action.LEFT_CLICK_BLOCK,
				this.server.getBlockAt(new Location(this.server, 25, 64, 0))));
		// LOWEST is the priority Bukkit calls first, so this cancels the click before later
		// handlers see it.
		this.server.registerEvents(new Listener() {
			@EventHandler(priority = EventPriority.LOWEST)
			public void cancel(PlayerInteractEvent event) {
				event.setCancelled(true);
			}
		}, this.plugin);
		printed += console("alice click 30 64 0");
		assertFalse(printed, printed.contains("Waypoint added"));

		FileConfiguration circuits = YamlConfiguration.loadConfiguration(new File(this.plugin.getDataFolder(), "circuits.yml"));
		assertEquals("[1, 2, 3]", circuits.getConfigurationSection(circuit + ".Waypoints").getKeys(false).toString());
		assertEquals(15, circuits.getInt(circuit + ".Waypoints.3.X"));
		assertEquals(65, circuits.getInt(circuit + ".Waypoints.3.Y"));
		assertEquals(-3, circuits.getInt(circuit + ".Waypoints.3.Z"));
	}
}
