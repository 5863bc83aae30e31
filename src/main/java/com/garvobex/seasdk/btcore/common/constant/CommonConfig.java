/*
 * Holds shared string constants, including the intent action finishLoad uses to start the game.
 */
package com.garvobex.seasdk.btcore.common.constant;

/**
 * Common config 
 *
 */
public class CommonConfig {
	public final static String ACTION_GAME_MAIN = "com.ubgame.action.main";
	public final static String SP_LANGUAGE_SETTING = "LANGUAGE_SETTING";
}
