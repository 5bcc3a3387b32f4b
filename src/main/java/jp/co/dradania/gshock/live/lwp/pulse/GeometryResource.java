/*
 * Owns three direct, native-order float buffers for vertex positions, colours and texture
 * coordinates, and registers them with GL as the vertex, colour and texture-coordinate arrays in
 * ResourceInit. Drawing code fills these shared buffers through the getters before each draw;
 * restoreResource drops them and runs ResourceInit again for a new context.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GeometryResource {
	
	/**
	 * Sizes are in bytes. The 1024-byte buffers hold 256 floats, which is 128 two-component
	 * points, and the 2048-byte colour buffer holds 512 floats, which is 128 RGBA entries.
	 */
	private static final int VIRTEX_BUFF_SIZE = 1024;
	private static final int COLOR_BUFF_SIZE  = 2048;
	private static final int TEXUV_BUFF_SIZE  = 1024;
	
	private FloatBuffer vtxBuff;
	private FloatBuffer colorBuff;
	private FloatBuffer texUVBuff;
	
	public void restoreResource(GL10 gl)
	{
		destroyResource();
		ResourceInit(gl);
	}
	
	public void destroyResource()
	{
		vtxBuff   = null;
		colorBuff = null;
		texUVBuff = null;
		System.gc();
	}

	public void ResourceInit(GL10 gl)
	{
		// Setting Vertex
        // vertexBuffer initialize.
        // It is necessary to use nativeOrder method.
        // native is depend on the hardware architecture,
        // and order is specifying endian method.
		ByteBuffer vbb = ByteBuffer.allocateDirect(VIRTEX_BUFF_SIZE); 
        vbb.order(ByteOrder.nativeOrder());
        vtxBuff = vbb.asFloatBuffer();
		
        ByteBuffer cbb = ByteBuffer.allocateDirect(COLOR_BUFF_SIZE); 
        cbb.order(ByteOrder.nativeOrder());
        colorBuff = cbb.asFloatBuffer();
		
        ByteBuffer tbb = ByteBuffer.allocateDirect(TEXUV_BUFF_SIZE); 
        tbb.order(ByteOrder.nativeOrder());
        texUVBuff = tbb.asFloatBuffer();
        
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuff);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuff);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texUVBuff);
	}
	
	public FloatBuffer getVtxBuff(){return vtxBuff;}
	public FloatBuffer getColorBuff(){return colorBuff;}
	public FloatBuffer getTexUVBuff(){return texUVBuff;}
}
