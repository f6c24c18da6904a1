/** Stand-in server (not a Minecraft server): an entity in its one world, with its pig and dropped-item kinds. */
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Pig;

class StandInEntity implements Entity {
	final StandInServer server;
	final String name;
	Location location;
	StandInEntity vehicle;
	private StandInEntity passenger;

	StandInEntity(StandInServer server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = copy(location);
		server.entities.add(this);
	}

	static Location copy(Location location) {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
	}

	/** Moves this entity and whoever rides it. */
	void moveTo(Location location) {
		this.location = copy(location);
		if (this.passenger != null) {
			this.passenger.moveTo(location);
		}
	}

	public Location getLocation() {
		return copy(this.location);
	}

	public World getWorld() {
		return this.location.getWorld();
	}

	/**
	 * Always returns true and takes any passenger along, whereas Bukkit's teleport can fail and
	 * return false.
	 */
	public boolean teleport(Location location) {
		moveTo(location);
		this.server.print("[teleport] " + this.name + " to " + StandInServer.format(location));
		return true;
	}

	public void remove() {
		this.server.entities.remove(this);
		if (this.passenger != null) {
			this.passenger.vehicle = null;
		}
		if (this.vehicle != null) {
			this.vehicle.passenger = null;
		}
		this.server.print("[remove] " + this.name + " at " + StandInServer.format(this.location));
	}

	public boolean setPassenger(Entity passenger) {
		this.passenger = (StandInEntity) passenger;
		this.passenger.vehicle = this;
		this.passenger.moveTo(this.location);
		this.server.print("[mount] " + this.passenger.name + " rides " + this.name);
		return true;
	}

	public Entity getVehicle() {
		return this.vehicle;
	}

	public boolean isInsideVehicle() {
		return this.vehicle != null;
	}

	static class PigEntity extends StandInEntity implements Pig {
		PigEntity(StandInServer server, Location location) {
			super(server, "PIG", location);
		}

		/**
		 * Keeps no saddle state and only prints the change.
		 */
		public void setSaddle(boolean saddled) {
			this.server.print("[saddle] " + (saddled ? "PIG saddled" : "PIG unsaddled"));
		}
	}

	static class DroppedItem extends StandInEntity implements Item {
		DroppedItem(StandInServer server, String name, Location location) {
			super(server, name, location);
		}
	}
}
