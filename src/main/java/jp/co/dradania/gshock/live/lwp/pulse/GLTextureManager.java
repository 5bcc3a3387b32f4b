package jp.co.dradania.gshock.live.lwp.pulse;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureManager {
					   
	/** OpenGL Resorces */
	private GL10  gl_ = null;
	
	/** TexMgrInfos */
	private Bitmap[] texImgArray_;
	private int[]    texIdArray_;
	private int[]    texResIDArray_;
	private int      texCount_;
	private int      maxTexture_;
	
	/** TexID */
	private int   nowSetID_= -1;
	
	/** 
	 * Initialize
	 * 
	 * @param gl
	 * @param maxTexture
	 */
	public void init(GL10 gl, int maxTexture)
	{
		gl_ = gl;
		
		texImgArray_   = new Bitmap[maxTexture];
		texIdArray_    = new int[maxTexture];
		texResIDArray_ = new int[maxTexture];
		texCount_      = 0;
		maxTexture_    = maxTexture; 
	}
	
	
	/**----------------------------------------------------------------------
	 * Texture Load 
	 * 
	 * @param  res Resources
	 * @param  resID Resource ID
	 * @return Texture ID
	 */
	public int loadTexture(Resources res, int resID)
	{
		int i;
		// A resource that is already loaded returns its existing slot instead of uploading
		// again, also when every slot is taken.
		for(i=0; i<texCount_; i++){
			if(texResIDArray_[i] == resID){
				StaticImport.dTrace("Texture Already Load, ID =" + resID );
				return i;
			}
		}
		if(texCount_ < maxTexture_){
			if(texCount_ == 0){
				// All GL texture names are generated on the first load. The slot index returned is
				// the manager ID.
				gl_.glGenTextures(maxTexture_, texIdArray_, 0);
			}
			System.gc();

			BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
			// Disables density scaling, so the texture keeps the image's pixel size.
			bmpOpt.inScaled =  false;	
			texImgArray_[texCount_] = BitmapFactory.decodeResource(res, resID, bmpOpt);
			texResIDArray_[texCount_] = resID;
			
			texImgArray_[texCount_].setDensity(Bitmap.DENSITY_NONE);
			
			gl_.glBindTexture(GL10.GL_TEXTURE_2D, texIdArray_[texCount_]);
			GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, texImgArray_[texCount_], 0 );
			// texImage2D copies the pixels into GL, so the bitmap is recycled right after upload.
			texImgArray_[texCount_].recycle();
			
            StaticImport.dTrace("Texture Loading, ID=" + resID + " MgrID=" + texCount_ + " TexID=" + texIdArray_[texCount_]);
			int id = texCount_;
			texCount_++;
			return id;
		}
		else{
			StaticImport.dTrace("Texture Count over flow" );
			return -1;
		}
	}
	
	public Bitmap getBitmap(int id){
		return texImgArray_[id];
	}
	
	/**----------------------------------------------------------------------
	 * setTexture
	 * 
	 * @param id
	 */
	public void setTexture(int id)
	{
		// Binding is skipped when the same ID is requested again. The filters apply to the
		// bound texture, so the bind comes first.
		if(nowSetID_ != id){
			nowSetID_ = id;
			
			gl_.glBindTexture(GL10.GL_TEXTURE_2D, texIdArray_[id]);

			gl_.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
	                GL10.GL_LINEAR);
	        gl_.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
	        		GL10.GL_LINEAR);
		}
	}
	
}
