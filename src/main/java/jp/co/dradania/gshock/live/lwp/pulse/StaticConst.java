package jp.co.dradania.gshock.live.lwp.pulse;

import jp.co.dradania.gshock.live.pmc.lib.ColorRGB;
import jp.co.dradania.gshock.live.pmc.lib.Point2;

public class StaticConst {

	/**
	 * Describes one image inside the shared texture: its top-left corner there, its size in
	 * pixels, a scale and a center offset.
	 */
	public static class GraphicRessource {

		public GraphicRessource (float tx, float ty, float imgW, float imgH,
				float imgSx, float imgSy, float cx, float cy) {
			texX = tx; texY = ty; imgWidth = imgW; imgHeight = imgH;
			imgScaleX = imgSx; imgScaleY = imgSy; centerX = cx; centerY = cy;
		}

		float texX, texY;	// Position in TextureImage
		float imgWidth, imgHeight;
		float imgScaleX, imgScaleY;
		float centerX, centerY;
	}

	/**
	 * Each index must match the entry's position in GRes. Digits 0 to 9 are consecutive, so
	 * GRES_NUM_0 + d selects digit d; for example 7 + 3 = 10 = GRES_NUM_3.
	 */
	public final static int GRES_BG = 0;
	public final static int GRES_MINI_GRAPH = 1;
	public final static int GRES_ARROW_UP = 2;
	public final static int GRES_ARROW_LEFT = 3;
	public final static int GRES_COMPASS_BASE = 4;
	public final static int GRES_COMPASS_TIP = 5;
	public final static int GRES_COMPASS_DOT = 6;
	/**
	 * Digit and sign glyphs are 4x7 pixels in one row at texture y = 800, with texture x = 4 *
	 * (index - 7). GRES_NUM_PLUS (18) sits at x = 44.
	 */
	public final static int GRES_NUM_0 = 7;
	public final static int GRES_NUM_1 = 8;
	public final static int GRES_NUM_2 = 9;
	public final static int GRES_NUM_3 = 10;
	public final static int GRES_NUM_4 = 11;
	public final static int GRES_NUM_5 = 12;
	public final static int GRES_NUM_6 = 13;
	public final static int GRES_NUM_7 = 14;
	public final static int GRES_NUM_8 = 15;
	public final static int GRES_NUM_9 = 16;
	public final static int GRES_NUM_MINUS = 17;
	public final static int GRES_NUM_PLUS = 18;

	/**
	 * Matches the 480x800 size of the GRES_BG entry, so the background fills the whole virtual
	 * view.
	 */
	public final static float VIRTUAL_VIEW_WIDTH = 480;
	public final static float VIRTUAL_VIEW_HEIGHT = 800;

	/**
	 * Graphic Ressources which are describing the Images in
	 * the texture image, indexed by the GRES_* constants.
	 */
	public final static GraphicRessource[] GRes = {

		new GraphicRessource(0, 0, 480, 800, 1, 1, 0, 0),
		new GraphicRessource(655, 0, 181, 83, 1, 1, 0, 0),
		new GraphicRessource(837, 16, 16, 16, 1, 1, 7, 8),
		new GraphicRessource(837, 32, 16, 16, 1, 1, 8, 8),
		new GraphicRessource(880, 144, 144, 144, 1, 1, 0, 0),
		new GraphicRessource(880, 0, 144, 144, 1, 1, 0, 0),
		new GraphicRessource(837, 0, 16, 16, 2, 2, 7, 7),

		new GraphicRessource(0, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(4, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(8, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(12, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(16, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(20, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(24, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(28, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(32, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(36, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(40, 800, 4, 7,1, 1, 0, 0),
		new GraphicRessource(44, 800, 4, 7,1, 1, 0, 0)
	};

	public final static int MAIN_SENSOR_UPDATE = 0;
	public final static int MINI_SENSOR_UPDATE = 1;

	/**
	 * Matches the three positions given for each number row below.
	 */
	public final static int NUM_DIGITS = 3;

	/**
	 * Angle corresponding to magnetometer forward (phone top up)
	 */
	public final static float COMPASS_ANGLE_NORTH = 180;
	public final static float COMPASS_ANGLE_DIV = 60.0f;

	/**
		Compass pointer has a certain range depending on the touch position.
		This value describe how far the dot can be from the center.
	 */
	public final static float COMPASS_DOT_RANGE = 60.0f;

	/**
		A touch sets the dot's alpha to COMPASS_DOT_INIT_ALPHA, and it fades by
		COMPASS_DOT_FADE_ALPHA on every update.
	 */
	public final static float COMPASS_DOT_FADE_ALPHA = 0.1f;
	public final static float COMPASS_DOT_INIT_ALPHA = 2.0f;
	public final static float COMPASS_DOT_TOUCH_RANGE_MAG = 3.00f;


	public final static ColorRGB SENSOR_COLOR = new ColorRGB(0.7f, 0.0f, 0.0f);
	public final static ColorRGB GRAPH_COLOR = new ColorRGB(0.7f, 0.7f, 0.7f);

	/**
	 * The 144-pixel compass base drawn here reaches x = 164 and y = 715, inside the 480x800 view.
	 */
	public final static Point2 COMPASS_POS = new Point2(20, 571);
	public final static Point2 NUM_ACC_0_POS = new Point2(149, 60);
	public final static Point2 NUM_ACC_1_POS = new Point2(187, 60);
	public final static Point2 NUM_ACC_2_POS = new Point2(224, 60);
	/**
	 * The orientation row is 14 pixels below the acceleration row (74 - 60).
	 */
	public final static Point2 NUM_ORI_0_POS = new Point2(149, 74);
	public final static Point2 NUM_ORI_1_POS = new Point2(181, 74);
	public final static Point2 NUM_ORI_2_POS = new Point2(214, 74);

	/**
	 * Defines general range of the Y values of the Virtical Sensor Graph.
	 */
	public final static float VIRTICAL_SENS_RANGE = 10.0f;

	public final static float VIRTICAL_SENS_HEIGHT = 600;
	public final static Point2 VIRTICAL_SENS_POS = new Point2(11, 355);

	public final static int VIRTICAL_SENS_TYPE = 1;

	public final static int HORIZONTAL_SENS_TYPE = 0;

	/**
	 * Defines general range of the X-values of the Horizontal Sensor Graph.
	 */
	public final static float HORIZONTAL_SENS_RANGE = -10.0f;

	public final static float HORIZONTAL_SENS_WIDTH = 440;
	public final static Point2 HORIZONTAL_SENS_POS = new Point2(252, 675);

	/**
	 * Sensor value difference to main graph which is acumulated for every new sample.
	 */
	public final static float MAIN_SENSOR_RANGE = 30.0f;

	/**
	 * Placed at x = 20, the graph ends at x = 468, within the 480-wide view.
	 */
	public final static float MAIN_GRAPH_WIDTH = 448;
	public final static float MAIN_GRAPH_HEIGHT = 600;
	/** Used for translating the y sensor values to pixels
		(significant for graph scrolling). */
	public final static float MAIN_GRAPH_SENS_HEIGHT = 600;
	/** With this factor the main graphs max sensor values reduced over time. */
	public final static float MAIN_GRAPH_BREAK_SPRING = 0.65f;
	public final static float MAIN_GRAPH_ALPHA = 8;
	public final static Point2 MAIN_GRAPH_POS = new Point2(20, 56);

	public final static int MAIN_GRAPH_LINES = 50;

	/**
	 * Sensor value difference to mini graph which is acumulated for every new sample.
	 */
	public final static float MINI_SENSOR_RANGE = 10.0f;

	/**
	 * Placed at x = 288, the graph ends at x = 474, within the view width.
	 */
	public final static float MINI_GRAPH_WIDTH = 186;
	/**
	 * Equal to the 83-pixel height of the GRES_MINI_GRAPH image.
	 */
	public final static float MINI_GRAPH_HEIGHT = 83;
	/** Used for translating the y sensor values to pixels
		(significant for graph scrolling). */
	public final static float MINI_GRAPH_SENS_HEIGHT = 63;
	/** With this factor the Minigraphs max sensor values reduced over time. */
	public final static float MINI_GRAPH_BREAK_SPRING = 0.65f;
	public final static float MINI_GRAPH_ALPHA = 8;
	public final static Point2 MINI_GRAPH_POS = new Point2(288, 44);

	public final static int MINI_GRAPH_LINES = 30;

	public final static int MINI_SENSOR_TYPE = 0;

}
