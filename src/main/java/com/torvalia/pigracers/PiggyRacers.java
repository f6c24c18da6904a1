/*
 * Runs pig races as a Bukkit plug-in. onEnable reads the settings from config.yml, builds and
 * loads the circuit, race and racer managers, registers the block listener and starts a repeating
 * timer, and onDisable saves the same three managers. The timer's updateRaces and the command
 * handler reach the managers only through the getters, so both rely on onEnable having run first.
 * Commands parse their arguments, look circuits and races up by name and hand the work to a
 * manager; a false result lets the server print the usage. getEconomy turns the shared betting
 * flag off when no economy is registered.
 */
package com.torvalia.pigracers;

import java.util.Date;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PiggyRacers extends JavaPlugin {
	/**
	 * Null until onEnable; the getters return these fields as they are, so a call before enabling
	 * gets null.
	 */
	private CircuitManager circuitManager = null;
	private RaceManager raceManager = null;
	private RacerManager racerManager = null;
	private boolean debug = false;
	int raceTimeOutMinutes;
	int minimumPlayersInRace;
	int minimumSecondsBetweenRaces;
	int raceAnnounceTimeSeconds;
	/**
	 * Can turn false after startup: getEconomy clears it when no provider is found, and nothing
	 * here sets it back.
	 */
	boolean bettingEnabled;
	boolean daylightRaces;

	@Override
	public void onEnable() {
		// Copies the bundled config.yml into the data folder only when no copy exists, so an
		// edited file survives restarts.
		saveDefaultConfig();
		this.raceTimeOutMinutes = getConfig().getInt("RaceTimeOutMinutes");
		this.minimumPlayersInRace = getConfig().getInt("MinimumPlayersInRace");
		this.minimumSecondsBetweenRaces = getConfig().getInt("MinimumSecondsBetweenRaces");
		this.raceAnnounceTimeSeconds = getConfig().getInt("RaceAnnounceTimeSeconds");
		this.bettingEnabled = getConfig().getBoolean("BettingEnabled");
		this.daylightRaces = getConfig().getBoolean("DaylightRaces");
		this.debug = getConfig().getBoolean("Debug");
		// Called only for its side effect: the result is dropped, but a missing economy logs and
		// turns betting off before any /bet arrives.
		if (this.bettingEnabled) {
			getEconomy();
		}

		this.circuitManager = new CircuitManager(this);
		this.raceManager = new RaceManager(this);
		this.racerManager = new RacerManager(this);
		this.circuitManager.load();
		this.raceManager.load();
		this.racerManager.load();

		getServer().getPluginManager().registerEvents(new BlockListener(this), this);
		// Waits 400 ticks, then repeats every 400; at 20 ticks a second that is the 20-second
		// period. A sync task runs on the server's main thread.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, this::updateRaces, 400L, 400L);
	}

	@Override
	public void onDisable() {
		this.circuitManager.save();
		this.raceManager.save();
		this.racerManager.save();
	}

	/**
	 * Runs every 20 seconds: advances the active or upcoming race, then announces the race that is
	 * due first when none is running or announced and the minimum time since the last start has passed.
	 */
	private void updateRaces() {
		getRaceManager().update();
		if (getRaceManager().hasActiveRace() || (getRaceManager().getUpcomingRace() != null)
				|| (getRaceManager().getSecondsUntilNextAllowedRace() > 0)) {
			return;
		}
		// Picks the race with the earliest next start time; since before is strict, a tie keeps
		// the race met first, so start times 50, 30 and 30 seconds from now pick the second race.
		Integer nextRace = null;
		Date nextStartTime = null;
		for (String raceIdentifier : getRaceManager().getAllRaces()) {
			Date startTime = getRaceManager().getNextStartTime(Integer.parseInt(raceIdentifier));
			if ((nextStartTime == null) || startTime.before(nextStartTime)) {
				nextRace = Integer.valueOf(raceIdentifier);
				nextStartTime = startTime;
			}
		}
		// No race at all leaves nextRace null, and an earliest start still in the future waits for
		// a later run, so a race is announced only once its start time has passed.
		if ((nextRace == null) || nextStartTime.after(new Date())) {
			return;
		}
		// With the upcoming race set, the early return above fires on each following run until the
		// race manager clears it, so the same race is not announced twice.
		getRaceManager().setLastStartTime(nextRace.intValue());
		getRaceManager().setUpcomingRace(nextRace.intValue());
		getServer().broadcastMessage(
				ChatColor.GOLD + "[" + getRaceManager().getRaceName(nextRace.intValue()) + "] " + ChatColor.AQUA
						+ "A piggy race is about to start! Write " + ChatColor.WHITE + "/joinrace" + ChatColor.AQUA
						+ " to join or " + ChatColor.WHITE + "/watchrace" + ChatColor.AQUA + " to watch it!");
	}

	/**
	 * Handles the commands of plugin.yml; false makes the server show the command's usage.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Console and command blocks get a message and true, so the server prints no usage for
		// them.
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "Only players can use this command.");
			return true;
		}
		Player player = (Player) sender;
		String name = command.getName();
		try {
			// Each branch checks its argument count; too few arguments fall to the last else,
			// whose false makes the server print the usage, as with a bare /newcircuit.
			if (name.equals("newcircuit") && (args.length >= 1)) {
				int circuitIdentifier = getCircuitManager().newCircuit(args[0], player.getLocation(),
						player.getWorld().getName());
				// Marks the player as builder of this circuit, so their right-clicks become its
				// waypoints until /donecircuit clears the mark.
				getCircuitManager().setUnderConstructionBy(player.getName(), circuitIdentifier);
				player.sendMessage(ChatColor.AQUA + "Circuit " + ChatColor.GOLD + args[0] + ChatColor.AQUA
						+ " starts here. Right-click its waypoints in order and write " + ChatColor.WHITE
						+ "/donecircuit" + ChatColor.AQUA + " when done.");
			} else if (name.equals("donecircuit")) {
				getCircuitManager().clearUnderConstructionBy(player.getName());
				player.sendMessage(ChatColor.AQUA + "Circuit done.");
			} else if (name.equals("setpodium") && (args.length >= 2)) {
				// Parsed before the circuit lookup, so /setpodium Oval first gives the usage
				// rather than a circuit message.
				int place = Integer.parseInt(args[1]);
				Integer circuitIdentifier = getCircuit(player, args[0]);
				if (circuitIdentifier != null) {
					getCircuitManager().setPodiumPosition(circuitIdentifier.intValue(), place, player.getLocation());
					player.sendMessage(ChatColor.AQUA + "Podium place " + ChatColor.GOLD + place + ChatColor.AQUA
							+ " of " + ChatColor.GOLD + args[0] + ChatColor.AQUA + " set.");
				}
			} else if (name.equals("deletecircuit") && (args.length >= 1)) {
				Integer circuitIdentifier = getCircuit(player, args[0]);
				if (circuitIdentifier == null) {
					return true;
				}
				Integer raceIdentifier = getRaceManager().getRaceForCircuitIdentifier(circuitIdentifier.intValue());
				if (raceIdentifier != null) {
					player.sendMessage(ChatColor.RED + "The race " + ChatColor.GOLD
							+ getRaceManager().getRaceName(raceIdentifier.intValue()) + ChatColor.RED + " runs on "
							+ ChatColor.GOLD + args[0] + ChatColor.RED + ". Delete the race first.");
				} else {
					getCircuitManager().deleteCircuit(circuitIdentifier.intValue());
					player.sendMessage(ChatColor.AQUA + "Circuit " + ChatColor.GOLD + args[0] + ChatColor.AQUA + " deleted.");
				}
			} else if (name.equals("newrace") && (args.length >= 4)) {
				int maxRacers = Integer.parseInt(args[2]);
				int startTime = Integer.parseInt(args[3]);
				Integer circuitIdentifier = getCircuit(player, args[1]);
				if (circuitIdentifier != null) {
					getRaceManager().newRace(args[0], circuitIdentifier.intValue(), maxRacers, startTime);
					player.sendMessage(ChatColor.AQUA + "Race " + ChatColor.GOLD + args[0] + ChatColor.AQUA
							+ " created on " + ChatColor.GOLD + args[1] + ChatColor.AQUA + ".");
				}
			} else if (name.equals("deleterace") && (args.length >= 1)) {
				Integer raceIdentifier = getRaceManager().getRaceIdentifierByName(args[0]);
				if (raceIdentifier == null) {
					player.sendMessage(ChatColor.RED + "There is no race named " + ChatColor.GOLD + args[0]);
				} else {
					getRaceManager().deleteRace(raceIdentifier.intValue());
					player.sendMessage(ChatColor.AQUA + "Race " + ChatColor.GOLD + args[0] + ChatColor.AQUA + " deleted.");
				}
			} else if (name.equals("joinrace")) {
				Integer raceIdentifier = getRaceManager().getUpcomingRace();
				if (raceIdentifier == null) {
					player.sendMessage(ChatColor.RED + "There is no race to join right now.");
				} else if (raceIdentifier.equals(getRacerManager().getCurrentRaceForPlayer(player.getName()))) {
					player.sendMessage(ChatColor.RED + "You are already signed up for the race!");
				} else {
					getRacerManager().signupForRace(player.getName(), raceIdentifier.intValue());
					getRaceManager().broadcastAdvertisementRace(player.getName());
				}
			} else if (name.equals("watchrace")) {
				Integer raceIdentifier = getRaceManager().hasActiveRace() ? getRaceManager().getActiveRace()
						: getRaceManager().getUpcomingRace();
				if (raceIdentifier == null) {
					player.sendMessage(ChatColor.RED + "There is no race to watch right now.");
				} else {
					player.teleport(getCircuitManager().getCircuitStartingPoint(
							getRaceManager().getCircuitForRace(raceIdentifier.intValue())));
				}
			} else if (name.equals("bet") && !this.bettingEnabled) {
				player.sendMessage(ChatColor.RED + "Betting is off.");
			} else if (name.equals("bet") && (args.length >= 2)) {
				int amount = Integer.parseInt(args[0]);
				// getEconomy is looked up again for the format, so the reply writes the amount as
				// the economy does, such as 100.00 coins.
				if (getRaceManager().bet(player.getName(), args[1], amount)) {
					player.sendMessage(ChatColor.GREEN + "You bet " + getEconomy().format(amount) + " on "
							+ ChatColor.GOLD + args[1]);
				} else {
					player.sendMessage(ChatColor.RED + "Your bet could not be placed: the racer must be online, "
							+ "the amount above 0 and your money enough.");
				}
			} else {
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	private Integer getCircuit(CommandSender sender, String circuitName) {
		Integer circuitIdentifier = getCircuitManager().getCircuitIdentifierByName(circuitName);
		if (circuitIdentifier == null) {
			sender.sendMessage(ChatColor.RED + "There is no circuit named " + ChatColor.GOLD + circuitName);
		}
		return circuitIdentifier;
	}

	/**
	 * The economy that the server's Vault provides; without one, betting is turned off.
	 */
	public Economy getEconomy() {
		// Looked up on every call, not kept; each call without a provider logs again and turns
		// betting off.
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(
				Economy.class);
		if (economyProvider == null) {
			log("No economy found through Vault, so betting is off.");
			this.bettingEnabled = false;
			return null;
		}
		return economyProvider.getProvider();
	}

	public CircuitManager getCircuitManager() {
		return this.circuitManager;
	}

	public RaceManager getRaceManager() {
		return this.raceManager;
	}

	public RacerManager getRacerManager() {
		return this.racerManager;
	}

	public void log(String message) {
		getLogger().info(message);
	}

	public void logDebug(String message) {
		if (this.debug) {
			log(message);
		}
	}
}
