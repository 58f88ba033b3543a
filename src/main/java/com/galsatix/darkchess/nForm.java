/*
 * Runs the client side of a networked two-player game session. It connects through NetClient,
 * decodes byte-array server messages in onMessage, and moves one static screen state through the
 * S_ constants, which the UI reads by polling getState. UI choices arrive through the two
 * netAction overloads, which act on the single instance held in form, send requests and switch
 * screens through setWindow. Moves are kept as 4-byte ints in GameData, with offset counting the
 * filled slots, and dialog text is built in body and copied into CApp.strings slots.
 * netAction(S_LOGIN) has to run first, because it creates the instance that the other static calls
 * dereference.
 */
package com.galsatix.darkchess;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * NetClient delivers its server traffic to this class through NetClientInterface.onMessage, and it
 * is passed this instance in nstart.
 */
class nForm implements NetClientInterface
{
    /**
     * This action code is handled only by netAction(int). At 200 it is well above the S_ screen
     * codes, which stop at 30.
     */
    final static int COM_CLOSE_NET = 200;
    
    /**
     * Every static entry point goes through this instance. netAction(S_LOGIN) replaces it with a
     * new one, so all per-session fields start again from their defaults.
     */
    static nForm form;
    /**
     * setWindow and the message handlers set this for each screen: true where the screen offers a
     * choice (ask-draw, ask-invite, game list, result with restart) and false while waiting.
     */
    boolean comOk=true;
    /**
     * The key handed to the NetClient constructor in nstart.
     */
    static final String url_key="URL";
    
    void setCom(boolean ok)
    {
        comOk=ok;
    }
    
    /**
     * Indexed by seat, 0 or 1. The seat equal to myNum is the local player and myNum^1 is the
     * opponent.
     */
    String [] NamePlayers = new String[2];
    /**
     * Seat-indexed like NamePlayers and filled from player-list, player-added and rating-change
     * messages.
     */
    long [] playerRatings = {0,0};
    /**
     * Counts players seen in the current game. The init screen shows the opponent only when it
     * reaches 2.
     */
    int numPlayers = 0;
    /**
     * Zero means no current game. Messages carrying a different id are mostly ignored, so this
     * must be set before the game's data arrives.
     */
    long gameID = 0;
    /**
     * The names offered for selection. netAction(S_CHOICEOPP) and netAction(S_GAMELIST) index it
     * with the row the user picked.
     */
    String[] opponents;
    /**
     * Holds the game's move stream, one int per 4-byte slot. Slot 0 holds the opening value read
     * by initNewGame, and later slots hold moves or the F_RESTART marker. GAME_DATA grows the
     * array when the server writes past its end.
     */
    int [] GameData = new int[512];
    /**
     * True when the local seat equals GameData[0]^1. It picks which draw-proposal, surrender and
     * win codes belong to this player.
     */
    static boolean board_partner_net=false;
    /**
     * Set to g_prsurrend when a surrender result arrives while the game screen is showing.
     */
    static int board_g_state=0;
    /**
     * Raised by initNewGame just before it calls the board with BOARD_NEW_GAME.
     */
    static boolean need_init_game;
    static boolean net_work;
    /**
     * The number of filled GameData slots. Sends use offset*4 as the byte position of the next
     * slot. It is set to -1 while a listed game's data is still being fetched.
     */
    int offset = 0;
    /**
     * Reset alongside offset whenever a new game is set up.
     */
    int length = 0;              
    NetClient nClient;
    String myName;
    String phonePass;
    //Состояния игры.
    byte GameState;
    /**
     * Moves sent in the current game. playerMove increments it, and it is cleared on new game,
     * restart and init.
     */
    int nhods=0;
    /**
     * UN_INIT means the result is not known yet, so the result screen asks the player to wait.
     * P_INIT means only the stored rating is shown. Any other value is shown as the new rating
     * next to the old one.
     */
    long newRating;
    /**
     * Names the screen whose reply is awaited. Game-list, ranking, user-info and free-player
     * replies are dropped unless this matches. setWindow first sets it to -1, and
     * netAction(S_WAIT) sets it to 0 to cancel.
     */
    int target;
    /**
     * The list position value sent with the free-player reply. When that reply is empty and this
     * is positive, the next request asks for position st_spisok - 1.
     */
    int st_spisok;
    /**
     * The number of ranking entries requested from the server.
     */
    static int R_SIZE=12;
    /**
     * The local seat. It is found by comparing myName with NamePlayers[1] in upper case: equal
     * gives 1, anything else gives 0.
     */
    int myNum ;
    /**
     * Shared text buffer. setStr fills it, and the caller then copies it into a CApp.strings slot
     * for display.
     */
    static String body;
    /**
     * The row index of the local player in the last ranking list, or -1 when the name was not in
     * it.
     */
    static int c_ind;
    /**
     * Becomes true once game data from position 0 has been received, or once the local player
     * confirms the init screen. Together with two players, it enables the init screen's confirm
     * action and stepInGame.
     */
    boolean can_start ;
    /**
     * While false, player-list, player-added and the command-5 messages are skipped. Entering the
     * init, invite or game-list flows sets it.
     */
    boolean can_init ;
    /**
     * While false, incoming invitations are refused by leaving the offered game. The one exception
     * is when the local player is already waiting on an invite to that same opponent.
     */
    private boolean can_invate ;
    /**
     * Set once the START message has arrived. After that, a login-phase error shows the
     * login-failure text instead of the connection text.
     */
    boolean started ;
    static int [] c_poz = new int[30];
    static final int C_LEFT=0;
    static final int C_RIGHT=1;
    /**
     * The screen to return to from messages, waits and errors. setWindow records the outgoing
     * screen here unless that screen was itself transient.
     */
    int p_state;
    /**
     * True while the opponent is still in the game. The result screen offers a restart only when
     * it is set.
     */
    boolean op_ingame ;
    /**
     * The opponent named in the invitation being sent or received, used in the busy and declined
     * texts.
     */
    private String oppInvite;
    /**
     * Set when the local player accepts an invitation. It lets stepInGame write the opening slot
     * and lets GAME_DATA at position 0 start the game from the ask-invite screen.
     */
    private boolean sg_invite;
    int g_type;
    /**
     * A true entry means the opponent listed in that row was not the first name of that game's
     * player list. netAction(S_GAMELIST) then places the local player in seat 0.
     */
    boolean[] gameListCol;
    /**
     * The game id behind each row of the game list, in the same order as opponents.
     */
    long[] gameListID;
    static final String GAME_STR="DarkChess";
    //------------состояния
    static final int  S_INIT=0;
    static final int  S_MENU=1;
    static final int  S_WAIT=3;
    static final int  S_LOGIN=4;
    static final int  S_CRUSR=5;
    static final int  S_INITGAME=6;
    static final int  S_GAME=7;
    static final int  S_GAME_MENU=8;
    static final int  S_PREFUSE=9;
    static final int  S_USINFO=10;
    static final int  S_LOGINMENU=11;
    static final int  S_NOGAMES=12;
    static final int  S_GAMELIST=13;
    static final int  S_LIST_RANKING=14;
    static final int  S_FRIEND_FORM=15;
    static final int  S_MSGBOX=16;
    static final int  S_MESSAGE=17;
    static final int  S_WAITDRAW=18;
    static final int  S_ASKDRAW=19;
    static final int  S_REFUSEDRAW=20;
    static final int  S_GAMERESULT=21;
    static final int  S_WAITRESTART=22;
    static final int  S_SELDIF=23;
    static final int  S_RECORD=24;
    static final int  S_CHOICEOPP=25;
    static final int  S_WAITINVITE=26;
    static final int  S_ASKINVITE=27;
    static final int  S_MSGSENDED=28;
    static final int  S_REFUSEINVITE=29;
    static final int  S_GAME_INIT=30;
    
    /**
     * Codes used by the board and the dialogs. BOARD_GAME_WIN comes in signed: +1 reports GS_WTWIN
     * and -1 reports GS_BLWIN, while 0 is a draw.
     */
    static final int ACCEPT_DRAW=3;
    static final int SUGGEST_DRAW=1;
    static final int WHITE_SUREND=4;
    static final int BLACK_SUREND=8;
    static final int BOARD_GAME_DRAW=0;
    static final int BOARD_GAME_WIN=1;
    static final int BOARD_GAME_OVER=255;
    static final int BOARD_NEW_GAME=120;
    /**
     * Parameter values of netAction(S_GAMERESULT) for the restart and back-to-menu buttons.
     */
    static final int GAME_REZULT_RESTART=512;
    static final int GAME_REZULT_BACK=1024;
    /**
     * The page size for the free-player list. It is also the size of the opponents array that
     * holds that list.
     */
    static final int USER_COUNT=20;
    static final int g_prsurrend=18;
    
    /**
     * Creates the NetClient. If construction throws, the error screen is shown instead. Later
     * calls dereference nClient, so they should not run after such a failure.
     */
    void nstart()
    {
        try
        {
            nClient = new NetClient(url_key, this);
        }
        catch(Exception e)
        {
            setWindow(NetClientConst.ERROR_NET);
        }
    }
    /**
     * Constructing also resets the static screen state to S_INIT, because state is shared by all
     * instances.
     */
    nForm()
    {
        net_work=true;
        state=S_INIT;
    }
    
    void setStr(String st)
    {
        body = st;
    }
    
    /**
     * Returns null on any exception, for example an index outside CApp.strings. Callers that
     * concatenate the result then show the text "null".
     */
    static String app_get_s(int index)
    {
        try
        {
            return CApp.strings[index];
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Example: with GameData[0] = 0, seat 1 gets board_partner_net true and seat 0 gets false.
     * After restartGame writes 1 into slot 0, the roles swap. The opponent's name goes to the
     * upper label and the local name to the lower one.
     */
    void initNewGame(int num)
    {
        board_partner_net = num == (GameData[0]^1);
        CApp.strings[Strings.IDS_NET_NAME_UP] = NamePlayers[1^num];
        CApp.strings[Strings.IDS_NET_NAME_DOWN] = NamePlayers[num];
        need_init_game = true;
        CApp.app.nativePointer(BOARD_NEW_GAME, 0, 0);
    }
    
    /**
     * Reads the name and then the password, in the order saveRecord writes them. If the password
     * read fails, the name slot has already been overwritten while false is returned.
     */
    static boolean loadRecord()
    {
        // try-with-resources closes the file stream on both the normal and the exception path.
        try(FileInputStream file = MainActivity.activity.openFileInput("netlogin"))
        {
            DataInputStream in = new DataInputStream(file);
            CApp.strings[Strings.IDS_NET_MYNAME] = in.readUTF();
            CApp.strings[Strings.IDS_NET_PASSWORD] = in.readUTF();
            return true;
        }
        catch(Exception e)
        {
            System.out.println("Load error"+e);
            return false;
        }
    }
    
    /**
     * Builds the whole record in memory first, so the file receives it in a single write.
     * MODE_PRIVATE replaces any earlier record.
     */
    boolean saveRecord()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(myName);
            out.writeUTF(phonePass);
            FileOutputStream file = MainActivity.activity.openFileOutput("netlogin", Context.MODE_PRIVATE);
            file.write(bytes.toByteArray());
            file.close();
            return true;
        }
        catch(Exception e)
        {
            System.out.println("save error"+e);
            return false;
        }
    }
    
    /**
     * The first byte selects the command. The remaining fields must be read in exactly the order
     * the server sends them, because each read advances the stream. Any exception, such as a
     * truncated message, ends handling silently.
     */
    @Override
    public void onMessage(Object o)
    {
        try
        {
            if (!(o instanceof byte[]))
            {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) o));
            int cmd = in.read();
            switch (cmd)
            {
                // Login accepted. The trimmed credentials are saved so loadRecord can supply them
                // next time, and then the menu opens.
                case NetClientConst.LOGIN_USER:
                    myName = myName.trim();
                    phonePass = phonePass.trim();
                    saveRecord();
                    setWindow(S_MENU);
                    return;
                    
                // setWindow(ERROR) chooses between login-failure and connection text based on
                // p_state and started.
                case NetClientConst.CLOSE_CONECTION:
                    setWindow(NetClientConst.ERROR);
                    return;
                    
                // The fields are the game id, seat, and name, followed in init mode by two bytes
                // and a rating. Outside init mode, only a join under the local player's own name
                // gets a response.
                case NetClientConst.PLAYER_ADD_TO_GAME:
                {
                    long id = in.readLong();
                    byte pos = in.readByte();
                    String name = in.readUTF();
                    if (can_init)
                    {
                        // a player who joined another game leaves this one as it is
                        if (id != gameID)
                        {
                            return;
                        }
                        in.readByte();
                        in.readByte();
                        playerRatings[pos] = in.readLong();
                        NamePlayers[pos] = name;
                        // The joiner counts as the second player only if the name is non-empty,
                        // differs from ours in upper case, and we were alone.
                        if (!name.toUpperCase().equals(myName.toUpperCase()) && numPlayers == 1 && name.length() > 0)
                        {
                            numPlayers = 2;
                            op_ingame = true;
                        }
                        if (can_init && state != S_WAITINVITE && state != S_ASKINVITE && state != S_GAME)
                        {
                            setWindow(S_INITGAME);
                        }
                        return;
                    }
                    // The local player reappearing in a game outside init mode: with no slots
                    // filled the game is left; otherwise an empty game-data payload is sent for
                    // it.
                    if (name.toUpperCase().equals(myName.toUpperCase()))
                    {
                        if (offset == 0)
                        {
                            nClient.removeFromGame(id);
                            return;
                        }
                        nClient.sendGameDate(id, new byte[]{});
                    }
                    return;
                }
                
                // Each entry is a name. A non-empty name is followed by a byte, a rating count,
                // the first rating, and count - 1 more ratings, which are skipped. The per-entry
                // catch lets the loop carry on after one bad entry.
                case NetClientConst.GAME_PLAYER_LIST:
                {
                    long id = in.readLong();
                    short count = in.readShort();
                    if (can_init)
                    {
                        for (int k = 0; k < count; k++)
                        {
                            try
                            {
                                NamePlayers[k] = in.readUTF();
                                if (NamePlayers[k].length() > 0)
                                {
                                    in.readByte();
                                    byte ratingCount = in.readByte();
                                    playerRatings[k] = in.readLong();
                                    for (int r = 1; r < ratingCount; r++)
                                    {
                                        in.readLong();
                                    }
                                }
                            }
                            catch(Exception e)
                            {}
                        }
                        // numPlayers is first set to the entry count and then cut to 1 when either
                        // seat's name is missing or empty. Example: names "A" and "" give 1.
                        gameID = id;
                        numPlayers = count;
                        if (NamePlayers[1] == null || NamePlayers[1].length() == 0 || NamePlayers[0].length() == 0)
                        {
                            numPlayers = 1;
                        }
                        if (numPlayers == 2)
                        {
                            myNum = myName.toUpperCase().equals(NamePlayers[1].toUpperCase())?1:0;
                            op_ingame = true;
                        }
                        if (!can_start && state != S_WAITINVITE && state != S_ASKINVITE && state != S_GAME)
                        {
                            setWindow(S_INITGAME);
                        }
                    }
                    return;
                }
                
                // Command code 5 carries two longs. The first becomes gameID. can_start is
                // cleared, so the init screen keeps waiting for data at position 0.
                case 5:
                    if (can_init)
                    {
                        long id = in.readLong();
                        in.readLong();
                        gameID = id;
                        can_start = false;
                    }
                    return;
                    
                // Draws are not sent; they are computed as games - losses - wins. Example: 10
                // games, 4 wins and 3 losses give 3 draws.
                case NetClientConst.USER_INFO:
                    if (target == S_USINFO)
                    {
                        String name = in.readUTF();
                        in.readByte();
                        in.readByte();
                        long rating = in.readLong();
                        long games = in.readLong();
                        long wins = in.readLong();
                        long losses = in.readLong();
                        String info = name+"\n"+app_get_s(Strings.Rating)+" "+rating+"\n"+app_get_s(Strings.Play_Games)+games+"\n"
                            +app_get_s(Strings.Win_Games)+wins+"\n"+app_get_s(Strings.Lose_Games)+losses+"\n"+app_get_s(Strings.Draw_Games)+(games-losses-wins);
                        CApp.clearText(Strings.IDS_NET_STATISTIC_STRING);
                        CApp.strings[Strings.IDS_NET_STATISTIC_STRING] = info;
                        state = S_USINFO;
                    }
                    return;
                    
                case NetClientConst.GAME_STATE:
                    if (in.readLong() == gameID)
                    {
                        GameState = in.readByte();
                        // netAction(S_GAME_MENU) sends GS_SGDRBL when board_partner_net is true,
                        // so the opposite pairing here marks a proposal from the opponent. If the
                        // local player already proposed and is waiting, the draw is agreed at once
                        // with both result flags set.
                        if (GameState == GS_SGDRWT && board_partner_net || GameState == GS_SGDRBL && !board_partner_net)
                        {
                            if (state == S_WAITDRAW)
                            {
                                nClient.changeState(gameID, GameState, GS_DRAW, new byte[]{1,1});
                            }
                            else if (state != S_ASKINVITE)
                            {
                                setWindow(S_ASKDRAW);
                            }
                            return;
                        }
                        // A return to GS_GAME while our proposal is pending means the opponent
                        // refused it.
                        if (GameState == GS_GAME && state == S_WAITDRAW)
                        {
                            setWindow(S_REFUSEDRAW);
                        }
                        if (GameState == GS_DRAW)
                        {
                            setWindow(S_GAMERESULT);
                        }
                    }
                    return;
                    
                // The opponent left the current game. The handling depends on the screen. Every
                // branch that leaves the game clears gameID and marks the player available again,
                // except the in-game and result screens, which only show text.
                case NetClientConst.DEL_FROM_GAME:
                {
                    long id = in.readLong();
                    in.readUTF();
                    if (id == gameID)
                    {
                        op_ingame = false;
                        if (state == S_INITGAME || state == S_WAITRESTART)
                        {
                            // On the init screen only the text changes and state stays S_INITGAME.
                            // From the restart wait, setWindow moves to S_PREFUSE, so the later
                            // checks in this block do not match again.
                            if (state == S_INITGAME)
                            {
                                setStr(app_get_s(Strings.PARTNER_OUT));
                                setCom(false);
                                CApp.clearText(Strings.IDS_NET_INIT_GAME);
                                CApp.strings[Strings.IDS_NET_INIT_GAME] = body;
                            }
                            else
                            {
                                setWindow(S_PREFUSE);
                            }
                            nClient.removeFromGame(gameID);
                            gameID = 0;
                            can_invate = true;
                            nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                        }
                        // For a pending invitation in either direction, the game is dropped and
                        // the decline text is shown. state is set directly to S_REFUSEINVITE,
                        // which leaves p_state as it was.
                        if (state == S_WAITINVITE || state == S_ASKINVITE)
                        {
                            setStr(oppInvite+" "+app_get_s(Strings.Decline_inv));
                            nClient.removeFromGame(gameID);
                            gameID = 0;
                            setCom(false);
                            if (state == S_WAITINVITE)
                            {
                                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                                state = S_REFUSEINVITE;
                            }
                            if (state == S_ASKINVITE)
                            {
                                CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] = body;
                                CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                                state = S_REFUSEINVITE;
                            }
                        }
                        if (state == S_GAMERESULT)
                        {
                            setWindow(S_GAMERESULT);
                        }
                        if (state == S_GAME)
                        {
                            setStr(app_get_s(Strings.Idle));
                            setWindow(S_MESSAGE);
                        }
                    }
                    return;
                }
                
                case NetClientConst.GAME_NOT_EXIST:
                    in.readLong();
                    return;
                    
                // A length short of 2 or less shows the Idle text and leaves the message string
                // unread. Otherwise the string that follows is displayed.
                case NetClientConst.GET_GAME_MESSAGE:
                    if (in.readLong() == gameID && state != S_ASKINVITE)
                    {
                        setStr(in.readShort() <= 2 ? app_get_s(Strings.Idle) : in.readUTF());
                        setWindow(S_MESSAGE);
                    }
                    return;
                    
                // Each entry has the same layout as in GAME_PLAYER_LIST, with a trailing rating
                // delta. For the local seat the old rating is rebuilt as rating - delta. Example:
                // rating 1510 with delta 10 shows old 1500 and new 1510.
                case NetClientConst.CHANGE_STATE_RATING:
                    if (in.readLong() == gameID)
                    {
                        short count = in.readShort();
                        for (int k = 0; k < count; k++)
                        {
                            try
                            {
                                if (in.readUTF().length() > 0)
                                {
                                    in.readByte();
                                    byte ratingCount = in.readByte();
                                    long rating = in.readLong();
                                    for (int r = 1; r < ratingCount; r++)
                                    {
                                        in.readLong();
                                    }
                                    long delta = in.readLong();
                                    if (k == myNum)
                                    {
                                        newRating = rating;
                                        playerRatings[myNum] = newRating - delta;
                                    }
                                    else
                                    {
                                        playerRatings[k] = rating;
                                    }
                                }
                            }
                            catch(Exception e)
                            {}
                        }
                        // For a draw, the result screen is refreshed only from the draw dialogs or
                        // the result screen itself.
                        if (GameState == GS_DRAW)
                        {
                            if (state == S_WAITDRAW || state == S_ASKDRAW || state == S_GAMERESULT)
                            {
                                setWindow(S_GAMERESULT);
                            }
                            return;
                        }
                        if (state == S_GAMERESULT)
                        {
                            setWindow(S_GAMERESULT);
                        }
                        // For wins other than by surrender, the handling stops after the refresh
                        // above. Surrenders also reach the result screen from the game, telling
                        // the board through board_g_state first.
                        if (GameState != GS_SRBL && GameState != GS_SRWT)
                        {
                            return;
                        }
                        if (state == S_GAME)
                        {
                            board_g_state = g_prsurrend;
                        }
                        setWindow(S_GAMERESULT);
                    }
                    return;
                    
                case NetClientConst.CONNECT_PLAYER:
                    return;
                    
                case NetClientConst.DISCONNECT_PLAYER:
                {
                    long id = in.readLong();
                    in.readUTF();
                    // The Idle notice appears only for the current game. The fallthrough below
                    // then reads the following fields as a GAME_DATA body.
                    if (id == gameID)
                    {
                        setStr(app_get_s(Strings.Idle));
                        setWindow(S_MESSAGE);
                    }
                }
                // falls through to the game data
                case NetClientConst.GAME_DATA:
                {
                    // from and size are byte counts, and slot k sits at byte 4k. Example: from = 8
                    // and size = 4 write slot 2 and set offset to 3. needed is the slot count that
                    // must fit, and existing slots are copied when the array grows.
                    long id = in.readLong();
                    short from = in.readShort();
                    short size = in.readShort();
                    if (id == gameID && from >= 0 && size >= 0)
                    {
                        int needed = (from + size) / 4;
                        if (GameData == null)
                        {
                            GameData = new int[needed];
                        }
                        else if (GameData.length < needed)
                        {
                            int[] grown = new int[needed];
                            System.arraycopy(GameData, 0, grown, 0, GameData.length);
                            GameData = grown;
                        }
                        for (int k = 0; k < size / 4; k++)
                        {
                            GameData[from / 4 + k] = in.readInt();
                        }
                        offset = (size + from) / 4;
                        // Outside the restart and invite screens, the first data at position 0
                        // enables starting and refreshes the init screen. The game itself starts
                        // only through actInitGame.
                        if (state != S_WAITRESTART && state != S_WAITINVITE && state != S_ASKINVITE)
                        {
                            if (!can_start && from == 0)
                            {
                                can_start = true;
                                if (state != S_WAITINVITE && state != S_ASKINVITE && state != S_GAME)
                                {
                                    setWindow(S_INITGAME);
                                }
                            }
                        }
                        else
                        {
                            can_start = true;
                            // Seat 0 writes F_RESTART as its last slot to ask for a restart. When
                            // seat 1 is already waiting and sees that marker, it performs the
                            // restart.
                            if (state == S_WAITRESTART && myNum == 1 && offset > 0 && GameData[offset - 1] == F_RESTART)
                            {
                                restartGame();
                            }
                            else if (offset == 1 && GameData[0] < 2 && state == S_WAITRESTART
                                || offset > 0 && from == 0 && (state == S_WAITINVITE || state == S_ASKINVITE && sg_invite))
                            {
                                nClient.changeState(gameID, GameState, GS_GAME, null);
                                GameState = GS_GAME;
                                newRating = UN_INIT;
                                myNum = myName.toUpperCase().equals(NamePlayers[1].toUpperCase())?1:0;
                                nhods = 0;
                                initNewGame(myNum);
                                state = S_GAME;
                            }
                        }
                    }
                    return;
                }
                
                // Each game has an id, a player count, names and a turn byte. Only other players'
                // names become rows. Each row ends with "\r0" when (turn == 0) equals that
                // opponent's gameListCol flag, and "\r1" otherwise.
                case NetClientConst.GAME_LIST:
                    if (target == S_GAMELIST)
                    {
                        short count = in.readShort();
                        String list = "";
                        if (count > 0)
                        {
                            gameListID = new long[count];
                            gameListCol = new boolean[count];
                            opponents = new String[count];
                            int n = 0;
                            for (int g = 0; g < count; g++)
                            {
                                long id = in.readLong();
                                short players = in.readShort();
                                boolean found = false;
                                for (int p = 0; p < players; p++)
                                {
                                    String name = in.readUTF();
                                    if (!name.toUpperCase().equals(myName.toUpperCase()) && name.length() > 0)
                                    {
                                        if (list.length() > 0)
                                        {
                                            list = list + "\n";
                                        }
                                        list = list + name;
                                        opponents[n] = name;
                                        gameListID[n] = id;
                                        gameListCol[n] = p != 0;
                                        n++;
                                        found = true;
                                    }
                                }
                                byte turn = in.readByte();
                                if (found)
                                {
                                    list = list + ((turn == 0) == gameListCol[n - 1] ? "\r0" : "\r1");
                                }
                            }
                            if (list.length() > 0)
                            {
                                CApp.strings[Strings.IDS_NET_LIST_GAMES] = list;
                                CApp.clearText(Strings.IDS_NET_LIST_GAMES);
                                setCom(true);
                                state = S_GAMELIST;
                                GameState = GS_GAME;
                            }
                        }
                        // An empty list, from zero games or from games holding only our own name,
                        // shows the no-games screen.
                        if (list.length() == 0)
                        {
                            CApp.strings[Strings.IDS_NET_INFO_STRING] = CApp.strings[Strings.NOGAMES];
                            CApp.clearText(Strings.IDS_NET_INFO_STRING);
                            setCom(false);
                            state = S_NOGAMES;
                        }
                    }
                    return;
                    
                // The fields are an entry count, our position, and the first rank after our
                // position, read as an unsigned 16-bit value (a short of -1 becomes 65535). When
                // our position lies inside the list, an extra "***" row is inserted there.
                case NetClientConst.LIST_RANKING:
                    if (target == S_LIST_RANKING)
                    {
                        int count = in.read();
                        int myPos = in.read();
                        int firstRank = in.readShort();
                        if (firstRank < 0)
                        {
                            firstRank += 65536;
                        }
                        if (myPos < count)
                        {
                            count++;
                        }
                        String list = "";
                        int found = -1;
                        // Rows above the marker are numbered k + 1, and rows below it are numbered
                        // firstRank + k - myPos. Example: count 5, myPos 3 and firstRank 40 give
                        // rows 1, 2, 3, then ***, then 41 and 42. Each row reads "n.
                        // name\rrating".
                        for (int k = 0; k < count; k++)
                        {
                            if (k == myPos)
                            {
                                list = list + "***";
                            }
                            else
                            {
                                String line = (k < myPos ? list + (k + 1) : list + (firstRank + k - myPos)) + ". ";
                                String name = in.readUTF();
                                if (myName.toUpperCase().equals(name.toUpperCase()))
                                {
                                    found = k;
                                }
                                list = line + name + "\r" + in.readLong();
                            }
                            if (k < count - 1)
                            {
                                list = list + "\n";
                            }
                        }
                        c_ind = found;
                        CApp.clearText(Strings.IDS_NET_LIST_RANKINGS);
                        CApp.strings[Strings.IDS_NET_LIST_RANKINGS] = list;
                        state = S_LIST_RANKING;
                        target = 0;
                    }
                    return;
                    
                // The list starts with "..." when the position is positive, marking earlier
                // entries. A block id of -1 ends the list. An id of 0 carries a single name with
                // no count, and any other id carries a short count of names, each with a byte, a
                // rating count, a rating, and extra ratings that are skipped.
                case NetClientConst.LIST_AVAILABLE_PLAYERS:
                    if (target == S_CHOICEOPP)
                    {
                        st_spisok = in.readShort();
                        String list = st_spisok > 0 ? "..." : "";
                        opponents = new String[USER_COUNT];
                        int count = 0;
                        long id;
                        do
                        {
                            id = in.readLong();
                            if (id != -1L)
                            {
                                int players = id != 0L ? in.readShort() : 1;
                                while (players-- > 0)
                                {
                                    String name = in.readUTF();
                                    if (name.length() > 0)
                                    {
                                        opponents[count++] = name;
                                        if (list.length() > 0)
                                        {
                                            list = list + "\n";
                                        }
                                        String line = list + name + "\r";
                                        in.read();
                                        int ratingCount = in.read();
                                        list = line + in.readLong();
                                        while (--ratingCount > 0)
                                        {
                                            in.readLong();
                                        }
                                    }
                                }
                            }
                        }
                        while (id != -1L);
                        // With no names, a positive position asks for the page before it. At
                        // position 0 the empty-opponents screen is shown.
                        if (count == 0)
                        {
                            if (st_spisok <= 0)
                            {
                                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                                CApp.strings[Strings.IDS_NET_INFO_STRING] = CApp.strings[Strings.Opp_Empty];
                                setCom(false);
                                state = S_NOGAMES;
                            }
                            else
                            {
                                nClient.getFreeUsers(st_spisok - 1, USER_COUNT);
                            }
                        }
                        else
                        {
                            // A full page of USER_COUNT names gets a trailing "..." to show that
                            // more may follow.
                            String text = count == USER_COUNT ? list + "\n..." : list;
                            setCom(true);
                            CApp.clearText(Strings.IDS_NET_LIST_GET_PLAYERS);
                            CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS] = text;
                            state = S_CHOICEOPP;
                        }
                    }
                    return;
                    
                case NetClientConst.INVITED_PLAYER_TO_GAME:
                {
                    long id = in.readLong();
                    String name = in.readUTF();
                    // The invitation is refused when invitations are closed. The exception is the
                    // local player waiting on their own invite to the same name, because two
                    // crossing invites are then joined as one game.
                    if (!can_invate && (state != S_WAITINVITE || name == null || !name.toUpperCase().equals(oppInvite.toUpperCase())))
                    {
                        nClient.removeFromGame(id);
                        return;
                    }
                    setCom(true);
                    sg_invite = false;
                    offset = 0;
                    can_invate = false;
                    oppInvite = name;
                    // The two bytes are skipped, and the long that follows is the inviter's rating
                    // shown in the prompt.
                    in.readByte();
                    in.readByte();
                    long rating = in.readLong();
                    setStr(oppInvite+" ("+app_get_s(Strings.Rating)+" "+rating+") "+app_get_s(Strings.Invite_you));
                    CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] = body;
                    CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                    gameID = id;
                    can_start = false;
                    setWindow(S_ASKINVITE);
                    return;
                }
                
                case NetClientConst.NOT_AVAILABLE_INVITE:
                    if (state == S_WAITINVITE)
                    {
                        setStr(oppInvite+" "+app_get_s(Strings.Opp_Busy));
                        CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                        CApp.clearText(Strings.IDS_NET_INFO_STRING);
                        state = S_REFUSEINVITE;
                        gameID = 0;
                    }
                    return;
                    
                // Connection established. Login uses the name and password held in CApp.strings,
                // which loadRecord or the login screen fill.
                case NetClientConst.START:
                    started = true;
                    myName = app_get_s(Strings.IDS_NET_MYNAME);
                    phonePass = app_get_s(Strings.IDS_NET_PASSWORD);
                    nClient.Login(GAME_STR, myName, phonePass);
                    return;
                    
                case NetClientConst.ERROR_NET:
                    setWindow(NetClientConst.ERROR_NET);
                    return;
                    
                default:
                    return;
            }
        }
        catch(Exception e)
        {}
    }
    
    /**
     * Clears the server's data for the game and writes slot 0 flipped. Example: first = 0 writes
     * 1, so initNewGame swaps board_partner_net for both seats. offset restarts at 0, and when the
     * new slot 0 comes back through GAME_DATA during the restart wait, onMessage starts the game.
     */
    void restartGame()
    {
        int first = GameData[0];
        nClient.ClearData(gameID);
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int next = first^1;
            out.writeInt(next);
            nClient.setData(gameID, 0, bytes.toByteArray(), 0, 4, (byte) next);
            offset = 0;
            nhods = 0;
        }
        catch(Exception e)
        {}
    }
    
    /**
     * Runs when the local player confirms the init screen. The player is marked unavailable. In an
     * empty game only seat 0 writes the opening slot, while seat 1 relies on the value already in
     * GameData[0]. The screen then follows the server's GameState.
     */
    void actInitGame()
    {
        can_invate = false;
        nClient.setAvailable(NetClientConst.AVALIBALE_STATE_NONE);
        can_start = true;
        op_ingame = true;
        myNum = myName.toUpperCase().equals(NamePlayers[1].toUpperCase())?1:0;
        if (offset == 0)
        {
            // initNewGame reads GameData[0], so it is zeroed here even for seat 1, which sends
            // nothing.
            GameData[0] = 0;
            if (myNum == 0)
            {
                try
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    new DataOutputStream(bytes).writeInt(0);
                    nClient.setData(gameID, offset*4, bytes.toByteArray(), 0, 4, 0);
                    offset++;
                }
                catch(Exception e)
                {}
            }
        }
        nhods = 0;
        initNewGame(myNum);
        // A finished game opens the result screen with P_INIT, which shows only the current
        // rating. For a pending draw proposal, the proposer waits and the other side is asked.
        // Example: board_partner_net true and GS_SGDRBL give S_WAITDRAW.
        if (GameState == GS_GAME)
        {
            state = S_GAME;
        }
        else if (GameState == GS_DRAW || GameState == GS_BLWIN || GameState == GS_WTWIN || GameState == GS_SRBL || GameState == GS_SRWT)
        {
            newRating = P_INIT;
            setWindow(S_GAMERESULT);
        }
        else if (GameState == GS_SGDRBL || GameState == GS_SGDRWT)
        {
            setWindow((GameState == GS_SGDRBL) == board_partner_net ? S_WAITDRAW : S_ASKDRAW);
        }
    }
    
    /**
     * The move is stored locally before sending. If the encoding or send throws, offset and nhods
     * are not advanced, so the next move overwrites the same slot.
     */
    void playerMove(int move)
    {
        GameData[offset] = move;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(move);
            byte[] data = bytes.toByteArray();
            nClient.setData(gameID, offset*4, data, 0, 4, (byte)(!board_partner_net ? 1 : 0));
            offset++;
            nhods++;
        }
        catch(Exception e)
        {}
    }
    
    /**
     * getState calls this on every poll. After accepting an invitation, once data has arrived and
     * both players are known, it writes the opening slot 0 if nothing has been written yet. The
     * offset check keeps this to a single write.
     */
    void stepInGame()
    {
        if (state == S_ASKINVITE && sg_invite && can_start && numPlayers == 2 && offset == 0)
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                new DataOutputStream(bytes).writeInt(0);
                nClient.setData(gameID, offset*4, bytes.toByteArray(), 0, 4, 0);
                offset++;
            }
            catch(Exception e)
            {}
        }
    }
    
    String title;
    String ptitle;
    /**
     * Sentinel values of newRating, as described at its declaration.
     */
    static final int UN_INIT=-16777215;
    static final int P_INIT=0x00FFFFFF;
    /**
     * Written into a move slot by seat 0 to ask for a restart. The restart checks compare the last
     * filled slot against it.
     */
    static final int F_RESTART=0x0FFFFFFF;
    /**
     * Game state codes exchanged with the server through changeState and GAME_STATE. SGDR codes
     * are draw proposals, SR codes are surrenders, and WIN codes are board results.
     */
    static final byte GS_GAME=0;
    static final byte GS_SGDRBL=1;
    static final byte GS_SGDRWT=2;
    static final byte GS_DRAW=3;
    static final byte GS_BLWIN=8;
    static final byte GS_SRBL=9;
    static final byte GS_WTWIN=16;
    static final byte GS_SRWT=17;
    static final int MAX_STECK=64;
    
    /**
     * Closes and drops the client. Any exception, including one from a null form, is swallowed.
     */
    static void closeNet()
    {
        try
        {
            if (form.nClient!=null)
            {
                form.nClient.Close();
                form.nClient=null;
            }
        }
        catch(Exception e)
        {}
    }
    
    /**
     * Handles a choice made on a screen, where param is a button or row index. Most branches send
     * a request to nClient and change screen with setWindow.
     */
    static void netAction(int action, int param)
    {
        switch (action)
        {
            case S_MENU:
                // Quick game against any player. The game fields are reset, the init screen waits
                // for an opponent, and a game open to anyone is requested.
                if (param == 0)
                {
                    form.GameState = GS_GAME;
                    form.newRating = UN_INIT;
                    form.offset=0;
                    form.length=0;
                    form.gameID=0;
                    form.numPlayers=0;
                    form.can_start=false;
                    form.p_state = S_MENU;
                    form.setWindow(S_INITGAME);
                    form.g_type = NetClientConst.GAME_ANY_PLAYER;
                    form.nClient.CreateGame(NetClientConst.GAME_ANY_PLAYER,"");
                }
                break;
                
            case S_GAME_MENU:
                if (param == 0 && form.GameState==GS_GAME)
                {
                    int newState = board_partner_net ? GS_SGDRBL : GS_SGDRWT;
                    form.nClient.changeState(form.gameID, form.GameState, newState, null);
                    form.setWindow(S_WAITDRAW);
                }
                // Surrender: the result flag of the opponent's seat, 1 - myNum, is set. Example:
                // myNum 0 sets out[1].
                if (param == 1 && form.GameState==GS_GAME)
                {
                    byte[] out = new byte[2];
                    int newState = !board_partner_net ? GS_SRWT : GS_SRBL;
                    out[1 - form.myNum] = 1;
                    form.nClient.changeState(form.gameID, form.GameState, newState, out);
                    form.setWindow(S_GAMERESULT);
                }
                if (param == 2)
                {
                    // The message box is opened by setting state directly, so p_state keeps the
                    // game menu screen.
                    state = S_MSGBOX;
                }
                break;
                
            case S_GAMELIST:
            {
                // offset -1 stops actInitGame from writing an opening slot into a resumed game
                // before GAME_DATA sets the real count.
                form.offset = -1;
                form.length = 0;
                form.gameID = form.gameListID[param];
                // Example: an opponent found as the first listed name has gameListCol false, so
                // the local player takes seat 1.
                int mine = !form.gameListCol[param] ? 1 : 0;
                form.NamePlayers[mine] = form.myName;
                form.NamePlayers[mine^1] = form.opponents[param];
                form.can_start = false;
                form.can_invate = false;
                form.can_init = true;
                form.setCom(false);
                form.g_type = NetClientConst.GAME_ANY_PLAYER;
                form.nClient.getFullData(form.gameListID[param]);
                form.setWindow(S_INITGAME);
                break;
            }
            
            case S_MSGBOX:
                if (param == 1)
                {
                    String msg = CApp.strings[Strings.IDS_NET_SET_MESSAGE_TEXT];
                    // Blank text is not sent, and the screen stays on the message box.
                    if (msg.trim().length() > 0)
                    {
                        form.nClient.sendGameMsg(form.gameID, msg);
                        form.setWindow(S_MSGSENDED);
                    }
                }
                break;
                
            case S_MESSAGE:
                // Returns to the screen recorded in p_state.
                form.setWindow(form.p_state);
                break;
                
            case S_ASKDRAW:
                // Accepting the opponent's proposal sets both result flags. Declining returns the
                // server state to GS_GAME, which the proposer's GAME_STATE handler shows as a
                // refusal.
                if (param == 1)
                {
                    form.nClient.changeState(form.gameID, form.GameState, GS_DRAW, new byte[]{1,1});
                    form.GameState = GS_DRAW;
                    form.setWindow(S_GAMERESULT);
                }
                if (param == 0)
                {
                    form.nClient.changeState(form.gameID, form.GameState, GS_GAME, null);
                    state=S_GAME;
                }
                break;
                
            case S_GAMERESULT:
                if (param == GAME_REZULT_RESTART)
                {
                    form.setWindow(S_WAITRESTART);
                    if (form.myNum == 0)
                    {
                        try
                        {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            new DataOutputStream(bytes).writeInt(F_RESTART);
                            form.nClient.setData(form.gameID, form.offset*4, bytes.toByteArray(), 0, 4,
                                (byte)(!board_partner_net ? 1 : 0));
                            form.offset++;
                        }
                        catch(Exception e)
                        {}
                    }
                    else if (form.offset > 0 && form.GameData[form.offset - 1] == F_RESTART)
                    {
                        form.restartGame();
                    }
                    return;
                }
                // Leaves the game and becomes available for invitations again.
                if (param == GAME_REZULT_BACK)
                {
                    form.setWindow(S_MENU);
                    form.nClient.removeFromGame(form.gameID);
                    form.can_invate = true;
                    form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                    form.gameID = 0;
                    return;
                }
                // Reports the board's outcome, sending GS_GAME as the old state. The flagged seat
                // is 1 - myNum when board_partner_net matches (param == 1), and myNum otherwise.
                // Example: myNum 0, board_partner_net false and param 1 set out[0]. A draw flags
                // both seats.
                if (Math.abs(param) == BOARD_GAME_WIN || param == BOARD_GAME_DRAW)
                {
                    byte[] out = new byte[2];
                    form.GameState = GS_DRAW;
                    if (Math.abs(param) == BOARD_GAME_WIN)
                    {
                        if (param == 1)
                        {
                            form.GameState = GS_WTWIN;
                        }
                        else
                        {
                            form.GameState = GS_BLWIN;
                        }
                        out[board_partner_net == (param == 1) ? 1 - form.myNum : form.myNum] = 1;
                    }
                    else
                    {
                        out[0]=1;
                        out[1]=1;
                    }
                    form.nClient.changeState(form.gameID, GS_GAME, form.GameState, out);
                }
                // BOARD_GAME_OVER only opens the result screen. Its text waits until newRating is
                // set by CHANGE_STATE_RATING.
                if (param == BOARD_GAME_OVER)
                {
                    form.setWindow(S_GAMERESULT);
                }
                break;
                
            // param is the chosen row in opponents. The game fields are reset, a waiting text is
            // shown, and an invitation game for that name is created.
            case S_CHOICEOPP:
            {
                form.GameState = GS_GAME;
                form.newRating = UN_INIT;
                form.offset=0;
                form.length=0;
                form.gameID=0;
                form.can_start=false;
                form.can_invate = false;
                form.oppInvite = form.opponents[param];
                String msg = app_get_s(Strings.PL_Wait)+"\n"+app_get_s(Strings.Conn_with)+form.oppInvite+"...";
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = msg;
                form.setWindow(S_WAITINVITE);
                form.nClient.CreateGame(NetClientConst.GAME_WITH_INVITE,form.oppInvite);
                break;
            }
            
            // Declining an invitation, for any param: an empty game is left, otherwise an empty
            // payload is sent. The player then becomes available and returns to the menu.
            case S_ASKINVITE:
                if (form.offset == 0)
                {
                    form.nClient.removeFromGame(form.gameID);
                }
                else
                {
                    form.nClient.sendGameDate(form.gameID, new byte[]{});
                }
                form.gameID = 0;
                form.can_invate = true;
                form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                form.setWindow(S_MENU);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Handles screen entries and actions that take no parameter. Several branches set state
     * directly, which leaves p_state unchanged, unlike setWindow.
     */
    static void netAction(int action)
    {
        switch (action)
        {
            case COM_CLOSE_NET:
                state=S_INIT;
                closeNet();
                break;
                
            case S_INIT:
                state=S_INIT;
                break;
            
            // This creates the instance that every later call relies on, and then starts the
            // connection.
            case S_LOGIN:
                form = new nForm();
                state=S_LOGIN;
                form.nstart();
                break;
                
            case NetClientConst.ERROR:
                // Returns to login only when the error happened during login. Otherwise the error
                // screen stays.
                if (form.p_state == S_LOGIN)
                {
                    state=S_LOGIN;
                }
                break;
                
            // Cancels a wait. The previous screen comes back, and target 0 makes any late reply to
            // the request be ignored.
            case S_WAIT:
                if (form!=null)
                {
                    state = form.p_state;
                    form.target=0;
                }
                break;
                
            case S_MENU:
                form.can_init=false;
                form.target=0;
                form.can_invate = true;
                form.p_state = S_MENU;
                state=S_MENU;
                form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                break;
                
            // Requests the player's games and shows the wait screen until GAME_LIST arrives with a
            // matching target.
            case S_GAMELIST:
                form.target=S_GAMELIST;
                form.st_spisok = 0;
                form.numPlayers = 0;
                form.sg_invite = false;
                form.GameData[0] = 0;
                form.offset=0;
                form.p_state = S_GAMELIST;
                form.GameState = GS_GAME;
                form.nClient.getGameList();
                state=S_WAIT;
                break;
                
            case S_LIST_RANKING:
                form.target=S_LIST_RANKING;
                state=S_WAIT;
                form.nClient.getRanking(R_SIZE);
                break;
                
            case S_USINFO:
                form.target=S_USINFO;
                form.p_state = S_MENU;
                form.nClient.getUserStats();
                state=S_WAIT;
                break;
                
            // Starts the free-player list from position 0 and waits for LIST_AVAILABLE_PLAYERS.
            case S_CHOICEOPP:
                form.target=S_CHOICEOPP;
                form.st_spisok = 0;
                form.numPlayers = 0;
                form.sg_invite = false;
                form.GameData[0] = 0;
                form.offset=0;
                form.p_state = S_MENU;
                form.nClient.getFreeUsers(form.st_spisok,19);
                state = S_WAIT;
                break;
                
            // Withdraws the pending invitation the same way a decline does, then reopens the
            // opponent list.
            case S_WAITINVITE:
                form.can_invate = true;
                if (form.offset == 0)
                {
                    form.nClient.removeFromGame(form.gameID);
                }
                else
                {
                    form.nClient.sendGameDate(form.gameID, new byte[]{});
                }
                form.nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                netAction(S_CHOICEOPP);
                break;
                
            // Accepts an invitation. A wait text is shown and the game's full data is requested.
            // sg_invite then lets stepInGame and GAME_DATA start the game.
            case S_ASKINVITE:
                CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT] =CApp.strings[Strings.PL_Wait];
                CApp.clearText(Strings.IDS_NET_STRING_INVITE_TEXT);
                
                form.setCom(false);
                form.can_start=false;
                form.sg_invite=true;
                form.can_init=true;
                form.nClient.getFullData(form.gameID);
                break;
                
            case S_INITGAME:
                form.actInitGame();
                break;
                
            case S_GAME:
                form.p_state = S_GAME;
                state=S_GAME;
                break;
                
            case S_GAME_MENU:
                form.p_state = S_GAME_MENU;
                state=S_GAME_MENU;
                break;
                
            default:
                break;
        }
    }
    /**
     * The current screen, shared by all instances and read by the UI through getState.
     */
    static int state;
    
    /**
     * Each poll also runs stepInGame, so that step depends on the UI polling.
     */
    static int getState()
    {
        if (form!=null )
        {
            form.stepInGame();
        }
        return state;
    }
    
    /**
     * Prepares the text, flags and request for the screen st, then records the outgoing screen in
     * p_state unless it was a message, wait or error screen. target is reset first, so only the
     * cases that issue a request set it again.
     */
    void setWindow(int st)
    {
        target = -1;
        switch (st)
        {
            case S_MENU:
                can_invate=true;
                can_init = false;
                nClient.setAvailable(NetClientConst.AVALIBALE_STATE_ONE);
                break;
                
            case NetClientConst.ERROR:
            case NetClientConst.ERROR_NET:
                // A network error shows the connection text unless a login-type error is already
                // showing.
                if (st == NetClientConst.ERROR_NET && state != NetClientConst.ERROR)
                {
                    setStr(app_get_s(Strings.ConnectingError));
                }
                title ="";
                if (st == NetClientConst.ERROR)
                {
                    // Example: an error while p_state is S_LOGIN and after START shows the
                    // login-failure text. Before START, or from other screens, it shows the
                    // connection text.
                    setStr(app_get_s(p_state != S_LOGIN && p_state != S_CRUSR || !started ? Strings.ConnectingError : Strings.ERROR_LOGIN_USR));
                }
                setCom(true);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
                
            case S_WAIT:
                setStr(app_get_s(Strings.Connecting));
                setCom(false);
                break;
                
            case S_LOGIN:
            case S_CRUSR:
                break;
                
            case S_INITGAME:
                can_init = true;
                if (numPlayers == 2)
                {
                    myNum = myName.toUpperCase().equals(NamePlayers[1].toUpperCase())?1:0;
                }
                // With two players the opponent's name and rating are shown; otherwise a waiting
                // text is shown. Confirming also needs can_start.
                setStr(numPlayers==2?NamePlayers[myNum^1]+" ("+app_get_s(Strings.Rating)+" "+playerRatings[myNum^1]+") "
                    :app_get_s(Strings.Wait_Opp));
                if (numPlayers == 2 && can_start)
                {
                    setCom(true);
                }
                else
                {
                    setCom(false);
                }
                CApp.clearText(Strings.IDS_NET_INIT_GAME);
                CApp.strings[Strings.IDS_NET_INIT_GAME] = body;
                break;
                
            case S_GAME_MENU:
            case S_SELDIF:
                break;
                
            case S_PREFUSE:
                setStr(app_get_s(Strings.PARTNER_OUT));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(false);
                break;
                
            case S_USINFO:
                setStr(app_get_s(Strings.Connecting));
                target = S_USINFO;
                nClient.getUserStats();
                setCom(false);
                break;
                
            case S_LOGINMENU:
                setCom(true);
                break;
                
            case S_NOGAMES:
                setStr(app_get_s(Strings.NOGAMES));
                setCom(false);
                break;
                
            case S_GAMELIST:
                setStr(app_get_s(Strings.Connecting));
                GameState = GS_GAME;
                target=S_GAMELIST;
                nClient.getGameList();
                setCom(false);
                break;
                
            case S_LIST_RANKING:
                setStr(app_get_s(Strings.Connecting));
                target=S_LIST_RANKING;
                nClient.getRanking(R_SIZE);
                setCom(false);
                break;
                
            case S_FRIEND_FORM:
            case S_MSGBOX:
                setCom(true);
                break;
                
            case S_MESSAGE:
                // The earlier title is saved only on entering the message screen, so a second
                // message does not replace it with the message title.
                if (state!=S_MESSAGE)
                {
                    ptitle = title;
                }
                title = app_get_s(Strings.Message);
                setCom(false);
                CApp.clearText(Strings.IDS_NET_GET_MESSAGE_TEXT);
                CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT] = body;
                break;
                
            case S_WAITDRAW:
            case S_WAITRESTART:
                title = app_get_s(st==S_WAITDRAW?Strings.DRAW:Strings.Restart);
                setStr(title+"\n"+app_get_s(Strings.PL_Wait));
                setCom(false);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
                
            case S_ASKDRAW:
                title = app_get_s(Strings.DRAW);
                setStr(app_get_s(Strings.SG_Draw));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(true);
                break;
                
            case S_REFUSEDRAW:
                title = app_get_s(Strings.DRAW);
                setStr(app_get_s(Strings.RF_Draw));
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                setCom(false);
                break;
                
            case S_GAMERESULT:
                // Restart is offered only while the opponent remains, so can_init follows
                // op_ingame.
                can_init = op_ingame;
                // The title is a win when (GS_BLWIN or GS_SRWT) matches board_partner_net.
                // Example: board_partner_net false and GS_WTWIN give false == false, so YOU_WIN.
                title = app_get_s(GameState==GS_DRAW?Strings.DRAW:
                    ((GameState==GS_BLWIN || GameState==GS_SRWT) == board_partner_net?Strings.YOU_WIN:Strings.YOU_LOOSE));
                // UN_INIT means ratings have not arrived, so a waiting text is shown. P_INIT shows
                // only the current rating, and any other value shows old then new.
                if (newRating == UN_INIT)
                {
                    setStr(app_get_s(Strings.PL_Wait));
                    setCom(false);
                }
                else
                {
                    setStr(title+'\n'+(newRating==P_INIT?app_get_s(Strings.NEW_RATING)+playerRatings[myNum]:
                        app_get_s(Strings.OLD_RATING)+playerRatings[myNum]+"\n"+app_get_s(Strings.NEW_RATING)+newRating)+(op_ingame?"\n"+app_get_s(Strings.Restart)+"?":""));
                    setCom(op_ingame);
                }
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
                
            // Requests the free-player page at st_spisok. The LIST_AVAILABLE_PLAYERS handler fills
            // and shows the list.
            case S_CHOICEOPP:
                setStr(app_get_s(Strings.Opp_Recive));
                target=S_CHOICEOPP;
                nClient.getFreeUsers(st_spisok,USER_COUNT);
                setCom(false);
                break;
                
            case S_WAITINVITE:
                can_init=true;
                title = app_get_s(Strings.Invite);
                setCom(false);
                break;
                
            case S_ASKINVITE:
                can_init=true;
                title = app_get_s(Strings.Challenge);
                setCom(true);
                break;
                
            case S_MSGSENDED:
                setStr(app_get_s(Strings.IDS_MSG_Sended));
                setCom(true);
                CApp.clearText(Strings.IDS_NET_INFO_STRING);
                CApp.strings[Strings.IDS_NET_INFO_STRING] = body;
                break;
                
            default:
                break;
        }
        // p_state is captured from the outgoing state before it is overwritten, so the return
        // paths of S_MESSAGE and S_WAIT lead back to a real screen.
        if (state!=S_MESSAGE && state!=S_WAIT && state!=NetClientConst.ERROR && state!=NetClientConst.ERROR_NET)
        {
            p_state=state;
        }
        state=st;
    }
}
