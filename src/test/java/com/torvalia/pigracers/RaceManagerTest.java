/*
 * Follows a race through the timer runs of RaceManager: the countdown after announcement,
 * cancellation when too few or no racers joined with bets refunded, the start with racers on
 * saddled pigs, progress from waypoint to waypoint, the end at three finishers or at the time-out,
 * and podium prizes with bet payouts. Most tests use QUICK_RACES with startRace, whose first
 * 20-second run announces Derby and whose second starts it.
 */
package com.torvalia.pigracers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Location;
import org.junit.Test;

public class RaceManagerTest extends StandInTestBase {
	@Test
	public void upcomingRaceCountsDownThenIsCancelledWithTooFewRacers() throws Exception {
		start("MinimumSecondsBetweenRaces: 0", "RaceAnnounceTimeSeconds: 200");
		int race = circuitAndRace();
		this.plugin.getRacerManager().signupForRace("alice", race);
		console("wait 20");
		// Ticks run without real waiting, so about 200 seconds remain at the second run; they show
		// as 3 minutes, while the 50 of the next test show as seconds.
		String printed = console("wait 20");
		assertTrue(printed.contains("[broadcast] [Derby] The piggy race will start in 3 minutes!"));
		assertTrue(printed.contains("[broadcast]  1) alice is signed up for the race!"));
		assertTrue(printed.contains("[broadcast] Write /bet 100 alice to bet 100 on alice!"));

		this.server.stop();
		// The restart reloads Derby and alice's signup; with QUICK_RACES the start comes at once,
		// and a lone racer is too few.
		start(QUICK_RACES);
		console("alice move 1 64 1", "carol money 150", "carol /bet 100 alice");
		printed = startRace(race);
		assertTrue(printed.contains("[broadcast] The Derby race was cancelled. Not enough racers joined!"));
		// carol's 100 goes back, restoring her 150, and alice's current race becomes 0.
		assertTrue(printed.contains("[economy] carol 100.00 coins, balance 150.00 coins"));
		assertEquals(0, this.plugin.getRacerManager().getCurrentRaceForPlayer("alice").intValue());
	}

	@Test
	public void countdownInSecondsWithoutBetsAndCancellationWithoutRacers() throws Exception {
		start("MinimumSecondsBetweenRaces: 0", "RaceAnnounceTimeSeconds: 50", "BettingEnabled: false");
		int race = circuitAndRace();
		this.plugin.getRacerManager().signupForRace("alice", race);
		console("wait 20");
		String printed = console("wait 20");
		// Either 49 or 50 can show, as a second boundary may pass between announcement and
		// countdown.
		assertTrue(printed.matches("(?s).*\\[Derby\\] The piggy race starts in (49|50) seconds\\.\\.\\..*"));
		assertFalse(printed.contains("/bet"));

		// With alice gone no one is signed up, which gives the no-racers message rather than the
		// too-few one.
		this.plugin.getRacerManager().clearCurrentRaceForPlayer("alice");
		assertTrue(console("wait 20").contains("[broadcast] The Derby race was cancelled. No racers joined!"));
	}

	@Test
	public void raceStartsWithRacersOnSaddledPigs() throws Exception {
		start(QUICK_RACES);
		int race = circuitAndRace();
		// The diamond alice holds is dropped at the start, 0 64 0, and a carrot stick takes its
		// place.
		console("alice hold DIAMOND");
		String printed = startRace(race, "alice", "bob");
		assertTrue(printed.contains("[broadcast] [Derby] ****** GO GO GO! ******"));
		assertTrue(printed.contains("[drop] 1 DIAMOND at 0.0 64.0 0.0"));
		assertTrue(printed.contains("[hand] alice holds 1 CARROT_STICK"));
		assertTrue(printed.contains("[saddle] PIG saddled"));
		assertTrue(printed.contains("[mount] bob rides PIG"));
		assertTrue(this.server.getPlayer("alice").isInsideVehicle());
	}

	@Test
	public void racersAdvanceWaypointByWaypointToTheirPlaces() throws Exception {
		start(QUICK_RACES);
		startRace(circuitAndRace(), "alice", "bob");
		// Waypoints count only in order: bob skips 20 64 0, so reaching 0 64 20 prints nothing.
		assertEquals("", console("bob move 0 64 20"));
		assertTrue(console("alice move 20 64 0").contains("[broadcast] [Derby] alice took the lead !"));
		assertTrue(console("alice move 0 64 20").contains("[broadcast] [Derby] alice came in 1. place!"));
		// The race stays active while bob is still riding and ends when he, the last racer,
		// finishes.
		assertTrue(this.plugin.getRaceManager().hasActiveRace());
		String printed = console("bob move 20 64 0", "bob move 0 64 20");
		assertFalse(printed.contains("took the lead"));
		assertTrue(printed.contains("[broadcast] [Derby] bob came in 2. place!"));
		assertFalse(this.plugin.getRaceManager().hasActiveRace());
	}

	@Test
	public void raceEndsAtThreeFinishersOrAfterTheTimeOut() throws Exception {
		start(QUICK_RACES);
		startRace(circuitAndRace(), "alice", "bob", "carol", "dave");
		console("alice move 20 64 0", "alice move 0 64 20", "bob move 20 64 0", "bob move 0 64 20", "carol move 20 64 0");
		String printed = console("carol move 0 64 20");
		// The third finisher ends the race at once, leaving dave without a place.
		assertTrue(printed.contains("[broadcast] [Derby] carol came in 3rd place."));
		assertFalse(printed.contains("dave came in"));
		assertFalse(this.plugin.getRaceManager().hasActiveRace());

		this.server.stop();
		// A time-out of -1 minutes has already passed when the race starts, so the next run ends
		// it with no winner.
		start("MinimumSecondsBetweenRaces: 0", "RaceAnnounceTimeSeconds: 30", "RaceTimeOutMinutes: -1");
		startRace(this.plugin.getRaceManager().getRaceIdentifierByName("Derby"), "alice", "bob");
		console("carol money 150", "carol /bet 100 alice");
		printed = console("wait 20");
		assertTrue(printed.contains("[to carol] No one won any bets"));
		assertTrue(printed.contains("[broadcast] [Derby] The race has started!!"));
		assertTrue(printed.contains("[remove] PIG"));
		assertFalse(this.plugin.getRaceManager().hasActiveRace());
	}

	@Test
	public void endRewardsThePodiumAndPaysTheBetsOnTheWinner() throws Exception {
		start(QUICK_RACES);
		int race = circuitAndRace();
		int circuit = this.plugin.getRaceManager().getCircuitForRace(race);
		for (int place = 1; place <= 3; place++) {
			this.plugin.getCircuitManager().setPodiumPosition(circuit, place, new Location(this.server, 100 + place, 70, 0));
		}
		startRace(race, "alice", "bob");
		console("carol money 150", "dave money 50");
		assertTrue(this.plugin.getRaceManager().bet("carol", "alice", 100));
		assertTrue(this.plugin.getRaceManager().bet("dave", "bob", 50));
		console("alice move 20 64 0", "alice move 0 64 20", "bob move 20 64 0");

		String printed = console("bob move 0 64 20");
		assertTrue(printed.contains("[to alice] [Derby] You won the race!! Here is your price!"));
		assertTrue(printed.contains("[give] alice gets 1 "));
		assertTrue(printed.contains("[to bob] [Derby] Congratulations on coming 2!! Here is your price!"));
		// Winners are teleported to their podium places, 101 70 0 for first and 102 70 0 for
		// second.
		assertTrue(printed.contains("[teleport] alice to 101.0 70.0 0.0"));
		assertTrue(printed.contains("[teleport] bob to 102.0 70.0 0.0"));
		assertTrue(printed.contains("[drop] 1 RED_ROSE") || printed.contains("[drop] 1 YELLOW_FLOWER"));
		assertTrue(printed.indexOf("alice came in 1st place.") < printed.indexOf("bob came in 2nd place."));
		assertTrue(printed.contains("[hand] bob holds 1 AIR"));
		assertEquals(2, printed.split("\\[remove\\] PIG").length - 1);
		assertEquals(0, this.plugin.getRacerManager().getCurrentRaceForPlayer("bob").intValue());
		// carol's 100 on the winner brings 150; dave's 50 on bob is lost.
		assertTrue(printed.contains("[to carol] You won 150.00 coins for betting on alice"));
		assertTrue(printed.contains("[to dave] Your bet was lost"));
	}
}
