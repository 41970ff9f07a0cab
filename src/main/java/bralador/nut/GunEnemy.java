/*
 * Keeps the latest scanned state of one enemy and that enemy's guess-factor statistics. update
 * turns each scan into an absolute position, using the robot held in dBot, and the bearing getters
 * turn that position back into a bearing relative to a robot's heading. aimFactors is the
 * per-enemy table that waves index and write into. The table is read from, and written to, a zip
 * file named after the enemy in the robot's data directory. restoreFactors and saveFactors need
 * name and dBot to be set first.
 */
package bralador.nut;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import robocode.AdvancedRobot;
import robocode.RobocodeFileOutputStream;
import robocode.ScannedRobotEvent;

public class GunEnemy implements EnemyRobot {
	
	// 射撃統計
	public double[][][][][][] aimFactors;
	
	/**
	 * Must be set before copy, update, the no-argument bearing getters, restoreFactors or
	 * saveFactors, since all of them read it; the constructor sets it before its first update.
	 */
	private AdvancedRobot dBot;
	
	private String name;
	private double energy;
	private double heading;
	private double velocity;
	private double distance;
	private double x;
	private double y;
	private long lastTime;
	
	public void copy(EnemyRobot e) {
		name = e.getName();
		energy = e.getEnergy();
		heading = e.getHeadingRadians();
		velocity = e.getVelocity();
		distance = e.getDistance();
		// Robocode angles run clockwise from north, so the sine of the absolute bearing gives x
		// and the cosine gives y. For example, from (200,300) with heading 90 and bearing 0 at
		// distance 100, the enemy is at (300,300).
		x = dBot.getX() + (e.getDistance() * Math.sin(Math.toRadians(e.getBearing() + dBot.getHeading())));
		y = dBot.getY() + (e.getDistance() * Math.cos(Math.toRadians(e.getBearing() + dBot.getHeading())));
		lastTime = dBot.getTime();
		
	}
	
	// アップデート
	public void update(ScannedRobotEvent e) {
		name = e.getName();
		energy = e.getEnergy();
		heading = e.getHeadingRadians();
		velocity = e.getVelocity();
		distance = e.getDistance();
		x = dBot.getX() + (e.getDistance() * Math.sin(Math.toRadians(e.getBearing() + dBot.getHeading())));
		y = dBot.getY() + (e.getDistance() * Math.cos(Math.toRadians(e.getBearing() + dBot.getHeading())));
		lastTime = dBot.getTime();
		
		// e追加用関数(オーバーライド想定)
		customUpdates(e);
	}
	
	public void customUpdates(ScannedRobotEvent e) {
		
	}
	
	public void setDefaultRobot(AdvancedRobot robot) {
		dBot = robot;
	}
	
	// ゲッターたち
	public String getName() {
		return name;	
	}
	
	public String getName(AdvancedRobot robot) {
		return name;
	}
	
	public double getEnergy() {
		return energy;
	}
	
	public double getEnergy(AdvancedRobot robot) {
		return energy;
	}
	
	public double getHeadingRadians() {
		return heading;
	}
	
	public double getHeadingRadians(AdvancedRobot robot) {
		return heading;
	}
	
	public double getHeading() {
		return Math.toDegrees(getHeadingRadians());
	}
	
	public double getHeading(AdvancedRobot robot) {
		return Math.toDegrees(getHeadingRadians(robot));
	}
	
	public double getVelocity() {
		return velocity;
	}
	
	public double getVelocity(AdvancedRobot robot) {
		return velocity;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public double getDistance(AdvancedRobot robot) {
		return distance;
	}
	
	public double getX() {
		return x;
	}
	
	public double getX(AdvancedRobot robot) {
		return x;
	}
	
	public double getY() {
		return y;
	}
	
	public double getY(AdvancedRobot robot) {
		return y;
	}
	
	public double getBearingRadians() {
		// atan2 with (dx, dy) gives the absolute angle from north, and subtracting our heading
		// makes it relative.
		double bearing = Math.atan2(x - dBot.getX(), y - dBot.getY()) - dBot.getHeadingRadians();
		
		// The two loops wrap the result into [0, 2π) rather than ±π. For example, an absolute
		// angle of 0.5 with heading 6.0 gives -5.5, which becomes about 0.783.
		while (bearing < 0)
			bearing += 2 * Math.PI;
		
		while (bearing >= 2 * Math.PI)
			bearing -= 2 * Math.PI;
		
		return bearing;
	}
	
	public double getBearingRadians(AdvancedRobot robot) {
		double bearing = Math.atan2(x - robot.getX(), y - robot.getY()) - robot.getHeadingRadians();
		
		while (bearing < 0)
			bearing += 2 * Math.PI;
		
		while (bearing >= 2 * Math.PI)
			bearing -= 2 * Math.PI;
		
		return bearing;
	}
	
	public double getBearing() {
		return Math.toDegrees(getBearingRadians());
	}
	
	public double getBearing(AdvancedRobot robot) {
		return Math.toDegrees(getBearingRadians(robot));
	}
	
	void restoreFactors() {
		try {
			// unzip
			ZipInputStream zipin = new ZipInputStream(new FileInputStream(dBot.getDataFile(name+"_GFfile.zip")));
			// ZipEntry
			zipin.getNextEntry();
			// read the stored statistics
			ObjectInputStream in = new ObjectInputStream(zipin);
			// Reads only the first zip entry, whatever its name.
			aimFactors = (double[][][][][][]) in.readObject();	
			in.close();
		}
		catch(IOException e) {
			System.out.println("Ah! A new aquaintance. I'll be watching you " + name + '.');
			// A missing file gives a zeroed table of the same shape. Any other exception is only
			// printed and leaves aimFactors as it was.
			aimFactors = new double[3][5][5][5][5][25];

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	void saveFactors() {
		// zipOutputStream
		try(ZipOutputStream zipout = new ZipOutputStream(new RobocodeFileOutputStream(dBot.getDataFile(name+"_GFfile.zip")))) {
			// ZipEntry
			ZipEntry entry = new ZipEntry(name);
			// A time set in UTC keeps the zip from loading the default time zone's rules, which Robocode forbids a robot
			entry.setTimeLocal(LocalDateTime.now(ZoneOffset.UTC));
			zipout.putNextEntry(entry);
			// write the statistics
			ObjectOutputStream out = new ObjectOutputStream(zipout);
			out.writeObject(aimFactors);			
			out.flush();
			
			zipout.closeEntry();
			out.close();
		}
		catch(IOException e) {
			System.out.println("Error saving factors:" + e);
		}
	}
	
	// 初期化
	private final void initialize() {
		// The shape matches the indexing in GFTWave1: three melee states, four five-way segments
		// and 25 bins.
		aimFactors = new double[3][5][5][5][5][25];
		
		// The name stays empty until the first update, so files must not be read or written before
		// then.
		name = "";
		energy = 100;
		heading = 0;
		velocity = 0;
		distance = 0;
		x = 0;
		y = 0;
		lastTime = 0;
	
	}
	
	public GunEnemy(AdvancedRobot robot, ScannedRobotEvent e) {
		initialize();
		dBot = robot;
		// Runs after dBot is set, because update reads our position and heading.
		update(e);
	}

}
