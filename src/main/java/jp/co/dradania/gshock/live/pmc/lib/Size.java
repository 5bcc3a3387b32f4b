/*
 * Holds a width and height as public floats, both zero at creation.
 */
package jp.co.dradania.gshock.live.pmc.lib;

public class Size {

	public Size() { width_ = 0; height_ = 0; }
	public float width_;
	public float height_;
}
