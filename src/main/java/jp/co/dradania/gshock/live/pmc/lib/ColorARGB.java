package jp.co.dradania.gshock.live.pmc.lib;

public class ColorARGB {

	/**
	 * Starts as transparent black (all 0). The public fields are assigned directly.
	 */
	public ColorARGB() { a = 0; r = 0; g = 0; b = 0; }
	public float a, r, g, b;
}
