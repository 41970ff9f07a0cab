/*
 * Read-only view of an opponent's name, energy, motion and position relative to the robot.
 */
package bralador.nut;

/**
 * What GunEnemy.copy reads from another opponent's record.
 */
public interface EnemyRobot {
	String getName();
	double getEnergy();
	double getHeadingRadians();
	double getVelocity();
	double getDistance();
	double getBearing();
}
