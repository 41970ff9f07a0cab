package bralador.nut;

import java.awt.geom.Point2D;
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
import robocode.Condition;
import robocode.RobocodeFileOutputStream;
import robocode.util.Utils;

/**
 * Acts as a per-tick callback rather than a real event: test() always returns false, and the wave
 * removes itself once it has arrived.
 */
class GFTWave1 extends Condition {
	
	static Point2D targetLocation;
	private static final double MAX_DISTANCE = 900;
	private static final int DISTANCE_INDEXES = 5;
	private static final int VELOCITY_INDEXES = 5;
	
	private static final int BINS = 25;
	private static final int MIDDLE_BIN = (BINS - 1) / 2;
	private static final double MAX_ESCAPE_ANGLE = .7;
	/**
	 * 0.7 / 12 = 0.0583 rad per bin, so the outer bins sit at ±0.7 rad.
	 */
	private static final double BIN_WIDTH = MAX_ESCAPE_ANGLE / MIDDLE_BIN;
	
	private static double weightn = 1250;
	
	public static GunEnemy[] enemies;
	
	/**
	 * The dimensions are melee × distance × velocity × time-since-still × relative heading × bin,
	 * which is 3×5×5×5×5×25.
	 */
	private static double[][][][][][] statBuffers = new double[3][DISTANCE_INDEXES][VELOCITY_INDEXES][VELOCITY_INDEXES][DISTANCE_INDEXES][BINS];
	
	double bulletPower;
	Point2D gunLocation;
	double bearing;
	double lateralDirection;
	
	// 独自追加パラメータ
	boolean realWave;
	int others;
	boolean othersCheck; //check if first call and update once
	public String enemyName;
	int totalOthers;
	
	private double[] buffer;
	private double distanceTraveled;
	
	private AdvancedRobot robot;
	private Gun gun;
	
	private double gunHeating;
	
	public boolean test() {
		
		// 敵が複数いるときはweightを小さくする
		if(robot.getOthers() > 1) {
			// weightn is static and nothing here sets it back, so once several opponents are seen,
			// every later wave decays at weight 10.
			weightn = 10;
		}
		
		// 弾を進める
		advance();
		
		// 敵配列から今スキャンしている敵を探して更新する
		for(int i = 0; true ;i++)
		{
			if(gun.e != null) {//check if scanned
				if(enemies[i] == null) {//check if new
					enemies[i] = new GunEnemy(robot, gun.e);//create new temp enemy
					enemies[i].restoreFactors();//restore old data stored
					break;
				}
				else {//enemie exist
					enemies[i].setDefaultRobot(robot);//set basic robot cuz static
					if(enemies[i].getName().equals(gun.e.getName())) {//check if name is equal
						enemies[i].update(gun.e);//update data
						break;
					}
				}
			}
			// Only the first `others` slots are searched, so a new name is not stored once all of
			// them hold other names.
			if(i + 1 >= others)break;//check if LOOKING too long for target scan and drop
		}//for find old data
		
		// 弾が敵に到着しているかチェック
		if(hasArrived())
		{
			// weightnを持ってくる
			double newWeight = weightn;
			if(!realWave) {
				newWeight /= 5;
			}
			
			// 訪問したbinの値を更新する
			buffer[currentBin()] = rollingAverage(buffer[currentBin()], 1.0, newWeight);
			
			// それ以外のbinの値を減衰させる
			missedBins();
			
			// もう一回呼ばれたりしないようにremove
			robot.removeCustomEvent(this);
		}
		
		// こいつ常にfalse返してる
		return false;
	}
	
	/**
	 * With lateralDirection 1 and most-visited bin 15, the result is 0.0583 × (15 − 12) ≈ 0.175
	 * rad.
	 */
	double mostVisitedBearingOffset() {
		return (lateralDirection * BIN_WIDTH) * (mostVisitedBin() - MIDDLE_BIN);
	}
	
	/**
	 * This must run before the wave arrives, because test() writes into the buffer chosen here.
	 */
	void setSegmentations(double distance, double velocity, double lastVelocity, long lastTimeStill, double heading, double relativeHeading) {
		
		// 一回だけ行う
		if(othersCheck) {
		totalOthers = robot.getOthers();
		othersCheck = false;
		}
		
		int meleeIndex;
		// Index 0 is used when the round started with at most one opponent; otherwise it is 2
		// while several remain and 1 once only one is left.
		if(totalOthers <= 1)meleeIndex = 0;//melee scheme
			else {
				meleeIndex = 0;
				if(robot.getOthers() > 1)meleeIndex = 1;
				meleeIndex++;
			}
		
		// 敵との距離を取るfloor(x / segmentation size)
		int distanceIndex = GFTUtils.minMax((int) (distance / (MAX_DISTANCE / DISTANCE_INDEXES)), 0, DISTANCE_INDEXES - 1);
		
		// 速度、前回の速度
		int velocityIndex = (int) Math.abs(velocity / 2);
		// 8 / 3 is integer division and gives 2, so a velocity of 8 maps to 4.
		int lastVelocityIndex = (int) Math.abs(lastVelocity / (8 / (VELOCITY_INDEXES - 2)));
		
		//time index
		int timeSinceStillIndex = (int) Math.abs(Math.min((robot.getTime() - lastTimeStill) / 4, DISTANCE_INDEXES - 1));
		
		if(timeSinceStillIndex > 4) {
		timeSinceStillIndex = 4; 
		}

		//headingからセグメントインデックスを作成
		int headingIndex = (int)(heading/72);
		// 72 is 360 / 5 degrees per segment; a value of exactly 360 would give 5, so it is capped
		// at 4.
		if(headingIndex > 4){
			headingIndex = 4;//add protection
		}					
		int relativeHeadingIndex = (int)(relativeHeading/72);
		if(relativeHeadingIndex > 4) {
			relativeHeadingIndex = 4;//add protection
		}
		
		// The index stays -1, so the wave learns in statBuffers, unless the scanned enemy is found in a slot or put in an empty one.
		int ene = -1;
		for(int i = 0; true ;i++)//find the enemy#
		{
			if(gun.e != null) {//check if scanned
				if(enemies[i] == null) {//check if new
					enemies[i] = new GunEnemy(robot, gun.e);//create new temp enemy
					enemies[i].restoreFactors();//restore old data stored
					ene = i;
					break;
				}
				else {//enemie exist
					enemies[i].setDefaultRobot(robot);//set basic robot cuz static
					if(enemies[i].getName().equals(gun.e.getName())) {//check if name is equal
						ene = i;
						break;
					}
				}
			}
			if(i + 1 >= others)break;//check if LOOKING too long for target scan and drop
		}//for find old data
		
		//aimFactors[meleeIndex][distanceIndex][velocityIndex][timeSinceStillIndex][relativeHeadingIndex][bin]
		if(ene >= 0)
		buffer = enemies[ene].aimFactors[meleeIndex][distanceIndex][velocityIndex][timeSinceStillIndex][relativeHeadingIndex];
		else buffer = statBuffers[meleeIndex][distanceIndex][velocityIndex][timeSinceStillIndex][relativeHeadingIndex];
		
	}
	
	private final void advance() {
		distanceTraveled += GFTUtils.bulletVelocity(bulletPower);
	}
	
	private final boolean hasArrived() {
		// targetLocation is static, so every wave checks its distance against the latest target
		// position.
		return distanceTraveled > gunLocation.distance(targetLocation) - 18;
	}
	
	private final int currentBin() {
		// Dividing by the signed bin width mirrors the bins for the other lateral direction. For
		// example, an offset of 0.175 rad with direction 1 gives 3 + 12 = bin 15.
		int bin = (int) Math.round((Utils.normalRelativeAngle(GFTUtils.absoluteBearing(gunLocation, targetLocation) - bearing) / (lateralDirection * BIN_WIDTH)) + MIDDLE_BIN);
		return GFTUtils.minMax(bin, 0, BINS - 1);
	}
	
	private final void missedBins() {
		int hitBin = currentBin();
		for(int i = 0; i < BINS; ++i) {
			if (i != hitBin) {
				buffer[i] = rollingAverage(buffer[i], 0, weightn);
			}
		}
	}
	
	public int getMostVisitedInt() {
		return mostVisitedBin();
	}
	
	private final int mostVisitedBin() {
		// Starting at the middle bin means an all-zero or tied buffer yields bin 12, and strict >
		// keeps the earliest maximum.
		int mostVisited = MIDDLE_BIN;
		
		for(int i = 0; i < BINS; ++i) {
			if(buffer[i] > buffer[mostVisited])
				mostVisited = i;
		}
		
		return mostVisited;
	}
	
	public double rollingAverage(double oldVal, double newVal, double weight) {
		// Example: old 0, new 1 and weight 10 give 0.1; a weight of 1 returns newVal unchanged.
		return (oldVal * (weight - 1) + newVal) / weight;
	}
	
	void restoreFactors(String enemyName) {
		try {
			// unzip
			ZipInputStream zipin = new ZipInputStream(new FileInputStream(robot.getDataFile(enemyName+"_GFfile.zip")));
			// ZipEntry
			zipin.getNextEntry();
			// read the stored statistics
			ObjectInputStream in = new ObjectInputStream(zipin);
			statBuffers = (double[][][][][][]) in.readObject();	
			in.close();
		}
		catch(IOException e) {
			System.out.println("Ah! A new aquaintance. I'll be watching you " + enemyName + '.');
			statBuffers = new double[3][DISTANCE_INDEXES][VELOCITY_INDEXES][VELOCITY_INDEXES][DISTANCE_INDEXES][BINS];

		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	void saveFactors(String enemyName) {
		// zipOutputStream
		try(ZipOutputStream zipout = new ZipOutputStream(new RobocodeFileOutputStream(robot.getDataFile(enemyName+"_GFfile.zip")))) {
			// ZipEntry
			ZipEntry entry = new ZipEntry(enemyName);
			// A time set in UTC keeps the zip from loading the default time zone's rules, which Robocode forbids a robot
			entry.setTimeLocal(LocalDateTime.now(ZoneOffset.UTC));
			zipout.putNextEntry(entry);
			// write the statistics
			ObjectOutputStream out = new ObjectOutputStream(zipout);
			out.writeObject(statBuffers);			
			// The flush must come before closeEntry so the buffered object bytes land inside the
			// entry.
			out.flush();
			
			zipout.closeEntry();
			out.close();
		}
		catch(IOException e) {
			System.out.println("Error saving factors:" + e);
		}
		
		// gun enemyはここで呼び出し
		for(int i = 0; true ;i++)
		{
			if(gun.e != null) {
				// Slots are filled in order, so the first empty slot ends the save.
				if(enemies[i] == null)return;
				enemies[i].setDefaultRobot(robot);
				enemies[i].saveFactors();
			}
			if(i + 1 >= others)break;
		}
	}
	
	private final void initialize() {
		// This lets the first setSegmentations call record the opponent count at the start.
		othersCheck = true;
		distanceTraveled = 0;
	}
	
	GFTWave1(AdvancedRobot robot, Gun gun, int others) {
		// 距離などの初期化
		initialize();
		
		// 変数の設定
		this.robot = robot;
		this.gun = gun;
		this.others = others;
		
		// 最初のGFTWave1クラスのみ行う
		if(enemies == null) {
			// The array is static and sized by the first wave's `others`; later waves reuse it
			// whatever their count.
			enemies = new GunEnemy[others];
		}
	}
}
