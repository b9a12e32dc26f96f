/*
 * Global app settings; Init, called before FLURRY_KEY is read, switches to the development key
 * when DEV_BUILD is true.
 */
package com.evneza.mermaid;

public class Consts
{
	public static String LogTag							= "mermaid";
	public static boolean DEV_BUILD						= false;
	public static String FLURRY_KEY						= "YOUR_FLURRY_API_KEY";
	public static int TARGET_FPS						= 30;
	
	public static void Init()
	{
		if( DEV_BUILD == true )
		{
			FLURRY_KEY = "YOUR_FLURRY_DEV_API_KEY";
		}
	}
}
