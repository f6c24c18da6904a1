package com.torvalia.pigracers;

import java.util.Date;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PiggyRacers extends JavaPlugin {
	private CircuitManager circuitManager = null;
	private RaceManager raceManager = null;
	private RacerManager racerManager = null;
	private boolean debug = false;
	int raceTimeOutMinutes;
	int minimumPlayersInRace;
	int minimumSecondsBetweenRaces;
	int raceAnnounceTimeSeconds;
	boolean bettingEnabled;
	boolean daylightRaces;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		this.raceTimeOutMinutes = getConfig().getInt("RaceTimeOutMinutes");
		this.minimumPlayersInRace = getConfig().getInt("MinimumPlayersInRace");
		this.minimumSecondsBetweenRaces = getConfig().getInt("MinimumSecondsBetweenRaces");
		this.raceAnnounceTimeSeconds = getConfig().getInt("RaceAnnounceTimeSeconds");
		this.bettingEnabled = getConfig().getBoolean("BettingEnabled");
		this.daylightRaces = getConfig().getBoolean("DaylightRaces");
		this.debug = getConfig().getBoolean("Debug");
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
		Integer nextRace = null;
		Date nextStartTime = null;
		for (String raceIdentifier : getRaceManager().getAllRaces()) {
			Date startTime = getRaceManager().getNextStartTime(Integer.parseInt(raceIdentifier));
			if ((nextStartTime == null) || startTime.before(nextStartTime)) {
				nextRace = Integer.valueOf(raceIdentifier);
				nextStartTime = startTime;
			}
		}
		if ((nextRace == null) || nextStartTime.after(new Date())) {
			return;
		}
		getRaceManager().setLastStartTime(nextRace.intValue());
		getRaceManager().setUpcomingRace(nextRace.intValue());
		getServer().broadcastMessage(
				ChatColor.GOLD + "[" + getRaceManager().getRaceName(nextRace.intValue()) + "] " + ChatColor.AQUA
						+ "A piggy race is about to start! Write " + ChatColor.WHITE + "/joinrace" + ChatColor.AQUA
						+ " to join or " + ChatColor.WHITE + "/watchrace" + ChatColor.AQUA + " to watch it!");
	}

	/**
	 * The economy that the server's Vault provides; without one, betting is turned off.
	 */
	public Economy getEconomy() {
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
