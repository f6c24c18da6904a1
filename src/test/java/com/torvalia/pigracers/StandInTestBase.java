package com.torvalia.pigracers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * Loads the plug-in from plugin.yml into the stand-in server, in a folder of its own, and runs
 * console lines there; the scheduler's ticks run without waiting.
 */
public abstract class StandInTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/** Races announced at once and started on the timer's next run. */
	protected static final String[] QUICK_RACES = { "MinimumSecondsBetweenRaces: 0", "RaceAnnounceTimeSeconds: 30" };
	protected StandInServer server;
	protected PiggyRacers plugin;

	/** Starts the server; settings such as "RaceAnnounceTimeSeconds: 30" replace those of the shipped config.yml. */
	protected String start(String... settings) throws Exception {
		if (settings.length > 0) {
			String config = new String(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), StandardCharsets.UTF_8);
			for (String setting : settings) {
				config = config.replaceAll("(?m)^" + setting.split(":")[0] + ":.*", setting);
			}
			File file = new File(this.folder.getRoot(), "plugins/PiggyRacers/config.yml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		this.server = new StandInServer(this.folder.getRoot(), new PrintStream(this.output, true));
		this.server.realTime = false;
		this.plugin = (PiggyRacers) this.server.start();
		return console();
	}

	/** Runs the lines and returns what the server printed. */
	protected String console(String... lines) {
		for (String line : lines) {
			this.server.console(line);
		}
		String printed = new String(this.output.toByteArray(), StandardCharsets.UTF_8);
		this.output.reset();
		return printed;
	}

	/**
	 * Circuit "Oval" from 0 64 0 with the waypoints 0 64 0, 20 64 0 and 0 64 20, and the race "Derby"
	 * on it, built through the commands; returns the race.
	 */
	protected int circuitAndRace() {
		console("builder /newcircuit Oval", "builder click 0 64 0", "builder click 20 64 0", "builder click 0 64 20",
				"builder /donecircuit", "builder /newrace Derby Oval 8 0");
		return this.plugin.getRaceManager().getRaceIdentifierByName("Derby").intValue();
	}

	/** Signs the racers up for the race as they join, then lets the timer announce and start it. */
	protected String startRace(int race, String... racers) {
		for (String racer : racers) {
			this.server.player(racer);
			this.plugin.getRacerManager().signupForRace(racer, race);
		}
		return console("wait 20", "wait 20");
	}
}
