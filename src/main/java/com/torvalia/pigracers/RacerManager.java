/*
 * Keeps each racer's race state in racers.yml in the plugin's data folder, with one top-level
 * section per racer name holding CurrentRace, FinalRacePosition and LastWaypointIndex. load must
 * run before any getter or setter, since they all read the configuration it creates. Setting or
 * clearing the current race writes the file at once, while final-position changes stay in memory
 * until save runs.
 */
package com.torvalia.pigracers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class RacerManager
{
	private PiggyRacers plugin				= null;
	private FileConfiguration racersConfig	= null;
	private File racersConfigFile			= null;
	
	
	RacerManager(PiggyRacers instance)
	{
		this.plugin = instance;
	}

	public void load()
	{
		if (this.racersConfigFile == null) 
		{
			this.racersConfigFile = new File(this.plugin.getDataFolder(), "racers.yml");
		}

		// Calling load again replaces the in-memory configuration, so unsaved final positions are
		// lost.
		this.racersConfig		= YamlConfiguration.loadConfiguration(this.racersConfigFile);

		Set<String> keys = this.racersConfig.getKeys(false);

		plugin.log("Loaded " + keys.size() + " racers.");
	}

	public void save() 
	{
		// Before load has run there is nothing to write, so save does nothing.
		if ((this.racersConfig == null) || (this.racersConfigFile == null)) 
		{
			return;
		}

		try
		{
			this.racersConfig.save(this.racersConfigFile);
		} 
		catch (Exception ex) 
		{
			this.plugin.log("Could not save config to " + this.racersConfigFile + ": " + ex.getMessage());
		}
	}
	
	public int getLastWaypointIndexForRacer(String racerName)
	{
		return this.racersConfig.getInt(racerName + ".LastWaypointIndex");
	}
	
	public Integer getCurrentRaceForPlayer(String playerName)
	{
		// getInt gives 0 when the key is absent, so a racer with no current race reports race 0.
		return this.racersConfig.getInt(playerName + ".CurrentRace");
	}
	
	public void setCurrentRaceForPlayer(String playerName, int raceIdentifier)
	{
		this.racersConfig.set(playerName + ".CurrentRace", raceIdentifier);
		
		save();
	}
	
	public void clearCurrentRaceForPlayer(String playerName)
	{
		this.racersConfig.set(playerName + ".CurrentRace", null);

		save();
	}	

	public boolean signupForRace(String racerName, int raceIdentifier)
	{		
		setCurrentRaceForPlayer(racerName, raceIdentifier);
		
		return true;
	}
	
	public List<String> getRaceParticipants(int raceIdentifier)
	{
		List<String> participants = new ArrayList<String>();
		
		Set<String> racers = this.racersConfig.getKeys(false);
		
		for (String racerName : racers)
		{
			// A racer with no CurrentRace reads as 0, so asking for race 0 also returns every
			// racer not signed up.
			int racerRace = this.racersConfig.getInt(racerName + ".CurrentRace");
			
			if (racerRace == raceIdentifier)
			{
				participants.add(racerName);
			}
		}

		return participants;
	}

	public Integer getFinalRacePosition(String playerName)
	{
		return this.racersConfig.getInt(playerName + ".FinalRacePosition");
	}

	public void setFinalRacePosition(String playerName, int position)
	{
		this.racersConfig.set(playerName + ".FinalRacePosition", position);
	}

	public boolean hasFinalRacePosition(String playerName)
	{
		// 0 stands for no position, so a stored position of 0 counts as none.
		if (this.racersConfig.getInt(playerName + ".FinalRacePosition") == 0)
			return false;
	
		return true;
	}

	public void clearFinalRacePosition(String playerName)
	{
		this.racersConfig.set(playerName + ".FinalRacePosition", null);
	}
}
