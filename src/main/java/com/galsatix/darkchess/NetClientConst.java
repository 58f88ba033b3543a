/*
 * Holds the integer codes the network client shares, grouped by name into message types,
 * close-connection reasons, availability states, user-info slots and game kinds. Fields written
 * without modifiers are still public, static and final, as every interface field is. Each code is
 * a compile-time constant, so classes that use one keep the number they were built with.
 */
package com.galsatix.darkchess;

public interface NetClientConst
{
	static final int SERVER_VERSION = 1;

	public static final int START = 0x40;
	public static final int ERROR_NET = 0x7F;

	static final int ERROR = 2;

	static final int CONNECTION_SOCKET = 0;
	static final int CONNECTION_SOCKET_FLUSH_NOT = 1; 

	static final int SINH_TIMEOUT = 1000;
	/**
	 * 5000, five times SINH_TIMEOUT.
	 */
	static final int HTTP_TIMEOUT = 5 * 1000;

	public static final int PING = 17; 

	public static final int SEND_PING = 15;

	public static final int CONNECT_NEW_USER = 0; 

	public static final int CONNECT_OLD_USER = 1; 

	public static final int CLOSE_CONECTION = 2;

	/**
	 * The CLOSE_CONECTION_* reasons are distinct and run from 0 to 6 without gaps. CLOSE_CONECTION
	 * itself is 2, the same value as CLOSE_CONECTION_GAME_NOT_EXIST.
	 */
	public static final int CLOSE_CONECTION_BAD_LOGIN = 1;  

	public static final int CLOSE_CONECTION_BAD_LOGIN_PASSWORD = 3;  

	public static final int CLOSE_CONECTION_EMPTY_PASSWORD = 4;  

	public static final int CLOSE_CONECTION_UNDEF_ERROR = 0;  

	public static final int CLOSE_CONECTION_GAME_NOT_EXIST = 2;  

	public static final int CLOSE_CONECTION_PLAYER_RECONNECT = 5;  

	public static final int CLOSE_CONECTION_BY_SERVER = 6;  



	/**
	 * Values repeat across groups: GAME_LIST and SEND_PING are both 15, and CLEAR_GAME_DATA and
	 * GET_GAME_MESSAGE are both 11. A switch that lists both constants of such a pair does not
	 * compile, and a number read alone does not say which name it came from.
	 */
	public static final int GAME_LIST = 15; 

	public static final int CHANGE_STATE_RATING = 12; 

	public static final int CHANGE_AVALIBALE_STATE = 19; 

	public static final int SET_AVALIBALE_STATE = 17;

	public static final int GET_AVAILABLE_PLAYERS = 16;

	public static final int LIST_AVAILABLE_PLAYERS = 18; 

	public static final int INVITED_PLAYER_TO_GAME = 20; 

	public static final int NOT_AVAILABLE_INVITE = 21; 

	public static final int CREATE_GAME = 2; 

	public static final int CLEAR_GAME_DATA = 11; 

	public static final int GET_PLAYER_LIST = 8; 


	public static final int SEND_GAME_MESSAGE = 6; 
	public static final int GET_GAME_MESSAGE = 11; 

	public static final int CONNECT_PLAYER = 13; 
	public static final int DISCONNECT_PLAYER = 14; 



	public static final int AVALIBALE_STATE_NONE = 0;
	public static final int AVALIBALE_STATE_ONE = 1;
	public static final int AVALIBALE_STATE_ALWAIS = 2;  

	public static final int LOGIN_USER = 1;

	public static final int CONNECT = 1; 

	static final int HTTP_CONNECTION = 3;
	static final int HTTP_TEXT_CONNECTION = 5;

	static final int SOCKET_SINH_CONNECTION = 2;
	static final int SOCKET_CLOSE_THREAD = 4;


	static final int GET_GAME_LIST = 9;

	static final int GAME_PLAYER_LIST = 4;



	public static final int REM_FROM_GAME = 3;

	public static final int DEL_FROM_GAME = 9;

	public static final int PLAYER_ADD_TO_GAME = 3;

	 

	public static final int USER_INFO = 6; 

	public static final int GET_USER_INFO = 12;

	/**
	 * USER_INFO_* run from 0 to 3 without gaps, so they can serve as array indexes.
	 */
	public static final int USER_INFO_Rating = 0; 
	public static final int USER_INFO_GameFinish = 1; 
	public static final int USER_INFO_GameWins = 2; 
	public static final int USER_INFO_GameLose = 3; 

	public static final int GET_RANKING = 13; 

	public static final int SET_RANKING = 14; 

	/**
	 * GAME_BAD_PLAYER to GAME_FRIEND_PLAYER, together with GAME_RELOAD and GAME_WITH_INVITE, cover
	 * 0 to 6 once each.
	 */
	public static final int GAME_WITH_INVITE = 6;
	public static final int GAME_BAD_PLAYER = 0;
	public static final int GAME_EQUAL_PLAYER = 1; 
	public static final int GAME_BEST_PLAYER = 2; 
	public static final int GAME_ANY_PLAYER = 3; 
	public static final int GAME_FRIEND_PLAYER = 4; 


	public static final int GAME_RELOAD = 5;

	public static final int GET_GAME_DATA = 5;

	public static final int SET_GAME_DATA = 4;

	public static final int LIST_RANKING = 16;


	public static final int GAME_DATA = 8;

	public static final int GAME_STATE = 7;

	public static final int GAME_CHANGE_STATE = 7;

	public static final int GAME_GET_FULL = 10;

	/**
	 * 0x0A is 10, the same value as GAME_GET_FULL.
	 */
	static final int GAME_NOT_EXIST = 0x0A; 
}
