/*
 * Checks how a GFTWave1 fills and reads its bins by building waves by hand against a TestRobot and
 * calling test() directly. The static enemies table is cleared before each test, so each starts
 * with empty statistics, and the scan in gun.e decides whose statistics a new wave uses.
 */
package bralador.nut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import robocode.ScannedRobotEvent;

class GFTWave1Test {
	
	TestRobot robot = new TestRobot();
	Gun gun = new Gun(robot);
	int others = 1;
	
	@BeforeEach
	void scan() {
		GFTWave1.enemies = null;
		gun.e = new ScannedRobotEvent("foe", 100, 0, 300, 0, 0, false);
	}
	
	/** A wave fired from (400, 300) at bearing 0, whose target stands 20 away at the given offset, so it arrives on its first test(). */
	GFTWave1 wave(double distance, double lateralDirection, boolean realWave, double offset) {
		GFTWave1 wave = new GFTWave1(robot, gun, others);
		wave.gunLocation = new Point2D.Double(400, 300);
		wave.bearing = 0;
		wave.lateralDirection = lateralDirection;
		wave.realWave = realWave;
		wave.bulletPower = 3;
		// Distance picks the distance segment: 300 lands in bins(1), 400 in bins(2), 950 in
		// bins(4); every other segment value is zero, so index 0.
		wave.setSegmentations(distance, 0, 0, 0, 0, 0);
		GFTWave1.targetLocation = new Point2D.Double(400 + 20 * Math.sin(offset), 300 + 20 * Math.cos(offset));
		return wave;
	}
	
	double[] bins(int distanceIndex) {
		return GFTWave1.enemies[0].aimFactors[0][distanceIndex][0][0][0];
	}
	
	@Test
	void arrivalRaisesTheVisitedBinAndLowersTheOthers() {
		GFTWave1 real = wave(300, 1, true, 0.175);
		bins(1)[3] = 1;
		real.test();
		// Offset 0.175 with lateral direction 1 lands in bin 15; the test expects it to gain
		// 1/1250 and bin 3, set to 1, to lose the same fraction of its value.
		assertEquals(1 / 1250.0, bins(1)[15], 1e-12);
		assertEquals(1249 / 1250.0, bins(1)[3], 1e-12);
		assertSame(real, robot.removed);
		
		// 弾を撃っていない wave は 5 分の 1 の重み
		wave(400, 1, false, 0.175).test();
		assertEquals(1 / 250.0, bins(2)[15], 1e-12);
	}
	
	@Test
	void binsAreMirroredByLateralDirectionAndTheGunAimsAtTheMostVisited() {
		wave(300, -1, true, 0.175).test();
		// Lateral direction -1 mirrors the same offset around bin 12, from 15 to 9.
		assertEquals(1 / 1250.0, bins(1)[9], 1e-12);
		assertEquals(0.175, wave(300, -1, true, 0).mostVisitedBearingOffset(), 1e-12);
		assertEquals(-0.175, wave(300, 1, true, 0).mostVisitedBearingOffset(), 1e-12);
	}
	
	@Test
	void aFarOpponentFallsInTheLastDistanceSegment() {
		wave(950, 1, true, 0.175).test();
		assertEquals(1 / 1250.0, bins(4)[15], 1e-12);
	}
	
	@Test
	void aNewOpponentInALaterSlotLearnsInItsOwnStatistics() {
		others = 2;
		// Built but never tested, so the first opponent takes slot 0 before "other" arrives.
		wave(300, 1, true, 0.175);
		gun.e = new ScannedRobotEvent("other", 100, 0, 300, 0, 0, false);
		wave(300, 1, true, 0.175).test();
		assertEquals(1 / 1250.0, GFTWave1.enemies[1].aimFactors[0][1][0][0][0][15], 1e-12);
		assertEquals(0, bins(1)[15]);
	}
}
