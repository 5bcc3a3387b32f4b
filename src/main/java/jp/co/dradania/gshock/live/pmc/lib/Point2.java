/*
 * Holds a mutable 2D point as public float fields; the no-argument constructor starts at the
 * origin.
 */
package jp.co.dradania.gshock.live.pmc.lib;

public class Point2 {

	public Point2() { x = 0; y = 0; }
	public Point2(float x_, float y_) { x = x_; y = y_; }
	public float x, y;
}
