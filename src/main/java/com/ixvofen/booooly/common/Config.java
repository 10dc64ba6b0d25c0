/*
 * Keeps the single game state (lives, stage, score, combo counts, mute flag and the saved balls)
 * and persists it to two private files. "config" holds a packed record in native byte order, and
 * "configSecurity" holds the hex MD5 of that record. Callers obtain the instance with inst(), call
 * init(Context) to reset the fields and load saved data, and call saveConfig() to write the data
 * back. loadConfig applies the file only when its checksum matches. A missing file, a read error
 * or a mismatch makes it return early and leaves the reset values in place.
 */
package com.ixvofen.booooly.common;

import android.content.Context;
import android.util.Log;

import com.ixvofen.booooly.scene.node.NodeGameOver;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;

public class Config
{
	private static Config _inst					= null;
	/**
	 * One saved ball: its type index, its nuke flag and its position.
	 */
	public class BallInfo {
		BallInfo(int t, boolean i, float x, float y) {
			_type	= t;
			_isNuke	= i;
			_x		= x;
			_y		= y;
		}

		public int		_type;
		public boolean	_isNuke;
		public float	_x;
		public float	_y;
	}

	protected Context _context;

	public boolean	_started;
	public int		_life;
	public int		_stage;
	public int		_score;
	public int		_nukeCount;
	public int		_firstBallCount;
	public int		_clearBoolyCount;
	public boolean	_addScore;
	public int 		_combo;
	public int		_maxCombo;
	public int		_missionComplete;
	public boolean	__NewStart;
	

	public boolean	_isMute;
	public ArrayList<Float>		x_x	 = new ArrayList<Float>();
	public ArrayList<Float>		y_y  = new ArrayList<Float>();
	public ArrayList<Boolean>	isNuked  = new ArrayList<Boolean>();
	public ArrayList<Integer>   typed = new ArrayList<Integer>();

	public int type;

	public boolean		_intro;

	public String _IntentString;

	public int _BallCount;

	public ArrayList<BallInfo>	balls					= new ArrayList<BallInfo>();
	
	public NodeGameOver _nodeGameOver;
	
	private Config()
	{
	}

	/**
	 * Defaults are set before loadConfig, so a rejected or missing save leaves a fresh game state.
	 * _intro is set to true whatever was loaded.
	 */
	public void init(Context c) {
		_context			= c;
		_started			= false;
		_life				= 0;
		_stage				= 0;
		_score				= 0;
		_nukeCount			= 0;
		_combo				= 0;
		_maxCombo			= 0;
		_missionComplete	= 0;
		_firstBallCount		= 0;
		_clearBoolyCount	= 200;
		_addScore			= false;
		_isMute				= false;
		balls.clear();
		loadConfig();

		_intro = true;
	}

	/**
	 * The instance is created on the first call. After releaseInst, the next call returns a new
	 * object that needs init again.
	 */
	public static Config inst()
	{
		if (_inst == null)
		{
			_inst = new Config();
		}
		return _inst;
	}
	public static void releaseInst()
	{
		if (_inst != null)
		{
			_inst = null;
		}
	}
	

	
	/**
	 * Opens "config" twice: one stream reads the header and then the ball records in order, and
	 * the other reads the whole file for the checksum.
	 */
	public void loadConfig()
	{


		clearBalls();

		FileInputStream fIn = null;
		FileInputStream fIn2 = null;
		FileInputStream fIn3 = null;
		String savefileName = "config";
		String savefileNameSame = "configSecurity";
		
		int _datas = 0;
		try {
		    fIn = _context.openFileInput(savefileName);
		    _datas = (int) fIn.getChannel().size();
		    fIn2 = _context.openFileInput(savefileName);
		    fIn3 = _context.openFileInput(savefileNameSame);

		} catch (FileNotFoundException e) {
			close(fIn, fIn2);
			return;
		} catch (IOException e) {
			close(fIn, fIn2);
			return;
		}

		
		byte[]	mData = null;
		// Header layout, 43 bytes: byte 0 is mute, byte 1 is started, bytes 2 to 37 hold nine
		// ints, byte 38 is the add-score flag and bytes 39 to 42 hold the ball count.
		mData = new byte[43];
		
		byte[] testByte = null;
		testByte = new byte[_datas];

		String Security;
		
		byte[] StringSecurity = null;
		
		StringSecurity = new byte[32];
		
		try {
			fIn.read(mData, 0, 43);
			fIn2.read(testByte);
			fIn3.read(StringSecurity);
		} catch (IOException e) {
			close(fIn, fIn2, fIn3);
			return;
		}
	
		StringBuffer _sb2 = new StringBuffer();
		Security= new String(StringSecurity,0, 32);

		// the stored checksum must match the whole config file
		String ChangeData  = md5Byte(testByte);
		
		// Any edit to "config" that does not also update "configSecurity" makes the whole file be
		// ignored. The comparison ignores case.
		if(!Security.equalsIgnoreCase(ChangeData))
		{
			close(fIn, fIn2, fIn3);
			return;
		}		
		
		if(mData[0] == 0)
		{
			_isMute = false;
		}
		else
		{
			_isMute = true;
		}
		
		if(mData[1] == 0)
		{
			_started = false;
		}
		else
		{
			_started = true;
		}
		
		if(_started)
		{
			int count = 0;
			
			ByteBuffer	buffer = null;
			// Sized for the 41 header bytes after the two flags. The same buffer is reused below
			// for each 13-byte ball record.
			buffer = ByteBuffer.allocateDirect(41);
			buffer.order(ByteOrder.nativeOrder());
	
			buffer.put(mData, 2, 41);
			((Buffer) buffer).position(0);
			_life				= buffer.getInt();
			_stage				= buffer.getInt();
			_score				= buffer.getInt();
			_nukeCount			= buffer.getInt();
			_combo				= buffer.getInt();
			_maxCombo			= buffer.getInt();
			_missionComplete	= buffer.getInt();
			_firstBallCount		= buffer.getInt();
			_clearBoolyCount	= buffer.getInt();

			byte a = buffer.get();
			
			if(a == 0)
			{
				_addScore = false;
			}
			else
			{
				_addScore = true;
			}
	
			count			= buffer.getInt();
			mData = null;
			// fIn is already positioned at byte 43, so this reads the ball records directly; three
			// balls, for example, need 39 bytes.
			mData = new byte[count * 13];
			
			
			try {
				fIn.read(mData, 0, count * 13);
			} catch (IOException e) {
				close(fIn, fIn2, fIn3);
				return;
			}
			
			// each ball record: int type, byte nuke flag, float x, float y
			for (int i = 0; i < count; i++)
			{	
				((Buffer) buffer).position(0);
				buffer.put(mData, i * 13, 13);
				((Buffer) buffer).position(0);
				type = buffer.getInt();
				boolean n			= false;
				
				byte c = buffer.get();
				
				if(c == 0)
				{
					n = false;
				}
				else
				{
					n = true;
				}		
				
				float x = buffer.getFloat();
				float y = buffer.getFloat();
				addBall(type, n, x, y);
			}
		}
		close(fIn, fIn2, fIn3);
		
		mData = null;
		testByte = null;
		StringSecurity = null;
	}

	public void saveConfig()
	{
		FileOutputStream fOut = null;
		FileOutputStream fOut3 = null;
		String savefileName = "config";
		String savefileNameSame = "configSecurity";
		
		try {
		    fOut = _context.openFileOutput(savefileName,0);
		    fOut3 = _context.openFileOutput(savefileNameSame,0);

		} catch (FileNotFoundException e) {
			close(fOut);
			return;
		}
		
		int count = balls.size();

		ByteBuffer buffer = null;
		// The same layout as loadConfig reads: a 43-byte header plus 13 bytes per ball, in native
		// byte order.
		buffer		= ByteBuffer.allocateDirect((count * 13) + 43);

		buffer.order(ByteOrder.nativeOrder());

		((Buffer) buffer).position(0);


		if(!_isMute)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
		}

	    
		if(!_started)
		{
			buffer.put((byte)0);
		}
		else
		{
			buffer.put((byte)1);
		}


		// When no game is started, only the two flags are written. The buffer's remaining bytes
		// stay zero but are still saved, so the file length is still 43 + count * 13.
		if(_started)
		{
			buffer.putInt(_life);
			buffer.putInt(_stage);
		    buffer.putInt(_score);
			buffer.putInt(_nukeCount);
			buffer.putInt(_combo);
			buffer.putInt(_maxCombo);
			buffer.putInt(_missionComplete);
			buffer.putInt(_firstBallCount);
			buffer.putInt(_clearBoolyCount);
	
			if(!_addScore)
			{
				buffer.put((byte)0);
			}
			else
			{
				buffer.put((byte)1);
			}
	
			buffer.putInt(count);
			
			for( int i = 0; i < count; i++ ) {
				final BallInfo b = balls.get(i);
				
				buffer.putInt( b._type );
				if(!b._isNuke)
				{
					buffer.put((byte)0);
				}
				else
				{
					buffer.put((byte)1);
				}
				
				float tempX = b._x;
				float tempY = b._y;
				buffer.putFloat(tempX);
				buffer.putFloat(tempY);
			}
		}
		int a_s = (count * 13) + 43;
		byte[] mData = null;
		mData = new byte[a_s];
		
		// Records the byte length of the ball records just packed.
		_BallCount = count * 13;
		
		((Buffer) buffer).position(0);
		buffer.get(mData);
		
		try {
			fOut.write(mData);
			// The checksum is taken over exactly the bytes written to "config", which is what
			// loadConfig recomputes.
			fOut3.write(md5Byte(mData).getBytes());
		} catch (IOException e) {
			close(fOut, fOut3);
			return;
		}
		close(fOut, fOut3);
		
		mData = null;
	}


	/** Closes the streams that were opened; a failing close is ignored. */
	private static void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				if (stream != null) stream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Clears the saved-ball list; loadConfig calls this first so loaded balls replace earlier ones
	 * rather than add to them.
	 */
	public void clearBalls()
	{
		for( int i = 0; i < balls.size(); i++ ) {
			balls.set( i, null );
		}
		balls.clear();
	}

	public void addBall( int type, boolean isNuke, float x, float y )
	{
		balls.add( this.new BallInfo( type, isNuke, x, y ) );
	}
	
	/**
	 * Produces lowercase hex with two digits per byte, 32 characters in all. If MD5 is
	 * unavailable, it returns an empty string.
	 */
	public static String md5Byte(byte[] s)
	{
		try {

			MessageDigest digest = java.security.MessageDigest
				.getInstance("MD5");
			digest.update(s);
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (Exception e) {
			Log.e("--------------------", e+"");
		}
		return "";
	}
}
