/*
 * Keeps the stored pig races in races.yml and runs one race at a time in memory, from announcement
 * through start, tracking and finish, or cancellation. Each update call first handles an active
 * race, which rebroadcasts the start and ends it after the timeout. Otherwise it counts down the
 * race chosen by setUpcomingRace, then starts or cancels it. During a race, onPlayerMove moves
 * each rider one waypoint forward at a time and gives out places at the goal. endRace then hands
 * out random item rewards, podium teleports and the bet payout, and clears the active, upcoming
 * and circuit identifiers and the per-race maps that these methods share.
 */
package com.torvalia.pigracers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RaceManager {
	private PiggyRacers plugin = null;
	private FileConfiguration racesConfig = null;
	private File racesConfigFile = null;
	/**
	 * Per race identifier, each racer's name mapped to the index of the last waypoint they
	 * reached; startRace fills it with 0 for every online racer and endRace nulls it.
	 */
	private HashMap<Integer, HashMap<String, Integer>> racePositions = new HashMap<Integer, HashMap<String, Integer>>();
	/**
	 * Per race identifier, the place the next finisher will receive; startRace sets it to 1 and
	 * each finisher raises it by one.
	 */
	private HashMap<Integer, Integer> finalRacePositions = new HashMap<Integer, Integer>();
	private Random random = new Random();
	/**
	 * Wall-clock milliseconds when startRace ran; manageActiveRaces measures the timeout from it.
	 */
	private long raceStartTime;
	/**
	 * Item type mapped to its cost against the reward budget spent in getRacePositionRewards.
	 */
	private HashMap<Material, Integer> rewardValues = new HashMap<Material, Integer>();
	/**
	 * Non-null only while a race runs; hasActiveRace, onPlayerMove and manageActiveRaces key off
	 * it.
	 */
	private Integer activeRaceIdentifier = null;
	/**
	 * Race announced by setUpcomingRace and counted down by manageUpcomingRaces; set to null when
	 * it starts, ends or is cancelled.
	 */
	private Integer upcomingRaceIdentifier = null;
	private Integer activeCircuitIdentifier = null;
	/**
	 * Milliseconds at which the countdown reaches zero.
	 */
	private long upcomingRaceStartTime = 0;
	/**
	 * Better's name mapped to the chosen racer's name; betAmounts holds the stake under the same
	 * key, so a later bet by the same player overwrites both entries.
	 */
	private HashMap<String, String> playerBets = new HashMap<String, String>();
	private HashMap<String, Integer> betAmounts = new HashMap<String, Integer>();
	/**
	 * Highest waypoint index reached so far in the race and who reached it; startRace resets both
	 * and onPlayerMove uses them to announce lead changes.
	 */
	private int leaderWaypoint = 0;
	String leaderPlayerName;
	/**
	 * Milliseconds of the last startRace; while it is 0, getSecondsUntilNextAllowedRace is
	 * negative.
	 */
	private long lastRaceTime = 0;

	/**
	 * Only fills the reward table; races.yml is read when load is called.
	 */
	RaceManager(PiggyRacers plugin) {
		this.plugin = plugin;
		resetItemRewardValues();
	}

	/**
	 * Top-level keys are race identifiers, so their count is the number of races. A missing file
	 * gives an empty configuration, and the File object is kept for save.
	 */
	public void load() {
		if (this.racesConfigFile == null) {
			this.racesConfigFile = new File(this.plugin.getDataFolder(), "races.yml");
		}
		this.racesConfig = YamlConfiguration.loadConfiguration(this.racesConfigFile);

		this.plugin.log("Loaded " + this.racesConfig.getKeys(false).size() + " pig races.");
	}

	/**
	 * Does nothing before load has run; a failed write is logged rather than thrown.
	 */
	public void save() {
		if ((this.racesConfig == null) || (this.racesConfigFile == null)) {
			return;
		}
		try {
			this.racesConfig.save(this.racesConfigFile);
		} catch (Exception ex) {
			this.plugin.log("Could not save config to " + this.racesConfigFile + ": " + ex.getMessage());
		}
	}

	/**
	 * Every cost here is positive, and the cheapest items cost 1, which lets any leftover reward
	 * budget be spent down to zero.
	 */
	private void resetItemRewardValues() {
		this.rewardValues.put(Material.COAL, 5);
		this.rewardValues.put(Material.IRON_INGOT, 10);
		this.rewardValues.put(Material.GOLD_INGOT, 50);
		this.rewardValues.put(Material.DIAMOND, 100);
		this.rewardValues.put(Material.BOOK, 30);
		this.rewardValues.put(Material.PAINTING, 30);
		this.rewardValues.put(Material.COMPASS, 50);
		this.rewardValues.put(Material.PAPER, 20);
		this.rewardValues.put(Material.SUGAR_CANE, 25);
		this.rewardValues.put(Material.MELON_SEEDS, 5);
		this.rewardValues.put(Material.PUMPKIN_SEEDS, 5);
		this.rewardValues.put(Material.SEEDS, 1);
		this.rewardValues.put(Material.RED_ROSE, 1);
		this.rewardValues.put(Material.YELLOW_FLOWER, 1);
	}

	/**
	 * Reads the Track entry under the race's key; an unknown race or missing entry gives 0.
	 */
	public int getCircuitForRace(int raceIdentifier) {
		return this.racesConfig.getInt(raceIdentifier + ".Track");
	}

	public void setNextFinalRacePosition(int raceIdentifier, int nextFinalPosition) {
		this.finalRacePositions.put(Integer.valueOf(raceIdentifier), Integer.valueOf(nextFinalPosition));
	}

	/**
	 * Unboxes the stored value, so it relies on startRace or a previous finisher having stored one
	 * for this race.
	 */
	public int getNextFinalRacePosition(int raceIdentifier) {
		return this.finalRacePositions.get(Integer.valueOf(raceIdentifier)).intValue();
	}

	/**
	 * Any int, negative values included, may become the top-level key of a new race.
	 */
	private int getNewRaceIdentifier() {
		return this.random.nextInt();
	}

	/**
	 * Scans all races and returns the first whose Name matches ignoring case, or null. Keys are
	 * parsed back with Integer.valueOf, so they must be numeric as newRace writes them.
	 */
	public Integer getRaceIdentifierByName(String name) {
		for (String raceIdentifier : this.racesConfig.getKeys(false)) {
			String raceName = this.racesConfig.getString(raceIdentifier + ".Name");
			if ((raceName != null) && (raceName.equalsIgnoreCase(name))) {
				return Integer.valueOf(raceIdentifier);
			}
		}
		return null;
	}

	/**
	 * Returns the first race whose Track equals the given circuit, or null when none does.
	 */
	public Integer getRaceForCircuitIdentifier(int circuitIdentifier) {
		for (String raceIdentifierString : this.racesConfig.getKeys(false)) {
			int raceTrackIdentifier = this.racesConfig.getInt(raceIdentifierString + ".Track");
			// Circuit identifiers may be negative. A Track of 0 never matches, so 0 from a missing
			// Track entry is not reported as a race.
			if ((raceTrackIdentifier != 0) && (raceTrackIdentifier == circuitIdentifier)) {
				return Integer.valueOf(raceIdentifierString);
			}
		}
		return null;
	}

	/**
	 * Stores the four entries under a fresh random key and writes the file at once; the returned
	 * identifier is how every other method refers to the race.
	 */
	public int newRace(String raceName, int circuitIdentifier, int maxRacers, int startTime) {
		int raceIdentifier = getNewRaceIdentifier();

		this.racesConfig.set(raceIdentifier + ".Name", raceName);
		this.racesConfig.set(raceIdentifier + ".Track", Integer.valueOf(circuitIdentifier));
		this.racesConfig.set(raceIdentifier + ".MaxRacers", Integer.valueOf(maxRacers));
		this.racesConfig.set(raceIdentifier + ".StartTime", Integer.valueOf(startTime));

		save();
		return raceIdentifier;
	}

	/**
	 * Stored as text in the pattern HH:mm dd-MM-yyyy, so seconds are lost; getNextStartTime parses
	 * the same pattern. The file is not written here.
	 */
	public void setLastStartTime(int raceIdentifier) {
		String pattern = "HH:mm dd-MM-yyyy";
		DateFormat formatter = new SimpleDateFormat(pattern);
		Date thisDate = new Date();

		this.plugin.logDebug("Setting last start time for " + raceIdentifier + " to " + thisDate);
		this.racesConfig.set(raceIdentifier + ".LastStartTime", formatter.format(thisDate));
	}

	/**
	 * Adds minimumSecondsBetweenRaces to the last start. With a gap of 600 s and a last start at
	 * 12:00, the result is 12:10. A missing or unparsable LastStartTime makes the parse throw, so
	 * it is first set to now and the result is now plus the gap.
	 */
	public Date getNextStartTime(int raceIdentifier) {
		String lastStartString = this.racesConfig.getString(raceIdentifier + ".LastStartTime");
		String pattern = "HH:mm dd-MM-yyyy";
		DateFormat formatter = new SimpleDateFormat(pattern);

		Date nextStartTime = null;
		try {
			Date lastStartTime = formatter.parse(lastStartString);
			nextStartTime = new Date(lastStartTime.getTime() + 1000 * this.plugin.minimumSecondsBetweenRaces);
		} catch (Exception ex) {
			setLastStartTime(raceIdentifier);
			Date now = new Date();
			nextStartTime = new Date(now.getTime() + 1000 * this.plugin.minimumSecondsBetweenRaces);
		}
		return nextStartTime;
	}

	/**
	 * Gathers living entities within the radius by scanning a square of chunks around the
	 * location. The HashSet keeps an entity once even when several offsets fall in the same chunk.
	 */
	private Entity[] getNearbyLivingEntities(Location location, double radius) {
		int iRadius = (int) radius;
		// Below 16 it scans one chunk each way; otherwise whole chunks: radius 50 gives (50 - 2) /
		// 16 = 3, a 7 by 7 chunk square.
		int chunkRadius = iRadius < 16 ? 1 : (iRadius - iRadius % 16) / 16;
		HashSet<Entity> radiusEntities = new HashSet<Entity>();
		for (int chX = -chunkRadius; chX <= chunkRadius; chX++) {
			for (int chZ = -chunkRadius; chZ <= chunkRadius; chZ++) {
				int x = (int) location.getX();
				int y = (int) location.getY();
				int z = (int) location.getZ();

				for (Entity entity : new Location(location.getWorld(), x + chX * 16, y, z + chZ * 16).getChunk()
						.getEntities()) {
					// Entities standing in the same block as the location are left out.
					if (((entity instanceof LivingEntity)) && (entity.getLocation().distance(location) <= radius)
							&& (!entity.getLocation().getBlock().equals(location.getBlock()))) {
						radiusEntities.add(entity);
					}
				}
			}
		}
		return radiusEntities.toArray(new Entity[radiusEntities.size()]);
	}

	public void setUpcomingRace(int raceIdentifier) {
		int circuitIdentifier = this.plugin.getRaceManager().getCircuitForRace(raceIdentifier);
		Location location = this.plugin.getCircuitManager().getCircuitStartingPoint(circuitIdentifier);
		if (this.plugin.daylightRaces) {
			// World time 1000 ticks is early morning in the game's day cycle.
			location.getWorld().setTime(1000L);
		}
		// Clear living entities around the starting point
		// Living entities within 50 blocks of the start are removed before the announcement, apart
		// from players and any in the start block itself.
		for (Entity entity : getNearbyLivingEntities(location, 50.0D)) {
			if (!(entity instanceof Player)) {
				entity.remove();
			}
		}
		this.upcomingRaceIdentifier = Integer.valueOf(raceIdentifier);
		// For example, an announce time of 300 s puts the start 300000 ms from now.
		this.upcomingRaceStartTime = (System.currentTimeMillis() + this.plugin.raceAnnounceTimeSeconds * 1000);
	}

	public Integer getUpcomingRace() {
		return this.upcomingRaceIdentifier;
	}

	public Set<String> getAllRaces() {
		// Each key is a race identifier written as text.
		return this.racesConfig.getKeys(false);
	}

	Integer getActiveRace() {
		return this.activeRaceIdentifier;
	}

	public boolean hasActiveRace() {
		return this.activeRaceIdentifier != null;
	}

	public long getSecondsUntilNextAllowedRace() {
		// Integer division rounds toward zero; with a gap of 600 s and the last race 590 s ago,
		// (600000 - 590000) / 1000 = 10.
		return (this.plugin.minimumSecondsBetweenRaces * 1000 + this.lastRaceTime - System.currentTimeMillis()) / 1000L;
	}

	/**
	 * Uses the active circuit's waypoint nearest to the destination. Players without a waypoint
	 * entry, such as those offline at the start, and finished racers are ignored. Reaching the
	 * goal gives a place; any other step forward is stored and may change the leader.
	 */
	public void onPlayerMove(String playerName, Location from, Location to) {
		if (this.activeRaceIdentifier == null) {
			return;
		}
		HashMap<String, Integer> racerWaypointIndexes = this.racePositions.get(this.activeRaceIdentifier);
		if (racerWaypointIndexes == null) {
			this.plugin.logDebug("No race positions");
			return;
		}
		Integer waypointIndexFrom = racerWaypointIndexes.get(playerName);
		Integer waypointIndexTo = this.plugin.getCircuitManager().getNearestWaypointIndex(this.activeCircuitIdentifier,
				to);
		if ((waypointIndexTo == null) || (waypointIndexFrom == null)) {
			return;
		}
		// With a stored index of 4, a nearest waypoint of 3 or 4 does nothing, 5 advances, and 6
		// is rejected by the next check.
		if (waypointIndexTo.intValue() <= waypointIndexFrom.intValue()) {
			return;
		}
		// Only accept progress to the directly following waypoint
		if (waypointIndexTo.intValue() > waypointIndexFrom.intValue() + 1) {
			return;
		}
		if (this.plugin.getRacerManager().hasFinalRacePosition(playerName)) {
			return;
		}
		if (this.plugin.getCircuitManager().isGoalWaypointIndex(this.activeCircuitIdentifier, waypointIndexTo)) {
			// The place is given first and the counter raised after it, so finishers get 1, 2, 3
			// in arrival order.
			int nextRacePosition = getNextFinalRacePosition(this.activeRaceIdentifier.intValue());

			this.plugin.getRacerManager().setFinalRacePosition(playerName, nextRacePosition);
			this.plugin.getServer()
					.broadcastMessage(
							ChatColor.GOLD + "["
									+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue())
									+ "] " + ChatColor.WHITE + playerName + ChatColor.AQUA + " came in "
									+ ChatColor.GOLD + nextRacePosition + ChatColor.AQUA + ". place!");

			setNextFinalRacePosition(this.activeRaceIdentifier.intValue(), nextRacePosition + 1);
			// Ends the race once the place equals the participant count or the third place is
			// given, whichever comes first.
			if ((nextRacePosition == this.plugin.getRacerManager()
					.getRaceParticipants(this.activeRaceIdentifier.intValue()).size()) || (nextRacePosition == 3)) {
				endRace();
			}
			return;
		}
		this.plugin.logDebug(playerName + " got to next waypoint " + waypointIndexTo);
		// The goal index is never stored, because that branch returns above.
		racerWaypointIndexes.put(playerName, waypointIndexTo);
		// A new leader is announced only when the index beats the best so far and the mover is not
		// already the leader; a leader who keeps advancing does not raise leaderWaypoint.
		if ((waypointIndexTo.intValue() > this.leaderWaypoint) && (!playerName.equals(this.leaderPlayerName))) {
			this.leaderWaypoint = waypointIndexTo.intValue();
			this.leaderPlayerName = playerName;
			this.plugin.getServer()
					.broadcastMessage(
							ChatColor.GOLD + "["
									+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue())
									+ "] " + ChatColor.WHITE + this.leaderPlayerName + ChatColor.AQUA
									+ " took the lead !");
		}
		// Stores the same map object that is already held under this key.
		this.racePositions.put(this.activeRaceIdentifier, racerWaypointIndexes);
	}

	public String getRaceName(int raceIdentifier) {
		return this.racesConfig.getString(raceIdentifier + ".Name");
	}

	public void deleteRace(int raceIdentifier) {
		// Setting the top-level key to null removes every entry of the race before the file is
		// saved.
		this.racesConfig.set(String.valueOf(raceIdentifier), null);
		save();
	}

	/**
	 * Makes the upcoming race active, resets lead tracking, and seats each online participant on a
	 * saddled pig with a carrot on a stick. Only those players get a waypoint entry of 0.
	 */
	public void startRace(int raceIdentifier) {
		this.upcomingRaceIdentifier = null;
		this.activeCircuitIdentifier = getCircuitForRace(raceIdentifier);
		this.activeRaceIdentifier = Integer.valueOf(raceIdentifier);
		this.leaderWaypoint = 0;
		this.leaderPlayerName = "";
		this.raceStartTime = new Date().getTime();

		this.plugin.logDebug("Starting race " + this.activeCircuitIdentifier);
		Location startLocation = this.plugin.getCircuitManager().getCircuitStartingPoint(this.activeCircuitIdentifier);
		World world = this.plugin.getCircuitManager().getCircuitWorld(this.activeCircuitIdentifier);
		HashMap<String, Integer> racerWaypointIndexes = new HashMap<String, Integer>();
		List<String> participants = this.plugin.getRacerManager().getRaceParticipants(raceIdentifier);
		for (String participant : participants) {
			Player player = this.plugin.getServer().getPlayer(participant);
			// Every participant's place from an earlier race is cleared, online or not.
			this.plugin.getRacerManager().clearFinalRacePosition(participant);
			if (player != null) {
				// Any held item other than air or a carrot on a stick is dropped at the player's
				// feet before the stick is put in hand.
				if ((player.getItemInHand() != null) && (player.getItemInHand().getType() != Material.AIR)
						&& (player.getItemInHand().getType() != Material.CARROT_STICK)) {
					player.getWorld().dropItemNaturally(player.getLocation(), player.getItemInHand());
					player.setItemInHand(null);
				}
				if (player.getItemInHand().getType() != Material.CARROT_STICK) {
					player.setItemInHand(new ItemStack(Material.CARROT_STICK));
				}
				// Spawned up to 3 blocks off the start in x and z, since 3 - nextInt(7) ranges
				// from -3 to 3; teleport is then called with the start point.
				Pig pig = (Pig) world.spawnEntity(
						new Location(world, 3 - this.random.nextInt(7), 0.0D, 3 - this.random.nextInt(7))
								.add(startLocation), EntityType.PIG);

				pig.setSaddle(true);
				pig.setPassenger(player);
				pig.teleport(startLocation);

				racerWaypointIndexes.put(participant, Integer.valueOf(0));
				// Set inside the loop, so the place counter is stored only when at least one
				// participant is online.
				this.finalRacePositions.put(Integer.valueOf(raceIdentifier), Integer.valueOf(1));
			}
		}
		setLastStartTime(raceIdentifier);
		// Starts the minimum gap that getSecondsUntilNextAllowedRace reports.
		this.lastRaceTime = System.currentTimeMillis();
		this.racePositions.put(Integer.valueOf(raceIdentifier), racerWaypointIndexes);
	}

	/**
	 * Does nothing without an active race. For each participant it gives rewards and podium spots
	 * for places 1 to 3, removes the vehicle and the stick, and clears the player's current race.
	 * It then settles bets, broadcasts the top three, drops flowers and clears all race state.
	 */
	public void endRace() {
		if (this.activeRaceIdentifier == null) {
			return;
		}
		boolean usingPodiums = false;
		int circuitIdentifier = this.plugin.getRaceManager().getCircuitForRace(this.activeRaceIdentifier.intValue());
		List<Location> podiumPositions = this.plugin.getCircuitManager().getPodiumPositions(circuitIdentifier);
		// Podiums are used only when the circuit has exactly three positions, indexed by place
		// minus one.
		if (podiumPositions.size() == 3) {
			usingPodiums = true;
		}
		List<String> participants = this.plugin.getRacerManager().getRaceParticipants(
				this.activeRaceIdentifier.intValue());

		HashMap<Integer, String> goalPositions = new HashMap<Integer, String>();
		String winnerName = null;
		for (String participant : participants) {
			Player player = this.plugin.getServer().getPlayer(participant);
			// The winner is taken from the stored places whether or not the player is online.
			if (this.plugin.getRacerManager().getFinalRacePosition(participant).intValue() == 1) {
				winnerName = participant;
			}
			if (player != null) {
				Integer position = this.plugin.getRacerManager().getFinalRacePosition(participant);
				if (position.intValue() == 1) {
					player.sendMessage(ChatColor.GOLD + "["
							+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue()) + "] "
							+ ChatColor.AQUA + "You won the race!! Here is your price!");
					for (ItemStack item : getRacePositionRewards(position.intValue())) {
						player.getInventory().addItem(item);
					}
					if (usingPodiums) {
						player.teleport(podiumPositions.get(0));
					}
				} else if (position.intValue() == 2) {
					player.sendMessage(ChatColor.GOLD + "["
							+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue()) + "] "
							+ ChatColor.AQUA + "Congratulations on coming " + ChatColor.GOLD + position + ChatColor.AQUA
							+ "!! Here is your price!");
					for (ItemStack item : getRacePositionRewards(position.intValue())) {
						player.getInventory().addItem(item);
					}
					if (usingPodiums) {
						player.teleport(podiumPositions.get(1));
					}
				} else if (position.intValue() == 3) {
					player.sendMessage(ChatColor.GOLD + "["
							+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue()) + "] "
							+ ChatColor.AQUA + "Congratulations on coming " + ChatColor.GOLD + position + ChatColor.AQUA
							+ "!! Here is your price!");
					for (ItemStack item : getRacePositionRewards(position.intValue())) {
						player.getInventory().addItem(item);
					}
					if (usingPodiums) {
						player.teleport(podiumPositions.get(2));
					}
				}
				// Removes whatever the player rides, normally the race pig.
				if (player.getVehicle() != null) {
					player.getVehicle().remove();
				}
				if ((player.getItemInHand() != null) && (player.getItemInHand().getType() == Material.CARROT_STICK)) {
					player.setItemInHand(null);
				}
				// Only online players are listed, keyed by their place, for the broadcast below.
				goalPositions.put(position, player.getName());
			}
			this.plugin.getRacerManager().clearCurrentRaceForPlayer(participant);
		}
		// Bets are settled on the 1st place finisher, online or not; with none, no bet wins.
		payBets(this.activeRaceIdentifier.intValue(), winnerName);
		// Announces places 1 to 3 in order, skipping any place with no online player.
		for (int goalPlace = 1; goalPlace < 4; goalPlace++) {
			String positionName = "";
			switch (goalPlace) {
			case 0:
				positionName = "WTF?";
				break;
			case 1:
				positionName = "1st";
				break;
			case 2:
				positionName = "2nd";
				break;
			case 3:
				positionName = "3rd";
				break;
			default:
				break;
			}
			if (goalPositions.containsKey(Integer.valueOf(goalPlace))) {
				this.plugin.getServer().broadcastMessage(
						ChatColor.GOLD
								+ "["
								+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue())
								+ "] " + ChatColor.GOLD + goalPositions.get(Integer.valueOf(goalPlace))
								+ ChatColor.AQUA + " came in " + ChatColor.GOLD + positionName + ChatColor.AQUA
								+ " place.");
			}
		}
		if (usingPodiums) {
			// Drop flowers above the podiums
			for (int i = 0; i < 40; i++) {
				World world = this.plugin.getCircuitManager().getCircuitWorld(circuitIdentifier);
				// Each of the 40 drops lands above a random podium at an offset of -3 to 3 in x
				// and z and 4 to 12 blocks up; nextInt(2) picks a rose or a yellow flower with
				// equal chance.
				Location spawnLocation = new Location(world, this.random.nextInt(7) - 3, 4 + this.random.nextInt(9),
						this.random.nextInt(7) - 3).add(podiumPositions.get(this.random.nextInt(3)));
				switch (this.random.nextInt(2)) {
				case 0:
					spawnLocation.getWorld().dropItem(spawnLocation, new ItemStack(Material.RED_ROSE, 1));
					break;
				case 1:
					spawnLocation.getWorld().dropItem(spawnLocation, new ItemStack(Material.YELLOW_FLOWER, 1));
				}
			}
		}
		this.plugin.logDebug("The race was completed");
		// Once both identifiers are null, update moves on to upcoming races.
		this.finalRacePositions.put(this.activeRaceIdentifier, null);
		this.racePositions.put(this.activeRaceIdentifier, null);
		this.activeCircuitIdentifier = null;
		this.activeRaceIdentifier = null;
		this.upcomingRaceIdentifier = null;
	}

	/**
	 * Reads participants from the upcoming race, clears their current race, refunds every stake
	 * and resets the bet maps and all race identifiers.
	 */
	public void cancelRace(int raceIdentifier) {
		List<String> participants = this.plugin.getRacerManager().getRaceParticipants(
				this.upcomingRaceIdentifier.intValue());
		for (String participant : participants) {
			this.plugin.getRacerManager().clearCurrentRaceForPlayer(participant);
		}
		// The stakes go back to the betters, so no bet carries over to a later race.
		for (String betterName : this.playerBets.keySet()) {
			this.plugin.getEconomy().depositPlayer(betterName, this.betAmounts.get(betterName));
		}
		this.playerBets.clear();
		this.betAmounts.clear();
		this.activeCircuitIdentifier = null;
		this.activeRaceIdentifier = null;
		this.upcomingRaceIdentifier = null;
	}

	// Picks random reward items until a value budget of 200 / position is used up
	public List<ItemStack> getRacePositionRewards(int position) {
		// The position must be positive. Place 1 gets 200, place 2 gets 100 and place 3 gets 66 by
		// integer division. Random picks repeat until the budget is exactly used, which always
		// ends because some items cost 1.
		List<ItemStack> rewards = new ArrayList<ItemStack>();
		int budget = 200 / position;
		while (budget > 0) {
			int rewardIndex = this.random.nextInt(this.rewardValues.size());
			// keySet and values of the same unchanged HashMap iterate in the same order, so one
			// index pairs a cost with its item.
			int value = ((Integer) this.rewardValues.values().toArray()[rewardIndex]).intValue();
			if ((value > 0) && (value <= budget)) {
				ItemStack reward = new ItemStack(
						(Material) this.rewardValues.keySet().toArray()[rewardIndex], 1);
				rewards.add(reward);
				budget -= value;
			}
		}
		return rewards;
	}

	/**
	 * Returns true while a race runs so update skips the upcoming race. Each call rebroadcasts the
	 * start and the /watchrace hint, and ends the race once whole minutes since the start exceed
	 * raceTimeOutMinutes.
	 */
	private boolean manageActiveRaces() {
		if (this.activeRaceIdentifier == null) {
			return false;
		}
		this.plugin.getServer().broadcastMessage(
				ChatColor.GOLD + "["
						+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue()) + "] "
						+ ChatColor.AQUA + "The race has started!!");
		this.plugin.getServer().broadcastMessage(
				ChatColor.GOLD + "["
						+ this.plugin.getRaceManager().getRaceName(this.activeRaceIdentifier.intValue()) + "] "
						+ ChatColor.AQUA + "Write " + ChatColor.WHITE + "/watchrace" + ChatColor.AQUA
						+ " to watch it!");

		Date now = new Date();
		// Minutes are rounded down: with a timeout of 5, the race ends on the first call after six
		// full minutes.
		long time = (now.getTime() - this.raceStartTime) / 60000L;
		this.plugin.logDebug("Time diff is: " + time);
		if (time > this.plugin.raceTimeOutMinutes) {
			endRace();
		}
		return true;
	}

	/**
	 * Returns false only when nothing is upcoming. A race nobody joined is cancelled at once.
	 * Under 40 s left, it starts if minimumPlayersInRace joined and is cancelled otherwise; before
	 * that it announces the time left and repeats the advertisement.
	 */
	private boolean manageUpcomingRaces() {
		if (this.upcomingRaceIdentifier == null) {
			return false;
		}
		if (this.plugin.getRacerManager().getRaceParticipants(this.upcomingRaceIdentifier.intValue()).size() == 0) {
			this.plugin.getServer().broadcastMessage(
					ChatColor.RED
							+ "The "
							+ ChatColor.GOLD
							+ this.plugin.getRaceManager().getRaceName(this.upcomingRaceIdentifier.intValue())
							+ ChatColor.RED + " race was cancelled. No racers joined!");

			cancelRace(this.upcomingRaceIdentifier.intValue());
			return true;
		}

		// For example, 95 s left shows 1 minute, 45 s shows seconds, and 39 s starts or cancels
		// the race.
		long timeSeconds = (this.upcomingRaceStartTime - System.currentTimeMillis()) / 1000L;
		if (timeSeconds < 40L) {
			if (this.plugin.getRacerManager().getRaceParticipants(this.upcomingRaceIdentifier.intValue()).size() >= this.plugin.minimumPlayersInRace) {
				this.plugin.getServer().broadcastMessage(
						ChatColor.GOLD
								+ "["
								+ this.plugin.getRaceManager().getRaceName(this.upcomingRaceIdentifier.intValue())
								+ "] " + "****** GO GO GO! ******");
				startRace(this.upcomingRaceIdentifier.intValue());
			} else {
				this.plugin.getServer().broadcastMessage(
						ChatColor.RED
								+ "The "
								+ ChatColor.GOLD
								+ this.plugin.getRaceManager().getRaceName(this.upcomingRaceIdentifier.intValue())
								+ ChatColor.RED + " race was cancelled. Not enough racers joined!");

				cancelRace(this.upcomingRaceIdentifier.intValue());
			}
		} else if (timeSeconds <= 60L) {
			this.plugin.getServer().broadcastMessage(
					ChatColor.GOLD + "["
							+ this.plugin.getRaceManager().getRaceName(this.upcomingRaceIdentifier.intValue())
							+ "] " + ChatColor.AQUA + "The piggy race starts in " + timeSeconds + " seconds...");

			broadcastAdvertisementRace(null);
		} else {
			long minutes = timeSeconds / 60L;
			this.plugin.getServer().broadcastMessage(
					ChatColor.GOLD + "["
							+ this.plugin.getRaceManager().getRaceName(this.upcomingRaceIdentifier.intValue())
							+ "] " + ChatColor.AQUA + "The piggy race will start in " + minutes + ChatColor.AQUA
							+ " minutes!");

			broadcastAdvertisementRace(null);
		}
		return true;
	}

	/**
	 * Lists every signed-up racer, then suggests a bet on the given racer or a random one. With a
	 * null name at least one racer is needed, which manageUpcomingRaces ensures by cancelling
	 * empty races first.
	 */
	public void broadcastAdvertisementRace(String specificRacerName) {
		int racerNumber = 1;
		if (this.upcomingRaceIdentifier == null) {
			return;
		}
		String raceName = getRaceName(this.upcomingRaceIdentifier.intValue());
		List<String> racers = this.plugin.getRacerManager().getRaceParticipants(
				this.upcomingRaceIdentifier.intValue());
		for (String racerName : racers) {
			this.plugin.getServer().broadcastMessage(
					ChatColor.GOLD + " " + racerNumber + ") " + ChatColor.WHITE + racerName + ChatColor.AQUA
							+ " is signed up for the race!");

			racerNumber++;
		}
		String racerName = specificRacerName;
		if (racerName == null) {
			racerName = racers.get(this.random.nextInt(racers.size()));
		}
		if (this.plugin.bettingEnabled) {
			this.plugin.getServer().broadcastMessage(
					ChatColor.AQUA + "Write " + ChatColor.WHITE + "/bet 100 " + racerName + ChatColor.AQUA
							+ " to bet 100 on " + racerName + "!");
		}
		this.plugin.getServer().broadcastMessage(
				ChatColor.AQUA + "Write " + ChatColor.WHITE + "/joinrace" + ChatColor.AQUA + " to join or "
						+ ChatColor.WHITE + "/watchrace" + ChatColor.AQUA + " to watch it!");
	}

	/**
	 * Returns false with nothing changed unless the chosen racer is online, the amount is positive
	 * and the better can pay. The stake is withdrawn at once and the pick is stored under the
	 * racer's own name so payBets can compare it with the winner.
	 */
	public boolean bet(String playerName, String bettedPlayerName, int amount) {
		Player bettedPlayer = this.plugin.getServer().getPlayer(bettedPlayerName);
		if (bettedPlayer == null) {
			return false;
		}
		if (amount <= 0) {
			return false;
		}
		if (!this.plugin.getEconomy().has(playerName, amount)) {
			return false;
		}
		this.plugin.getEconomy().withdrawPlayer(playerName, amount);

		this.playerBets.put(playerName, bettedPlayer.getName());
		this.betAmounts.put(playerName, Integer.valueOf(amount));

		return true;
	}

	/**
	 * The pot is every stake, split evenly among those who picked the winner, with the remainder
	 * dropped. Stakes of 100, 100 and 55 with two winners pay 127 each. With no winning bet
	 * nothing is paid, and the bet maps are cleared in every case.
	 */
	public void payBets(int raceIdentifier, String winnerName) {
		Set<String> betWinners = new HashSet<String>();
		int totalPrize = 0;
		for (String betterName : this.playerBets.keySet()) {
			if (this.playerBets.get(betterName).equals(winnerName)) {
				betWinners.add(betterName);
			}
			totalPrize += this.betAmounts.get(betterName).intValue();
		}
		if (betWinners.size() > 0) {
			// The winners share the whole pot
			int prize = totalPrize / betWinners.size();
			for (String betWinner : betWinners) {
				this.plugin.getEconomy().depositPlayer(betWinner, prize);
				Player player = this.plugin.getServer().getPlayer(betWinner);
				if (player != null) {
					player.sendMessage(ChatColor.GREEN + "You won " + this.plugin.getEconomy().format(prize)
							+ " for betting on " + ChatColor.GOLD + winnerName);
				}
			}
			for (String betterName : this.playerBets.keySet()) {
				if (!betWinners.contains(betterName)) {
					Player player = this.plugin.getServer().getPlayer(betterName);
					if (player != null) {
						player.sendMessage(ChatColor.GREEN + "Your bet was lost");
					}
				}
			}
		} else {
			for (String betterName : this.playerBets.keySet()) {
				Player player = this.plugin.getServer().getPlayer(betterName);
				if (player != null) {
					player.sendMessage(ChatColor.GREEN + "No one won any bets");
				}
			}
		}
		this.playerBets.clear();
		this.betAmounts.clear();
	}

	/**
	 * Each call handles the active race if there is one, otherwise the upcoming race, never both.
	 */
	public void update() {
		if (manageActiveRaces()) {
			return;
		}
		if (manageUpcomingRaces()) {
			return;
		}
	}
}
