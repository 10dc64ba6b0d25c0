/*
 * Singleton frame pacer that accumulates elapsed time against a seconds-per-frame budget; update
 * returns whether a frame step is due.
 */
package com.telrora.rokon;

public class FrameSkip {
	
	private static FrameSkip instance = new FrameSkip();

	protected float fSecPerFrame; //SPF
	protected float fTimer; //フレーム進行用のタイマー

	boolean isStarted = false;

	boolean isInitialized = false;
	boolean isUsing = true;

	public static FrameSkip getInstance() {
		return instance;
	}

	private FrameSkip() {
	}

	public void setFramePerSec(float setFPS) {
		//SPFの計算
		//1フレームの時間は
		//1フレームの時間 = 1 / 1秒のフレーム数
		fSecPerFrame = 1.0f / setFPS;
		isStarted = false;
		isInitialized = true;
	}

	public void setUsing(boolean in) {
		isUsing = in;
	}
	
	public void clear() {
		fTimer = 0;
	}

	//deltaTimeにコールしたときの経過時間を入れる
	public boolean update(float deltaTime) {
		// Before setFramePerSec is called, or after setUsing(false), every call returns true.
		if ((false == isInitialized) || (false == isUsing)) {
			return true;
		}

		if(false == isStarted) {
			//パラメータの初期化
			clear();
			isStarted = true;
		}

		//経過時間をとる
		float elapsedTime = deltaTime;
		
		//経過時間が大きすぎたら、意図的にSPFにまでダウンサンプリングする
		if (elapsedTime > fSecPerFrame) {
			elapsedTime = fSecPerFrame - 0.001f;
		}

		fTimer += elapsedTime;

		//時間進行をする。
		//最大でSPFの値までの進行をするようにする。
		if (fTimer < 0)
		{
			return false;
		}
		
		// Each true result subtracts one frame time, so fTimer goes negative; with SPF 0.0167, a
		// 0.01 call leaves -0.0067, and a further 0.005 leaves -0.0017 and returns false.
		fTimer -= fSecPerFrame;
		return true;
	}


}
