/** Stand-in for the Bukkit API, which no registry here serves: a point in a world. */
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location {
	private final World world;
	private double x;
	private double y;
	private double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return this.world;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getZ() {
		return this.z;
	}

	public int getBlockX() {
		return (int) Math.floor(this.x);
	}

	public int getBlockY() {
		return (int) Math.floor(this.y);
	}

	public int getBlockZ() {
		return (int) Math.floor(this.z);
	}

	/** Adds in place and returns this location. */
	public Location add(Location other) {
		// Unlike Bukkit, which throws IllegalArgumentException when the locations are in different
		// worlds, this stub adds without comparing worlds.
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
		return this;
	}

	public double distance(Location other) {
		return toVector().subtract(other.toVector()).length();
	}

	public Vector toVector() {
		return new Vector(this.x, this.y, this.z);
	}

	public Block getBlock() {
		return this.world.getBlockAt(this);
	}

	public Chunk getChunk() {
		return this.world.getChunkAt(this);
	}
}
