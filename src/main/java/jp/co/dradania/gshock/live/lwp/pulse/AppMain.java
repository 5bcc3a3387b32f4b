/*
 * Renders a sensor-driven wallpaper scene with OpenGL ES. init builds the sprites, the number
 * sprites and four line strips, all sharing one GeometryResource and one GLTextureManager. update
 * turns the accelerometer, orientation and touch values held in Global into graph points,
 * indicator positions, compass rotation and dot position. draw renders all of it, then overlays
 * six sensor readings as digit sprites. init must run before update or draw, because every drawing
 * object is null until then; restore just runs init again with the new context.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import javax.microedition.khronos.opengles.GL10;

import jp.co.dradania.gshock.R;
import jp.co.dradania.gshock.live.pmc.lib.ColorARGB;
import jp.co.dradania.gshock.live.pmc.lib.Point2;

/**
 * Sensor graph, compass and number display of the wallpaper
 */
public class AppMain{
	
	/** OpenGL resources ----------------------------------------------------*/
	GL10             gl_;
	GLTextureManager texMgr_;
	private GeometryResource geoRes_;
	
	/** Sensor */
	private float sensorAccelOld[] = new float[3];	
	/**
	 * Main graph history. Index 0 is the point still gathering change, and older points move
	 * toward the end. sensorAccelOld keeps the previous sample of each axis, so only changes are
	 * plotted.
	 */
	private float sensorAccelHist[] = new float[StaticConst.MAIN_GRAPH_LINES];
	private int   sensorUpCount = 0;
	
	/**
	 * Mini graph history, built like the main one but from a single axis, whose previous value is
	 * kept in miniSensAccOld.
	 */
	private float miniSensAccHist[] = new float[StaticConst.MINI_GRAPH_LINES];
	private int   miniSensUpCount = 0;
	private float miniSensAccOld;



	/**
	 * The shift loops in the graph updates write fixed last indices 49 and 29, which match the 50
	 * and 30 points created for mainGrp_ and miniGrp_ in init.
	 */
	private GlLineStrip virtSens_;
	private GlLineStrip horiSens_;
	private GlLineStrip mainGrp_;
	private GlLineStrip miniGrp_;
	
	/** Sprite */
	private final int SPR_BG            = 0;
	private final int SPR_MINI_GRAPH    = 1;
	private final int SPR_ARROW_UP     = 2;
	private final int SPR_ARROW_LEFT   = 3;
	private final int SPR_COMPASS_BASE = 4;
	private final int SPR_COMPASS_TIP  = 5;
	private final int SPR_COMPASS_DOT  = 6;
	private final int MAX_SPR          = 7;
	private GlSprite  spr_[] = new GlSprite[MAX_SPR];
	
	/**
	 * Digits 0 to 9 sit at the index equal to their value, with minus at 10 and plus at 11.
	 */
	private final int SPR_NUM_MINUS    = 10;
	private final int SPR_NUM_PLUS     = 11;
	private GlSprite  numSpr_[]  = new GlSprite[SPR_NUM_PLUS+1];
	
	/** Temp objects */
	private Point2   pt  = new Point2();
	private ColorARGB  col = new ColorARGB();
	
	/**
	 * Constructor
	 * 
	 */
	public AppMain()
	{
	}
	
	
	/**----------------------------------------------------------------------
	 * Initialize
	 * 
	 * @param gl
	 */
	public  void init(GL10 gl)
	{
		StaticImport.dTrace( "Ssytem Initialize" );
		
		gl_ = gl;
		// Drops references from an earlier init before System.gc and re-creation, because restore
		// calls init again.
		geoRes_ = null;
		texMgr_ = null;
		
		int i;
		for(i=0; i<MAX_SPR; i++){spr_[i] = null;}
		for(i=0; i<SPR_NUM_PLUS + 1; i++){numSpr_[i] = null;}
		virtSens_ = null;
		horiSens_ = null;
		mainGrp_ = null;
		miniGrp_ = null;
		
		System.gc();
		
		/** Initialize Geometory*/
		geoRes_ = new GeometryResource();
		geoRes_.ResourceInit(gl_);
		
		/** Initialzie GLTextMgr*/
		texMgr_ = new GLTextureManager();
		texMgr_.init(gl_, 10);
		
		for(i=0; i<MAX_SPR; i++){spr_[i] = new GlSprite();}
		spr_[SPR_BG].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_BG);
		spr_[SPR_BG].pos_.x = 0;
		spr_[SPR_BG].pos_.y = 0;
		
		spr_[SPR_MINI_GRAPH].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_MINI_GRAPH);
		spr_[SPR_MINI_GRAPH].pos_.x = StaticConst.MINI_GRAPH_POS.x;
		spr_[SPR_MINI_GRAPH].pos_.y = StaticConst.MINI_GRAPH_POS.y;

		spr_[SPR_ARROW_UP].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_ARROW_UP);
		spr_[SPR_ARROW_LEFT].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_ARROW_LEFT);

		spr_[SPR_COMPASS_BASE].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_COMPASS_BASE);
		spr_[SPR_COMPASS_BASE ].pos_.x = StaticConst.COMPASS_POS.x;
		spr_[SPR_COMPASS_BASE ].pos_.y = StaticConst.COMPASS_POS.y;
		
		spr_[SPR_COMPASS_TIP].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_COMPASS_TIP);
		spr_[SPR_COMPASS_TIP].pos_.x = StaticConst.COMPASS_POS.x;
		spr_[SPR_COMPASS_TIP].pos_.y = StaticConst.COMPASS_POS.y;
		// Only the tip rotates, about the centre of its own image size taken from GRes.
		spr_[SPR_COMPASS_TIP].rotCenter_.x = StaticConst.GRes[SPR_COMPASS_TIP].imgWidth/2.0f;
		spr_[SPR_COMPASS_TIP].rotCenter_.y = StaticConst.GRes[SPR_COMPASS_TIP].imgHeight/2.0f;
		
		spr_[SPR_COMPASS_DOT].init(gl_, geoRes_, texMgr_, R.drawable.img001, SPR_COMPASS_DOT);
		// The dot starts at the middle of the compass base image.
		spr_[SPR_COMPASS_DOT ].pos_.x = StaticConst.COMPASS_POS.x + StaticConst.GRes[SPR_COMPASS_BASE].imgWidth/2.0f;
		spr_[SPR_COMPASS_DOT ].pos_.y = StaticConst.COMPASS_POS.y + StaticConst.GRes[SPR_COMPASS_BASE].imgHeight/2.0f;

		
		for(i=0; i<SPR_NUM_PLUS + 1; i++){
			numSpr_[i] = new GlSprite();
			// Sprite i takes graphic GRES_NUM_0+i, so the twelve number graphics must be
			// consecutive in GRes: 0 to 9, then minus, then plus.
			numSpr_[i].init(gl_, geoRes_, texMgr_, R.drawable.img001, StaticConst.GRES_NUM_0+i);
		}
		
		virtSens_ = new GlLineStrip(gl_, geoRes_, 1);
		horiSens_ = new GlLineStrip(gl_, geoRes_, 1);
		// A strip built with n holds n+1 points: 2 for each indicator, 50 for the main graph and
		// 30 for the mini graph.
		mainGrp_  = new GlLineStrip(gl_, geoRes_, 49);
		miniGrp_  = new GlLineStrip(gl_, geoRes_, 29);
		
		// Cleared history makes both graphs start flat after init or restore.
		for(i=0; i<StaticConst.MAIN_GRAPH_LINES; i++){sensorAccelHist[i] = 0;}
		for(i=0; i<StaticConst.MINI_GRAPH_LINES; i++){miniSensAccHist[i] = 0;}
	}
	
	public  void restore(GL10 gl)
	{
		gl_ = gl;
		init(gl); 
	}
	
	public  void destroy()
	{
	}

	/**----------------------------------------------------------------------
	 * update
	 * 
	 */
	public void update()
	{
		mainGraphUpdate();
		miniGraphUpdate();
		
		virticalSensorUpdate();
		horizontalSensorUpdate();
		
		compassTipUpdate();
		
		// compassDotUpdate sets alpha to 2.0. At 0.1 per update the dot stays fully opaque for
		// about 10 updates and reaches 0 after 20.
		spr_[SPR_COMPASS_DOT].color_.a -= StaticConst.COMPASS_DOT_FADE_ALPHA;
		if(spr_[SPR_COMPASS_DOT].color_.a < 0){
			spr_[SPR_COMPASS_DOT].color_.a = 0;
		}
		// A touch flagged in Global.onPush_ moves the dot and resets its alpha after this frame's
		// fade step. The flag is cleared on every update, so each push is handled once.
		if(Global.onPush_){
			compassDotUpdate();
		}
		Global.onPush_ = false;
	}	
	
	/**------------------------------------------------
	 * Main Graph Update
	 */
	public void mainGraphUpdate()
	{
		int i;
		// The history shifts once every MAIN_SENSOR_UPDATE+1 calls, dropping the oldest point; the
		// new point 0 starts from 0 and gathers changes until the next shift.
		if(++sensorUpCount > StaticConst.MAIN_SENSOR_UPDATE){
			for(i=49; i>0; i--){sensorAccelHist[i] = sensorAccelHist[i-1];}
			sensorAccelHist[0] = 0; 
			sensorUpCount = 0;
		}
		
		float f;
		// Sum of the per-axis changes since the last call, so a steady tilt adds nothing and only
		// movement raises or lowers the graph.
		f  = (Global.sensorAccele[0] - sensorAccelOld[0]);
		f += (Global.sensorAccele[1] - sensorAccelOld[1]);
		f += (Global.sensorAccele[2] - sensorAccelOld[2]);
		
		sensorAccelOld[0] = Global.sensorAccele[0];
		sensorAccelOld[1] = Global.sensorAccele[1];
		sensorAccelOld[2] = Global.sensorAccele[2];
		// The change is scaled by MAIN_SENSOR_RANGE and damped by MAIN_GRAPH_BREAK_SPRING before
		// it is added. With a spring of 0.2, f = 0.5 adds 0.4. The newest point is then clamped to
		// [-1, 1].
		f /= StaticConst.MAIN_SENSOR_RANGE;
		
		f = f - f * StaticConst.MAIN_GRAPH_BREAK_SPRING;
		sensorAccelHist[0] += f;
		if(sensorAccelHist[0] > 1.0f){
			sensorAccelHist[0] = 1.0f;
		}
		else if(sensorAccelHist[0] < -1.0f){
			sensorAccelHist[0] = -1.0f;
		}

		for(i=0; i<StaticConst.MAIN_GRAPH_LINES; i++){
			col.a = 1; col.r = StaticConst.GRAPH_COLOR.r;
			col.g = StaticConst.GRAPH_COLOR.g;
			col.b = StaticConst.GRAPH_COLOR.b;
			
			// The factor s cancels out: (h*s)^2/3 divided by s^2/3 leaves h squared, and the sign
			// is restored afterward. So 0.5 plots as 0.25, -0.5 as -0.25, and ±1 stays ±1, which
			// flattens small changes.
			float v = sensorAccelHist[i];
			float s = 300;
			v = v * s;
			v *= v/3;
			v /= s/3*s;
			if(sensorAccelHist[i] < 0){v*=-1;}

			// Point 0 is at 448 plus MAIN_GRAPH_POS.x, and each older point steps 8.96 left, so
			// point 49 lies about 439 left of point 0. Its y is centred 300 from MAIN_GRAPH_POS.y.
			pt.x = 800 * 0.56f - 1.6f*5.6f*i + StaticConst.MAIN_GRAPH_POS.x;
			pt.y = StaticConst.MAIN_GRAPH_SENS_HEIGHT*v/2 + 300 + StaticConst.MAIN_GRAPH_POS.y;
			mainGrp_.setPos(i, pt, col);
		}
	}
	
	
	/**------------------------------------------------
	 * Mini Graph Update
	 */
	public void miniGraphUpdate()
	{
		int i;
		if(++miniSensUpCount > StaticConst.MINI_SENSOR_UPDATE){
			for(i=29; i>0; i--){miniSensAccHist[i] = miniSensAccHist[i-1];}
			miniSensAccHist[0] = 0; 
			miniSensUpCount = 0;
		}
		
		// Only one axis, chosen by MINI_SENSOR_TYPE, is differenced here, and it goes through the
		// same range scaling, spring damping and clamp as the main graph.
		float f = (Global.sensorAccele[StaticConst.MINI_SENSOR_TYPE] - miniSensAccOld);
		miniSensAccOld  = Global.sensorAccele[StaticConst.MINI_SENSOR_TYPE];
		f /= StaticConst.MINI_SENSOR_RANGE;
		f = f - f * StaticConst.MINI_GRAPH_BREAK_SPRING;
		miniSensAccHist[0] += f;
		if(miniSensAccHist[0] > 1.0f){
			miniSensAccHist[0] = 1.0f;
		}
		else if(miniSensAccHist[0] < -1.0f){
			miniSensAccHist[0] = -1.0f;
		}

		for(i=0; i<StaticConst.MINI_GRAPH_LINES; i++){
			col.a = 1; col.r = StaticConst.GRAPH_COLOR.r;
			col.g = StaticConst.GRAPH_COLOR.g;
			col.b = StaticConst.GRAPH_COLOR.b;
			
			float v = miniSensAccHist[i];
			float s = 31.5f;
			v = v * s;
			v *= v/3;
			v /= s/3*s;
			if(miniSensAccHist[i] < 0){v*=-1;}

			// Point 0 is at MINI_GRAPH_WIDTH - 6 past the graph's x, stepping 6.2 left per point,
			// about 180 across 30 points. y uses the same squared curve, centred 41.5 from
			// MINI_GRAPH_POS.y.
			pt.x = StaticConst.MINI_GRAPH_WIDTH - 6.2f*i + StaticConst.MINI_GRAPH_POS.x - 6;
			pt.y =  StaticConst.MINI_GRAPH_SENS_HEIGHT*v/2 + 41.5f + StaticConst.MINI_GRAPH_POS.y;
			miniGrp_.setPos(i, pt, col);
		}		
	}
	


	/**------------------------------------------------
	 * Animation for Compass
	 */
	private void compassTipUpdate()
	{
		// The heading is negated and cut toward zero to a multiple of 6, so the tip moves in
		// steps. A reading of 100 gives -16.67, cut to -16, so the tip sits at -96 from
		// COMPASS_ANGLE_NORTH.
		float rt = -Global.sensorOrient[0] / 6.0f;
		spr_[SPR_COMPASS_TIP].rotate_ = StaticConst.COMPASS_ANGLE_NORTH + ((int)rt) * 6.0f;
	}


	/**------------------------------------------------
	 * Animation for compass
	 */
	private void compassDotUpdate()
	{
		// The compass centre comes from the base sprite's position plus half its drawn size from
		// getLooksSize.
		float cmpx = spr_[SPR_COMPASS_BASE].pos_.x + spr_[SPR_COMPASS_BASE].getLooksSize().x/2;
		float cmpy = spr_[SPR_COMPASS_BASE ].pos_.y + spr_[SPR_COMPASS_BASE].getLooksSize().y/2;
		
		// The touch becomes -1 to 1 per axis around the view centre. Its direction is normalised
		// and its distance capped at 1, so the dot stays within COMPASS_DOT_RANGE of the centre. A
		// touch at three quarters of the width on the middle line gives rateX 0.5, putting the dot
		// half the range right of centre.
		float rateX = (Global.touchPos_.x / StaticConst.VIRTUAL_VIEW_WIDTH) - 0.5f;
		rateX *= 2;
		float rateY = (Global.touchPos_.y / StaticConst.VIRTUAL_VIEW_HEIGHT) - 0.5f;
		rateY *= 2;
		float length = (float)Math.sqrt(rateX*rateX + rateY*rateY);
		// A touch on the centre itself has no direction and leaves the dot on the compass centre.
		float ntx = length > 0 ? rateX / length : 0;
		float nty = length > 0 ? rateY / length : 0;
		if(length > 1){length = 1;}
		
		spr_[SPR_COMPASS_DOT ].pos_.x = cmpx + ntx * length * StaticConst.COMPASS_DOT_RANGE;
		spr_[SPR_COMPASS_DOT ].pos_.y = cmpy + nty * length * StaticConst.COMPASS_DOT_RANGE;
		spr_[SPR_COMPASS_DOT].color_.a = StaticConst.COMPASS_DOT_INIT_ALPHA;
	}
	
	
	/**------------------------------------------------
	 * Animation for Horizontal sensor
	 */
	private void horizontalSensorUpdate()
	{
		// The first point stays at HORIZONTAL_SENS_POS in graph colour. The second moves up to 220
		// along x by the clamped ratio, drawn in sensor colour, and the up arrow follows it; half
		// the range moves it 110.
		pt.x = StaticConst.HORIZONTAL_SENS_POS.x;
		pt.y = StaticConst.HORIZONTAL_SENS_POS.y;
		col.a = 1; col.r = StaticConst.GRAPH_COLOR.r;
		col.g = StaticConst.GRAPH_COLOR.g;
		col.b = StaticConst.GRAPH_COLOR.b;
		horiSens_.setPos(0, pt, col);
		
		float f = Global.sensorAccele[StaticConst.HORIZONTAL_SENS_TYPE] / StaticConst.HORIZONTAL_SENS_RANGE;
		if(f > 1.0f){
			f = 1.0f;
		}
		else if(f < -1.0f){
			f = -1.0f;
		}
		
		pt.x = StaticConst.HORIZONTAL_SENS_POS.x + f*220;
		pt.y = StaticConst.HORIZONTAL_SENS_POS.y;
		col.a = 1; col.r = StaticConst.SENSOR_COLOR.r;
		col.g = StaticConst.SENSOR_COLOR.g;
		col.b = StaticConst.SENSOR_COLOR.b;
		horiSens_.setPos(1, pt, col);

		spr_[SPR_ARROW_UP].pos_.x = pt.x;
		spr_[SPR_ARROW_UP].pos_.y = pt.y;
	}
	

	/**------------------------------------------------
	 * Animation for Virtical Sensor
	 */
	private void virticalSensorUpdate()
	{
		// Same as the horizontal indicator, but along y with a reach of 300; the left arrow
		// follows the moving end.
		pt.x = StaticConst.VIRTICAL_SENS_POS.x;
		pt.y = StaticConst.VIRTICAL_SENS_POS.y;
		col.a = 1; col.r = StaticConst.GRAPH_COLOR.r;
		col.g = StaticConst.GRAPH_COLOR.g;
		col.b = StaticConst.GRAPH_COLOR.b;
		virtSens_.setPos(0, pt, col);
		
		pt.x = StaticConst.VIRTICAL_SENS_POS.x;
		float f  = Global.sensorAccele[StaticConst.VIRTICAL_SENS_TYPE] / StaticConst.VIRTICAL_SENS_RANGE;
		if(f > 1.0f){
			f = 1.0f;
		}
		else if(f < -1.0f){
			f = -1.0f;
		}
		
		pt.y = StaticConst.VIRTICAL_SENS_POS.y + f*300;
		col.a = 1; col.r = StaticConst.SENSOR_COLOR.r;
		col.g = StaticConst.SENSOR_COLOR.g;
		col.b = StaticConst.SENSOR_COLOR.b;
		virtSens_.setPos(1, pt, col);

		spr_[SPR_ARROW_LEFT].pos_.x = pt.x;
		spr_[SPR_ARROW_LEFT].pos_.y = pt.y;
	}


	/**------------------------------------------------
	 * Draw Number
	 */
	public void drawNum(float posX, float posY, float num, int digit, boolean sign)
	{
		// Zero counts as positive and gets the plus sign. Digits come from the integer part of
		// |num|, most significant first, and higher digits are dropped by % 10: 1234.7 with 3
		// digits draws 2, 3, 4. A repeated digit reuses one sprite, moved and drawn at each slot.
		boolean plusMinus = (num >= 0) ? true:false;
		num = Math.abs(num);
		int i, no;
		int sgn = 0;
		if(sign){
			sgn = 1;
			if(plusMinus){
				numSpr_[SPR_NUM_PLUS].scale_.x = 1.0f;
				numSpr_[SPR_NUM_PLUS].scale_.y = 1.0f;
				numSpr_[SPR_NUM_PLUS].pos_.x = posX;
				numSpr_[SPR_NUM_PLUS].pos_.y = posY;
				numSpr_[SPR_NUM_PLUS].draw();
			}
			else{
				numSpr_[SPR_NUM_MINUS].scale_.x = 1.0f;
				numSpr_[SPR_NUM_MINUS].scale_.y = 1.0f;
				numSpr_[SPR_NUM_MINUS].pos_.x = posX;
				numSpr_[SPR_NUM_MINUS].pos_.y = posY;
				numSpr_[SPR_NUM_MINUS].draw();
			}
		}
		
		for(i=0; i<digit; i++){
			int times = (int)Math.pow(10, (digit-1) - i);
			no = ((int)(num / times)) % 10;
			numSpr_[no].scale_.x = 1.0f;
			numSpr_[no].scale_.y = 1.0f;
			// When sign is true the sign takes the first slot, and every digit moves right by one
			// GRES_NUM_0 width.
			numSpr_[no].pos_.x = posX + (sgn+i) * (StaticConst.GRes[StaticConst.GRES_NUM_0].imgWidth * numSpr_[no].scale_.x);
			numSpr_[no].pos_.y = posY;
			numSpr_[no].draw();
		}
	}
		
	
	/**----------------------------------------------------------------------
	 * draw
	 * 
	 */
	public void draw()
	{
		spr_[SPR_BG].draw();
		mainGrp_.draw();
		
		spr_[SPR_MINI_GRAPH].draw();
		miniGrp_.draw();
		
		virtSens_.draw();
		horiSens_.draw();

		spr_[SPR_ARROW_UP].draw();
		spr_[SPR_ARROW_LEFT].draw();		

		spr_[SPR_COMPASS_BASE ].draw();
		spr_[SPR_COMPASS_TIP].draw();
		spr_[SPR_COMPASS_DOT].draw();

		// Accelerations are shown negated, times 100 and with a sign. Orientations are negated
		// without a sign, so drawNum's abs shows only their size.
		drawNum(StaticConst.NUM_ACC_0_POS.x, StaticConst.NUM_ACC_0_POS.y, (-100)*(Global.sensorAccele[0]), StaticConst.NUM_DIGITS, true);
		drawNum(StaticConst.NUM_ACC_1_POS.x, StaticConst.NUM_ACC_1_POS.y, (-100)*(Global.sensorAccele[1]), StaticConst.NUM_DIGITS, true);
		drawNum(StaticConst.NUM_ACC_2_POS.x, StaticConst.NUM_ACC_2_POS.y, (-100)*(Global.sensorAccele[2]), StaticConst.NUM_DIGITS, true);

		drawNum(StaticConst.NUM_ORI_0_POS.x, StaticConst.NUM_ORI_0_POS.y, (-1)*(Global.sensorOrient[0]), StaticConst.NUM_DIGITS, false);
		drawNum(StaticConst.NUM_ORI_1_POS.x, StaticConst.NUM_ORI_1_POS.y, (-1)*(Global.sensorOrient[1]), StaticConst.NUM_DIGITS, false);
		drawNum(StaticConst.NUM_ORI_2_POS.x, StaticConst.NUM_ORI_2_POS.y, (-1)*(Global.sensorOrient[2]), StaticConst.NUM_DIGITS, false);
	}

	
}
