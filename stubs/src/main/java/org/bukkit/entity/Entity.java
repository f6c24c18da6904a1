/** Stand-in for the Bukkit API, which no registry here serves. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
	/** A copy of the entity's location. */
	Location getLocation();

	World getWorld();

	boolean teleport(Location location);

	void remove();

	boolean setPassenger(Entity passenger);

	Entity getVehicle();

	boolean isInsideVehicle();
}
