/*
 * Draws one textured, tinted rectangle cut from a larger texture, placed in virtual view units and
 * mapped onto the display. One of the init overloads must run first: it loads the texture, turns
 * the pixel rectangle into texture coordinates and creates every position and scale point. draw
 * then copies the quad corners, per-vertex colour and UVs into the shared geometry buffers and
 * builds the modelview matrix from pos_, scale_, rotate_ and rotCenter_. It finishes with one
 * four-vertex triangle strip. Callers move, turn or tint the sprite by writing the public fields
 * between draws.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import javax.microedition.khronos.opengles.GL10;

import jp.co.dradania.gshock.live.pmc.lib.ColorARGB;
import jp.co.dradania.gshock.live.pmc.lib.Point2;

public class GlSprite {
	
	/**
	 * Tint applied to all four vertices at draw time; init resets it to opaque white.
	 */
	public ColorARGB		color_;
	/**
	 * Virtual-view position of the point chosen by the centre offset; draw subtracts the scaled
	 * offset before mapping to the display.
	 */
	public Point2			pos_;
	public Point2			scale_;
	public float			rotate_;
	/**
	 * Pivot for rotate_, in local unscaled image units, because draw applies the rotation after
	 * the scale.
	 */
	public Point2			rotCenter_;
	
	private GL10			gl_ = null;
	private GLTextureManager texMgr_ = null;
	
	
	private float[] vtxColor_ = new float[ 4 * 4 ];
	/**
	 * Static, so every sprite shares this array; draw overwrites the far corners with its own
	 * image size on each call before uploading. The corner order is top-left, top-right,
	 * bottom-left, bottom-right, as a triangle strip needs.
	 */
	private static float[] rectPolygon =
	{
			   0,   0, //  0 -  7 : vertex0
			   1,   0, //  8 - 15 : vertex1
			   0,   1, // 16 - 23 : vertex2
			   1,   1  // 24 - 31 : vertex3
	};
	

	private float[] vtxTexUV_ = new float[2 * 4];
	private int texID_;

	private Point2 defScale_;
	private Point2 ratioScale_;
	private Point2 imgSize_;
	private Point2 centerPos_;
	private Point2 realPos_;
	private Point2 looksSize_;
	private Point2 dispPos_;
	private GeometryResource geoRes_;

	/**
	 * Starts as opaque white over the whole texture with texture id -1; these values only matter
	 * if init is never called.
	 */
	public GlSprite() {
		for ( int i = 0 ; i < 4; ++i ) {
			vtxColor_[ i * 4 + 0] = 1.f;
			vtxColor_[ i * 4 + 1] = 1.f;
			vtxColor_[ i * 4 + 2] = 1.f;
			vtxColor_[ i * 4 + 3] = 1.f;
		}
		vtxTexUV_[ 0] = 0.f;
		vtxTexUV_[ 1] = 0.f;
		
		vtxTexUV_[ 2] = 1.f;
		vtxTexUV_[ 3] = 0.f;
		
		vtxTexUV_[ 4] = 0.f;
		vtxTexUV_[ 5] = 1.f;
		
		vtxTexUV_[ 6] = 1.f;
		vtxTexUV_[ 7] = 1.f;
		
		texID_ = -1;
	}

	/**
	 * Takes the texture rectangle, default scale and centre from the StaticConst.GRes entry at
	 * GResID; an index out of range throws.
	 */
	public void init(
			GL10 gl,
			GeometryResource geoRes,
			GLTextureManager texMgr,
			int resID,
			int GResID) {
		init(
				gl,
				geoRes,
				texMgr,
				resID,
				StaticConst.GRes[GResID].texX,
				StaticConst.GRes[GResID].texY, 
				StaticConst.GRes[GResID].imgWidth, 
				StaticConst.GRes[GResID].imgHeight,
				StaticConst.GRes[GResID].imgScaleX, 
				StaticConst.GRes[GResID].imgScaleY,
				StaticConst.GRes[GResID].centerX, 
				StaticConst.GRes[GResID].centerY
		);
	}
	
	
	/**
	 * Uses a default scale of 1 and a centre offset of 0, so pos_ addresses the image's top-left
	 * corner.
	 */
	public void init(
			GL10 gl,
			GeometryResource geoRes,
			GLTextureManager texMgr,
			int resID,
			float texX,
			float texY,
			float imgWidth,
			float imgHeight) {
		init(
				gl,
				geoRes,
				texMgr,
				resID,
				texX,
				texY,
				imgWidth,
				imgHeight,
				1.f,
				1.f,
				0.f,
				0.f
		);
	}

	public void init(
			GL10 gl,
			GeometryResource geoRes,
			GLTextureManager texMgr,
			int resID,
			float texX,
			float texY,
			float imgWidth,
			float imgHeight,
			float defScaleX,
			float defScaleY,
			float centerX,
			float centerY
		) {
		gl_ = gl;
		geoRes_ = geoRes;
		texMgr_ = texMgr;
		// Needs Global.res_ already set, which PulseLWP.onCreate does; the bitmap size is then
		// used to normalise pixel coordinates.
		texID_ = texMgr_.loadTexture(Global.res_, resID);
		int texWidth  = texMgr_.getBitmap(texID_).getWidth();
		int texHeight = texMgr_.getBitmap(texID_).getHeight();
		StaticImport.dTrace("texWidth=" + texWidth);
		StaticImport.dTrace("texHeight=" + texHeight);
		// Pixel rectangle to 0..1 UVs: texX 64 and imgWidth 32 on a 256-wide texture give u from
		// 0.25 to 0.375.
		vtxTexUV_[ 0] = ( texX             ) / texWidth;
		vtxTexUV_[ 1] = ( texY             ) / texHeight;
		vtxTexUV_[ 2] = ( texX + imgWidth  ) / texWidth;
		vtxTexUV_[ 3] = ( texY             ) / texHeight;
		vtxTexUV_[ 4] = ( texX             ) / texWidth;
		vtxTexUV_[ 5] = ( texY + imgHeight ) / texHeight;
		vtxTexUV_[ 6] = ( texX + imgWidth  ) / texWidth;
		vtxTexUV_[ 7] = ( texY + imgHeight ) / texHeight;
		
		ratioScale_ = new Point2();
		ratioScale_.x = imgWidth /  StaticConst.VIRTUAL_VIEW_WIDTH;
		ratioScale_.y = imgHeight /StaticConst.VIRTUAL_VIEW_HEIGHT; 
		defScale_ = new Point2();
		defScale_.x = defScaleX;
		defScale_.y = defScaleY;
		
		looksSize_ = new Point2();
		imgSize_ = new Point2();
		imgSize_.x = imgWidth;
		imgSize_.y = imgHeight;
		centerPos_ = new Point2();
		centerPos_.x = centerX;
		centerPos_.y = centerY;
		pos_ = new Point2();
		pos_.x = 0.f;
		pos_.y = 0.f;
		
		dispPos_ = new Point2();
		scale_ = new Point2();
		scale_.x = 1.f;
		scale_.y = 1.f;
		rotCenter_ = new Point2();
		rotCenter_.x = 0;
		rotCenter_.y = 0;
		realPos_ = new Point2();
		rotate_ = 0;
		color_ = new ColorARGB();
		color_.a = 1.f;
		color_.r = 1.f;
		color_.g = 1.f;
		color_.b = 1.f;
	}

	public void draw( ) {
		// The quad spans (0,0) to the image size in pixels; the matrix below does all the scaling.
		rectPolygon[  2 ] = imgSize_.x;
		rectPolygon[  5 ] = imgSize_.y;
		rectPolygon[  6 ] = imgSize_.x;
		rectPolygon[  7 ] = imgSize_.y;

		for ( int i = 0 ; i < 4; ++i ) {
			vtxColor_[ i * 4 + 0] = color_.r;
			vtxColor_[ i * 4 + 1] = color_.g;
			vtxColor_[ i * 4 + 2] = color_.b;
			vtxColor_[ i * 4 + 3] = color_.a;
		}
		
		
		// put advances each buffer's position, so each is rewound to 0 for the next upload and for
		// reading from the start.
		geoRes_.getVtxBuff().put( rectPolygon );
		geoRes_.getVtxBuff().position( 0 );
		geoRes_.getColorBuff().put( vtxColor_ );
		geoRes_.getColorBuff().position( 0 );
		geoRes_.getTexUVBuff().put( vtxTexUV_ );
		geoRes_.getTexUVBuff().position( 0 );
		
		gl_.glEnable( GL10.GL_TEXTURE_2D );
		gl_.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
		texMgr_.setTexture( texID_ );
		
		gl_.glMatrixMode(GL10.GL_MODELVIEW);
		gl_.glLoadIdentity();
		
		float realScaleX = 1.f * defScale_.x * scale_.x;
		float realScaleY = 1.f * defScale_.y * scale_.y;
		// The centre offset scales with the sprite: pos (240,400), centre (32,32) and a combined
		// scale of 2 give a top-left of (176,336).
		realPos_.x = pos_.x - ( centerPos_.x * realScaleX );
		realPos_.y = pos_.y - ( centerPos_.y * realScaleY );

		// In landscape this swaps the axes, and the -90 degree turn below rotates the quad to
		// match.
		Global.vViewToDisplay( realPos_, dispPos_ );
		gl_.glTranslatef( dispPos_.x, dispPos_.y, 0 );
		
		if ( Global.isLandScapeMode() == true )
		{
			gl_.glRotatef(-90.f, 0, 0, 1);
		}
		
		// Display pixels per virtual unit times the sprite's combined scale, so the image-pixel
		// quad lands at its scaled size on screen.
		gl_.glScalef(
				Global.display_.getWidth()  / StaticConst.VIRTUAL_VIEW_WIDTH * defScale_.x *  scale_.x,
				Global.display_.getHeight() / StaticConst.VIRTUAL_VIEW_HEIGHT * defScale_.y *  scale_.y,
				1
		);

		// Translate, rotate, translate back turns the quad about rotCenter_ rather than about its
		// top-left corner.
		gl_.glTranslatef( rotCenter_.x,  rotCenter_.y, 0);
		gl_.glRotatef( rotate_, 0, 0, 1);
		gl_.glTranslatef( -rotCenter_.x, -rotCenter_.y, 0);
			
		gl_.glDrawArrays(
				GL10.GL_TRIANGLE_STRIP,
				0,
				4
		);
	}
	
	/**
	 * Reuses one Point2 and returns it, so the result changes on the next call; an image of 64x32
	 * with scale 2 and default scale 0.5 yields 64x32.
	 */
	public Point2 getLooksSize()
	{
		looksSize_.x = imgSize_.x * scale_.x * defScale_.x;
		looksSize_.y = imgSize_.y * scale_.y * defScale_.y;
		return looksSize_;
	}
}
