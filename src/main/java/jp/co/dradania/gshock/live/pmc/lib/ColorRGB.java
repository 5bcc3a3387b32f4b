package jp.co.dradania.gshock.live.pmc.lib;

public class ColorRGB {

	/**
	 * Components are 0 to 1, as passed to GL. The public fields are mutable.
	 */
	public ColorRGB(float r_, float g_, float b_) { r = r_; g = g_; b = b_; }
	public float r, g, b;
}
