/*
 * Routes two player events to the plugin's managers. A right-click on a block by a player who has
 * a circuit under construction stores that block as the circuit's next waypoint. Moves by players
 * who are inside a vehicle are passed to the race manager. Both handlers reach the managers
 * through the shared plugin object.
 */
package com.torvalia.pigracers;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class BlockListener implements Listener
{
  private PiggyRacers plugin;
  private Random random = new Random();

  BlockListener(PiggyRacers plugin)
  {
    this.plugin = plugin;
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onPlayerInteract(PlayerInteractEvent event)
  {
    if (!event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
      return;
    }

    Integer circuitIdentifier = this.plugin.getCircuitManager().getCircuitUnderConstructionBy(event.getPlayer().getName());

    if (circuitIdentifier == null) {
      return;
    }

    this.plugin.getCircuitManager().addWaypointToCircuit(circuitIdentifier.intValue(), event.getClickedBlock().getLocation());
    this.plugin.logDebug("Added waypoint to race track");
    event.getPlayer().sendMessage(ChatColor.AQUA + "Waypoint added to track");
  }

  @EventHandler
  public void onPlayerMove(PlayerMoveEvent event)
  {
    // Forwards roughly one move event in three: nextInt(3) yields 0, 1 or 2, and only 0 gets past
    // this check.
    if (this.random.nextInt(3) > 0) {
      return;
    }
    Player player = event.getPlayer();

    if (!player.isInsideVehicle()) {
      return;
    }
    this.plugin.getRaceManager().onPlayerMove(player.getName(), event.getFrom(), event.getTo());
  }
}
