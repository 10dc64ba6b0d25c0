/*
 * Plays short sound effects from a SoundPool and loops one background track through a MediaPlayer,
 * both held by a single lazily created instance. load must run before play or playMusic, because
 * it sets the context, the audio manager that the mute check reads and the effect ids that play
 * indexes. Both kinds of sound stay silent while the Config mute flag is set or the ringer is not
 * in normal mode, and releaseInst stops the music and frees the pool.
 */
package com.ixvofen.booooly.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ixvofen.booooly.xi.R;

public class Sound {
    
    private static Sound _inst = null;
    
    /**
     * Returns the shared instance, creating it on the first call or after releaseInst; a fresh
     * instance has no pool or context until load is called.
     */
    public static Sound inst() {    
        if ( _inst == null )
            _inst = new Sound();
        return _inst;
    }
    
    /**
     * Stops the music and releases the SoundPool before dropping the reference.
     */
    public static void releaseInst() {
        if ( _inst != null ) {
            _inst.stopMusic();
            if ( _inst._soundPool != null )
                _inst._soundPool.release();
            _inst = null;
        }
    }
    
    
    private AudioManager audioManager;
    
    protected SoundPool _soundPool = null;
    protected int []    soundId;
    protected Context   _context = null;
    
    protected MediaPlayer _mediaPlayer = null;
    
    /**
     * Time in milliseconds of the last effect actually played; a skipped effect leaves it
     * unchanged.
     */
    private long        _lastPlayEffectTick = 0;
    
    /**
     * Effect constants are indexes into soundId, which load sizes at 10 to hold 0 through 9.
     */
    public static final int POP_3 = 0;
    public static final int BOMB_1 = 1;
    public static final int VOICE_2 = 2;
    public static final int VOICE_3 = 3;
    public static final int VOICE_4 = 4;
    public static final int VOICE_5 = 5;
    public static final int CONTACT_1 = 6;
    public static final int MISSION_1 = 7;
    public static final int BONUS_1 = 8;
    public static final int LEVEL_UP_1 = 9;

    
    private Sound() {
    }
    
    public void load(Context context) {
        _context = context;
        if ( _context != null ) {
            
            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            
            
            // A pool from an earlier load is released first.
            if ( _soundPool != null )
                _soundPool.release();
            // Up to 10 streams can sound at once on the music stream; each load call returns the
            // pool's id for that resource, which play later passes back.
            _soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            soundId = new int[10];
            soundId[POP_3] = _soundPool.load(_context, R.raw.pop_3, 1);
            soundId[BOMB_1] = _soundPool.load(_context, R.raw.bomb_1, 1);
            soundId[VOICE_2] = _soundPool.load(_context, R.raw.voice_2, 1);
            soundId[VOICE_3] = _soundPool.load(_context, R.raw.voice_3, 1);
            soundId[VOICE_4] = _soundPool.load(_context, R.raw.voice_4, 1);
            soundId[VOICE_5] = _soundPool.load(_context, R.raw.voice_5, 1);
            soundId[CONTACT_1] = _soundPool.load(_context, R.raw.contact_1, 1);
            soundId[MISSION_1] = _soundPool.load(_context, R.raw.mission_1, 1);            
            soundId[BONUS_1] = _soundPool.load(_context, R.raw.bonus_1, 1);
            soundId[LEVEL_UP_1] = _soundPool.load(_context, R.raw.level_up_1, 1);
        }
    }

    
    /**
     * Also true in silent or vibrate ringer mode, so effects and new music follow the phone's
     * ringer as well as the game setting.
     */
    private boolean isMute() {
        return Config.inst()._isMute ||
            (audioManager.getRingerMode()!=AudioManager.RINGER_MODE_NORMAL );
    }

    
    public void play(int sound) {
        if ( !isMute() ) {
            if ( _soundPool != null ) {
               long tick = System.currentTimeMillis();
            
                // skip effects fired within 10 ms of the previous one
                if ( (tick - _lastPlayEffectTick) > 10 ) {
                    // Example: with the last effect at 1000 ms, a call at 1005 ms is skipped and a
                    // call at 1011 ms plays and becomes the new reference.
                    _lastPlayEffectTick = tick;
                    // Plays at a tenth of full volume on both channels, with priority 0, no loop
                    // and normal rate.
                    _soundPool.play(soundId[sound], 0.1f, 0.1f, 0, 0, 1f);
                }
            }
        }
    }
    
    public void playMusic() {
        if (  _context != null && !isMute() ) {
            // An existing player is left alone, so repeated calls don't restart the track; create
            // returns null if the resource cannot be prepared, and music then stays off.
            if ( _mediaPlayer == null ) {
                _mediaPlayer = MediaPlayer.create(_context, R.raw.bgm_1);
                if ( _mediaPlayer != null ) {
                    _mediaPlayer.setLooping(true);
                    _mediaPlayer.start();
                }
            }
        }
    }
    
    public void stopMusic() {
        if (  _context != null && _mediaPlayer != null ) {
            if ( _mediaPlayer.isPlaying() )
                _mediaPlayer.stop();
            
            // The player is released and cleared, so the next playMusic builds a new one that
            // starts at the beginning of the track.
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }
}
