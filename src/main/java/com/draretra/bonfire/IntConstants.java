/*
 * Named int values in mutable public static fields, so any code can reassign them. buttonText and
 * knobColor hold the same value.
 */
package com.draretra.bonfire;

public class IntConstants {
	
    public static int track = 1701144063;
    public static int buttonText = -690430721;
    public static int linear = -440118017;
    public static int slowLinear = -445491969;
    public static int red = -380672769;
    public static int backgroundColor = 858993663;
    public static int blue = 1186782975;
    public static int green = 1389523967;
    public static int knobColor = -690430721;
}
