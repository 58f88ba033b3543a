/*
 * Names integer ids for the game's texts as compile-time constants. Most are
 * Resource.IDS_ABOUT_TEXT, which is 5, plus an offset; the help ids and YOU_LOOSE are plain
 * numbers outside that scheme. Because the base is a constant, its value is folded into this class
 * when compiled, so changing it means rebuilding this class as well.
 */
package com.galsatix.darkchess;

class Strings
{
    /**
     * Plain numbers, not offsets: 54, 168 and 169 are used as they stand.
     */
    static final int IDS_HELP_RULES_TEXT = 54;
    static final int IDS_HELP_NET = 168;
    static final int IDS_HELP_PUZZLES = 169;

    static final int YOU_WIN = Resource.IDS_ABOUT_TEXT + 52;
    /**
     * YOU_LOOSE is a plain 158, while YOU_WIN works out to 57.
     */
    static final int YOU_LOOSE = 158;
    /**
     * The piece names take consecutive ids: Knight 82, Bishop 83, Rook 84, Quin 85 and King 86.
     */
    static final int Rook = Resource.IDS_ABOUT_TEXT + 79;
    static final int Knight = Resource.IDS_ABOUT_TEXT + 77;
    static final int King = Resource.IDS_ABOUT_TEXT + 81;
    static final int Quin = Resource.IDS_ABOUT_TEXT + 80;
    static final int Bishop = Resource.IDS_ABOUT_TEXT + 78;

    static final int CHMAT = Resource.IDS_ABOUT_TEXT + 84;

    static final int CHSHAX = Resource.IDS_ABOUT_TEXT + 83;

    static final int CHBIT = Resource.IDS_ABOUT_TEXT + 82;

    /**
     * DRAW is 130 and Surrender 131; together with Message to NOGAMES below, they fill 130 to 136,
     * between the menu ids and the statistics ids.
     */
    static final int DRAW = Resource.IDS_ABOUT_TEXT + 125;

    static final int Surrender = Resource.IDS_ABOUT_TEXT + 126;

    /**
     * Menu entries run from 125 to 129 in the order written.
     */
    static final int MAIN_ANY_OPPONENT = Resource.IDS_ABOUT_TEXT + 120;
    static final int MAIN_CHOOSE_OPPONENT = Resource.IDS_ABOUT_TEXT + 121;
    static final int MAIN_SAVED_GAMES = Resource.IDS_ABOUT_TEXT + 122;
    static final int MAIN_RANKINGS = Resource.IDS_ABOUT_TEXT + 123;
    static final int MAIN_STATS = Resource.IDS_ABOUT_TEXT + 124;

    /**
     * Offsets 114 to 119 give ids 119 to 124, from Connecting up to PASSWORD, just below the menu
     * ids.
     */
    static final int USERLOGIN = Resource.IDS_ABOUT_TEXT + 118;
    static final int CREATE_USER = Resource.IDS_ABOUT_TEXT + 117;

    static final int PASSWORD = Resource.IDS_ABOUT_TEXT + 119;
    static final int LOGIN = Resource.IDS_ABOUT_TEXT + 116;
    static final int ConnectingError = Resource.IDS_ABOUT_TEXT + 115;
    static final int Connecting = Resource.IDS_ABOUT_TEXT + 114;
    /**
     * Offsets 99 to 113 are listed out of order here; for example Opp_Empty is 104, PARTNER_OUT
     * 117 and ERROR_LOGIN_USR 118.
     */
    static final int PARTNER_OUT = Resource.IDS_ABOUT_TEXT + 112;
    static final int ERROR_LOGIN_USR = Resource.IDS_ABOUT_TEXT + 113;
    static final int RF_Draw = Resource.IDS_ABOUT_TEXT + 111;
    static final int Psurrend = Resource.IDS_ABOUT_TEXT + 110;
    static final int Opp_Busy = Resource.IDS_ABOUT_TEXT + 109;
    static final int Idle = Resource.IDS_ABOUT_TEXT + 108;
    static final int Decline_inv = Resource.IDS_ABOUT_TEXT + 107;
    static final int Invite = Resource.IDS_ABOUT_TEXT + 106;
    static final int Wait_Opp = Resource.IDS_ABOUT_TEXT + 102;
    static final int Conn_with = Resource.IDS_ABOUT_TEXT + 101;
    static final int Opp_Recive = Resource.IDS_ABOUT_TEXT + 100;
    static final int Opp_Empty = Resource.IDS_ABOUT_TEXT + 99;
    static final int Invite_you = Resource.IDS_ABOUT_TEXT + 103;
    static final int Decline = Resource.IDS_ABOUT_TEXT + 104;
    static final int Challenge = Resource.IDS_ABOUT_TEXT + 105;
    static final int Restart = Resource.IDS_ABOUT_TEXT + 8;
    /**
     * Statistics labels: Rating 137, Play_Games 138, Win_Games 139, Lose_Games 140 and Draw_Games
     * 141.
     */
    static final int Draw_Games = Resource.IDS_ABOUT_TEXT + 136;

    static final int IDS_NET_LIST_RANKINGS = Resource.IDS_ABOUT_TEXT + 140;

    static final int Lose_Games = Resource.IDS_ABOUT_TEXT + 135;

    static final int Win_Games = Resource.IDS_ABOUT_TEXT + 134;

    static final int Play_Games = Resource.IDS_ABOUT_TEXT + 133;

    static final int Rating = Resource.IDS_ABOUT_TEXT + 132;

    static final int NOGAMES = Resource.IDS_ABOUT_TEXT + 131;

    static final int Exit_Game = Resource.IDS_ABOUT_TEXT + 130;

    static final int Options = Resource.IDS_ABOUT_TEXT + 129;

    static final int Instructions = Resource.IDS_ABOUT_TEXT + 128;

    static final int Message = Resource.IDS_ABOUT_TEXT + 127;

    /**
     * IDS_MSG_Sended is 163, the highest offset id. No offset id here is 158, so YOU_LOOSE at 158
     * does not collide with any of them.
     */
    static final int IDS_MSG_Sended = Resource.IDS_ABOUT_TEXT + 158;
    static final int IDS_NET_NAME_UP = Resource.IDS_ABOUT_TEXT + 156;
    static final int IDS_NET_NAME_DOWN = Resource.IDS_ABOUT_TEXT + 157;
    static final int IDS_NET_INIT_GAME = Resource.IDS_ABOUT_TEXT + 155;
    static final int IDS_NET_STATISTIC_STRING = Resource.IDS_ABOUT_TEXT + 154;
    static final int IDS_NET_INFO_STRING = Resource.IDS_ABOUT_TEXT + 149;
    /**
     * OLD_RATING 152 and NEW_RATING 153 come just before IDS_NET_INFO_STRING 154, PL_Wait 155 and
     * SG_Draw 156.
     */
    static final int NEW_RATING = Resource.IDS_ABOUT_TEXT + 148;
    static final int OLD_RATING = Resource.IDS_ABOUT_TEXT + 147;
    static final int PL_Wait = Resource.IDS_ABOUT_TEXT + 150;
    static final int SG_Draw = Resource.IDS_ABOUT_TEXT + 151;


    /**
     * The network ids run from IDS_NET_MYNAME at 142 to IDS_NET_STRING_INVITE_TEXT at 150, with
     * IDS_NET_LIST_RANKINGS at 145 among them.
     */
    static final int IDS_NET_MYNAME = Resource.IDS_ABOUT_TEXT + 137;
    static final int IDS_NET_OPPONENT_NAME = Resource.IDS_ABOUT_TEXT + 138;
    static final int IDS_NET_PASSWORD = Resource.IDS_ABOUT_TEXT + 139;
    static final int IDS_NET_GET_MESSAGE_TEXT = Resource.IDS_ABOUT_TEXT + 141;
    static final int IDS_NET_SET_MESSAGE_TEXT = Resource.IDS_ABOUT_TEXT + 142;
    static final int IDS_NET_LIST_GAMES = Resource.IDS_ABOUT_TEXT + 143;

    static final int IDS_NET_LIST_GET_PLAYERS = Resource.IDS_ABOUT_TEXT + 144;
    static final int IDS_NET_STRING_INVITE_TEXT = Resource.IDS_ABOUT_TEXT + 145;
}
