/*
 * Texture indexes 0 to 19, each used once, assigned in alphabetical order of the constant names
 * rather than in the order they are declared.
 */
package com.quanovex.mafia.texturepacker;

public interface TextureID {

	public static int BIRD_SPRITESHEET_ID = 0;
	/**
	 * Declared before COURTHOUSE_SPREADSHEET_ID yet numbered after it; the value, not the
	 * position, sets the index.
	 */
	public static int CREEPERHOUSE_ID = 2;
	public static int COURTHOUSE_SPREADSHEET_ID = 1;
	public static int FORSALE_ID = 3;
	public static int FRAMERHOUSE_ID = 4;
	public static int GODFATHER_SPREADSHEET_ID = 5;
	public static int GRASSSMALL_ID = 6;
	public static int HOSPITAL_ID = 7;
	public static int HOUSE1_ID = 8;
	public static int HOUSE1DEAD_ID = 9;
	public static int HOUSE2_ID =  10;
	public static int HOUSE2DEAD_ID =  11;	
	public static int KAMIKAZEHOUSE_ID =  12;
	public static int LIBRARY_SPREADSHEET_ID =  13;
	public static int MAFIAHOUSE_ID =  14;
	public static int OPTION_OPEN_PNG_ID = 15;
	public static int SHERRIFSOFFICE_ID =  16;
	public static int SNIPER_SPREADSHEET_ID =  17;
	public static int TOASTER_SPREADSHEET_ID =  18;
	public static int TOWNHALL_SPREADSHEET_ID =  19;
			
}
