/*
 * Checks the plug-in across restarts and on the timer: what one run saves is loaded by the next,
 * and a due race is announced once, only when the minimum time between races has passed.
 */
package com.torvalia.pigracers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.junit.Test;

public class PiggyRacersTest extends StandInTestBase {
	@Test
	public void secondStartReadsBackWhatTheFirstSaved() throws Exception {
		String log = start();
		assertTrue(new File(this.folder.getRoot(), "plugins/PiggyRacers/config.yml").exists());
		assertTrue(log, log.contains("Loaded 0 circuits.") && log.contains("Loaded 0 pig races.") && log.contains("Loaded 0 racers."));
		int race = circuitAndRace();
		this.plugin.getRacerManager().signupForRace("alice", race);
		// Stopping runs onDisable, whose saves are what the second start loads back.
		this.server.stop();

		log = start();
		assertTrue(log, log.contains("Loaded 1 circuits.") && log.contains("Loaded 1 pig races.") && log.contains("Loaded 1 racers."));
		assertEquals("Oval", this.plugin.getCircuitManager().getCircuitName(this.plugin.getRaceManager().getCircuitForRace(race)));
		assertEquals(race, this.plugin.getRacerManager().getCurrentRaceForPlayer("alice").intValue());
	}

	@Test
	public void dueRaceIsAnnouncedOnceOnTheTimer() throws Exception {
		start("MinimumSecondsBetweenRaces: 0", "RaceAnnounceTimeSeconds: 300");
		int race = circuitAndRace();
		// Two pigs, about 42 and 60 blocks from the start at 0 64 0; the announcement removes only
		// the nearer one and leaves the signed-up alice in place.
		this.server.spawnEntity(new Location(this.server, 30, 64, 30), EntityType.PIG);
		this.server.spawnEntity(new Location(this.server, 60, 64, 0), EntityType.PIG);
		this.plugin.getRacerManager().signupForRace("alice", race);
		console("alice move 10 64 10");

		String printed = console("wait 20");
		assertFalse(printed.contains("[remove] alice"));
		assertTrue(printed.contains("[time] world set to 1000"));
		assertTrue(printed.contains("[remove] PIG at 30.0 64.0 30.0"));
		assertFalse(printed.contains("[remove] PIG at 60.0"));
		assertTrue(printed.contains("[broadcast] [Derby] A piggy race is about to start! Write /joinrace to join or /watchrace to watch it!"));
		assertEquals(race, this.plugin.getRaceManager().getUpcomingRace().intValue());
		// With the upcoming race now set, the next run does not announce again.
		assertFalse(console("wait 20").contains("about to start"));
	}

	@Test
	public void noRaceIsAnnouncedBeforeTheMinimumTimeBetweenRaces() throws Exception {
		// The shipped minimum time between races keeps the first run from announcing anything.
		start();
		circuitAndRace();
		assertFalse(console("wait 20").contains("about to start"));
		assertEquals(null, this.plugin.getRaceManager().getUpcomingRace());
	}
}
