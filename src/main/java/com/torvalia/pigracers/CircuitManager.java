/*
 * Keeps race circuits in circuits.yml under a random integer key, each with a name, world,
 * starting point, numbered waypoints and podium positions stored as block coordinates. Every
 * method that reads or writes circuitsConfig needs load to have run first, and each method that
 * changes a circuit writes the whole file back through save. Races use zero-based waypoint indexes
 * in the order the waypoint keys are returned, so the last key is the goal. The map of players to
 * circuits under construction lives only in memory and is never written to the file.
 */
package com.torvalia.pigracers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.util.Vector;

public class CircuitManager
{
  private PiggyRacers plugin = null;
  private FileConfiguration circuitsConfig = null;
  private File circuitsConfigFile = null;
  private HashMap<Integer, List<Location>> circuitWaypoints = new HashMap<Integer, List<Location>>();

  private Random random = new Random();
  /**
   * Maps a player name to the circuit that player is adding waypoints to; a null value and a
   * missing name both mean none.
   */
  private HashMap<String, Integer> circuitsUnderConstruction = new HashMap<String, Integer>();

  CircuitManager(PiggyRacers plugin)
  {
    this.plugin = plugin;
  }

  public void load()
  {
    if (this.circuitsConfigFile == null) {
      this.circuitsConfigFile = new File(this.plugin.getDataFolder(), "circuits.yml");
    }

    // A missing file loads as an empty configuration instead of failing, so the first load reports
    // 0 circuits.
    this.circuitsConfig = YamlConfiguration.loadConfiguration(this.circuitsConfigFile);

    this.plugin.log("Loaded " + this.circuitsConfig.getKeys(false).size() + " circuits.");
  }

  public void save()
  {
    // Does nothing until load has set both fields.
    if ((this.circuitsConfig == null) || (this.circuitsConfigFile == null)) {
      return;
    }
    try
    {
      this.circuitsConfig.save(this.circuitsConfigFile);
    } catch (Exception ex) {
      this.plugin.log("Could not save config to " + this.circuitsConfigFile + ": " + ex.getMessage());
    }
  }

  public void addWaypointToCircuit(int circuitIdentifier, Location waypointLocation)
  {
    // Waypoints are numbered 1, 2, 3 in click order, following those the circuit already has.
    ConfigurationSection configSection = this.circuitsConfig.getConfigurationSection(String.valueOf(circuitIdentifier) + ".Waypoints");
    int waypointNumber = (configSection == null ? 0 : configSection.getKeys(false).size()) + 1;
    this.circuitsConfig.set(circuitIdentifier + ".Waypoints." + waypointNumber + ".X", Integer.valueOf(waypointLocation.getBlockX()));
    this.circuitsConfig.set(circuitIdentifier + ".Waypoints." + waypointNumber + ".Y", Integer.valueOf(waypointLocation.getBlockY()));
    this.circuitsConfig.set(circuitIdentifier + ".Waypoints." + waypointNumber + ".Z", Integer.valueOf(waypointLocation.getBlockZ()));
    // Each waypoint is persisted at once, which means one file write per click.
    save();
  }

  boolean isGoalWaypointIndex(int circuitIdentifier, int waypointIndex)
  {
    ConfigurationSection configSection = this.circuitsConfig.getConfigurationSection(String.valueOf(circuitIdentifier) + ".Waypoints");

    // Waypoint indexes are zero-based, so the goal is the last waypoint: with four waypoints
    // stored, index 3 returns true.
    if (waypointIndex == configSection.getKeys(false).size() - 1) {
      return true;
    }

    return false;
  }

  public Location getCircuitStartingPoint(int circuitIdentifier) {
    String worldName = this.circuitsConfig.getString(String.valueOf(circuitIdentifier) + ".World");
    // getWorld returns null for an unknown or unloaded world name, and the Location is then built
    // with that null world.
    World world = this.plugin.getServer().getWorld(worldName);
    int x = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".StartingPoint.X");
    int y = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".StartingPoint.Y");
    int z = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".StartingPoint.Z");
    return new Location(world, x, y, z);
  }

  public World getCircuitWorld(int circuitIdentifier) {
    String worldName = this.circuitsConfig.getString(String.valueOf(circuitIdentifier) + ".World");
    return this.plugin.getServer().getWorld(worldName);
  }

  public int getNearestWaypointIndex(int circuitIdentifier, Location currentPosition)
  {
    int nearestWaypoint = -1;
    // The search starts at 100000 blocks, so waypoints farther than that are never chosen. The
    // method returns -1 when no waypoint is that close or the circuit has none.
    float nearestWaypointDistance = 100000.0F;

    // n is the zero-based position of key in iteration order, which matches the indexes
    // isGoalWaypointIndex expects.
    int n = 0;

    ConfigurationSection configSection = this.circuitsConfig.getConfigurationSection(
      String.valueOf(circuitIdentifier) + ".Waypoints");

    if (configSection != null) {
      for (String key : configSection.getKeys(false))
      {
        int x = this.circuitsConfig.getInt(circuitIdentifier + ".Waypoints." + key + ".X");
        int y = this.circuitsConfig.getInt(circuitIdentifier + ".Waypoints." + key + ".Y");
        int z = this.circuitsConfig.getInt(circuitIdentifier + ".Waypoints." + key + ".Z");

        Vector waypointPosition = new Vector(x, y, z);

        float distance = (float)currentPosition.toVector().subtract(waypointPosition).length();

        // The strict less-than keeps the earlier waypoint when two are equally near.
        if (distance < nearestWaypointDistance)
        {
          nearestWaypoint = n;
          nearestWaypointDistance = distance;
        }

        n++;
      }
    } else {
      this.plugin.logDebug("Track " + circuitIdentifier + " has no waypoints!");
    }

    return nearestWaypoint;
  }

  private int getNewCircuitIdentifier()
  {
    // Any int value can be returned, negatives included, and it becomes the circuit's top-level
    // key as text.
    return this.random.nextInt();
  }

  public int newCircuit(String circuitName, Location startingPosition, String worldName) {
    int circuitIdentifier = getNewCircuitIdentifier();

    this.circuitsConfig.set(String.valueOf(circuitIdentifier) + ".Name", circuitName);
    this.circuitsConfig.set(String.valueOf(circuitIdentifier) + ".World", worldName);
    this.circuitsConfig.set(String.valueOf(circuitIdentifier) + ".StartingPoint.X", Integer.valueOf(startingPosition.getBlockX()));
    this.circuitsConfig.set(String.valueOf(circuitIdentifier) + ".StartingPoint.Y", Integer.valueOf(startingPosition.getBlockY()));
    this.circuitsConfig.set(String.valueOf(circuitIdentifier) + ".StartingPoint.Z", Integer.valueOf(startingPosition.getBlockZ()));
    save();

    return circuitIdentifier;
  }

  public void deleteCircuit(int circuitIdentifier)
  {
    // Setting the top-level key to null removes the whole circuit subtree, including its waypoints
    // and podium positions.
    this.circuitsConfig.set(String.valueOf(circuitIdentifier), null);
    save();
  }

  public Integer getCircuitIdentifierByName(String circuitName)
  {
    // Scans circuits in key order and returns the first one whose Name matches exactly,
    // case-sensitive, or null when none does.
    for (String circuitIdentifier : this.circuitsConfig.getKeys(false))
    {
      String name = this.circuitsConfig.getString(circuitIdentifier + ".Name");

      if ((name != null) && (name.equals(circuitName))) {
        return Integer.valueOf(circuitIdentifier);
      }
    }
    return null;
  }

  public String getCircuitName(int circuitIdentifier) {
    return this.circuitsConfig.getString(circuitIdentifier + ".Name");
  }

  public void clearUnderConstructionBy(String playername)
  {
    // Stores null instead of removing the entry, so getCircuitUnderConstructionBy returns null and
    // that player's right-clicks stop adding waypoints.
    this.circuitsUnderConstruction.put(playername, null);
  }

  public void setUnderConstructionBy(String playername, int circuitIdentifier)
  {
    this.circuitsUnderConstruction.put(playername, Integer.valueOf(circuitIdentifier));
  }

  public Integer getCircuitUnderConstructionBy(String playername) {
    return this.circuitsUnderConstruction.get(playername);
  }

  public void setPodiumPosition(int circuitIdentifier, int position, Location loc)
  {
    // position is used as the key text, so setting the same position again overwrites its
    // coordinates.
    this.circuitsConfig.set(circuitIdentifier + ".PodiumPositions." + position + ".X", Integer.valueOf(loc.getBlockX()));
    this.circuitsConfig.set(circuitIdentifier + ".PodiumPositions." + position + ".Y", Integer.valueOf(loc.getBlockY()));
    this.circuitsConfig.set(circuitIdentifier + ".PodiumPositions." + position + ".Z", Integer.valueOf(loc.getBlockZ()));
    save();
  }

  public List<Location> getPodiumPositions(int circuitIdentifier)
  {
    ConfigurationSection configSection = this.circuitsConfig.getConfigurationSection(String.valueOf(circuitIdentifier) + ".PodiumPositions");

    List<Location> podiumPositions = new ArrayList<Location>();

    // Every podium Location uses the circuit's world as found by getCircuitWorld. An empty list is
    // returned when no positions are set.
    World world = getCircuitWorld(circuitIdentifier);

    if (configSection != null) {
      // Positions are read by the key names found, in place order.
      for (String key : new TreeSet<String>(configSection.getKeys(false)))
      {
        int x = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".PodiumPositions." + key + ".X");
        int y = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".PodiumPositions." + key + ".Y");
        int z = this.circuitsConfig.getInt(String.valueOf(circuitIdentifier) + ".PodiumPositions." + key + ".Z");

        podiumPositions.add(new Location(world, x, y, z));
      }
    }

    return podiumPositions;
  }
}
