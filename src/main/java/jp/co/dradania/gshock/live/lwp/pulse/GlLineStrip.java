/*
 * Holds one line strip's points and colours, converted from virtual-view to display coordinates as
 * they are set. draw copies them into the shared GeometryResource buffers and issues a single
 * GL_LINE_STRIP call with texturing turned off.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import javax.microedition.khronos.opengles.GL10;

import jp.co.dradania.gshock.live.pmc.lib.ColorARGB;
import jp.co.dradania.gshock.live.pmc.lib.Point2;

public class GlLineStrip {
	
	private static Point2 dispPos_ = new Point2();
	
	private float[] pos_;
	private float[] color_;
	private GL10 gl_ = null;
	private GeometryResource geoRes_;
			
	GlLineStrip(GL10 gl, GeometryResource geoRes, int maxLine)
	{
		gl_ = gl;
		geoRes_ = geoRes;
		pos_   = new float[(maxLine+1) * 2];
		color_ = new float[(maxLine+1) * 4];
	}
	
	public void setPos(int index, Point2 p, ColorARGB col)
	{
		Global.vViewToDisplay(p, dispPos_);
		pos_[index*2+0]   = dispPos_.x;
		pos_[index*2+1]   = dispPos_.y;
		color_[index*4+0] = col.r;
		color_[index*4+1] = col.g;
		color_[index*4+2] = col.b;
		color_[index*4+3] = col.a;
	}
	
	public void draw()
	{
		// put advances the buffer position, so it is reset to 0 after each copy; GL then reads
		// from the start, and the next draw overwrites the same place.
		geoRes_.getVtxBuff().put(pos_);
		geoRes_.getVtxBuff().position(0);
		geoRes_.getColorBuff().put(color_);
		geoRes_.getColorBuff().position(0);
		 
		gl_.glDisable(GL10.GL_TEXTURE_2D);
		gl_.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		 
		gl_.glMatrixMode(GL10.GL_MODELVIEW);
		gl_.glLoadIdentity();

		gl_.glDrawArrays(GL10.GL_LINE_STRIP, 0, pos_.length / 2);
		gl_.glPopMatrix();
	}

}
