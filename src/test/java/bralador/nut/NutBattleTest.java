/*
 * Runs real battles against sample robots and inspects what Nut left behind: its results, its
 * printed output and its saved statistics files. Each battle reports through a Battle listener,
 * and battle() fails whenever Nut was banned in any round, showing its output as the reason. The
 * melee test depends on order: old files are deleted, one battle writes statistics, and a second
 * battle must find them.
 */
package bralador.nut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/**
 * Battles in Robocode's engine, on the robots folder that -DROBOTPATH names (see pom.xml).
 */
class NutBattleTest {
	
	/**
	 * Used both to pick the robot and to match names in snapshots and results, so all of them must
	 * report this exact string.
	 */
	static final String NUT = "bralador.nut.Nut*";
	static final String MELEE = "sample.Walls,sample.Corners,sample.Crazy";
	/**
	 * Nut's data directory under ROBOTPATH; each opponent's statistics are stored there as its
	 * name plus _GFfile.zip.
	 */
	static final File DATA = new File(System.getProperty("ROBOTPATH"), "bralador/nut/Nut.data");
	/**
	 * Looked for as a substring of Nut's output, so it must match the printed text exactly.
	 */
	static final String NEW_ACQUAINTANCE = "Ah! A new aquaintance. I'll be watching you ";
	
	/** What a battle left: the robot's results and all that it printed. */
	static class Battle extends BattleAdaptor {
		BattleResults nut;
		StringBuilder output = new StringBuilder();
		int roundsBanned;
		
		// Robocode bans a robot that breaks its rules: it stands dead from the next round on
		public void onRoundStarted(RoundStartedEvent e) {
			for(IRobotSnapshot r : e.getStartSnapshot().getRobots()) {
				if(r.getName().equals(NUT) && r.getState() == RobotState.DEAD) roundsBanned++;
			}
		}
		
		public void onBattleCompleted(BattleCompletedEvent e) {
			for(BattleResults r : e.getIndexedResults()) {
				if(r.getTeamLeaderName().equals(NUT)) nut = r;
			}
		}
		
		public void onTurnEnded(TurnEndedEvent e) {
			for(IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
				if(r.getName().equals(NUT)) output.append(r.getOutputStreamSnapshot());
			}
		}
	}
	
	static Battle battle(int rounds, String opponents) {
		RobocodeEngine engine = new RobocodeEngine(new File("."));
		Battle battle = new Battle();
		engine.addBattleListener(battle);
		// The last argument makes runBattle wait until the battle ends, so the listener holds
		// everything once it returns.
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), engine.getLocalRepository(NUT + "," + opponents)), true);
		engine.close();
		assertEquals(0, battle.roundsBanned, battle.output.toString());
		return battle;
	}
	
	@Test
	void nutHitsItsOpponent() {
		Battle battle = battle(3, "sample.Walls");
		assertTrue(battle.nut.getBulletDamage() > 0, battle.output.toString());
	}
	
	static double[][][][][][] read(String opponent) throws Exception {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(DATA, opponent + "_GFfile.zip")));
		// Positions the stream at the first entry's data, where the serialized array is read from.
		zip.getNextEntry();
		try(ObjectInputStream in = new ObjectInputStream(zip)) {
			return (double[][][][][][]) in.readObject();
		}
	}
	
	@Test
	void meleeStatisticsAreSavedForEachOpponentAndReadBack() throws Exception {
		File[] old = DATA.listFiles();
		if(old != null) for(File f : old) f.delete();
		battle(2, MELEE);
		for(String opponent : MELEE.split(",")) {
			double[][][][][][] stats = read(opponent);
			// Index 4 must exist in each of the four middle dimensions, and the last one holds 25
			// bins.
			assertEquals(3, stats.length);
			assertEquals(25, stats[2][4][4][4][4].length);
			assertTrue(Arrays.stream(stats).flatMap(Arrays::stream).flatMap(Arrays::stream).flatMap(Arrays::stream).flatMap(Arrays::stream)
					.flatMapToDouble(Arrays::stream).anyMatch(v -> v > 0), opponent + " has no visited bin");
		}
		// A second battle must load every file the first one wrote, so no opponent is greeted as
		// new.
		String output = battle(1, MELEE).output.toString();
		assertFalse(output.contains(NEW_ACQUAINTANCE), output);
	}
	
	@Test
	void brokenFileIsANewAcquaintance() throws Exception {
		DATA.mkdirs();
		// Bytes that form no zip at all; Nut must treat the opponent as new and still finish the
		// battle.
		try(FileOutputStream out = new FileOutputStream(new File(DATA, "sample.Walls_GFfile.zip"))) {
			out.write("not a zip".getBytes());
		}
		Battle battle = battle(1, "sample.Walls");
		assertTrue(battle.output.toString().contains(NEW_ACQUAINTANCE + "sample.Walls."), battle.output.toString());
		assertNotNull(battle.nut);
	}
}
