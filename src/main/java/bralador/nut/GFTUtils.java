/*
 * Static wave helpers: bullet speed from power, a north-zero clockwise bearing between two points,
 * and integer clamping.
 */
package bralador.nut;

import java.awt.geom.Point2D;

/**
 * Helpers for GFTWave1: bullet speed, compass bearing and clamping.
 */
class GFTUtils {
	
	// Robocode の弾速
	static double bulletVelocity(double power) {
		// Power 2 gives 14; power 3 gives 11.
		return 20 - 3 * power;
	}
	
	// 0 が北、時計回りのラジアン
	static double absoluteBearing(Point2D from, Point2D to) {
		return Math.atan2(to.getX() - from.getX(), to.getY() - from.getY());
	}
	
	static int minMax(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
