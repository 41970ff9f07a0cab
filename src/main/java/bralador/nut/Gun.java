/*
 * Turns each scan into a new GFTWave1 that records where the opponent stood, which way it moved
 * sideways and its segmentation values, then turns the gun by that wave's most visited offset and
 * fires. Every wave is registered as a custom event, so the engine checks it on later turns. The
 * newest wave is kept so save() can write statistics for the last opponent seen.
 */
package bralador.nut;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Fires a GFTWave1 with every scan and aims at its most visited bin.
 */
class Gun {
	
	private static final double BULLET_POWER = 2;
	
	// 最新のスキャン
	ScannedRobotEvent e;
	
	private AdvancedRobot robot;
	private int others;
	private GFTWave1 wave;
	private double lateralDirection = 1;
	private double lastVelocity;
	private long lastTimeStill;
	
	void onScannedRobot(ScannedRobotEvent e) {
		this.e = e;
		double bearing = robot.getHeadingRadians() + e.getBearingRadians();
		Point2D gunLocation = new Point2D.Double(robot.getX(), robot.getY());
		// A static field, so every wave shares this one latest target position.
		GFTWave1.targetLocation = new Point2D.Double(gunLocation.getX() + e.getDistance() * Math.sin(bearing), gunLocation.getY() + e.getDistance() * Math.cos(bearing));
		
		// 横方向の速度の符号、止まっている間は前回のまま
		double lateralVelocity = e.getVelocity() * Math.sin(e.getHeadingRadians() - bearing);
		if(lateralVelocity != 0) {
			lateralDirection = Math.signum(lateralVelocity);
		}
		if(e.getVelocity() == 0) {
			lastTimeStill = robot.getTime();
		}
		
		// Only the first scan seen by a Gun instance finds no earlier wave, and Nut makes a new
		// Gun each round.
		boolean first = wave == null;
		wave = new GFTWave1(robot, this, others);
		wave.gunLocation = gunLocation;
		wave.bearing = bearing;
		wave.lateralDirection = lateralDirection;
		wave.bulletPower = BULLET_POWER;
		wave.enemyName = e.getName();
		// ラウンド最初の wave だけ統計を読む
		if(first) {
			wave.restoreFactors(e.getName());
		}
		wave.setSegmentations(e.getDistance(), e.getVelocity(), lastVelocity, lastTimeStill, e.getHeading(), Utils.normalAbsoluteAngleDegrees(e.getHeading() - Math.toDegrees(bearing)));
		lastVelocity = e.getVelocity();
		
		robot.setTurnGunRightRadians(Utils.normalRelativeAngle(bearing - robot.getGunHeadingRadians() + wave.mostVisitedBearingOffset()));
		// A wave counts as real only when the engine accepted the bullet; setFireBullet returns
		// null while the gun is still hot.
		wave.realWave = robot.setFireBullet(BULLET_POWER) != null;
		robot.addCustomEvent(wave);
	}
	
	// 統計を保存する
	void save() {
		if(wave != null) {
			wave.saveFactors(wave.enemyName);
		}
	}
	
	Gun(AdvancedRobot robot) {
		this.robot = robot;
		others = robot.getOthers();
	}
}
