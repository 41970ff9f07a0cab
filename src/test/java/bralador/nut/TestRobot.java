/*
 * Overrides just the getters that the wave and gun code read, so they run without a battle;
 * removeCustomEvent records its argument for tests to check.
 */
package bralador.nut;

import java.io.File;

import robocode.AdvancedRobot;
import robocode.Condition;

/**
 * An AdvancedRobot outside a battle, the only robot left against it, standing where a test puts it.
 */
class TestRobot extends AdvancedRobot {
	double x = 100;
	double y = 100;
	double heading;
	Condition removed;
	
	public double getX() { return x; }
	public double getY() { return y; }
	public double getHeading() { return heading; }
	public double getHeadingRadians() { return Math.toRadians(heading); }
	public long getTime() { return 0; }
	public int getOthers() { return 1; }
	/**
	 * Points to a folder that no test creates, so any stored statistics are missing.
	 */
	public File getDataFile(String name) { return new File("no-data", name); }
	public void removeCustomEvent(Condition condition) { removed = condition; }
}
