/*
 * Runs delayed callbacks on game nodes and scenes: AddSchedule stamps an entry with a due time in
 * milliseconds, and RunSchedule, given the current tick, dispatches each due entry by its type
 * code to a method on the stored object. Entries come from a fixed pool, wait in _newSchedules
 * until the next run or pause merges them into _schedules, and go back to the pool once due. Types
 * below SCENE_SCHEDULE_NUM keep running during pause; pause rewrites all others to time remaining
 * and resume turns them back into due ticks. init must run before any entry is added.
 */
package com.ixvofen.booooly.scene;

import com.ixvofen.booooly.scene.node.EventPopup;
import com.ixvofen.booooly.scene.node.NodeBall;
import com.ixvofen.booooly.scene.node.NodeEffect;
import com.ixvofen.booooly.scene.node.NodeGameOver;
import com.ixvofen.booooly.scene.node.NodeMenu;
import com.ixvofen.booooly.scene.node.PurchasePopup;
import com.telrora.rokon.Time;

import java.util.ArrayList;
import java.util.Iterator;

public class Scheduler {
	/**
	 * Caps pending entries at 256; the pool is filled once in init and its entries are recycled,
	 * not allocated per call.
	 */
	protected static final int MAX_SCHEDULE = 256;
	/**
	 * _scheduleTick is an absolute tick, except for frozen entries while paused, where it is the
	 * time left; _tombStone makes a due entry return to the pool without dispatch.
	 */
	protected class Schedule {
		public Object _object;
		int _type;
		long _scheduleTick;
		boolean _tombStone;
	}

	/**
	 * Codes 0 to 5 are scene schedules, each sent to SceneGame, and they run even while paused.
	 */
	public static final int MENUPOP_SCHEDULE = 0;
	public static final int RESUME_SCHEDULE = 1;
	public static final int UNSTOP_CAST_SCHEDULE = 2;
	public static final int BACK_BUTTON = 3;
	public static final int GAMEOVER_SUBMIT = 4;
	public static final int GAMEOVER_MENU = 5;
	
	/**
	 * Codes from 100 are frozen while paused; SHOW_BUY_POPUP also goes to SceneGame but, being
	 * 116, is frozen too.
	 */
	public static final int START = 100;
	public static final int START_SCHEDULE = 101;
	public static final int POPUP_SCHEDULE = 103;
	public static final int HIDE_SCHEDULE_MENU = 104;
	public static final int HIDE_SCHEDULE_GAMEOVER = 105;
	public static final int HIDE_START = 106;
	public static final int HIDE_START_SCHEDULE = 107;
	public static final int HIDE_MISSIONCOMPLETE = 108;
	public static final int HIDE_MISSIONCOMPLETE_SCHEDULE = 109;
	public static final int HIDE_LEVELUP = 110;
	public static final int HIDE_LEVELUP_SCHEDULE = 111;
	public static final int REMOVE_PURCHASE_SCHEDULE = 112;
	public static final int SHOW_BUY_BUTTON = 113;
	public static final int REMOVE_EVENT_SCHEDULE = 114;
	public static final int SHOW_MORE_LEVEL = 115;
	public static final int SHOW_BUY_POPUP = 116;

	public static final int SCENE_SCHEDULE_NUM = 6;

	protected static Scheduler _scheduler = null;

	protected Scheduler() {}

    public static Scheduler inst() {
        if (_scheduler == null) {
            _scheduler = new Scheduler();
        }

        return _scheduler;
    }

	ArrayList<Schedule> _schedulesPool;
	ArrayList<Schedule> _newSchedules;
	ArrayList<Schedule> _schedules;

	boolean _isPause;

	/**
	 * Splits codes at 6: an entry below it ignores pause.
	 */
	protected boolean IsSceneSchedule(int type) {
		return type < SCENE_SCHEDULE_NUM;
	}

    /**
     * A second init builds new lists, dropping every pending entry.
     */
    public void init() {
    	_schedulesPool = new ArrayList<Schedule>();
    	_newSchedules = new ArrayList<Schedule>();
    	_schedules = new ArrayList<Schedule>();

        _schedulesPool.clear();
        _newSchedules.clear();
        _schedules.clear();

    	for (int i = 0; i < MAX_SCHEDULE; i++) {
        	_schedulesPool.add(new Schedule());
    	}

		_isPause = false;
    }

    /**
     * Interval is in seconds. Throws ArrayIndexOutOfBoundsException when all 256 entries are
     * pending, e.g. on the 257th add before any has fired.
     */
    synchronized public void AddSchedule(Object object, float interval, int type) {
        if (_schedulesPool.size() == 0) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // At tick 5000 an interval of 0.5 gives a due tick of 5500.
        long scheduleTime = Time.getTicks() + (long)(interval * 1000.0f);
        // While paused a frozen entry holds the time remaining, as pause() leaves the others.
        if (_isPause && !IsSceneSchedule(type)) {
            scheduleTime = (long)(interval * 1000.0f);
        }

        // Takes the first pooled entry and resets every field, including any tombstone left from
        // its last use.
        Schedule schedule = _schedulesPool.get(0);
        _schedulesPool.remove(0);
        schedule._object = object;
        schedule._scheduleTick = scheduleTime;
        schedule._type = type;
        schedule._tombStone = false;

        _newSchedules.add(schedule);
    }

    public void RunSchedule(long tick) {
    	// Entries are merged here (and by pause), so one added during dispatch fires no earlier
    	// than the next run, even with interval 0.
    	_schedules.addAll(_newSchedules);
    	_newSchedules.clear();

    	Iterator<Schedule> schedulesIter = _schedules.iterator();
    	while (schedulesIter.hasNext()) {
    		Schedule schedule = schedulesIter.next();

    		// A frozen entry holds time left, so comparing it with an absolute tick would fire it
    		// at once.
    		if (_isPause && !IsSceneSchedule(schedule._type)) {
    			continue;
    		}

    		if (tick >= schedule._scheduleTick) {
    			// Tombstoned entries still leave the list below, which frees their slot.
    			if (!schedule._tombStone) {
	    			// The object is cast to the receiver for its code, so it must be of that type
	    			// or a ClassCastException ends the run; a code with no case is dropped without
	    			// a call.
	    			switch (schedule._type) {
	    			case START:
	    				((NodeBall)schedule._object).start();
	    				break;
	        		case START_SCHEDULE:
	        			((NodeBall)schedule._object).startSchedule();
	        			break;
	    			case POPUP_SCHEDULE:
	    				((NodeMenu)schedule._object).popupSchedule();
	    				break;
	    			case SHOW_MORE_LEVEL:
	    			    ((NodeMenu)schedule._object).showMoreLevelButton();
	    			    break;
	    			case HIDE_SCHEDULE_MENU:
	    				((NodeMenu)schedule._object).hideSchedule();
	    				break;
	    			case HIDE_SCHEDULE_GAMEOVER:
	    				((NodeGameOver)schedule._object).hideSchedule();
	    				break;
	    			case HIDE_START:
	    				((NodeEffect)schedule._object).hideStart();
	    				break;
	    			case HIDE_START_SCHEDULE:
	    				((NodeEffect)schedule._object).hideStartSchedule();
	    				break;
	    			case HIDE_MISSIONCOMPLETE:
	    				((NodeEffect)schedule._object).hideMissionComplete();
	    				break;
	    			case HIDE_MISSIONCOMPLETE_SCHEDULE:
	    				((NodeEffect)schedule._object).hideMissionCompleteSchedule();
	    				break;
	    			case HIDE_LEVELUP:
	    				((NodeEffect)schedule._object).hideLevelUp();
	    				break;
	    			case HIDE_LEVELUP_SCHEDULE:
	    				((NodeEffect)schedule._object).hideLevelUpSchedule();
	    				break;
	    			case REMOVE_PURCHASE_SCHEDULE:
	    				((PurchasePopup)schedule._object).removeSchedule();
	    				break;
	    			case SHOW_BUY_BUTTON:
	    				((PurchasePopup)schedule._object).showBuyButton();
	    				break;
	    			case REMOVE_EVENT_SCHEDULE:
	    				((EventPopup)schedule._object).removeSchedule();
	    				break;
	    			// in scene schedule
	    			case RESUME_SCHEDULE:
	    				((SceneGame)schedule._object).resume();
	    				break;
	    			case MENUPOP_SCHEDULE:
	    				((SceneGame)schedule._object).menuPop(); 
	    				break;
	    			case UNSTOP_CAST_SCHEDULE:
	    				((SceneGame)schedule._object).unstopCastSchedule();
	    				break;
	    			case BACK_BUTTON:
	    				((SceneGame)schedule._object).backButton();
	    				break;
	    			case GAMEOVER_SUBMIT:
	    				((SceneGame)schedule._object).submitScoreAndHideGameOverMenu();
	    				break;
	    			case GAMEOVER_MENU:
	    				((SceneGame)schedule._object).hideGameOverMenuAndGoToMainMenu();
	    				break;
	    			case SHOW_BUY_POPUP:
	    			    ((SceneGame)schedule._object).showPurchasePopupOnStart();
	    			    break;
	    			}
    			}
    			
    			// Callbacks that add entries only touch _newSchedules, so this iteration keeps
    			// going.
    			_schedulesPool.add(schedule);
    			schedulesIter.remove();
    		}
    	}
    }

	/**
	 * Guards pause alone; resume and RunSchedule take no lock.
	 */
	private Object pauseLock = new Object();
    protected void pause() {
    	synchronized (pauseLock) {
        	// A second pause is ignored, so times are not subtracted twice.
        	if (!_isPause) {
        		// Entries added since the last run count too, or they would keep an absolute tick.
        		_schedules.addAll(_newSchedules);
        		_newSchedules.clear();
        		long tick = Time.getTicks();
                Iterator<Schedule> schedulesIter = _schedules.iterator();
                while (schedulesIter.hasNext()) {
                	Schedule schedule = schedulesIter.next();

                	if (!IsSceneSchedule(schedule._type)) {
                		// At tick 10000 an entry due at 10300 keeps 300; one due at 9900 is
                		// clamped to 0 and fires on the first run after resume.
                		schedule._scheduleTick -= tick;
                		if (schedule._scheduleTick < 0) {
                			schedule._scheduleTick = 0;
                		}
                	}
                }

                _isPause = true;
        	}
		}
    }

    /**
     * Scene entries already hold absolute ticks and are left alone; at tick 20000 a frozen 300
     * becomes 20300.
     */
    protected void resume() {
    	if (_isPause) {
        	long tick = Time.getTicks();
            Iterator<Schedule> schedulesIter = _schedules.iterator();
            while (schedulesIter.hasNext()) {
            	Schedule schedule = schedulesIter.next();

            	if (!IsSceneSchedule(schedule._type)) {
            		schedule._scheduleTick += tick;
            	}
            }

            _isPause = false;
    	}
    }

    /**
     * Marks every pending START and START_SCHEDULE entry for all objects; only those already
     * merged into _schedules are marked, not ones added since the last run or pause.
     */
    protected void removeStarts() {
        Iterator<Schedule> schedulesIter = _schedules.iterator();
        while (schedulesIter.hasNext()) {
        	Schedule schedule = schedulesIter.next();

        	if (schedule._type == START || schedule._type == START_SCHEDULE) {
        		schedule._tombStone = true;
        	}
        }
    }

    /**
     * Like removeStarts() but only for entries whose object is this one, compared by identity.
     */
    public void removeStarts(Object object) {
        Iterator<Schedule> schedulesIter = _schedules.iterator();
        while (schedulesIter.hasNext()) {
        	Schedule schedule = schedulesIter.next();

        	if (schedule._object == object) {
        		if (schedule._type == START || schedule._type == START_SCHEDULE) {
        			schedule._tombStone = true;
        		}
        	}
        }
    }
}
