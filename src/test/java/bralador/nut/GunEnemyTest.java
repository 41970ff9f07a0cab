/*
 * Checks that a GunEnemy places an opponent from the robot's position, heading and a scan, and
 * that copy takes over another record's position and bearing.
 */
package bralador.nut;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import robocode.ScannedRobotEvent;

class GunEnemyTest {
	
	@Test
	void positionAndBearingFromAScanAndFromAnotherGunEnemy() {
		TestRobot robot = new TestRobot();
		// TestRobot stands at (100, 100), so 100 to the south is (100, 0).
		robot.heading = 90;
		// 東向きで右 90 度、100 先の敵は真南
		GunEnemy enemy = new GunEnemy(robot, new ScannedRobotEvent("foe", 100, Math.PI / 2, 100, 0, 0, false));
		assertEquals(100, enemy.getX(), 1e-9);
		assertEquals(0, enemy.getY(), 1e-9);
		assertEquals(90, enemy.getBearing(), 1e-9);
		
		GunEnemy copy = new GunEnemy(robot, new ScannedRobotEvent("other", 50, 0, 300, 0, 0, false));
		copy.copy(enemy);
		assertEquals(100, copy.getX(), 1e-9);
		assertEquals(0, copy.getY(), 1e-9);
		assertEquals(90, copy.getBearing(), 1e-9);
	}
}
