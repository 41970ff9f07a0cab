/*
 * Creates one Gun per round, keeps the radar spinning forever and forwards every scan to it,
 * saving statistics whether the round ends or the robot dies.
 */
package bralador.nut;

import robocode.AdvancedRobot;
import robocode.DeathEvent;
import robocode.RoundEndedEvent;
import robocode.ScannedRobotEvent;

/**
 * The robot Robocode loads: it stands still, sweeps its radar and hands every scan to the Gun.
 */
public class Nut extends AdvancedRobot {
	
	private Gun gun;
	
	public void run() {
		gun = new Gun(this);
		// Gun and radar turn on their own, so aiming does not disturb the radar sweep.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		while(true) {
			turnRadarRightRadians(Double.POSITIVE_INFINITY);
		}
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		gun.onScannedRobot(e);
	}
	
	public void onRoundEnded(RoundEndedEvent e) {
		gun.save();
	}
	
	// 途中で倒れたときは RoundEndedEvent が来ない
	public void onDeath(DeathEvent e) {
		gun.save();
	}
}
