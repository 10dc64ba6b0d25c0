/*
 * Shows leaderboards fetched through NextRank, with four tabs that pick which board is loaded into
 * a list and into a row of text views for the player's own rank, name and value. onCreate lays out
 * the screen, computes the tab hit areas, logs in if needed and then schedules a nickname check
 * and the first SetMode through delayed handlers. A touch on a tab, or a returned nickname, sets
 * _mode or the name and calls SetMode again, which swaps the visible tab image and starts
 * asynchronous rank and list requests. Ad views arrive through onAdMaked and are placed in
 * relativeLayout.
 */
package com.ixvofen.booooly.xi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvofen.booooly.adapter.RankAdapter;
import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.LayoutResizeManager;
import com.ixvofen.booooly.manager.AdManager;
import com.ixvofen.nextrank.NextRank;
import com.ixvofen.nextrank.NextRankLB;
import com.telrora.rokon.device.Graphics;

import java.util.ArrayList;

public class RankingActivity  extends Activity implements AdManager.OnAdMakeListener {
	private AbsoluteLayout layout;
	
	private RelativeLayout relativeLayout;
	
	protected enum RANKING_MODE {
		SCORE,
		LEVEL,
		BOOOOLY,
		MISSION
	}
	/**
	 * Selected tab; SetMode turns it into the leaderboard id stored in _lbID, which the request
	 * callbacks compare against.
	 */
	protected RANKING_MODE _mode = RANKING_MODE.SCORE;
	TextView _myRanking1, _myRanking2, _myRanking3, _myRanking4;
	TextView _rankingLoading, _rankingNotConnected;
	private NextRank nextRank;
	private Button scoreButton;
	private Button levelButton;
	private Button boooolyButton;
	private Button missionButton;
	private ListView rankingListView;
	/**
	 * Tab hit area in screen coordinates: four columns bounded by five x edges and one row bounded
	 * by two y edges; onCreate overwrites these starting values.
	 */
	private int tabX[] = {15, 87, 161, 232, 307};
	private int tabY[] = {43, 72};
	String _lbID = "";
	
	private AdManager adManager;
	private ViewGroup adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Common.RANKING_XML);
	
		adManager = AdManager.getInstance();
		layout = (AbsoluteLayout)findViewById(R.id.ranking_layout);
		
		//레이아웃 상대 해상도 대응.
		LayoutResizeManager.resizeLayout(layout, true);

		relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);

		//If exist ad location
		if(LayoutResizeManager.hasAreaForAD(layout))
			adManager.getAd(this, this);

		scoreButton = (Button)findViewById(R.id.ranking_score);
		levelButton = (Button)findViewById(R.id.ranking_level);
		boooolyButton = (Button)findViewById(R.id.ranking_booooly);
		missionButton = (Button)findViewById(R.id.ranking_mission);
		
		AbsoluteLayout.LayoutParams scoreButtonParams = (AbsoluteLayout.LayoutParams)scoreButton.getLayoutParams();
		AbsoluteLayout.LayoutParams levelButtonParams = (AbsoluteLayout.LayoutParams)levelButton.getLayoutParams();
		AbsoluteLayout.LayoutParams boooolyButtonParams = (AbsoluteLayout.LayoutParams)boooolyButton.getLayoutParams();
		AbsoluteLayout.LayoutParams missionButtonParams = (AbsoluteLayout.LayoutParams)missionButton.getLayoutParams();
		
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)layout.getLayoutParams();	
		
		// The bounds are read after resizeLayout has run, so they follow the resized positions;
		// each is the layout's offset plus the button's offset, e.g. layout x 10 and score button
		// x 5 give tabX[0] = 15.
		tabY[0] = layoutParams.y + scoreButtonParams.y;
		tabY[1] = tabY[0] + scoreButtonParams.height;
		
		tabX[0] = layoutParams.x + scoreButtonParams.x;
		
		tabX[1] = layoutParams.x + levelButtonParams.x ;
		
		tabX[2] = layoutParams.x + boooolyButtonParams.x ;
		
		tabX[3] = layoutParams.x + missionButtonParams.x ;
		
		// The last edge is the right side of the mission button, closing the fourth column.
		tabX[4] = layoutParams.x + missionButtonParams.x + missionButtonParams.width;
		
		nextRank = new NextRank("BOOOOLY_A2", this);
		
		//로그인이 되어있지 않다면 실행
		if(!nextRank.getIsLogin())
		{
			nextRank.login(new NextRank.OnLoginListener() {
			
				@Override
				public void OnSuccess(NextRank sender) {
				
				}
				
				@Override
				public void OnError(NextRank sender) {
				
				}
			}, false);
		}
		final Button btn = (Button)findViewById(R.id.back_button);
		btn.setFocusable(false);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event coordinates are local to the button, so the hit rect is moved to (0,0)
				// before the contains test; dragging off the button shows the normal image again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.raw.button_back_down);
				} else if (event.getAction()==MotionEvent.ACTION_MOVE) {

					Rect rt = new Rect();
					v.getHitRect(rt);
					rt.offsetTo(0,0);					
					if (rt.contains((int)event.getX(), (int)event.getY())) {
						v.setBackgroundResource(R.raw.button_back_down);
					} else {
						v.setBackgroundResource(R.raw.button_back_normal);
					}
				}
					// Returning false leaves the event unconsumed, so the click listener still
					// gets it and finish() runs.
					return false;
				}
			});
		final Button renameButton = (Button)findViewById(R.id.rename_button);
		renameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LaunchNicknameActivity();
			}
		});

		_myRanking1 = (TextView)findViewById(R.id.ranking_text1);
		_myRanking2 = (TextView)findViewById(R.id.ranking_text2);
		_myRanking3 = (TextView)findViewById(R.id.ranking_text3);
		_myRanking4 = (TextView)findViewById(R.id.ranking_text4);

		rankingListView = (ListView)findViewById(R.id.ranking_scroll);
		rankingListView.setSelector(android.R.color.transparent);

		_rankingLoading = (TextView)findViewById(R.id.ranking_loading);
		_rankingNotConnected = (TextView)findViewById(R.id.ranking_not_connected);

		_rankingLoading.setVisibility(View.GONE);
		_rankingNotConnected.setVisibility(View.GONE);

		// Both steps are delayed through handlers on the main thread: SetMode runs after 100 ms
		// and the nickname check after 150 ms.
		checkNullNicknameHandler.sendEmptyMessageDelayed(0, 150);
		setModeHandler.sendEmptyMessageDelayed(0, 100);
	}
	protected void LaunchNicknameActivity() {
		Intent intent = new Intent();

		intent.setClass(this, NicknameActivity.class);
		startActivityForResult(intent,0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only result code 1 carries a new name; any other result leaves the name and the shown
		// board as they are.
		if (resultCode == 1){  
			String name = data.getStringExtra("name");
			nextRank.setName(name);
			setModeHandler.sendEmptyMessageDelayed(0, 100);
		}
	} 
	// 터치 이벤트를 감지하는 이벤트 리스너
	public boolean onTouchEvent(MotionEvent e) {

		float x = e.getX();
		float y = e.getY();

		// The row test includes both y edges while each column includes its left edge and excludes
		// its right one, so a touch on a shared edge picks the right-hand tab; touches outside the
		// row or columns change nothing and are still consumed.
		if(tabY[0] <= y && y <= tabY[1]){
			if(tabX[0] <= x && x < tabX[1]){
				_mode = RANKING_MODE.SCORE;
				SetMode();
			}
			else if(tabX[1] <= x && x < tabX[2]){
				_mode = RANKING_MODE.LEVEL;
				SetMode();
			}
			else if(tabX[2] <= x && x < tabX[3]){
				_mode = RANKING_MODE.BOOOOLY;
				SetMode();
			}
			else if(tabX[3] <= x && x < tabX[4]){
				_mode = RANKING_MODE.MISSION;
				SetMode();
			}
		}
		return true;
	}
	// 트랙볼 이벤트를 감지하는 이벤트 리스너
	public boolean onTrackballEvent(MotionEvent event) {

	    return true;
	}
	/**
	 * Both handlers ignore the message content and only defer their call until after the delay.
	 */
	protected Handler checkNullNicknameHandler = new Handler()
	{
		 public void handleMessage(Message msg)
		 {
			 checkNullNickname();
		 }
	};
	protected Handler setModeHandler = new Handler()
	{
		 public void handleMessage(Message msg)
		 {
			 SetMode();
		 }
	};
	protected void checkNullNickname() {
		// A null or empty name opens the nickname screen, whose result then comes back through
		// onActivityResult.
		if( nextRank.getName() == null || nextRank.getName().equals(""))
		{
			LaunchNicknameActivity();
		}
	}
	

	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// No info for the type, or any state but CONNECTED, counts as disabled.
		return (info != null && info.getState() == NetworkInfo.State.CONNECTED);
	}

	public static boolean is3GEnabled(Context context) {
		ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return (info != null && info.getState() == NetworkInfo.State.CONNECTED);
	}

	//네트워크 상황 선별 후 필요한 정보를 선별해 리턴.
	int rankingListCount() {
		//Number of ranking entries to request:
		//3G: _3G_NUM
		//WiFi: WIFI_NUM
		//other: 0
		final int WIFI_NUM = 500;
		final int _3G_NUM = 200;

		// Mobile is checked first, so with both networks connected 200 entries are requested; with
		// neither, 0.
		return is3GEnabled(getBaseContext()) ? _3G_NUM :
			isWifiEnabled(getBaseContext()) ? WIFI_NUM : 0;
	}
	protected void SetMode() {

		// All four tab images are hidden first so that only the one for the current mode is shown
		// afterwards.
		findViewById(R.id.ranking_score).setVisibility(View.GONE);
		findViewById(R.id.ranking_level).setVisibility(View.GONE);
		findViewById(R.id.ranking_booooly).setVisibility(View.GONE);
		findViewById(R.id.ranking_mission).setVisibility(View.GONE);

		// The own-ranking texts are cleared so values from the previous board stay hidden while
		// the new one loads.
		_myRanking1.setText("");
		_myRanking2.setText("");
		_myRanking3.setText("");
		_myRanking4.setText("");

		_rankingLoading.setVisibility(View.VISIBLE);
		_rankingNotConnected.setVisibility(View.GONE);

		switch(_mode)
		{
			case SCORE:
				findViewById(R.id.ranking_score).setVisibility(View.VISIBLE);
				_lbID = "BA2_LB_SCORE";
				break;
			case LEVEL:
				findViewById(R.id.ranking_level).setVisibility(View.VISIBLE);
				_lbID = "BA2_LB_LEVEL";
				break;
			case BOOOOLY:
				findViewById(R.id.ranking_booooly).setVisibility(View.VISIBLE);
				_lbID = "BA2_LB_COMBO";
				break;
			case MISSION:
				findViewById(R.id.ranking_mission).setVisibility(View.VISIBLE);
				_lbID = "BA2_LB_MISSION";
				break;
		}
		// An answer that comes after another tab was chosen is dropped.
		final String lbID = _lbID;
		// Own rank, name and value are only filled in when a name is set; the board list below is
		// requested either way.
		if(nextRank.getName() != null && !nextRank.getName().equals(""))
		{
			_myRanking2.setText(String.format(" | %s", nextRank.getName()));
			_myRanking3.setText("|");
			_myRanking4.setText(String.format("%d", nextRank.getValue(_lbID)));
			nextRank.getLBRank(_lbID, NextRank.TERM.TERM_ALL, new NextRank.OnRankListener() {

				@Override
				public void OnSuccess(NextRank sender, int rank) {
					if (!lbID.equals(_lbID)) return;
					_myRanking1.setText( String.format(" %d", rank) );
				}

				@Override
				public void OnError(NextRank sender) {
					if (!lbID.equals(_lbID)) return;
					_myRanking1.setText("-");
				}
			});
		}
		nextRank.getLBList(_lbID, rankingListCount(), NextRank.TERM.TERM_ALL, new NextRank.OnListListener() {

			@Override
			public void OnSuccess(NextRank sender, ArrayList<NextRankLB> list) {
				if (!lbID.equals(_lbID)) return;
				_rankingLoading.setVisibility(View.GONE);
				_rankingNotConnected.setVisibility(View.GONE);

				// A new adapter replaces the previous list whole rather than adding to it.
				rankingListView.setAdapter( new RankAdapter(RankingActivity.this, list) );
			}

			@Override
			public void OnError(NextRank sender) {
				if (!lbID.equals(_lbID)) return;
				_rankingLoading.setVisibility(View.GONE);
				_rankingNotConnected.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onAdMaked(ViewGroup adView) {
		// The same view offered again is ignored; a different one first goes through removeAd.
		if(this.adView != null){

			if(this.adView.equals(adView))
				return;

			removeAd();
		}

		synchronized(this){
			this.adView = adView;
			Log.e(">>>>>>>>>", "adView = " + adView);
			// An Android view can have only one parent, so it is detached from any earlier one
			// before addView.
			ViewParent parent = adView.getParent();

			if(parent != null && parent instanceof ViewGroup){
				Log.e(">>>>>>>>>>", "parent = " + parent);
				ViewGroup parentGroup = (ViewGroup)parent;
				parentGroup.removeView(adView);	
			}

			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)layout.getLayoutParams();
			RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams)adView.getLayoutParams();
			// The bottom margin places the ad right under the layout: screen height 800, layout y
			// 0 and height 700 and ad height 50 give a margin of 50.
			adParams.bottomMargin = Graphics.getHeightPixels() -(layoutParams.y +layoutParams.height + adManager.getAdHeight(this, adView));

			relativeLayout.addView(adView);	
		}
	}
	private void removeAd(){
		synchronized(this){
			// Every child of relativeLayout is removed, not only the ad view.
			relativeLayout.removeAllViews();
			adManager.removeAd(adView);
			adView = null;
		}
	}
}
