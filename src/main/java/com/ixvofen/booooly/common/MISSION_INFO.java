/*
 * Holds the type, count, bonus and object values for one mission.
 */
package com.ixvofen.booooly.common;

public class MISSION_INFO {

	public static final int MISSION_BALL 				= 0;
	public static final int MISSION_COMBO 				= 1;

	public int mission;
	public int count;
	public int bonus;
	public int object;

}
