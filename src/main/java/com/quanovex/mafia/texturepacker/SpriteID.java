/*
 * Region indexes within shared sprite sheets, 0 to 12 with no repeats, which
 * ArchetypeLoader.loadSprite passes to the texture pack library. The values are not declared in
 * order, so look them up by name.
 */
package com.quanovex.mafia.texturepacker;

public interface SpriteID {

	// SpriteIDs for when sharing a spritesheet
	// For spritesheets which have multiple sprites on them
	
	public static int SPREASHEET_TOASTER_ID = 12;
	public static int SPREASHEET_KAMIKAZE_ID = 11;
	public static int SPREASHEET_FRAMER_ID = 9;
	public static int SPREASHEET_GODFATHER_ID = 10;
	public static int SPREASHEET_BULLETPROOF_ID = 7;
	public static int SPREASHEET_CREEPER_ID = 8;
	public static int SPREADSHEET_FOOL_ID = 2;
	public static int SPREADSHEET_GRANNY_ID = 3;
	public static int SPREADSHEET_SNIPER_ID = 5;
	public static int SPREADSHEET_MAFIA_ID = 4;
	public static int SPREADSHEET_DOCTOR_ID = 1;
	public static int SPREADSHEET_COP_ID = 0;
	public static int SPREADSHEET_VILLAGER_ID = 6;		
	
}
