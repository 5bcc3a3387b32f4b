/*
 * Holds a u, v texture coordinate pair, zero unless given.
 */
package jp.co.dradania.gshock.live.pmc.lib;

public class TexUV {

	public TexUV() { u = 0; v = 0; }
	public TexUV(float u_, float v_) { u = u_; v = v_; }
	public float u, v;
}
