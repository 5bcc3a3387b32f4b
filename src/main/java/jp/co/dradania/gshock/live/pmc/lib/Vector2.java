/*
 * Holds a mutable x, y float pair, both starting at zero.
 */
package jp.co.dradania.gshock.live.pmc.lib;

public class Vector2 {

	public Vector2() { x = 0; y = 0; }
	public float x, y;
}
