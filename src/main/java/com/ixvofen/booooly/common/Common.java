/*
 * Holds game-wide constants and the screen-fitting state shared through static fields: billing and
 * leaderboard ids, drawing layer order, stage and ball type indices, and a 320x480 logical window.
 * init takes the display metrics and computes the scale ratio and the vertical margins. From those
 * it derives the window size, the ground rectangle and the cast and game-over heights that other
 * code reads. Until init runs, _winSize, _winCenter and _groundRect are null, and the margins keep
 * their default values. Random integer helpers and a pixel-to-physics conversion complete the
 * class.
 */
package com.ixvofen.booooly.common;

import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.ixvofen.booooly.xi.R;

public class Common {
	

	public static final String APP_ID					=	"BOOOOLY_A2";

	public static final String IN_APP_BILLING_PRODUCT_ID		= "full_version_item";
	public static String PAID_PACKAGE = "in_app_billing";


	public static final String LB_ID_SCORE				=	"BA2_LB_SCORE";
	public static final String LB_ID_COMBO				=	"BA2_LB_COMBO";
	public static final String LB_ID_LEVEL				=	"BA2_LB_LEVEL";
	public static final String LB_ID_MISSION			=	"BA2_LB_MISSION";

	/**
	 * Layer indices for drawing order; WALL_LAYER is 0, below the background layer at 1.
	 */
	public static final int BACK_LAYER					=	1;
	public static final int BALL_LAYER					=	2;
	public static final int EFFECT_LAYER				=	3;
	public static final int UI_LAYER					=	4;
	public static final int INTRO_LAYER					=	5;
	public static final int MENU_LAYER					=	6;
	public static final int WALL_LAYER					=	0;

	/**
	 * The logical design size in which positions are expressed; the device screen maps onto it
	 * through resizeRatio.
	 */
	public static final float WINDOW_SIZE_X					= 320f;
	public static final float WINDOW_SIZE_Y					= 480f;
	public static int NICKNAME_XML					= R.layout.nickname;
	public static int HELP_XML					= R.layout.help;
	public static int RANKING_XML					= R.layout.ranking;
	
	public static Vector2 _winSize;
	public static Vector2 _winCenter;

	/**
	 * Set by init to the smaller of the width and height ratios, so the whole 320x480 window fits
	 * on the screen.
	 */
	public static float resizeRatio;

	/**
	 * Pixels per physics unit. BALL_SIZE_B2 equals 36 / 32 = 1.125, and the half size is 0.5625.
	 */
	public static final float PTM_RATIO							= 32.0f;
	public static final float BALL_SIZE							= 36.0f;
	public static final float BALL_SIZE_HALF					= BALL_SIZE / 2.0f;
	public static final float BALL_SIZE_B2						= 1.125f;
	public static final float BALL_SIZE_HALF_B2					= 0.5625f;

	public static final float BALL_CAST_WIDTH					= 40.0f;
	public static final float BALL_CAST_HEIGHT					= 46.0f;
	
	public static final int FREE_GAME_LEVEL_RESTRICTION			= 3;


	public static RectF _groundRect;

	public static final int _nukeLinkCount					= 3;

	
	
	/**
	 * Stage indices are zero-based, so STAGE_50 is 49, and STAGE_RANKING at 50 lies just past the
	 * last stage.
	 */
	public static final int STAGE_1						=	0;
	public static final int STAGE_2						=	1;
	public static final int STAGE_3						=	2;
	public static final int STAGE_4						=	3;
	public static final int STAGE_5						=	4;
	public static final int STAGE_6						=	5;
	public static final int STAGE_7						=	6;
	public static final int STAGE_8						=	7;
	public static final int STAGE_9						=	8;
	public static final int STAGE_10					=	9;
	public static final int STAGE_11					=	10;
	public static final int STAGE_12					=	11;
	public static final int STAGE_13					=	12;
	public static final int STAGE_14					=	13;
	public static final int STAGE_15					=	14;
	public static final int STAGE_16					=	15;
	public static final int STAGE_17					=	16;
	public static final int STAGE_18					=	17;
	public static final int STAGE_19					=	18;
	public static final int STAGE_20					=	19;
	public static final int STAGE_21					=	20;
	public static final int STAGE_22					=	21;
	public static final int STAGE_23					=	22;
	public static final int STAGE_24					=	23;
	public static final int STAGE_25					=	24;
	public static final int STAGE_26					=	25;
	public static final int STAGE_27					=	26;
	public static final int STAGE_28					=	27;
	public static final int STAGE_29					=	28;
	public static final int STAGE_30					=	29;
	public static final int STAGE_31					=	30;
	public static final int STAGE_32					=	31;
	public static final int STAGE_33					=	32;
	public static final int STAGE_34					=	33;
	public static final int STAGE_35					=	34;
	public static final int STAGE_36					=	35;
	public static final int STAGE_37					=	36;
	public static final int STAGE_38					=	37;
	public static final int STAGE_39					=	38;
	public static final int STAGE_40					=	39;
	public static final int STAGE_41					=	40;
	public static final int STAGE_42					=	41;
	public static final int STAGE_43					=	42;
	public static final int STAGE_44					=	43;
	public static final int STAGE_45					=	44;
	public static final int STAGE_46					=	45;
	public static final int STAGE_47					=	46;
	public static final int STAGE_48					=	47;
	public static final int STAGE_49					=	48;
	public static final int STAGE_50					=	49;

	public static final int STAGE_RANKING				=	50;

	/**
	 * Eight plain ball types take indices 0 to 7, followed by the bomb at 8 and the black ball at
	 * 9.
	 */
	public static final int OBJECT_BALL_1				= 0;
	public static final int OBJECT_BALL_2				= 1;
	public static final int OBJECT_BALL_3				= 2;
	public static final int OBJECT_BALL_4				= 3;
	public static final int OBJECT_BALL_5				= 4;
	public static final int OBJECT_BALL_6				= 5;
	public static final int OBJECT_BALL_7				= 6;
	public static final int OBJECT_BALL_8				= 7;
	public static final int OBJECT_BALL_BOMB			= 8;
	public static final int OBJECT_BALL_BLACK			= 9;
	
	public static final int MORE_LEVEL_TOP_Y			= 63;
	public static final int MORE_LEVEL_BOTTOM_Y			= 101;
	public static final int MORE_LEVEL_X					= 227;
	
	public static float _castPosY;
	public static float _gameOverPosY;
	
	/**
	 * These are defaults only; init overwrites both margins with a value computed from the screen.
	 */
	public static float TOP_MARGIN = 27f;
	public static float BOTTOM_MARGIN = 26f;
	public static String BG_GAME = "bg_game_480.png";
	
	public static boolean _nodAnimation = false;
	
	public static void init(DisplayMetrics dispMetrics)
	{
			float horizontalRatio = dispMetrics.widthPixels / Common.WINDOW_SIZE_X;
			float verticalRatio = dispMetrics.heightPixels / Common.WINDOW_SIZE_Y;
			// For example, a 480x854 screen gives ratios of 1.5 and about 1.78, so resizeRatio is
			// 1.5 and the scaled window is 720 pixels tall.
			resizeRatio = Math.min(horizontalRatio, verticalRatio);


			float adverty = (WINDOW_SIZE_Y * resizeRatio);
			// A tenth of the screen height is reserved for an ad strip. The reserve drops to zero
			// when it would not fit below the scaled window.
			int ad_h = dispMetrics.heightPixels / 10;
			
			if(ad_h + adverty > dispMetrics.heightPixels)
			{
				ad_h = 0;	
			}
			
			// The leftover height is split evenly above and below, then converted back to logical
			// units by dividing by the horizontal ratio. For 480x854: (854 - 720 - 85) / 2 / 1.5 =
			// 16.3, which truncates to 16.
			TOP_MARGIN = (int)((dispMetrics.heightPixels - adverty - ad_h) / 2f / horizontalRatio);
			BOTTOM_MARGIN = TOP_MARGIN;
			Log.e("Common", "WINDOW_TOP_MARGIN = "+TOP_MARGIN);

			_winSize = new Vector2(WINDOW_SIZE_X, WINDOW_SIZE_Y);
			
			_winCenter = new Vector2( _winSize.x * 0.5f, _winSize.y * 0.5f );

			// The ground spans the full width, from 40 + TOP_MARGIN down to 450 + TOP_MARGIN in
			// logical units.
			_groundRect = new RectF(0, 40f + TOP_MARGIN, _winSize.x, _winSize.y - 30f + TOP_MARGIN);

			// Both heights are fixed offsets below the ground top: 39 for game over and 21 for the
			// cast position.
			_gameOverPosY = _groundRect.top + 36f + 3f;
			_castPosY = _groundRect.top + 18f + 3f;
	}
	
	/**
	 * Returns 0 to max inclusive, because the product lies in [0, max + 1) and the cast truncates
	 * it.
	 */
	public static int getRand( int max ) {
		return (int)( Math.random() * ( max + 1 ) );
	}
	/**
	 * Returns min to max inclusive; for min 2 and max 5 the product lies in [0, 4), giving 0 to 3
	 * before min is added.
	 */
	public static int getRand( int min, int max ) {
		return (int)( Math.random() * ( max + 1 - min ) ) + min;
	}

	/**
	 * Converts pixels to physics units, for example 36 / 32 = 1.125.
	 */
	public static float b2Point( float p )
	{
		return p / Common.PTM_RATIO;
	}

}
