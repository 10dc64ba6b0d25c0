/*
 * Queues touch events and later replays them into the game scene when a caller passes TypeProcess,
 * using a fixed ring of 64 reusable entries guarded by the object lock. init must run first: until
 * it does, every call is ignored, and it also empties the queue and sets the scene that receives
 * the events. Callers queue TypeDown, TypeMove or TypeUp with coordinates, and TypeProcess
 * dispatches every pending event in arrival order.
 */
package com.ixvofen.booooly.common;

import com.ixvofen.booooly.scene.SceneGame;

import java.util.ArrayList;

public class TouchScheduler {

    protected static TouchScheduler _touchScheduler = null;
    
    public static final int TypeProcess = 0;
    public static final int TypeDown = 1;
    public static final int TypeMove = 2;
    public static final int TypeUp = 3;
    
    /**
     * One queue slot; slots are created once in init and overwritten in place, so queuing
     * allocates nothing.
     */
    protected class TouchSchedule
    {
        int _type;
        float _x, _y;
    }
    
    protected static final int MAX_SCHEDULE = 64;
    /**
     * Next slot to fill and next slot to read; equal indexes mean the queue is empty, so at most
     * 63 events are held.
     */
    protected int _writeIndex;
    protected int _readIndex;
    protected ArrayList<TouchSchedule> _touchQueue;
    protected SceneGame _sceneGame;
    protected boolean _init = false;

    public static TouchScheduler inst()
    {   
        if ( _touchScheduler == null )
            _touchScheduler = new TouchScheduler();
        
        return _touchScheduler; 
    }
    
    protected TouchScheduler()
    {

    }
    
    public void init( SceneGame sceneGame )
    {
        _sceneGame = sceneGame;
        _init = true;
        
        
        // A new list on each init call discards anything queued for a previous scene.
        _touchQueue = new ArrayList<TouchSchedule>();
        _touchQueue.clear();
        for ( int i=0; i<MAX_SCHEDULE; i++ )
        {
            TouchSchedule touchSchedule = new TouchSchedule();
            _touchQueue.add(touchSchedule);
        }
        

        _writeIndex = 0;
        _readIndex = 0;
    }
    
    // TypeProcess drains the ring buffer into the scene; any other type is queued
    public synchronized void AxessSchedule( int type, float x, float y )
    {
        if ( _init )
        {
            if ( type == TypeProcess )
            {
                // The loop rereads _writeIndex each pass and the lock is reentrant, so events
                // queued on this thread from inside a scene callback are dispatched in the same
                // drain.
                while ( _readIndex != _writeIndex )
                {
                    int q_type =  _touchQueue.get(_readIndex)._type;
                    float q_x = _touchQueue.get(_readIndex)._x;
                    float q_y = _touchQueue.get(_readIndex)._y;

                    switch(q_type)
                    {
                        case TypeDown:
                            _sceneGame.onSynchTouchDown( q_x, q_y );
                            break;
                        case TypeMove:
                            _sceneGame.onSynchTouchMove( q_x, q_y );
                            break;
                        case TypeUp:
                            _sceneGame.onSynchTouchUp( q_x, q_y );
                            break;

                        // Types other than Down, Move and Up are queued like any other but skipped
                        // here, still taking up their slot until read.
                        default:
                            break;
                    }
                
                    _readIndex ++;
                    // Read index 63 wraps to 0, matching the write side.
                    if ( _readIndex == MAX_SCHEDULE )
                        _readIndex = 0;
                }
            }
            else
            {
                // With 63 events pending the queue is full and a new one is dropped; writing it
                // would make the write index equal the read index, and the queue read as empty.
                // Index 63 wraps to 0.
                int newIndex = _writeIndex + 1;
                if ( newIndex == MAX_SCHEDULE )
                    newIndex = 0;
                if ( newIndex == _readIndex )
                    return;
    
                _touchQueue.get(_writeIndex)._type = type;
                _touchQueue.get(_writeIndex)._x = x;
                _touchQueue.get(_writeIndex)._y = y;
                    
                _writeIndex = newIndex;
            }
        }
    }
}
