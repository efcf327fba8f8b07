/*
 * Icon index constants, implicitly final, numbered 0 to 13 without gaps in alphabetical order of
 * their names, with the dead overlay taking slot 3 among the archetypes.
 */
package com.quanovex.mafia.texturepacker;

public interface ArchetypeIcons {

	// Actors
	public static int TOASTER_ID = 12; 
	public static int KAMIKAZE_ID = 9; 
	public static int FRAMER_ID = 6; 
	public static int GODFATHER_ID = 7; 
	public static int BULLETPROOF_ID = 0; 
	public static int CREEPER_ID = 2; 
	public static int FOOL_ID = 5; 
	public static int GRANNY_ID = 8; 
	public static int SNIPER_ID = 11; 
	public static int MAFIA_ID = 10; 
	public static int DOCTOR_ID = 4; 
	public static int COP_ID = 1; 
	public static int VILLAGER_ID = 13; 
	
	// Misc
	public static int DEADOVERLAY_ID = 3;
	
}
