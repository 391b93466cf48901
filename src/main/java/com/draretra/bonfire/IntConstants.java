package com.draretra.bonfire;

/**
 * Public static and not final, so any class can reassign these values.
 */
public class IntConstants {
	
    public static int keyA = 1701144063;
    public static int keyB = -690430721;
    public static int keyC = -440118017;
    public static int keyD = -445491969;
    public static int keyE = -380672769;
    public static int keyF = 858993663;
    public static int keyG = 1186782975;
    public static int keyH = 1389523967;
}
