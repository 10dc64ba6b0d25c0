/*
 * Runs a ball-linking puzzle on a Box2D world inside a scene. The constructor builds the walled
 * world and the loading art, initScene adds the drawing nodes, and showIntro sets _ready so that
 * the per-frame onGameLoop and the touch handlers start acting. Each playing frame syncs sprites
 * to bodies, joins touching same-colour balls with distance joints, pops queued balls one at a
 * time, casts new balls and checks for game over or stage clear. A tap on a large enough linked
 * group, or on a bomb, queues balls for popping. Game state shared with the menus, saving and
 * scoring lives in the Config instance, and purchase results come back through an inner billing
 * observer.
 */
package com.ixvofen.booooly.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.utils.Array;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Config;
import com.ixvofen.booooly.common.LayoutResizeManager;
import com.ixvofen.booooly.common.MISSION_INFO;
import com.ixvofen.booooly.common.Sound;
import com.ixvofen.booooly.common.Textures;
import com.ixvofen.booooly.common.TouchScheduler;
import com.ixvofen.booooly.manager.AdManager;
import com.ixvofen.booooly.manager.DeviceManager;
import com.ixvofen.booooly.manager.PayManager;
import com.ixvofen.booooly.manager.PreferenceManager;
import com.ixvofen.booooly.manager.SceneStatusManager;
import com.ixvofen.booooly.scene.node.EventPopup;
import com.ixvofen.booooly.scene.node.NodeBack;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.ixvofen.booooly.scene.node.NodeBalls;
import com.ixvofen.booooly.scene.node.NodeEffect;
import com.ixvofen.booooly.scene.node.NodeGameOver;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.scene.node.NodeUI;
import com.ixvofen.booooly.scene.node.PurchasePopup;
import com.ixvofen.booooly.xi.R;
import com.ixvofen.in_app_billing.BillingService;
import com.ixvofen.in_app_billing.Consts;
import com.ixvofen.in_app_billing.PurchaseObserver;
import com.ixvofen.in_app_billing.ResponseHandler;
import com.ixvofen.nextrank.NextRank;
import com.telrora.rokon.PhysicalSprite;
import com.telrora.rokon.RokonActivity;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;
import com.telrora.rokon.Time;
import com.telrora.rokon.device.Graphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The scene is also the ad listener: AdManager hands finished banner views back through onAdMaked.
 * The per-run fields below are zeroed together by resetGameInfo, and gameOver and gameCleared zero
 * the cast fields again.
 */
public class SceneGame extends Scene implements AdManager.OnAdMakeListener {
	private static final String TAG = "SceneGame";
	
	/**
	 * Length of the opening phase of each stage or life. Balls are cast one every 100 ticks until
	 * __config._firstBallCount reaches this value. Joining, the game-over test and the area bonus
	 * wait for it through maxFirstBallOfGameMode.
	 */
	private static final int	MAX_FIRST_BALL	= 60;

	private NextRank	nextRank;
	private World _world = null;
	private Config __config;
	private NodeGameOver _nodeGameOver = null;
	private PurchasePopup purchasePopup = null;
	private EventPopup eventPopup = null;
	private Sprite _bgIntro;
	/**
	 * Live ball count, raised on every cast and lowered on every pop or destroy. The area bonus
	 * copies it into _firstBallCount, and the steady-phase bomb chance grows once it reaches 70.
	 */
	private int	_currentBallCount;
	
	private boolean _isPause;
	private boolean _isGameOver;

	/**
	 * Balls placed by the row cycle since the run, life or stage began; castTickOfStage turns it
	 * into finished rows to shorten the cast interval.
	 */
	private int	_castCount;
	/**
	 * Step of the nine-step row cycle: steps 0 to 7 each place a held ball at their column, step 8
	 * places none, and the wrap back to 0 releases the row.
	 */
	private int	_castIndex;
	/**
	 * Ticks between row-cycle steps, from castTickOfStage; recomputed at each row release and when
	 * a stage, life or saved run starts.
	 */
	private long	_castTick;
	private float _castX;
	private float _castY;
	/**
	 * Slots 0 to 7 hold the balls of the row being built, kept asleep at their cast spots until
	 * release. Every slot must be filled before the cycle wraps, so each path that restarts the
	 * cycle also sets _castIndex to 0 and nulls the slots.
	 */
	private Body[] _castBody;
	/**
	 * Set while casting is halted after a completed mission; the UNSTOP_CAST_SCHEDULE entry added
	 * with a delay of 2 clears it through unstopCastSchedule.
	 */
	private boolean _isStopCast;
	
	private long	_lastCastTick;
	/**
	 * Time of the last tap that found no poppable group; a second such tap within 2000 ticks drops
	 * a black ball.
	 */
	private long	_lastErrorTick;
	/**
	 * Set by resume. The game-over height test waits until more than 1000 ticks have passed since
	 * it, so a board resumed already high is not ended at once.
	 */
	private long	_gameOverCheckTick;
	/**
	 * Last group id handed out. A ball with _jointIndex 0 is in no group, and balls joined into
	 * one group share a nonzero id.
	 */
	private int	_jointIndex;
	/**
	 * Holds 0 to 14, wrapping after 14. The game-over test, top-height scan, black-ball check and
	 * joint search run only on frames where it is 0, which is once every 15 frames.
	 */
	private int	_runJointIndex;
	/**
	 * True from the moment the clear target is met and every remaining ball is queued, until
	 * gameCleared runs. While true, queued balls are kept asleep, the others are kept awake, and
	 * the per-ball checks are skipped.
	 */
	private boolean	_endingLevel;

	/**
	 * Pops in the current chain, counted up by nuke and used as the score multiplier; reset to 0
	 * when the queue is found empty.
	 */
	private int	_nukeIndex;
	/**
	 * Queued balls not yet known to be drained: raised by putNuke, and zeroed by the resets or
	 * when a due pop tick finds the queue empty. A nonzero value blocks joining, the game-over
	 * test, the area bonus and stage clear.
	 */
	private int	_nukeBodyCount;
	/**
	 * Every live ball body, in the order added. The frame loop, saveGame and the reset paths walk
	 * it, and nuke removes from it, so nuke must not run while it is being iterated.
	 */
	private ArrayList<Body>	_bodyList;
	/**
	 * FIFO of balls marked for popping; the frame loop pops the head one at a time at the nuke
	 * interval.
	 */
	private ArrayList<Body> _nukeBodyList;
	/**
	 * Scratch for group walks: getJointed appends bodies and _tempArrayCount tracks how many.
	 * Every walk resets both first, because isJointCount and the tap handler share them.
	 */
	private ArrayList<Body> _tempArray;
	private int _tempArrayCount;

	private long	_lastNukeTick;

	/**
	 * Current mission, changed in place by newMissionOfStage and read by checkMission and the UI.
	 */
	MISSION_INFO _missionInfo = new MISSION_INFO();
	private NodeBack _nodeBack = null;
	private NodeBalls _nodeBalls = null;
	private NodeEffect _nodeEffect = null;
	private NodeUI _nodeUI = null;
	private NodeMenu _nodeMenu = null;
	private RokonActivity	_activity;
	private Handler _activityHandler;

	private ViewGroup adView;
	private AdManager adManager = AdManager.getInstance();
	/**
	 * False until showIntro; until then the frame loop, the touches and the auto-pause in onPause
	 * do nothing.
	 */
	private boolean _ready;

	private Sprite _bgLoading;
	private Sprite bgTitle;
	/**
	 * 40 by 40 area in the top-right corner that pauses the game on tap.
	 */
	private RectF _pauseRect;
	/**
	 * 60 by 60 area under the speaker icon that toggles sound while a main menu, but not the pause
	 * menu, is showing.
	 */
	private RectF speakerRect;

	// 테스트
	DisplayMetrics metrics = new DisplayMetrics();
	int effectTest = 0, test = 0;
	private ProgressDialog progressDialog;
	private Sprite All;
	private Sprite _speaker;
	/**
	 * Wall-clock time at which Continue was chosen; backButton is ignored for 2000 ms after it.
	 */
	long _continueTime;

	/**
	 * Gravity is +10 on y because the world uses screen-style coordinates with y growing downward.
	 * Each wall is a 32-pixel static box placed just outside _groundRect: one under the bottom
	 * edge, one over the top and one on each side, so balls stay inside the ground area.
	 */
	protected void CreatePhysicalWorld() {
		// 박스2D 생성
		setWorld(_world = new World(new Vector2(0.0f, 10.0f), true));
		world.setContinuousPhysics(false);

		// Create the static brick wall
		PhysicalSprite[] wall = new PhysicalSprite[4];
		// Floor: its top edge sits on the ground's bottom line and it spans the full width.
		wall[0] = new PhysicalSprite(Common.b2Point(Common._groundRect.left),
				Common.b2Point(Common._groundRect.bottom), Common.b2Point(Common._groundRect.width()),
				Common.b2Point(32)); wall[0].createStaticBox();
		// Alpha 0 keeps the walls physical but invisible.
		wall[0].setAlpha(0);
		add(Common.WALL_LAYER, wall[0]);

		// Ceiling: it ends exactly at the ground's top line.
		wall[1] = new PhysicalSprite(Common.b2Point(Common._groundRect.left),
				Common.b2Point(Common._groundRect.top - 32), Common.b2Point(Common._groundRect.width()),
				Common.b2Point(32)); wall[1].createStaticBox();
		wall[1].setAlpha(0);
		add(Common.WALL_LAYER, wall[1]);

		// Left wall, ending at the ground's left edge; wall[3] mirrors it at the right edge.
		wall[2] = new PhysicalSprite(Common.b2Point(Common._groundRect.left - 32),
				Common.b2Point(Common._groundRect.top), Common.b2Point(32),
				Common.b2Point(Common._groundRect.height())); wall[2].createStaticBox();
		wall[2].setAlpha(0);
		add(Common.WALL_LAYER, wall[2]);

		wall[3] = new PhysicalSprite(Common.b2Point(Common._groundRect.right),
				Common.b2Point(Common._groundRect.top), Common.b2Point(32),
				Common.b2Point(Common._groundRect.height())); wall[3].createStaticBox();
		wall[3].setAlpha(0);
		add(Common.WALL_LAYER, wall[3]);
	}

	// 바디타겟구하기
	Body getBodyAtPoint(float x, float y) {
		float px = Common.b2Point(x);
		float py = Common.b2Point(y);
		GetBodyQueryCallback callback = new GetBodyQueryCallback();
		_world.QueryAABB(callback, px - 0.001f, py - 0.001f, px + 0.001f, py + 0.001f);
		return callback.returnBody;
	}
	/**
	 * Chooses one ball among the fixtures a point query reports. Bodies without user data are
	 * skipped. A black ball is kept only when nothing was chosen before it, any other ball
	 * replaces the earlier choice, and a bomb is taken and ends the query by returning false.
	 * Example: black then red gives red, red then black gives red, and a reported bomb always
	 * wins.
	 */
	protected class GetBodyQueryCallback implements QueryCallback {
		public Body returnBody = null;
		public void reset() {
			returnBody = null;
		}

		@Override
		public boolean reportFixture(Fixture fixture) {
			boolean ret = true;
			if (fixture.getBody().getUserData() == null) {
				ret = true;
			} else if (((NodeBall)fixture.getBody().getUserData())._type == Common.OBJECT_BALL_BLACK && returnBody != null) {
				ret = true;
			} else {
				returnBody = fixture.getBody();
				if (((NodeBall)fixture.getBody().getUserData())._type == Common.OBJECT_BALL_BOMB) {
					ret = false;
				}
			}

			return ret;
		}
	}
	/**
	 * Order of setup: the billing observer is registered and the banner requested first, then the
	 * loading, All and title sprites are added, the schedulers are reset with this scene as touch
	 * target, and the world is built last. No game logic runs yet, because _ready stays false
	 * until showIntro.
	 */
	public SceneGame(RokonActivity activity, Handler activityHandler) {
		super(7, new int[] {4, 150, 300, 150, 230, 5, 100});

		nextRank = new NextRank("BOOOOLY_A2", activity);

		billingService = new BillingService();
		billingService.setContext(activity);
		purchaseObserver = new BoooolyPurchaseObserver(activity, activityHandler);
		ResponseHandler.register(purchaseObserver);
		_activity = activity;
		_activityHandler = activityHandler;
		_ready = false;

		showBanner();
		
		// The loading art stays until the first showIntroBG(false), which removes it for good.
		_bgLoading = new Sprite(0, Common.TOP_MARGIN, Textures.bg_loading.getWidth(), Textures.bg_loading.getHeight());
		_bgLoading.setTexture(Textures.bg_loading);
		add(Common.INTRO_LAYER, _bgLoading);

		// 테스트
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Sprite at x 280 on the intro layer; showSpeaker removes it the first time the speaker
		// icon is shown.
		All = new Sprite(280, Common.TOP_MARGIN, 40, 45);
		All.setTexture(Textures.All);
		add(Common.INTRO_LAYER, All);

		bgTitle = new Sprite(0, Common.TOP_MARGIN, Textures.booooly_title.getWidth(), Textures.booooly_title.getHeight());
		bgTitle.setTexture(Textures.booooly_title);
		add(Common.MENU_LAYER, bgTitle);

		// Both schedulers are reached through inst(); the touch one is pointed at this scene.
		Scheduler.inst().init();
		// 새로 생성한 터치핸들러를 현재 씬으로 넣습니다.
		TouchScheduler.inst().init(this);
		_bodyList = new ArrayList<Body>();
		_nukeBodyList = new ArrayList<Body>();
		_tempArray = new ArrayList<Body>();
		_castBody = new Body[10];

		_nukeBodyList = new ArrayList<Body>();
        _tempArray = new ArrayList<Body>();

		CreatePhysicalWorld();
	}

	/**
	 * Builds and shows the dialog on the UI thread when none exists; cancelProgress closes it when
	 * a billing callback arrives.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					progressDialog = new ProgressDialog(_activity);
					progressDialog.setMessage("Processing...");
					progressDialog.show();
				}
			});
		}
	}

	private void cancelProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Takes a string resource id. The dialog is built on the UI thread, and its OK button only
	 * closes it.
	 */
	private void showDialog(final int message) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Receives billing results once registered with ResponseHandler; the constructor and onResume
	 * register it and onPause unregisters it.
	 */
	private class BoooolyPurchaseObserver extends PurchaseObserver {
		public BoooolyPurchaseObserver(Activity activity, Handler handler) {
			super(activity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

			// Only a completed purchase of the full-version item acts: the device is marked paid
			// locally and reported, the progress dialog closes, the board resets to the main menu
			// and the success message shows. Other states are only logged.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				if ("full_version_item".equals(itemId)) {
					PayManager payManager = PayManager.getInstance(_activity);
					payManager.setPaid();
					payManager.sendPaid(DeviceManager.getDeviceId(_activity));
					
					cancelProgress();
					resetGameInfoAndGotoMenu();
					Sound.inst().playMusic();
					showDialog(R.string.in_app_billing_success);
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// RESULT_OK only means the request reached the server; the outcome arrives later
			// through onPurchaseStateChange. A cancel and any other code both close the progress
			// dialog and return to the main menu, and differ only in the message shown.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				showDialog(R.string.in_app_billing_canceled);
				
				cancelProgress();
				resetGameInfoAndGotoMenu();
				Sound.inst().playMusic();
			} else {
				Log.i(TAG, "purchase failed");
				showDialog(R.string.in_app_billing_failed);
				
				cancelProgress();
				resetGameInfoAndGotoMenu();
				Sound.inst().playMusic();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Restores only log their outcome.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		/**
		 * A lost billing connection is handled like a failed purchase: message, progress closed,
		 * return to the menu.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			showDialog(R.string.in_app_billing_disconnected);
			
			cancelProgress();
			resetGameInfoAndGotoMenu();
			Sound.inst().playMusic();
		}
	}

	private BillingService billingService;
	private BoooolyPurchaseObserver purchaseObserver;

	@Override
	public void onResume() {
		Log.e(TAG, "onResume() _ready = " + _ready);
		// Registration happens even before the scene is ready.
		ResponseHandler.register(purchaseObserver);
		if (!_ready) {
			return;
		}
	}

	/**
	 * Unregisters first, then auto-pauses only when ready, in the GAME status and not over.
	 * pause() saves the board, so leaving the app mid-run keeps it.
	 */
	@Override
	public void onPause() {
		ResponseHandler.unregister(purchaseObserver);
		if (!_ready) {
			return;
		}

		if (_ready && SceneStatusManager.getInstance().getCurrentSceneStatus() == SceneStatusManager.SceneStatus.GAME && !_isGameOver)
		{
			pause();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the billing service binding.
		billingService.unbind();
	}

	@Override
	public void onReady() {
	}

	/**
	 * Must run before showIntro and any menu call, because they use the nodes, rectangles and
	 * config set here. The nodes are created in the order board, balls, effects, UI, menu.
	 */
	public void initScene() {
		_pauseRect = new RectF( Common._winSize.x - 40, Common.TOP_MARGIN, Common._winSize.x, Common.TOP_MARGIN + 40 );
		speakerRect = new RectF( 260, Common.TOP_MARGIN, 260 + 60, Common.TOP_MARGIN + 60 );

		// game
		Sprite bg = new Sprite(0, Common.TOP_MARGIN, Textures.bg_game.getWidth(), Textures.bg_game.getHeight());
		bg.setTexture(Textures.bg_game);
		add(Common.BACK_LAYER, bg);

		// back 생성
		_nodeBack = new NodeBack();
		_nodeBack.initWithWorldAndScene(_world, this);

		// ball 생성
		_nodeBalls = new NodeBalls();
		_nodeBalls.initWithWorldAndScene(_world, this);

		// 효과레이어
		_nodeEffect = new NodeEffect();
		_nodeEffect.initWithScene(this);

		// 설정파일 만들기
		__config = Config.inst();
		// UI 레이어
		_nodeUI = new NodeUI();
		_nodeUI.initWithScene(this);
		_nodeUI.setGameMode();
		_nodeUI.hideInfo();

		// 메뉴
		_nodeMenu = new NodeMenu();
		_nodeMenu.initWithScene(this);

		// A saved run leaves _isPause true and a fresh start leaves _isGameOver true; either way
		// the frame loop skips play until continueGame or newGame.
		if (__config._started)
		{
			_isPause = true;
		}
		else
		{
			_isGameOver = true;
		}
	}

	public void showIntro() {
		// toggleMute() flips the flag back, so this only reapplies the saved mute state
		__config._isMute =  !__config._isMute;
		toggleMute();
		showIntroBG(true);
		_ready = true;
		// The menu or purchase popup appears later through MENUPOP_SCHEDULE, added with a delay of
		// 1.
		Scheduler.inst().AddSchedule(this, 1, Scheduler.MENUPOP_SCHEDULE);
	}
	/**
	 * Paid users go straight to the main menu. Others first see the purchase popup, whose cancel
	 * leads to the same menu.
	 */
	void menuPop()
	{
		if (PreferenceManager.getInstance().isPaidUser()) {
			showMainPopupMenu();
		} else {
			showPurchasePopupOnStart();
		}
	}

	/**
	 * A run still marked started adds Continue to the menu; after a game over _started is false,
	 * so the plain menu shows.
	 */
	private void showMainPopupMenu() {
		if (__config._started) {
			_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
		} else {
			_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
		}
	}
	
	/**
	 * AdManager answers through onAdMaked with the finished view.
	 */
	public void showBanner()
	{
		useInvoke();
		adManager.getAd(_activity, this);
	}

	/**
	 * View removal is posted to the UI thread; adView is cleared there, not when this method
	 * returns.
	 */
	void removeBanner()
	{
		synchronized (this)
		{
			_activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adManager.removeAd(adView);
					_activity.getInterface().removeView(adView);
					adView = null;	
				}
			});
		}
	}

	/**
	 * Ignores a repeat of the current view and removes a different old one first. During play on a
	 * screen with no spare room the banner is removed; otherwise the view is detached from any old
	 * parent and added on the UI thread. When there is room, bottomMargin puts the ad's bottom
	 * edge at top = scaled TOP_MARGIN + scaled game height + ad height, so the ad fills the band
	 * just under the game area. Example: an 800-pixel screen with top 750 gives bottomMargin 50.
	 */
	@Override
	public void onAdMaked(final ViewGroup adView)
	{
		if (this.adView != null) {
			if (this.adView.equals(adView)) {
				return;
			} else {
				removeBanner();
			}
		}

		if (!LayoutResizeManager.hasAreaForAD(Common.resizeRatio * Common.WINDOW_SIZE_Y) && SceneStatusManager.getInstance().getCurrentSceneStatus() == SceneStatusManager.SceneStatus.GAME)
		{
			removeBanner();
		} else {
			synchronized (this) {
				_activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SceneGame.this.adView = adView;
						ViewParent root = adView.getParent();
						if (root != null && root instanceof ViewGroup) {
							ViewGroup parent = (ViewGroup)root;
							parent.removeView(adView);
						}
						// AD공간 있을때만
						if (LayoutResizeManager.hasAreaForAD(Common.resizeRatio * Common.WINDOW_SIZE_Y)) {
							RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)adView.getLayoutParams();
							int height = (int) ( Common.resizeRatio * Common.WINDOW_SIZE_Y );
							float resizeRatioY = Graphics.getWidthPixels() / Common.WINDOW_SIZE_X;
							int top = (int) (Common.TOP_MARGIN * resizeRatioY) + height + adManager.getAdHeight( _activity, adView );
							params2.bottomMargin = Graphics.getHeightPixels() - top;
						}
						_activity.getInterface().addView(adView);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds a saved run. Only balls whose saved centre lies above the ground's bottom line are
	 * recreated, and balls saved as queued are queued again, so they pop once play resumes. The
	 * saved ball list is cleared right after, so the same board cannot be loaded twice. The
	 * counters go through the setters to refresh the UI. _bodyList is only appended to here, so
	 * the board must be empty beforehand.
	 */
	void loadGame() {
		Log.e(TAG, "loadGame()");
		__config.loadConfig();
		_currentBallCount = 0;
		for (int i = 0; i < __config.balls.size(); i++) {
			Config.BallInfo info = __config.balls.get(i);
			if (info._y < Common._groundRect.bottom) {
				_currentBallCount++;
				Body b = _nodeBalls.addBallAtPos(info._x, info._y, info._type, false, -1);
				_bodyList.add(b);
				if (info._isNuke) {
					putNuke(b);
				}
			}
		}
		__config.clearBalls();

		setStage(__config._stage);
		setClearBoolyCount(__config._clearBoolyCount);
		setScore(__config._score);
		setLife(__config._life);
		setMissionCompleteCount(__config._missionComplete);
		setMaxCombo(__config._maxCombo);
		// The cast interval restarts at the stage's base, because the row count is not saved.
		_castTick = castTickOfStage(__config._stage, 0);
	}

	/**
	 * Stores each started ball's type, queued flag and centre. It skips bodies without user data
	 * and the unstarted balls still held in the cast row. The config is written even when no run
	 * is started, so the other saved fields still persist.
	 */
	void saveGame()
	{
		Log.e(TAG, "saveGame()");
		__config.clearBalls();
		if (__config._started)
		{
			for (Body b : _bodyList)
			{
				Log.d("bshboy", "SaveGame");
				if (b.getUserData() == null) continue;
				NodeBall ball = (NodeBall)b.getUserData();
				if (!ball._isStarted) continue;
				__config.addBall(ball._type, ball._isNuke, ball.x + ball.getWidth()/2, ball.y + ball.getHeight()/2);
			}
		}
		__config.saveConfig();
	}

	/**
	 * Runs every frame. The schedulers run on every ready frame, paused or not; the game block
	 * runs only while playing. Inside it the order is positions and checks, then joints, then one
	 * pop, then casting, the area bonus and the clear test.
	 */
	@Override
	public void onGameLoop() {
		long tick;
		int nLoopCount, i;
		Body b;
		NodeBall ball;
		float ballPositionY, jointLength, distance;
		Array<Contact> contactList;
		Contact c;
		Body ba, bb;
		NodeBall ballA, ballB;
		DistanceJointDef jd;
		long nukeRunTick;
		int rnd;
		boolean nuked, checkGameOver;
		int topBallPosY;

		if (!_ready) return;
		
		// The tick value is compared against the 40, 80, 100, 1000 and 2000 thresholds throughout.
		tick = Time.getTicks();

        // 인트로 타이머
        Scheduler.inst().RunSchedule(tick);

        // 터치스케쥴 실행
        // Runs before the pause check, so it runs on paused and game-over frames as well.
        TouchScheduler.inst().AxessSchedule(TouchScheduler.TypeProcess, 0, 0);

        if( !_isPause && !_isGameOver ) {
            // Starts at the floor line and is lowered to the highest ball top seen. It moves only
            // on frames where the 15-frame counter is 0, so on other frames the area bonus sees
            // the floor value and cannot fire.
            topBallPosY = (int) Common._groundRect.bottom;
            checkGameOver = false;

            // Grace period after resume.
            if( tick - _gameOverCheckTick > 1000 ) {
                checkGameOver = true;
            }
            _runJointIndex++;
            if(_runJointIndex == 15) {
                _runJointIndex = 0;
            }

            nLoopCount = 0;
            for( Iterator<Body> ballsIter = _bodyList.iterator(); ballsIter.hasNext(); ) {
                nLoopCount++;

                b = ballsIter.next();

                // A body above y = 1 Box2D unit is put back at 1, keeping its x and angle, so no
                // ball rises past the top of the world.
                if (b.getPosition().y < 1) {
                    b.setTransform(new Vector2(b.getPosition().x, 1), b.getAngle());
                }

                ball = (NodeBall) b.getUserData();

                // Sprite x and y are the top-left corner, so half the size is taken off the body
                // centre converted to pixels. Example: if PTM_RATIO were 32, a centre at 4 units
                // on a 36-pixel ball would give 128 - 18 = 110.
                ball.x = b.getPosition().x * Common.PTM_RATIO - ball.getWidth()/2;
                ball.y = b.getPosition().y * Common.PTM_RATIO - ball.getHeight()/2;

                // Every ball type passes: colours 0 to 7, black and bomb.
                if(ball._type == 0 || ball._type == 1 || ball._type == 2 || ball._type == 3 || ball._type == 4 || ball._type == 5 ||
                        ball._type == 6 || ball._type == 7 || ball._type == Common.OBJECT_BALL_BLACK || ball._type == Common.OBJECT_BALL_BOMB) {
                    ballPositionY = ball.y + ball.getHeight()/2;

                    // During the level end, queued balls sleep so they wait in place, while the
                    // others stay awake and settle.
                    if(_endingLevel) {
                        if(ball._isNuke) {
                            b.setAwake(false);
                        } else {
                            b.setAwake(true);
                        }
                    } else {
                        // Checks run only on the cycle frame, with no pops pending and the opening
                        // phase finished.
                        if((_runJointIndex == 0) && (_nukeBodyCount == 0) && (__config._firstBallCount == maxFirstBallOfGameMode())) {
                            if(!_endingLevel && ball._isStarted) {
                                // Game over when a ball's top edge is above _gameOverPosY after
                                // the grace period. Returning skips the rest of the frame, after
                                // gameOver has changed the board.
                                if((checkGameOver) && ((ballPositionY - Common.BALL_SIZE_HALF) < Common._gameOverPosY)) {
                                    // 게임 오버
                                    gameOver( );
                                    return;
                                }

                                if(ball._isStarted) {
                                    // Smaller y is higher, so this keeps the highest top edge.
                                    if( ((int) (ballPositionY - Common.BALL_SIZE_HALF)) <= topBallPosY) {
                                        topBallPosY = (int) (ballPositionY - Common.BALL_SIZE_HALF);
                                    }

                                    // A black ball whose centre sinks within 21.6 pixels (32 ×
                                    // 0.675) of the floor line is queued to pop.
                                    if((!ball._isNuke) && isBlackBall(b)) {
                                        if(ballPositionY >= (Common._groundRect.bottom - 32f*0.675f)) {
                                            // 충돌
                                            putNuke(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if( (_runJointIndex == 0) && (_nukeBodyCount == 0) && (__config._firstBallCount == maxFirstBallOfGameMode()) ) {
                // 조인트 검색
                contactList = world.getContactList();
                for (Iterator<Contact> contactListIter = contactList.iterator(); contactListIter.hasNext(); ) {
                    c = contactListIter.next();

                    ba = c.getFixtureA().getBody();
                    bb = c.getFixtureB().getBody();

                    // Both must be colour balls of the same type, unqueued and started;
                    // isNormalBall already excludes bombs and black balls.
                    if (ba.getUserData() != null && bb.getUserData() != null && isNormalBall(ba) && isNormalBall(bb)) {
                        ballA = (NodeBall) ba.getUserData();
                        ballB = (NodeBall) bb.getUserData();

                        // 조인트
                        if (ballA._type != Common.OBJECT_BALL_BOMB && ballB._type != Common.OBJECT_BALL_BOMB) {
                            if ((!ballA._isNuke && !ballB._isNuke) && (ballA._isStarted && ballB._isStarted)) {
                                if (ballA._type == ballB._type) {
                                    // Balls that already share a nonzero group id are skipped;
                                    // Box2D keeps reporting the pair for as long as they touch.
                                    if (ballA._jointIndex == 0 || ballB._jointIndex == 0 || ballA._jointIndex != ballB._jointIndex) {
                                        jointLength = Common.BALL_SIZE_B2;
                                        distance = (float) Math.sqrt((ba.getPosition().x - bb.getPosition().x) * (ba.getPosition().x - bb.getPosition().x) +
                                                (ba.getPosition().y - bb.getPosition().y) * (ba.getPosition().y - bb.getPosition().y)
                                        );
                                        // Joins when the centres are at most one ball diameter
                                        // plus 0.375 units apart; farther pairs only have
                                        // overlapping boxes.
                                        if (!(distance > 0.375f + jointLength)) {
                                            // 조인트 없음
                                            if (ballA._jointIndex == 0) {
                                                _jointIndex++;
                                                ballA._jointIndex = _jointIndex;
                                            }
                                            ballB._jointIndex = ballA._jointIndex;

                                            // 재귀함수로 jointIndex 모두 바꿔주기
                                            changeJointIndexAllLinked(bb);

                                            // distance joint 생성
                                            jd = new DistanceJointDef();
                                            jd.initialize(ba, bb, ba.getPosition(), bb.getPosition());
                                            jd.length = jointLength;

                                            _world.createJoint(jd);

                                            _nodeBack.addJointLine(ballA, ballB);
                                            Sound.inst().play(Sound.CONTACT_1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 누크
            nuked = false;
            // Pops come every 80 ticks, or every 40 once the clear target is met.
            nukeRunTick = 80;

            if( __config._clearBoolyCount <= 0) {
                nukeRunTick = 40;
            }

            // On a due tick, all queued balls are put to sleep so they hold still, and the head is
            // popped. Example: four queued balls pop at about 80, 160, 240 and 320 ticks, and the
            // counters reset on the next due tick, when the queue is found empty.
            if( _nukeBodyCount > 0 && tick - _lastNukeTick > nukeRunTick ) {
                _lastNukeTick = tick;
                for( Iterator<Body> nukeBodyIter = _nukeBodyList.iterator(); nukeBodyIter.hasNext(); ) {
                    b = nukeBodyIter.next();
                    b.setAwake(false);
                }
                if(_nukeBodyList.size() != 0) {
                    b = _nukeBodyList.get(0);

                    _nukeBodyList.remove(b);
                    nuke(b);

                    nuked = true;
                }

                // The queue has drained, so the chain resets. If the clear target was just met,
                // every ball left is queued with scoring off, and the stage clears once that
                // second drain ends. With no balls left, the clear test below fires on this same
                // frame.
                if(nuked == false) {
                    _nukeBodyCount = 0;
                    _nukeIndex = 0;

                    if( !_endingLevel ) {
                        if( __config._clearBoolyCount == 0) {
                            _endingLevel = true;

                            putNukeAllBalls();

                            __config._addScore = false;
                            _nodeEffect.showLevelUp(false);
                            Sound.inst().play(Sound.LEVEL_UP_1);
                        }
                    }
                }
            }

            // 캐스트
            if ( (!_isStopCast) && (__config._clearBoolyCount > 0)) {
                // Opening phase: one ball every 100 ticks at column _firstBallCount % 8, started
                // at once, so 60 balls make seven full rows plus four.
                if ( __config._firstBallCount < maxFirstBallOfGameMode() ) {
                    if(tick > _lastCastTick + 100) {
                        // 스톱볼
                        rnd = Common.getRand(99);
                        if(rnd >= 1 && rnd <= __config._stage / 10 + 1)
                        {
                            if(__config._stage >= 2)
                            {
                                castPosForBlackBall(-1);
                                b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BLACK, false, -1);
                                _bodyList.add(b);
                                _currentBallCount++;
                                Sound.inst().play(Sound.VOICE_4);
                            }
                        }
                        else
                        {
                            // 카운트다운
                            if( rnd >= 50 && rnd <= ( __config._stage / 10 + 54) ) {
                                castPosForBomb( -1 );
                                b = _nodeBalls.addBallAtPos( _castX, _castY, Common.OBJECT_BALL_BOMB, false, -1 );
                                _bodyList.add(b);
                                _currentBallCount++;
                            }
                        }

                        castPos(__config._firstBallCount % 8);
                        b = _nodeBalls.addBallAtPos(_castX, _castY, true, __config._firstBallCount % 8 );
                        ball = (NodeBall)b.getUserData();
                        ball.start(0.3f);
                        _bodyList.add(b);
                        _lastCastTick = tick;
                        __config._firstBallCount++;
                        _currentBallCount++;
                    }
                } else {
                    // Steady phase: one row-cycle step every _castTick.
                    if(tick > _lastCastTick + _castTick) {
                        _lastCastTick = tick;

                        // 스톱볼
                        rnd = Common.getRand(99);
                        if( rnd >= 1 && rnd <= (__config._stage / 10 + 1) ) {
                            if(__config._stage >= 2)
                            {
                                castPosForBlackBall(-1);
                                b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BLACK, false, -1);
                                _bodyList.add(b);
                                _currentBallCount++;
                                Sound.inst().play(Sound.VOICE_4);
                            }
                        }
                        else
                        {
                            // 카운트다운
                            if(rnd >= 50) {
                                int bombRndMax = 51;
                                if( _currentBallCount >= 70 ) {
                                    bombRndMax += (_currentBallCount - 60) / 10 + 1;
                                }

                                if(rnd <= bombRndMax) {
                                    castPosForBomb(-1);
                                    b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BOMB, false, -1);
                                    _bodyList.add(b);
                                    _currentBallCount++;
                                }
                            }
                        }

                        // Steps 0 to 7 place a ball at their column; step 8 places none, so a row
                        // takes nine intervals.
                        if( _castIndex < 8 ) {
                            _currentBallCount++;
                            _castCount++;

                            castPos(_castIndex);
                            _castBody[_castIndex] = _nodeBalls.addBallAtPos(_castX, _castY, true, _castIndex);
                            _bodyList.add(_castBody[_castIndex]);
                        }
                        _castIndex++;

                        if( _castIndex == 9 ) {
                            _castIndex = 0;
                        }

                        // Wrap: all eight held balls start falling, and the interval is recomputed
                        // from the rows placed so far.
                        if( _castIndex == 0 ) {
                            // 공 cast 마감
                            for(i = 0; i < 8; i++) {
                                ((NodeBall)_castBody[i].getUserData()).start();
                                _castTick = castTickOfStage(__config._stage, _castCount);
                                _castBody[i] = null;
                            }
                        } else {
                            // 공 하나씩 땡기기
                            for(i = 0; i < _castIndex; i++) {
                                if(_castBody[i] != null && _castBody[i].getUserData() != null) {
                                    float castPosX = ((NodeBall)_castBody[i].getUserData())._castPosX;
                                    float castPosY = ((NodeBall)_castBody[i].getUserData())._castPosY;
                                    _castBody[i].setTransform(new Vector2(Common.b2Point(castPosX), Common.b2Point(castPosY)), _castBody[i].getAngle());
                                    _castBody[i].setAwake(false);
                                }
                            }
                        }
                    }
                }
            }

            // 공 최대갯수 체크
            if( ( __config._firstBallCount == maxFirstBallOfGameMode() ) && ( __config._clearBoolyCount > 0 ) ) {
                if((_nukeBodyCount == 0) && (topBallPosY < Common._groundRect.bottom) && (topBallPosY >= Common._groundRect.bottom - 35f * 3f)) {
                    setScore(__config._score + 2000);
                    _nodeEffect.boolyAreaBonus(2000);
                    Sound.inst().play(Sound.BONUS_1);

                    __config._firstBallCount = _currentBallCount;
                    for(i = 0; i < 8; i++)
                    {
                        if(_castBody[i] != null) {
                            _castBody[i].setAwake(true);
                            ((NodeBall)_castBody[i].getUserData()).start();
                            _castBody[i] = null;
                        }
                    }
                    _castIndex = 0;
                    _lastCastTick = 0;
                }
            }

            // 조인트 브릿지 업데이트
            _nodeBack.updateJointLinesPosition();

            // stage clear check
            if( __config._clearBoolyCount == 0 && _nukeBodyCount == 0 ) {
                gameCleared( );
                _endingLevel = false;
            }
        }
	}

	/**
	 * Raw touches are only handed to the TouchScheduler with their coordinates; nothing is acted
	 * on here.
	 */
	@Override
	public void onTouchDown(float x, float y, final MotionEvent event, final int pointerCount, int pointerId) {
		if (!_ready) return;
			TouchScheduler touchScheduler = TouchScheduler.inst();
			for (int pointNum = 0; pointNum < 1; pointNum++) {
				touchScheduler.AxessSchedule(TouchScheduler.TypeDown, x, y);
			}
	}

	/**
	 * Drags are forwarded only while the game-over screen or the menu is visible; play itself uses
	 * taps only.
	 */
	@Override
	public void onTouchMove(float x, float y, final MotionEvent event, final int pointerCount, int pointerId) {
		if (!_ready) return;
		
		if ( (_nodeGameOver != null && _nodeGameOver._visible) || 
			 (_nodeMenu != null && _nodeMenu._visible) ) {
			TouchScheduler touchScheduler = TouchScheduler.inst();
			for (int pointNum = 0; pointNum < 1; pointNum++) {
				touchScheduler.AxessSchedule(TouchScheduler.TypeMove, x, y);
			}
		}
	}

	@Override
	public void onTouchUp(float x, float y, final MotionEvent event, final int pointerCount, int pointerId) {
		if (!_ready) return;
		
		TouchScheduler touchScheduler = TouchScheduler.inst();
		for (int pointNum = 0; pointNum < 1; pointNum++) {
			touchScheduler.AxessSchedule(TouchScheduler.TypeUp, x, y);
		}
	}

	/**
	 * Overlays get the tap first. Then, during play with a clear target left, a tap in _pauseRect
	 * pauses, and a tap below the game-over line looks for a group to pop; taps above the line are
	 * ignored.
	 */
	public void onSynchTouchDown(float x, float y) {
		if (_nodeGameOver != null && _nodeGameOver._visible) {
			_nodeGameOver.onTouchEventDown(x, y);
		}
		if (purchasePopup != null && purchasePopup._visible) {
			purchasePopup.onTouchEventDown(x, y);
		}
		if (eventPopup != null && eventPopup._visible) {
			eventPopup.onTouchEventDown(x, y);
		}
		// The speaker toggle works only on the main menus, not the pause menu. Hiding then showing
		// the icon swaps its image without a fade.
		if( _nodeMenu != null && _nodeMenu._visible ) {
			// 사운드 버튼
			if( speakerRect.contains( x, y )&& !_nodeMenu.getMenuType().equals(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_PAUSE ) ) {
				toggleMute();
				showSpeaker( false, false );
				showSpeaker( true, false );
			}
			_nodeMenu.onTouchEventDown(x, y);
		}

		boolean findAround;

		if(__config._clearBoolyCount > 0 && !_isPause && !_isGameOver) {
			if(_pauseRect.contains(x, y)) {
				pause();
			} else if( !(y < Common._gameOverPosY) ) {
				// The tapped body is tried first. The search around it runs when the tap hits
				// nothing, or hits a colour ball whose group is smaller than the link count.
				Body b = getBodyAtPoint(x, y);
				
				findAround = false; // 주변 볼 검색여부
				if (b == null) {
					findAround = true;
				}

				if( !findAround ) {
					// Walls, queued balls and black balls end the tap; black balls only play a
					// sound.
					if( !isBall(b) ) return;
					else
					if( ((NodeBall)b.getUserData())._isNuke ) return;

					if( isBlackBall(b) ) {
						Sound.inst().play(Sound.VOICE_4);
						return;
					}

					if( ((NodeBall)b.getUserData())._type != Common.OBJECT_BALL_BOMB ) {
						if( !isJointCount(b, Common._nukeLinkCount) ) {
							findAround = true;
						}
					}
				}

				// Eight probes 18 pixels away cover the 3 × 3 grid around the tap minus its
				// centre. The first unqueued colour ball whose group reaches the link count
				// replaces the target. Bombs are not picked here, and with no match b keeps the
				// first hit, which may be null.
				float[] deltaX = { -18, -18, -18, 0, 0, 18, 18, 18 };
				float[] deltaY = { -18, 0, 18, -18, 18, -18, 0, 18 };
				Body bb;
				if( findAround ) {
					for(int i = 0; i < 8; i++) {
						bb = getBodyAtPoint(deltaX[i] + x, deltaY[i] + y);

						if (bb != null) {
							if (isNormalBall(bb) && !((NodeBall) bb.getUserData())._isNuke) {
								if (isJointCount(bb, Common._nukeLinkCount)) {
									b = bb;
									break;
								}
							}
						}
					}
				}

				if(b != null && b.getUserData() != null) {
					// A bomb pops at once and chains to its neighbours. A result of 0 resets the
					// combo; otherwise the combo grows by the number of four-plus groups the bomb
					// queued.
					if( ((NodeBall)b.getUserData())._type == Common.OBJECT_BALL_BOMB && !((NodeBall)b.getUserData())._isNuke ) {
						int booooly;
						booooly = nukeBomb(b, true, true);
						if(booooly == 0) {
							__config._combo = 0;
						}
						else
						{
							__config._combo += booooly;
							Sound.inst().play(Sound.VOICE_3);
							_nodeEffect.booooly(__config._combo);
							if(__config._combo > __config._maxCombo) {
								setMaxCombo(__config._combo);
							}
						}
					} else {
						// The scratch is reseeded with the target, because isJointCount above left
						// it holding another walk.
						_tempArrayCount = 1;
                        _tempArray.clear();
                        _tempArray.add(b);
						getJointed(b, ((NodeBall)b.getUserData())._type);

						// Large enough: a group of exactly three resets the combo and four or more
						// raise it by one, while other sizes leave it. The mission is checked,
						// then the whole group is queued.
						if(_tempArrayCount >= Common._nukeLinkCount) {
							if(_tempArrayCount == 3) {
								__config._combo = 0;
							} else if(_tempArrayCount >= 4) {
								Sound.inst().play(Sound.VOICE_3);

								__config._combo++;
								_nodeEffect.booooly(__config._combo);
								if(__config._combo > __config._maxCombo) {
									setMaxCombo(__config._combo);
								}
							}
							checkMission(b, _tempArrayCount);
							for(int i = 0; i < _tempArrayCount; i++) {
								putNuke(_tempArray.get(i));
							}
						} else {
							// Too small: a second miss within 2000 ticks of the last one drops a
							// black ball.
							long tick = Time.getTicks();
							if(tick - _lastErrorTick < 2000) {
								// 스톱볼
								castPosForBlackBall(-1);
								b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BLACK, false, -1);
								_bodyList.add(b);
								_currentBallCount++;
								Sound.inst().play(Sound.VOICE_4);
							}
							_lastErrorTick = tick;
							Sound.inst().play(Sound.VOICE_2);
						}
					}
				}
			}
		}
	}

    /**
     * Drags go to each visible overlay; with the purchase or event popup up, a visible menu
     * receives the move again.
     */
    public void onSynchTouchMove(float x, float y) {
		if( _nodeGameOver != null && _nodeGameOver._visible ) {
			_nodeGameOver.onTouchEventMove(x, y);
		}
		if( _nodeMenu != null && _nodeMenu._visible ) {
			_nodeMenu.onTouchEventMove(x, y);
		}
		if( purchasePopup != null && purchasePopup._visible ) {
			purchasePopup.onTouchEventMove(x, y);
			if( _nodeMenu != null && _nodeMenu._visible ) {
				_nodeMenu.onTouchEventMove(x, y);
			}
		}
		if (eventPopup != null && eventPopup._visible ) {
			eventPopup.onTouchEventMove(x, y);
			if( _nodeMenu != null && _nodeMenu._visible ) {
				_nodeMenu.onTouchEventMove(x, y);
			}
		}
	}

    /**
     * Releases go to each visible overlay; play acts on taps only.
     */
    public void onSynchTouchUp(float x, float y) {
		if( _nodeGameOver != null && _nodeGameOver._visible ) {
			_nodeGameOver.onTouchEventUp(x, y);
		}
		if( _nodeMenu != null && _nodeMenu._visible ) {
			_nodeMenu.onTouchEventUp(x, y);
		}
		if( purchasePopup != null && purchasePopup._visible ) {
			purchasePopup.onTouchEventUp(x, y);
		}
		if (eventPopup != null && eventPopup._visible ) {
			eventPopup.onTouchEventUp(x, y);
		}
		
	}

    /**
     * Button indexes depend on the menu type. The pause menu's New Game and Save And Main first
     * restart the physics and scheduler that pause() stopped. Save And Main saves before
     * resetGameInfo destroys the balls, so the board survives for Continue. Handler messages 0 and
     * 1 go to the activity for the high-score and achievement buttons.
     */
    public void NodeMenuClick(NodeMenu.MENU_TYPE menuType, int buttonIndex) {
		switch (menuType) {
		case MENU_TYPE_SINGLE:
			switch (buttonIndex) {
			case 0: // New Game
				newGame();
				_nodeMenu.hide();
				SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.GAME);
				break;
			case 1: // HighScore
                _activityHandler.sendEmptyMessage(0);
				break;
			case 2: // Achivements
                _activityHandler.sendEmptyMessage(1);
				break;
			}
			break;
		case MENU_TYPE_SINGLE_CONTINUE:
			switch (buttonIndex) {
			case 0: // Continue
				continueGame();
				_nodeMenu.hide();
				SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.GAME);
				_continueTime = System.currentTimeMillis();
				break;
			case 1: // New Game
				newGame();
				_nodeMenu.hide();
				SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.GAME);
				break;
			case 2: // HighScore
                _activityHandler.sendEmptyMessage(0);
				break;
			case 3: // Achivements
                _activityHandler.sendEmptyMessage(1);
				break;
			}
			break;
		case MENU_TYPE_SINGLE_PAUSE:
			switch (buttonIndex) {
			case 0: // Resume
				resume();
				_nodeMenu.hide();
				SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.GAME);
				break;
			case 1: // New Game
				resumePhysics();
				Scheduler.inst().resume();
				newGame();
				_nodeMenu.hide();
				SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.GAME);
				break;
			case 2: // Save And Main
				resumePhysics();
				Scheduler.inst().resume();
				saveGame();
				resetGameInfo();
				showIntroBG(true);
				_nodeMenu.changeMenu(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
				showBanner();
				Sound.inst().playMusic();
				break;
			}
			break;
		case MENU_TYPE_MULTI:
			break;
		}
	}

	/**
	 * Submits first, then leaves the game-over screen for the main menu.
	 */
	public void submitScoreAndHideGameOverMenu() {
		submitScore();
		hideGameOverMenuAndGoToMainMenu();
	}

	/** The name from the nickname screen, kept by the NextRank that submits the scores. */
	public void setNickname(String name) {
		nextRank.setName(name);
	}

	public void submitScore() {
		// Re-reads the saved name, which the ranking screen's Rename may have changed since.
		nextRank.setActivity(_activity);
		// Login runs on the UI thread and its result is ignored; the values below are sent at once
		// either way.
		if (!nextRank.getIsLogin()) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					nextRank.login(
							new NextRank.OnLoginListener() {
								@Override
								public void OnSuccess(NextRank sender) {
								}

								@Override
								public void OnError(NextRank sender)
								{
								}
							}, false);
				}
			});
		}
		
		// With a name set, four boards get the score, the 1-based stage, the max combo and the
		// missions completed. Without a name, message 2 hands the matter to the activity.
		if (nextRank.getName() != null && !nextRank.getName().equals(""))
		{
			nextRank.setValue("BA2_LB_SCORE", __config._score, 0, 0, false);
			nextRank.setValue("BA2_LB_LEVEL", __config._stage + 1, 0, 0, false);
			nextRank.setValue("BA2_LB_COMBO", __config._maxCombo, 0, 0, false);
			nextRank.setValue("BA2_LB_MISSION", __config._missionComplete, 0, 0, false);
		} else {
			// 이름이 없으면 액티비티에 처리를 넘긴다.
			_activityHandler.sendEmptyMessage(2);
		}
	}

    public void hideGameOverMenuAndGoToMainMenu() {
		_nodeGameOver.hide();
		resetGameInfoAndGotoMenu();
	}

	/**
	 * showMainPopupMenu offers Continue only when a run is still marked started.
	 */
	private void resetGameInfoAndGotoMenu() {
		Log.e(TAG, "resetGameInfoAndGotoMenu()");
		resetGameInfo();
		showIntroBG(true);
		showMainPopupMenu();
	}

    public void hideGameOverMenuAndNewGame() {
		_nodeGameOver.hide();
		newGame();
	}

	/**
	 * Called when the game-over screen finishes hiding; gameOver builds a fresh one next time.
	 */
	public void nodeGameOverHideScheduleCompleted() {
		_nodeGameOver.release();
		_nodeGameOver = null;
	}

	void unstopCastSchedule() {
		_isStopCast = false;
	}

	/**
	 * Destroys every ball and empties _bodyList and the nuke queue, and zeros stage, score, pops
	 * and all cast, combo and tick state. _isPause, _isGameOver, _started, life and clear count
	 * are left to callers.
	 */
	private void resetGameInfo() {
		// Each sprite starts its pop before its body is destroyed, and iterator removal keeps the
		// walk valid.
		for (Iterator<Body> ballsIter = _bodyList.iterator(); ballsIter.hasNext(); ) {
			Body b = ballsIter.next();
			((NodeBall)b.getUserData()).nuke(0.5f);
			_currentBallCount--;
			_world.destroyBody(b);
			ballsIter.remove();
		}
		Scheduler.inst().removeStarts();
        _nukeBodyList.clear();
		_nukeBodyCount = 0;
		_nodeBack.clearJointLines();
		setStage(0);
		setScore(0);
		setNukeCount(0);
		__config._combo = 0;
		setMissionCompleteCount(0);
		setMaxCombo(0);

		__config._firstBallCount = 0;
		_castIndex = 0;
		Arrays.fill(_castBody, null);
		_castCount = 0;
		_currentBallCount = 0;

		_nodeUI.hideInfo();

		_isStopCast = false;
		_lastCastTick = 0;
		_lastErrorTick = 0;
		_gameOverCheckTick = 0;
		_endingLevel = false;
		_jointIndex = 0;
		_lastNukeTick = 0;
		_nukeBodyCount = 0;
		_tempArrayCount = 0;

		_nodeEffect.hideAllEffects();
	}

    /**
     * Saves first, so the board survives if the app is closed while paused.
     */
    public void pause() {
		if( !_isPause && !_isGameOver) {
			saveGame();

			_isPause = true;
			pausePhysics();

			Scheduler.inst().pause();
			_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_PAUSE);
		}
	}

    /**
     * Loads the saved run but stays paused; RESUME_SCHEDULE, added with a delay of 1.5, ends the
     * pause. Missions are not saved, so a fresh one is rolled.
     */
    public void continueGame() {
		Log.e(TAG, "continueGame()");
		loadGame();

		_nodeUI.showInfo();

		_isPause = true;

		Scheduler.inst().AddSchedule(this, 1.5f, Scheduler.RESUME_SCHEDULE);

		newMissionOfStage(__config._stage);
		
		showIntroBG(false);
		showBanner();
	}

	public void resume() {
		Log.e(TAG, "resume()");
		_isPause = false;
		_isGameOver = false;
		// Starts the 1000-tick grace before the game-over test.
		_gameOverCheckTick = Time.getTicks();
		resumePhysics();
		Scheduler.inst().resume();
		_nodeUI.showInfo();
		Sound.inst().stopMusic();
		
	}

	/**
	 * resetGameInfo sets the stage to 0, so the timing, clear target and mission come from stage
	 * 0. Free players get life 0, a single try, and paid players get 3 spare lives. _started stays
	 * false during setup and turns true once the run begins.
	 */
	public void newGame() {
		Log.e(TAG, "newGame()");
		showBanner();
		resetGameInfo();
		__config._started = false;
		_castTick = castTickOfStage(__config._stage, 0);
		setClearBoolyCount(clearBoolyCountOfStage(__config._stage));

		newMissionOfStage(__config._stage);
		if(!PreferenceManager.getInstance().isPaidUser())
		{
			setLife(0);
		} else {
			setLife(3);
		}
		__config._addScore = true;

		_isPause = false;
		_isGameOver = false;

		__config._started = true;
		_nodeUI.showInfo();
		_nodeEffect.showStartWithStage(__config._stage, _missionInfo, 1, true);

		showIntroBG(false);
		Sound.inst().stopMusic();
	}

	/**
	 * With lives left, the board is wiped and the same stage restarts with a new mission, the
	 * opening cast phase and one life fewer; score and stage stay. The saved ball list is cleared
	 * so a later Continue does not bring the old board back. With no lives left the run ends:
	 * _started goes false so the menu drops Continue, and a fresh game-over screen shows the run's
	 * totals.
	 */
	void gameOver() {
		// 사운드 실행
		Sound.inst().play(Sound.VOICE_5);

		// life 남아 있으면
		if(__config._life != 0) {
			for( Iterator<Body> ballsIter = _bodyList.iterator(); ballsIter.hasNext(); ) {
				Body b = ballsIter.next();
				((NodeBall)b.getUserData()).nuke(0.5f);
				_currentBallCount--;
				_world.destroyBody(b);
				ballsIter.remove();
			}
			_nodeBack.clearJointLines();

			newMissionOfStage(__config._stage);
			_castTick = castTickOfStage(__config._stage, 0);
			_castIndex = 0;
			Arrays.fill(_castBody, null);
			_castCount = 0;
			__config._firstBallCount = 0;
			__config._addScore = true;
			__config._combo = 0;
			setLife(__config._life - 1);
			__config.clearBalls();
			__config.saveConfig();
		} else {
			// 남은 life 없음
			_isGameOver = true;
			__config._started = false;
			__config.saveConfig();
			if( _nodeGameOver == null ) {
				_nodeGameOver = new NodeGameOver();
				__config._nodeGameOver = _nodeGameOver;
				_nodeGameOver.initWithScene(this);
			} else if (_nodeGameOver != null) {
				_nodeGameOver = null;
				__config._nodeGameOver = null;
				_nodeGameOver = new NodeGameOver();
				__config._nodeGameOver = _nodeGameOver;
				_nodeGameOver.initWithScene(this);
			}
			_nodeGameOver.setInfo(__config._stage, __config._nukeCount, __config._maxCombo, __config._missionComplete, __config._score);
			_nodeGameOver.show();
			Sound.inst().playMusic();
		}
	}

	/**
	 * Reached when a free player clears a stage from index 2 on and billing is supported. The run
	 * is ended and saved, then the popup is rebuilt. OK opens the purchase; cancel runs gameOver,
	 * which restarts the stage if lives remain and shows the game-over screen if not.
	 */
	void showPurchasePopupOnGameover() {
		Sound.inst().play(Sound.VOICE_5);

		_isGameOver = true;
		__config._started = false;
		__config.saveConfig();
		Sound.inst().playMusic();
		if (purchasePopup != null) {
			purchasePopup.release();
			purchasePopup = null;
		}

		// Texture 설정
		Textures.loadPurchasePopupTextures(_activity);
		purchasePopup = new PurchasePopup();
		purchasePopup.initWithScene(this, Textures.purchasePopupTexture);
		purchasePopup.setOnTouchClickListener(new PurchasePopup.OnPopupClickListener() {

			@Override
			public void onOkClicked() {
				openPurchasePageOnGameover();
			}

			@Override
			public void onCancelClicked() {
				purchasePopup.hide();
				gameOver();
			}
		});
		purchasePopup.show();

	}

	private void showEventPopup() {
	}

	/**
	 * Rebuilds the popup over a hidden menu; cancel returns to the main menu.
	 */
	public void showPurchasePopupOnStart() {
		if (_nodeMenu._visible) {
			_nodeMenu.hide();
		}
		if (purchasePopup != null) {
			purchasePopup.release();
			purchasePopup = null;
		}

		// Texture 설정
		Textures.loadPurchasePopupTextures(_activity);
		purchasePopup = new PurchasePopup();
		purchasePopup.initWithScene(this, Textures.purchasePopupTexture);
		purchasePopup.setOnTouchClickListener(new PurchasePopup.OnPopupClickListener() {

			@Override
			public void onOkClicked() {
                openPurhcasePageOnStart();
			}

			@Override
			public void onCancelClicked() {
				showMainPopupMenu();
			}
		});
		purchasePopup.show();

	}

	public void openPurchasePageOnGameover() {
		Log.e(TAG, "openPurchasePageOnGameOver()");
		openPurchasePage();
	}

	public void openPurhcasePageOnStart() {
		openPurchasePage();
	}

	/**
	 * Hides and drops the popup, then requests the full-version item; a refused request shows the
	 * not-supported message. The board is reset either way, and the billing callbacks return to
	 * the menu.
	 */
	private void openPurchasePage() {
		showProgress();

		purchasePopup.hide();
		purchasePopup = null;
		if (!billingService.requestPurchase("full_version_item", null ) )
		{
			showDialog(R.string.in_app_billing_not_supported);
		}

		resetGameInfo();
	}

	/**
	 * Free players who clear stage index 2 or later (stage + 1 ≥ 3) get the purchase popup when
	 * billing is supported, and a game over otherwise. Everyone else moves to the next stage with
	 * a 2000 bonus, a new target and mission, the base cast interval and a fresh opening phase.
	 * The run is then saved with an empty ball list.
	 */
	void gameCleared() {
		PreferenceManager preferenceManager = PreferenceManager.getInstance();
		if(!preferenceManager.isPaidUser() && Config.inst()._stage + 1 >= 3)
		{
			// BM을 체크한다.
			boolean bAvaliable = billingService.checkBillingSupported();
			if (bAvaliable) {
				// BM 가능한 기종이면 구매 팝업을 띄운다.
				showPurchasePopupOnGameover();
			} else {
				// 지원하는 기종이 아니므로 클리어 실패로 만든다.
				gameOver();
			}
		} else {
			setStage(__config._stage + 1);
			setClearBoolyCount(clearBoolyCountOfStage(__config._stage));
			setScore(__config._score + 2000);

			newMissionOfStage(__config._stage);
			_castTick = castTickOfStage(__config._stage, 0);
			__config._firstBallCount = 0;
			_castIndex = 0;
			Arrays.fill(_castBody, null);
			_castCount = 0;
			__config._addScore = true;
			__config.clearBalls();
			__config.saveConfig();
			_nodeEffect.showStartWithStage(__config._stage, _missionInfo, 0, true);
		}
	}

	/**
	 * Ignored for 2000 ms after Continue. Marks the run paused and restarts physics and the
	 * scheduler in case a pause had stopped them. From a popup, the board is reset before saving,
	 * so the saved run has no balls and a zeroed stage and score. From play or the menu, it is
	 * saved before the reset, which keeps the board for Continue.
	 */
	void backButton() {
		if ( _continueTime + 2000 >= System.currentTimeMillis() ) 
			return;

		_isPause = true;
		resumePhysics();
		Scheduler.inst().resume();
		Sound.inst().playMusic();
		
		if (purchasePopup != null && purchasePopup._visible) {
			resetGameInfo();
			saveGame();
			purchasePopup.hide();
			showIntroBG( true );
			_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
		} else if (eventPopup != null && eventPopup._visible) {
			resetGameInfo();
			saveGame();
			eventPopup.hide();
			showIntroBG( true );
			_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE);
		} else if (_nodeGameOver != null && _nodeGameOver._visible) {
			hideGameOverMenuAndGoToMainMenu();
		} else if (_nodeMenu != null) {
			saveGame();
			resetGameInfo();
			showIntroBG( true );
			if (_nodeMenu._visible) {
				_nodeMenu.changeMenu(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
			} else {
				_nodeMenu.popup(NodeMenu.MENU_TYPE.MENU_TYPE_SINGLE_CONTINUE);
			}
			showBanner();
		}
	}

	/**
	 * Each setter writes the Config value and the matching UI display together; setNukeCount has
	 * no display.
	 */
	void setStage(int stage) {
		__config._stage = stage;
		_nodeUI.setStage(stage);
	}

	void setScore(int score) {
		__config._score = score;
		_nodeUI.setScore(score);
	}

	void setClearBoolyCount(int clearBoolyCount) {
		__config._clearBoolyCount = clearBoolyCount;
		_nodeUI.setClearBoolyCount(clearBoolyCount);
	}

	void setLife(int life) {
		__config._life = life;
		_nodeUI.setLife(life);
	}

	void setNukeCount(int nukeCount) {
		__config._nukeCount = nukeCount;
	}

	void setMissionCompleteCount(int missionCompleteCount) {
		__config._missionComplete = missionCompleteCount;
		_nodeUI.setMissionCompleteCount(missionCompleteCount);
	}

	void setMaxCombo(int maxCombo)
	{
		__config._maxCombo = maxCombo;
		_nodeUI.setMaxCombo(maxCombo);
	}

	int maxFirstBallOfGameMode() {
		return MAX_FIRST_BALL;
	}

	/**
	 * A ball mission completes when the popped group's type is the mission object and its size
	 * equals the count exactly. A combo mission completes when the combo reaches the count. Either
	 * way the player gets the bonus, a new mission and one more completion; casting halts until
	 * UNSTOP_CAST_SCHEDULE fires after 2, and a bomb drops at a random spot.
	 */
	void checkMission(Body b, int nukeCount) {
		switch(_missionInfo.mission) {
		case MISSION_INFO.MISSION_BALL:
			if(((NodeBall)b.getUserData())._type == _missionInfo.object && nukeCount == _missionInfo.count) {
				setScore(__config._score + _missionInfo.bonus);
				newMissionOfStage(__config._stage);
				_nodeEffect.showMissionComplete(_missionInfo, true);
				Sound.inst().play(Sound.MISSION_1);
				setMissionCompleteCount(__config._missionComplete + 1);
				_isStopCast = true;
				Scheduler.inst().AddSchedule(this,2 , Scheduler.UNSTOP_CAST_SCHEDULE);

				castPosForBomb( -1 );
				b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BOMB, false, -1);
				_bodyList.add(b);
				_currentBallCount++;
			}
			break;
		case MISSION_INFO.MISSION_COMBO:
			if(__config._combo >= _missionInfo.count) {
				setScore(__config._score + _missionInfo.bonus);
				newMissionOfStage( __config._stage );
				_nodeEffect.showMissionComplete(_missionInfo, true);
				Sound.inst().play(Sound.MISSION_1);
				setMissionCompleteCount(__config._missionComplete + 1);
				_isStopCast = true;
				Scheduler.inst().AddSchedule(this,2 , Scheduler.UNSTOP_CAST_SCHEDULE);

				castPosForBomb(-1);
				b = _nodeBalls.addBallAtPos(_castX, _castY, Common.OBJECT_BALL_BOMB, false, -1);
				_bodyList.add(b);
				_currentBallCount++;
			}
			break;
		}
	}

	/**
	 * Interval = 800 - ((castCount / 8) % 15) × 40 - (stage / 5) × 20, floored at 400. castCount /
	 * 8 is the number of rows placed, and after every 15 rows the row term wraps back to 0.
	 * Example: stage 10 with 48 balls cast gives 800 - 6 × 40 - 2 × 20 = 520.
	 */
	long castTickOfStage(int stage, int castCount) {
		long tick;
		tick = 800 - (castCount / 8) % 15 * 40 - (stage / 5) * 20;
		if( tick < 400 ) tick = 400;
		return tick;
	}

	/**
	 * STAGE_1 to STAGE_3 use fixed targets; other stages go by stage / 3. Example: stage 4 gives
	 * 150 + 20 = 170, stage 7 gives 200 + 20 = 220, and stage 15 falls to the default, 200 + 60 =
	 * 260. Stages 9 and 12 both start again at 200.
	 */
	int clearBoolyCountOfStage(int stage) {
		int i;
		if(stage == Common.STAGE_1) { // Stage 1
			i = 50;
		} else if(stage == Common.STAGE_2) { // Stage 2
			i = 100;
		} else if(stage == Common.STAGE_3) { // Stage 3
			i = 150;
		} else {
			switch(stage / 3) {
			case 1:
				i = 150 + ((stage - 3) * 20);
				break;
			case 2:
				i = 200 + ((stage - 6) * 20);
				break;
			case 3:
				i = 200 + ((stage - 9) * 20);
				break;
			default:
				i = 200 + ((stage - 12) * 20);
				break;
			}
		}
		return i;
	}

	/**
	 * Depth-first walk over b's joints. It adds each unseen neighbour of findType to _tempArray
	 * and recurses into it. The caller seeds the scratch, and the seen check scans the first
	 * _tempArrayCount entries, so the list and the count must grow together. Joints made in the
	 * frame loop only link same-type colour balls, so this collects b's whole group, with
	 * recursion depth following the chain length.
	 */
	void getJointed(Body b, int findType) {
		int type;
		boolean bFound;

		Array<JointEdge> jointList = b.getJointList();
		for (Iterator<JointEdge> jointListIter = jointList.iterator(); jointListIter.hasNext(); ) {
			JointEdge j = jointListIter.next();

			bFound = false;
			for(int i = 0; i < _tempArrayCount; i++) {
				if(_tempArray.get(i) == j.other) {
					bFound = true;
					break;
				}
			}

			if(!bFound) {
				type = ((NodeBall)j.other.getUserData())._type;
				if(type == findType) {
					_tempArray.add(j.other);
					_tempArrayCount++;
					getJointed(j.other, findType);
				}
			}
		}
	}

	/**
	 * Same walk, but it stops once _tempArrayCount reaches maxcount; the recursive calls use the
	 * unbounded version, and the count is checked after each one returns.
	 */
	void getJointed(Body b, int findType, int maxcount) {
		int type;
		boolean bFound;

		Array<JointEdge> jointList = b.getJointList();
		for (Iterator<JointEdge> jointListIter = jointList.iterator(); jointListIter.hasNext(); ) {
			JointEdge j = jointListIter.next();

			bFound = false;
			for(int i = 0; i < _tempArrayCount; i++) {
				if(_tempArray.get(i) == j.other) {
					bFound = true;
					break;
				}
			}

			if(!bFound) {
				type = ((NodeBall)j.other.getUserData())._type;
				if(type == findType) {
					_tempArray.add(j.other);
					_tempArrayCount++;

					if(_tempArrayCount < maxcount) {
						getJointed(j.other, findType);
						if(_tempArrayCount >= maxcount) return;
					} else {
						return;
					}
				}
			}
		}
	}

	/**
	 * True when the bounded walk from b, started afresh, brings _tempArrayCount to count.
	 */
	boolean isJointCount(Body b, int count) {
		int findType;
		findType = ((NodeBall)b.getUserData())._type;
		// The start body is not seeded, yet it is added when reached back through a neighbour's
		// joint. Example: b joined only to c adds c (1), then from c adds b (2), so the count is
		// the group size, and a lone ball counts 0.
		_tempArrayCount = 0;
		_tempArray.clear();
		getJointed(b, findType, count);
		if(_tempArrayCount >= count) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies b's id onto each jointed neighbour that has a different id and recurses only into
	 * those, so the flood stops at balls already relabelled.
	 */
	void changeJointIndexAllLinked(Body b) {
		NodeBall ball, ballOther;
		ball = (NodeBall)b.getUserData();

		Array<JointEdge> jointList = b.getJointList();
		for (Iterator<JointEdge> jointListIter = jointList.iterator(); jointListIter.hasNext(); ) {
			JointEdge j = jointListIter.next();

			ballOther = (NodeBall)j.other.getUserData();
			if(ball._jointIndex != ballOther._jointIndex) {
				ballOther._jointIndex = ball._jointIndex;
				// 재귀함수
				changeJointIndexAllLinked(j.other);
			}
		}
	}

	void nuke(Body b) {
		nuke(b, true);
	}

	/**
	 * Pops at once instead of queueing: the effect plays, the board node is told, the sprite
	 * animates and the body is destroyed, which in Box2D also destroys its joints. Each pop raises
	 * _nukeIndex, and while scoring is on it adds nukeIndex × (combo + 1). Example: with combo 2,
	 * a chain of four pops scores 3 + 6 + 9 + 12 = 30. The clear count drops by one and stops at
	 * 0.
	 */
	void nuke(Body b, boolean sound) {
		NodeBall ball;
		int addScore;
		ball = (NodeBall)b.getUserData();

		_nodeEffect.explosionAtPos(ball.x + ball.getWidth()/2, ball.y + ball.getHeight()/2);

		_nodeBack.ballNuked(ball);
		
		ball.nuke(0.5f);	// 펑시간 설정.
		_currentBallCount--;
		_world.destroyBody(b);
		_bodyList.remove(b);
		
		_nukeIndex++;

		if(__config._addScore) {
			setNukeCount(__config._nukeCount + 1);
			addScore = (1 * _nukeIndex) * (__config._combo + 1);
			__config._score += addScore;
			_nodeUI.setScore(__config._score);

			_nodeEffect.popScore(addScore, ball.x + ball.getWidth()/2, ball.y + ball.getHeight()/2);
		}

		if(ball._type == Common.OBJECT_BALL_BOMB) {
			Sound.inst().play(Sound.BOMB_1);
		} else {
			Sound.inst().play(Sound.POP_3);
		}

		if(__config._clearBoolyCount > 0)
		{
			__config._clearBoolyCount--;
			_nodeUI.setClearBoolyCount(__config._clearBoolyCount);
		}
	}

	/**
	 * Returns 0 for anything but an unqueued bomb. Otherwise the bomb pops at once, and eight
	 * probes 25.2 pixels around its centre are checked. With chaining on, a bomb found there
	 * explodes too, without chaining further, and its result is added. Otherwise a colour or black
	 * ball has its whole group queued. putNukeAllLinked counts only newly queued balls, so a group
	 * hit by two probes counts once.
	 */
	int nukeBomb(Body b, boolean sound, boolean chainBombs)
	{
		Body bb;
		NodeBall ball;
		float delta;
		int nukeCount, combo;
		float ballPositionX, ballPositionY;

		ball = (NodeBall)b.getUserData();
		if(ball._type != Common.OBJECT_BALL_BOMB || ball._isNuke) {
			return 0;
		}

		bb = null;
		delta = 25.199999f;
		combo = 0;
		nukeCount = 0;

		nuke(b, sound);

		// The centre comes from the sprite, last synced by the frame loop, because the body is
		// already destroyed.
		ballPositionX = ball.x + ball.getWidth()/2;
		ballPositionY = ball.y + ball.getHeight()/2;

		// 주변 누킹
		bb = getBodyAtPoint(ballPositionX - delta, ballPositionY);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		} else if( isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)) ) {
			nukeCount = putNukeBomb(bb);
		}
		// Groups of four or more add one to the result and are mission-checked; smaller ones add
		// nothing. Example: a red group of five on the left and a blue group of three above return
		// 1.
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX - delta, ballPositionY - delta);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		} else if( isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)) ) {
			nukeCount = putNukeBomb(bb);	
		}
		if(nukeCount != 3) {
			if( nukeCount >= 4 ) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX - delta, ballPositionY + delta);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX + delta, ballPositionY);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX + delta, ballPositionY - delta);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX + delta, ballPositionY + delta);	
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX, ballPositionY - delta);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		nukeCount = 0;
		bb = getBodyAtPoint(ballPositionX, ballPositionY + delta);
		if(chainBombs && isBomb(bb)) {
			combo += nukeBomb(bb, false, false);
		}
		else if(isNormalBall(bb) || isBlackBall(bb) || (chainBombs && isBomb(bb)))
		{
			nukeCount = putNukeBomb(bb);
		}
		if(nukeCount != 3) {
			if(nukeCount >= 4) {
				combo++;
				checkMission(bb, nukeCount);
			}
		}
		
		return combo;
	}

	/**
	 * Does nothing for null, walls and balls already queued. Colour balls switch to tile 10; the
	 * ball is flagged and appended to the queue, and _nukeBodyCount rises.
	 */
	void putNuke(Body b) {
		if(b != null && b.getUserData() != null) {
			NodeBall ball = (NodeBall)b.getUserData();
			if(!ball._isNuke) {
				if(!_endingLevel) {
				}

				ball.startNukeAnim();

				switch(ball._type) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						ball.setTextureTile(10);
						break;
					default:
						break;
				}

				ball._isNuke = true;
				_nukeBodyList.add(b);
				_nukeBodyCount++;
			}
		}
	}

	/**
	 * Queues every unqueued member of b's same-type group and returns how many were newly queued.
	 * A b that is already queued is not seeded, but it can still be reached back through a joint,
	 * where the flag check skips it. Example: a queued b with three unqueued partners returns 3;
	 * null returns 0.
	 */
	int putNukeAllLinked(Body b) {
		return putNukeAllLinked(b, false);
	}
	int putNukeAllLinked(Body b, boolean allGhost) {
		int nNukeCount = 0;
		if(b != null) {
			if(!((NodeBall)b.getUserData())._isNuke) {
                _tempArrayCount = 1;
                _tempArray.clear();
                _tempArray.add(b);
			} else {
                _tempArrayCount = 0;
                _tempArray.clear();
			}

			getJointed(b, ((NodeBall)b.getUserData())._type);

			nNukeCount = 0;
			for(int i = 0; i < _tempArrayCount; i++) {
				if(!((NodeBall)_tempArray.get(i).getUserData())._isNuke) {
					nNukeCount++;
					putNuke(_tempArray.get(i));
				}
			}
		}
		return nNukeCount;
	}

	int putNukeBomb(Body b) {
		if(b == null) {
			return 0;
		} else {
			return putNukeAllLinked(b);
		}
	}

	/**
	 * Level-end pass: every ball is put to sleep and queued. putNuke does not change _bodyList, so
	 * the iteration stays valid.
	 */
	void putNukeAllBalls() {
		Body b;

		for (Iterator<Body> ballsIter = _bodyList.iterator(); ballsIter.hasNext();) {
			b = ballsIter.next();
			if (b.getUserData() != null) {
				b.setAwake(false);

				if (isBall(b)) {
					if (!((NodeBall)b.getUserData())._isNuke) {
						putNuke(b);
					}
				}
			}
		}
	}

	/**
	 * Type helpers: each returns false for null and for bodies without user data. Types 0 to 7 are
	 * colour balls, and isBall also accepts bombs and black balls.
	 */
	boolean isBall(Body b)
	{
		if(b == null) return false;
		if(b.getUserData() == null) return false;

		switch(((NodeBall)b.getUserData())._type)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case Common.OBJECT_BALL_BOMB: // bomb
			case Common.OBJECT_BALL_BLACK: // black
				return true;
		}
		return false;
	}

	boolean isNormalBall(Body b) {
		if(b == null) return false;
		if(b.getUserData() == null) return false;

		switch(((NodeBall)b.getUserData())._type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return true;
		}
		return false;
	}

	boolean isBlackBall(Body b) {
		if(b == null) return false;
		if(b.getUserData() == null) return false;

		if(((NodeBall)b.getUserData())._type == Common.OBJECT_BALL_BLACK) return true;
		return false;
	}

	boolean isBomb(Body b) {
		if(b == null) return false;
		if(b.getUserData() == null) return false;

		if(((NodeBall)b.getUserData())._type == Common.OBJECT_BALL_BOMB) return true;
		return false;
	}

	/**
	 * Eight fixed column centres across the field, all on the shared cast line; any other index
	 * falls back to x 20.
	 */
	private void castPos(int index) {
		_castY = Common._castPosY;
		switch(index) {
		case 0:
			_castX = 21f;
			break;
		case 1:
			_castX = 62f;
			break;
		case 2:
			_castX = 101f;
			break;
		case 3:
			_castX = 141f;
			break;
		case 4:
			_castX = 181f;
			break;
		case 5:
			_castX = 220f;
			break;
		case 6:
			_castX = 261f;
			break;
		case 7:
			_castX = 300f;
			break;
		default:
			_castX = 20f;
			break;
		}
	}

	/**
	 * Every caller passes -1, so x comes from getRand(21, 300). y is drawn between about 26.6
	 * pixels above the game-over line and 54 pixels above the bottom margin, so bombs can appear
	 * anywhere in the play area.
	 */
	private void castPosForBomb(int index) {
		switch(index) {
			case 0:
				_castX = 21f;
				break;
			case 1:
				_castX = 62f;
				break;
			case 2:
				_castX = 101f;
				break;
			case 3:
				_castX = 141f;
				break;
			case 4:
				_castX = 181f;
				break;
			case 5:
				_castX = 220f;
				break;
			case 6:
				_castX = 261f;
				break;
			case 7:
				_castX = 300f;
				break;
			default:
				_castX = Common.getRand(21, 300);
				break;
		}
		_castY = Common.getRand((int)(Common._gameOverPosY - 32f*0.675f - 5), (int)(Common._winSize.y - Common.BOTTOM_MARGIN - 36f - 18f));
	}

	/**
	 * y is fixed 26.6 pixels (21.6 + 5) below the game-over line, just inside the play area; every
	 * caller passes -1 for a random x.
	 */
	private void castPosForBlackBall(int index) {
		switch(index) {
			case 0:
				_castX = 21f;
				break;
			case 1:
				_castX = 62f;
				break;
			case 2:
				_castX = 101f;
				break;
			case 3:
				_castX = 141f;
				break;
			case 4:
				_castX = 181f;
				break;
			case 5:
				_castX = 220f;
				break;
			case 6:
				_castX = 261f;
				break;
			case 7:
				_castX = 300f;
				break;
			default:
				_castX = Common.getRand(21, 300);
				break;
		}
		_castY = (int)(Common._gameOverPosY + 32f*0.675f + 5);
	}

	/**
	 * getRand(10) of 6 or less picks a ball mission, otherwise a combo mission. The tier stage / 3
	 * widens the pool of target colours and raises the bonus per ball. Example: stage 7 is tier 2,
	 * so a ball mission targets getRand(6) and needs getRand(4, 7) balls, and a count of 5 pays
	 * 3000. Combo missions keep the previous object.
	 */
	void newMissionOfStage(int stage)
	{
		int rnd = Common.getRand(10);
		if(rnd <= 6 ) {
			_missionInfo.mission = MISSION_INFO.MISSION_BALL;
		} else {
			_missionInfo.mission = MISSION_INFO.MISSION_COMBO;
		}

		switch( _missionInfo.mission ) {
			case MISSION_INFO.MISSION_BALL:
				switch( stage / 3 ) {
					case 0: // kind의  4가지 기준
						_missionInfo.object = 0 + Common.getRand(4);
						_missionInfo.count = Common.getRand(5, 7);
						_missionInfo.bonus = _missionInfo.count * 500;
						break;
					case 1: // 5가지 기준
						_missionInfo.object = 0 + Common.getRand(5);
						_missionInfo.count = Common.getRand(5, 7);
						_missionInfo.bonus = _missionInfo.count * 600;
						break;
					case 2:
						_missionInfo.object = 0 + Common.getRand(6);
						_missionInfo.count = Common.getRand(4, 7);
						_missionInfo.bonus = _missionInfo.count * 600;
						break;
					case 3:
						_missionInfo.object = 0 + Common.getRand(7);
						_missionInfo.count = Common.getRand(4, 7);
						_missionInfo.bonus = _missionInfo.count * 700;
						break;
					default:
						_missionInfo.object = 0 + Common.getRand(7);
						_missionInfo.count = Common.getRand(4, 7);
						_missionInfo.bonus = _missionInfo.count * 800;
						break;
				}
				break;
			case MISSION_INFO.MISSION_COMBO:
				switch( stage / 3 ) {
					case 0:
						_missionInfo.count = Common.getRand(4, 5);
						_missionInfo.bonus = _missionInfo.count * 500;
						break;
					case 1:
					case 2:
					case 3:
						_missionInfo.count = Common.getRand(4, 7);
						_missionInfo.bonus = _missionInfo.count * 600;
						break;
					default:
						_missionInfo.count = Common.getRand(4, 7);
						_missionInfo.bonus = _missionInfo.count * 700;
						break;
				}
				break;
        }

		_nodeUI.setMission(_missionInfo);
	}

	/**
	 * Sets the MAIN_MENU status even when hiding; the menu handlers switch to GAME afterwards.
	 * Showing creates the intro art once and fades it in, along with the title if it is hidden.
	 * Hiding drops the loading art for good, hides the title and removes the intro. The speaker
	 * icon follows, and is faded in only on this path.
	 */
	void showIntroBG(boolean show)
	{
		SceneStatusManager.getInstance().setCurrentSceneStatus(SceneStatusManager.SceneStatus.MAIN_MENU);
		if(show) {
			if (_bgIntro == null) {
				_bgIntro = new Sprite(0, Common.TOP_MARGIN, Textures.bg_intro.getWidth(), Textures.bg_intro.getHeight());
				_bgIntro.setTexture(Textures.bg_intro);
				Log.e(TAG, "add intro bg");
				add(Common.INTRO_LAYER, _bgIntro);
			}
			_bgIntro.fade(0, 1, 1000, 1);
			if (bgTitle.getAlpha() == 0) {
				bgTitle.fade(0, 1, 1000, 1);
			}
			__config._intro = true;
        } else {
			if (_bgLoading != null) {
				_bgLoading.remove();
				_bgLoading = null;
			}
			bgTitle.setAlpha(0);
			if (_bgIntro != null) {
				_bgIntro.remove();
				_bgIntro = null;
			}
			__config._intro = false;
        }

		showSpeaker( show, true );
	}


	void toggleMute() {
		// Persisted immediately, and music follows the new state. The saved game is read back
		// first: on the menu the live fields are the reset ones and would overwrite it.
		boolean mute = !__config._isMute;
		__config.loadConfig();
		__config._isMute = mute;
		__config.saveConfig();
		if (__config._isMute) {
			Sound.inst().stopMusic();
		} else {
			Sound.inst().playMusic();
		}
	}

	/**
	 * Swaps in the on or off icon according to the saved mute state, first removing the All sprite
	 * and any previous icon. The icon is centred at x 295 (on) or 301.5 (off), 25 pixels below the
	 * top margin, and intro fades it in over 1000.
	 */
	void showSpeaker( boolean show, boolean intro ) {

		if( show ) {
			if (Config.inst()._isMute) {
				// 비활성
				if(All != null)
				{
					All.remove();
				}
				removeSpeaker();
				_speaker = new Sprite( 301.5f - Textures.speaker_off.getWidth()/2 , Common.TOP_MARGIN + 25f - Textures.speaker_off.getHeight()/2, Textures.speaker_off.getWidth(), Textures.speaker_off.getHeight());
				_speaker.setTexture(Textures.speaker_off);
			} else {
				// 활성
				if(All != null)
				{
					All.remove();
				}
				removeSpeaker();
				_speaker = new Sprite( 295f - Textures.speaker_on.getWidth()/2 , Common.TOP_MARGIN + 25f - Textures.speaker_on.getHeight()/2, Textures.speaker_on.getWidth(), Textures.speaker_on.getHeight());
				_speaker.setTexture(Textures.speaker_on);
			}
			add(Common.INTRO_LAYER, _speaker);
			if( intro ) {
				_speaker.fade(0, 1, 1000, 1);
			}
		} else {
			removeSpeaker();
		}
	}

	private void removeSpeaker()
	{
		if (_speaker != null) {
			_speaker.remove();
			_speaker = null;
		}
	}

}
