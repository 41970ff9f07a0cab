package bralador.nut;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Battles in Robocode's engine, on the robots folder that -DROBOTPATH names (see pom.xml).
 */
class NutBattleTest {
	
	static final String NUT = "bralador.nut.Nut*";
	
	/** What a battle left: the robot's results and all that it printed. */
	static class Battle extends BattleAdaptor {
		BattleResults nut;
		StringBuilder output = new StringBuilder();
		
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
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), engine.getLocalRepository(NUT + "," + opponents)), true);
		engine.close();
		return battle;
	}
	
	@Test
	void nutHitsItsOpponent() {
		Battle battle = battle(3, "sample.Walls");
		assertTrue(battle.nut.getBulletDamage() > 0, battle.output.toString());
	}
}
