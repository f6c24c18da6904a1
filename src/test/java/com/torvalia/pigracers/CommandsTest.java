/*
 * Drives each command of PiggyRacers.onCommand through console lines typed as players, checking
 * the printed replies and the managers' state afterwards. startWithRace gives quick race settings
 * plus the Oval circuit and the Derby race; the refusal tests check the usage text printed when
 * the handler returns false and the messages for unknown names.
 */
package com.torvalia.pigracers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Location;
import org.junit.Test;

public class CommandsTest extends StandInTestBase {
	private void startWithRace() throws Exception {
		start(QUICK_RACES);
		circuitAndRace();
	}

	@Test
	public void newCircuitStartsAtThePlayerAndTakesRightClicks() throws Exception {
		start();
		// alice stands at 3 64 4 and clicks 5 64 0, so the checks below show the circuit starts
		// where the player stood, not at the first waypoint.
		console("alice move 3 64 4");
		assertTrue(console("alice /newcircuit Oval").contains("Right-click its waypoints in order and write /donecircuit when done."));
		assertTrue(console("alice click 5 64 0").contains("[to alice] Waypoint added to track"));
		Location start = this.plugin.getCircuitManager().getCircuitStartingPoint(
				this.plugin.getCircuitManager().getCircuitIdentifierByName("Oval"));
		assertEquals(3, start.getBlockX());
		assertEquals(4, start.getBlockZ());
	}

	@Test
	public void doneCircuitEndsTheRightClicks() throws Exception {
		start();
		console("alice /newcircuit Oval", "alice /donecircuit");
		assertFalse(console("alice click 5 64 0").contains("Waypoint added"));
	}

	@Test
	public void setPodiumPutsThePlaceAtThePlayer() throws Exception {
		startWithRace();
		console("builder move 101 70 0", "builder /setpodium Oval 1");
		// Podium places count from 1 but the list from 0, so place 1 is element 0.
		Location podium = this.plugin.getCircuitManager().getPodiumPositions(
				this.plugin.getCircuitManager().getCircuitIdentifierByName("Oval")).get(0);
		assertEquals(101, podium.getBlockX());
		assertEquals(70, podium.getBlockY());
	}

	@Test
	public void deleteCircuitDeletesACircuitWithoutRace() throws Exception {
		startWithRace();
		// The race goes first, since /deletecircuit refuses a circuit a race still runs on.
		console("builder /deleterace Derby");
		assertTrue(console("builder /deletecircuit Oval").contains("[to builder] Circuit Oval deleted."));
		assertNull(this.plugin.getCircuitManager().getCircuitIdentifierByName("Oval"));
	}

	@Test
	public void circuitCommandsRefuse() throws Exception {
		// Written before start, so the plug-in loads circuit -7 and race 5 on it; the negative
		// identifier still resolves by name.
		File data = new File(this.folder.getRoot(), "plugins/PiggyRacers");
		data.mkdirs();
		Files.write(new File(data, "circuits.yml").toPath(), "'-7': {Name: Oval, World: world}\n".getBytes());
		Files.write(new File(data, "races.yml").toPath(), "'5': {Name: Derby, Track: -7}\n".getBytes());
		start();
		assertEquals("[to CONSOLE] Only players can use this command.\n", console("console /newcircuit Oval"));
		// A missing name falls through to false, so the usage line is all that is printed.
		assertEquals("[to alice] /newcircuit <name>\n", console("alice /newcircuit"));
		// first is not a number, so the NumberFormatException path also prints the usage.
		assertEquals("[to alice] /setpodium <circuit> <place>\n", console("alice /setpodium Oval first"));
		assertTrue(console("alice /setpodium Nope 1").contains("There is no circuit named Nope"));
		assertTrue(console("alice /deletecircuit Oval").contains("The race Derby runs on Oval. Delete the race first."));
		assertNotNull(this.plugin.getCircuitManager().getCircuitIdentifierByName("Oval"));
	}

	@Test
	public void newRaceRunsOnTheNamedCircuit() throws Exception {
		startWithRace();
		int race = this.plugin.getRaceManager().getRaceIdentifierByName("Derby");
		assertEquals(this.plugin.getCircuitManager().getCircuitIdentifierByName("Oval").intValue(),
				this.plugin.getRaceManager().getCircuitForRace(race));
	}

	@Test
	public void deleteRaceDeletesIt() throws Exception {
		startWithRace();
		assertTrue(console("builder /deleterace Derby").contains("[to builder] Race Derby deleted."));
		assertNull(this.plugin.getRaceManager().getRaceIdentifierByName("Derby"));
	}

	@Test
	public void raceCommandsRefuse() throws Exception {
		startWithRace();
		assertTrue(console("builder /newrace Cup Nope 8 0").contains("There is no circuit named Nope"));
		// many as the racer count prints the usage even though the circuit Oval exists.
		assertEquals("[to builder] /newrace <name> <circuit> <maxracers> <starttime>\n", console("builder /newrace Cup Oval many 0"));
		assertTrue(console("builder /deleterace Nope").contains("There is no race named Nope"));
		assertNull(this.plugin.getRaceManager().getRaceIdentifierByName("Cup"));
	}

	@Test
	public void joinRaceSignsUpForTheUpcomingRace() throws Exception {
		startWithRace();
		// With no gap required between races, one 20-second run announces Derby, giving /joinrace
		// an upcoming race.
		console("wait 20");
		assertTrue(console("alice /joinrace").contains("[broadcast]  1) alice is signed up for the race!"));
		assertEquals(this.plugin.getRaceManager().getUpcomingRace(), this.plugin.getRacerManager().getCurrentRaceForPlayer("alice"));
	}

	@Test
	public void watchRaceTeleportsToTheStart() throws Exception {
		startWithRace();
		// carol first walks away from the start, so the teleport shown takes her back to the
		// circuit's starting point.
		console("carol move 40 64 40", "wait 20");
		assertEquals("[teleport] carol to 0.0 64.0 0.0\n", console("carol /watchrace"));
	}

	@Test
	public void joiningAndWatchingRefuse() throws Exception {
		startWithRace();
		// Before any timer run there is neither an upcoming nor an active race.
		assertTrue(console("alice /joinrace").contains("There is no race to join right now."));
		assertTrue(console("alice /watchrace").contains("There is no race to watch right now."));
		console("wait 20", "alice /joinrace");
		assertEquals("[to alice] You are already signed up for the race!\n", console("alice /joinrace"));
	}

	@Test
	public void betIsPlacedWithTheEconomy() throws Exception {
		startWithRace();
		// carol has 150 before the bet, so taking 100 leaves the 50 the economy line reports.
		console("alice move 1 64 1", "carol money 150");
		String printed = console("carol /bet 100 alice");
		assertTrue(printed.contains("[economy] carol -100.00 coins, balance 50.00 coins"));
		assertTrue(printed.contains("[to carol] You bet 100.00 coins on alice"));
	}

	@Test
	public void betsRefuse() throws Exception {
		startWithRace();
		// carol has 50: 100 is more than that, 0 is not above 0, and zed is no online racer, so
		// all three are refused.
		console("alice move 1 64 1", "carol money 50");
		assertTrue(console("carol /bet 100 alice").contains("could not be placed"));
		assertTrue(console("carol /bet 0 alice").contains("could not be placed"));
		assertTrue(console("carol /bet 10 zed").contains("could not be placed"));
		assertEquals("[to carol] /bet <amount> <racer>\n", console("carol /bet ten alice"));
		// A fresh start with BettingEnabled false; the off check comes before the argument count,
		// so a well-formed bet gets only this message.
		this.server.stop();
		start("BettingEnabled: false");
		assertEquals("[to carol] Betting is off.\n", console("carol /bet 10 alice"));
	}
}
