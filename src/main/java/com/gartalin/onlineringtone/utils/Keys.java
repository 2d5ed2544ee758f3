/*
 * Six fixed int identifiers, 0 to 5, one per FRAG_ name, all distinct.
 */
package com.gartalin.onlineringtone.utils;

public class Keys {

	public static final int FRAG_Latest = 0;
	public static final int FRAG_Best = 1;
	public static final int FRAG_Top = 2;
	public static final int FRAG_Category = 3;
	public static final int FRAG_Settings = 4;
	public static final int FRAG_Suggestion = 5;
}
