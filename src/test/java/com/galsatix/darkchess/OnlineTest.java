/*
 * Robolectric tests of the online flows: login, quick games, invitations, saved games, draws,
 * surrender, rankings and messages. Each test starts MainActivity, runs two frames to load
 * strings, and starts GameServer on the manifest's address. The app is driven through
 * CApp.setNetAction while a second NetClient, bob, plays the opponent. Answers arrive on reader
 * threads, so the test polls with await or takes bob's frames from a queue. After each test the
 * app's connection, bob and the server are closed in that order.
 */
package com.galsatix.darkchess;

import static org.junit.Assert.*;

import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's online calls on CApp, through nForm and NetClient, against the stand-in server. The
 * opponent, where a flow needs one, is a plain NetClient.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest implements NetClientConst
{
	GameServer server;
	NetClient bob;
	/**
	 * Filled by bob's reader thread and drained by bobGets, which drops frames with other codes.
	 */
	final BlockingQueue<byte[]> bobFrames = new LinkedBlockingQueue<>();

	@Before
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GL10 gl = StubGL.create();
		activity.canvas.mRenderer.onSurfaceCreated(gl, null);
		// two frames load the string table that nForm's windows read
		activity.canvas.mRenderer.onDrawFrame(gl);
		activity.canvas.mRenderer.onDrawFrame(gl);
		// Uses the same meta-data key as nForm, so both the app and bob reach this server.
		server = new GameServer(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
			PackageManager.GET_META_DATA).metaData.getString(nForm.url_key));
		server.start();
	}

	@After
	public void stop() throws Exception
	{
		CApp.setNetAction(nForm.COM_CLOSE_NET);
		if(bob != null)
			bob.Close();
		server.close();
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 500 times, 10 ms apart (about 5 s). The final assert fails the test if the
		// condition never held.
		for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	void awaitState(int state) throws InterruptedException
	{
		await(() -> CApp.getNetState() == state);
	}

	void login(String name, String password) throws InterruptedException
	{
		CApp.strings[Strings.IDS_NET_MYNAME] = name;
		CApp.strings[Strings.IDS_NET_PASSWORD] = password;
		CApp.setNetAction(nForm.S_LOGIN);
		// The state leaves S_LOGIN for S_MENU on success, or for ERROR or ERROR_NET on failure.
		await(() -> CApp.getNetState() != nForm.S_LOGIN);
	}

	/** Bob's next frame with this code, read past the code. */
	DataInputStream bobGets(int code) throws Exception
	{
		while(true)
		{
			// Fails after 5 s with no frame. Frames with other codes before the one wanted are
			// lost.
			byte[] frame = bobFrames.poll(5, TimeUnit.SECONDS);
			assertNotNull("no frame " + code, frame);
			if(frame[0] == code)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
				in.skipBytes(1);
				return in;
			}
		}
	}

	/** The int of bob's next game data: a move, or who starts. */
	int bobGetsMove() throws Exception
	{
		DataInputStream data = bobGets(GAME_DATA);
		// GameServer writes the game id (8 bytes), the offset and the length (2 bytes each) before
		// the data, 12 bytes in all.
		data.skipBytes(12);
		return data.readInt();
	}

	void bobLogsIn() throws Exception
	{
		// bob's listener is no nForm, so NetClient sends START as soon as it connects.
		bob = new NetClient(nForm.url_key, o -> bobFrames.add((byte[]) o));
		bobGets(START);
		bob.Login(nForm.GAME_STR, "bob", "secret");
		bobGets(LOGIN_USER);
		bobSetsAvailable(AVALIBALE_STATE_ONE);
	}

	void bobSetsAvailable(int state) throws Exception
	{
		bob.setAvailable(state);
		// answered in order: once bob has his statistics, the server has his availability
		bob.getUserStats();
		bobGets(USER_INFO);
	}

	static byte[] bytes(int value) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(value);
		return bytes.toByteArray();
	}

	/** Alice (the app) opens a quick game and waits for its id. */
	long aliceOpensQuickGame() throws Exception
	{
		CApp.setNetAction(nForm.S_MENU, 0);
		// gameID turns nonzero once the server's player list for the new game has arrived.
		await(() -> nForm.form.gameID != 0);
		return nForm.form.gameID;
	}

	/** Alice opens a quick game, bob joins it, alice starts it: the game's id. */
	long quickGame() throws Exception
	{
		login("alice", "pw");
		bobLogsIn();
		aliceOpensQuickGame();
		// A quick game joins an open one whose creator is connected, here alice's. The player list
		// carries the game id first.
		bob.CreateGame(GAME_ANY_PLAYER, "");
		long id = bobGets(GAME_PLAYER_LIST).readLong();
		// getNetOk turns 1 once the join is in; S_INITGAME then enters the game at once, with bob
		// as the opponent.
		await(() -> CApp.getNetOk() == 1);
		CApp.setNetAction(nForm.S_INITGAME);
		assertEquals(nForm.S_GAME, CApp.getNetState());
		assertEquals("bob", CApp.strings[Strings.IDS_NET_NAME_UP]);
		assertEquals(0, CApp.getNetPartnerNet());
		// the game bob joined is empty; then alice, the first player, writes who starts
		bobGets(GAME_DATA);
		assertEquals(0, bobGetsMove());
		return id;
	}

	@Test
	public void loginRegistersRemembersAndRefuses() throws Exception
	{
		login("alice", "pw");
		assertEquals(nForm.S_MENU, CApp.getNetState());
		CApp.setNetAction(nForm.COM_CLOSE_NET);
		CApp.strings[Strings.IDS_NET_MYNAME] = "";
		assertEquals(1, CApp.getNetSave());
		assertEquals("alice", CApp.strings[Strings.IDS_NET_MYNAME]);
		assertEquals("pw", CApp.strings[Strings.IDS_NET_PASSWORD]);

		login("alice", "wrong");
		assertEquals(ERROR, CApp.getNetState());
		assertEquals(CApp.strings[Strings.ConnectingError], CApp.strings[Strings.IDS_NET_INFO_STRING]);
		CApp.setNetAction(nForm.COM_CLOSE_NET);

		server.close();
		login("alice", "pw");
		assertEquals(ERROR_NET, CApp.getNetState());
		assertEquals(CApp.strings[Strings.ConnectingError], CApp.strings[Strings.IDS_NET_INFO_STRING]);
	}

	@Test
	public void quickGameCarriesMovesBothWays() throws Exception
	{
		long id = quickGame();
		CApp.playerMove(0x1234);
		assertEquals(0x1234, bobGetsMove());
		// Offset 8 comes after the starting int and alice's move, so bob's move is the third int,
		// index 2, and the offset becomes 3.
		bob.setData(id, 8, bytes(0x5678), 0, 4, 0);
		await(() -> CApp.getNetGameOffset() == 3);
		assertEquals(0x5678, CApp.getNetHod(2));
		assertEquals(1, CApp.getNetHodsNum());
	}

	@Test
	public void joinOfAnotherOpenGameLeavesTheWaitingOneAsItIs() throws Exception
	{
		login("alice", "pw");
		bobLogsIn();
		long first = aliceOpensQuickGame();
		CApp.setNetAction(nForm.S_MENU);
		// Going back to the menu and opening again leaves the first game open on the server, so
		// alice has two.
		long second = aliceOpensQuickGame();
		// bob joins the first game, which alice still has open
		bob.CreateGame(GAME_ANY_PLAYER, "");
		// GameServer looks through games by ascending id, so bob joins the first game.
		assertEquals(first, bobGets(GAME_PLAYER_LIST).readLong());
		// answered after what the join sent alice
		CApp.setNetAction(nForm.S_USINFO);
		awaitState(nForm.S_USINFO);
		assertEquals(second, nForm.form.gameID);
		assertEquals(1, nForm.form.numPlayers);
	}

	@Test
	public void invitationRefusedWhenBusyDeclinedThenAccepted() throws Exception
	{
		login("alice", "pw");
		bobLogsIn();
		CApp.setNetAction(nForm.S_CHOICEOPP);
		awaitState(nForm.S_CHOICEOPP);
		// Each list entry is the name and the rating, split by '\r'.
		assertEquals("bob\r1200", CApp.strings[Strings.IDS_NET_LIST_GET_PLAYERS]);
		bobSetsAvailable(AVALIBALE_STATE_NONE);
		CApp.setNetAction(nForm.S_CHOICEOPP, 0);
		// bob is no longer available, so the invitation is refused at once with the busy text.
		awaitState(nForm.S_REFUSEINVITE);
		assertEquals("bob " + CApp.strings[Strings.Opp_Busy], CApp.strings[Strings.IDS_NET_INFO_STRING]);
		bobSetsAvailable(AVALIBALE_STATE_ONE);
		CApp.setNetAction(nForm.S_CHOICEOPP, 0);
		DataInputStream invite = bobGets(INVITED_PLAYER_TO_GAME);
		long id = invite.readLong();
		assertEquals("alice", invite.readUTF());
		// Leaving the game bob was invited to is the decline; alice gets DEL_FROM_GAME.
		bob.removeFromGame(id);
		awaitState(nForm.S_REFUSEINVITE);
		assertEquals("bob " + CApp.strings[Strings.Decline_inv], CApp.strings[Strings.IDS_NET_INFO_STRING]);

		CApp.setNetAction(nForm.S_MENU);
		// bob invites alice this time; answering in S_ASKINVITE accepts and enters the game.
		bob.CreateGame(GAME_WITH_INVITE, "alice");
		awaitState(nForm.S_ASKINVITE);
		assertEquals("bob (" + CApp.strings[Strings.Rating] + " 1200) " + CApp.strings[Strings.Invite_you], CApp.strings[Strings.IDS_NET_STRING_INVITE_TEXT]);
		CApp.setNetAction(nForm.S_ASKINVITE);
		awaitState(nForm.S_GAME);
		assertEquals("bob", CApp.strings[Strings.IDS_NET_NAME_UP]);
		assertEquals(1, CApp.getNetPartnerNet());
	}

	@Test
	public void savedGameResumesFromTheList() throws Exception
	{
		login("alice", "pw");
		bobLogsIn();
		// a quick game nobody joins lists first, with no opponent
		aliceOpensQuickGame();
		CApp.setNetAction(nForm.S_MENU);
		CApp.setNetAction(nForm.S_CHOICEOPP);
		awaitState(nForm.S_CHOICEOPP);
		CApp.setNetAction(nForm.S_CHOICEOPP, 0);
		long id = bobGets(INVITED_PLAYER_TO_GAME).readLong();
		// Asking for the full game as the invited player joins it. The int 0 written at offset 0
		// is who starts.
		bob.getFullData(id);
		bob.setData(id, 0, bytes(0), 0, 4, 0);
		awaitState(nForm.S_GAME);
		CApp.playerMove(0x1234);
		// Skips the empty data sent on joining and the echo of bob's own write; the third frame is
		// alice's move.
		bobGets(GAME_DATA);
		bobGets(GAME_DATA);
		assertEquals(0x1234, bobGetsMove());
		CApp.setNetAction(nForm.COM_CLOSE_NET);

		login("alice", "pw");
		CApp.setNetAction(nForm.S_GAMELIST);
		awaitState(nForm.S_GAMELIST);
		// alice moved last, so the game is marked with turn 1
		assertEquals("bob\r1", CApp.strings[Strings.IDS_NET_LIST_GAMES]);
		CApp.setNetAction(nForm.S_GAMELIST, 0);
		await(() -> CApp.getNetOk() == 1);
		CApp.setNetAction(nForm.S_INITGAME);
		assertEquals(nForm.S_GAME, CApp.getNetState());
		assertEquals(id, nForm.form.gameID);
		// The starting int and alice's move make two ints, so the move is at index 1.
		assertEquals(2, CApp.getNetGameOffset());
		assertEquals(0x1234, CApp.getNetHod(1));
	}

	@Test
	public void drawRefusedThenAcceptedThenRestart() throws Exception
	{
		long id = quickGame();
		CApp.setNetAction(nForm.S_GAME_MENU, 0);
		DataInputStream offer = bobGets(GAME_STATE);
		// The GAME_STATE frame holds the game id (8 bytes) and then the state.
		offer.skipBytes(8);
		assertEquals(nForm.GS_SGDRWT, offer.readByte());
		// Moving the state back from the draw offer to GS_GAME is the refusal. GameServer applies
		// it only from the state named.
		bob.changeState(id, nForm.GS_SGDRWT, nForm.GS_GAME, null);
		awaitState(nForm.S_REFUSEDRAW);
		assertEquals(CApp.strings[Strings.RF_Draw], CApp.strings[Strings.IDS_NET_INFO_STRING]);

		bob.changeState(id, nForm.GS_GAME, nForm.GS_SGDRBL, null);
		awaitState(nForm.S_ASKDRAW);
		CApp.setNetAction(nForm.S_ASKDRAW, 1);
		await(() -> CApp.strings[Strings.IDS_NET_INFO_STRING].startsWith(CApp.strings[Strings.DRAW] + "\n" + CApp.strings[Strings.OLD_RATING]));
		// Equal ratings give an expected score of 0.5, and a draw scores 0.5, so round(32 * 0)
		// keeps both at 1200.
		assertEquals(CApp.strings[Strings.DRAW] + "\n" + CApp.strings[Strings.OLD_RATING] + "1200\n" + CApp.strings[Strings.NEW_RATING] + "1200\n"
			+ CApp.strings[Strings.Restart] + "?", CApp.strings[Strings.IDS_NET_INFO_STRING]);

		CApp.setNetAction(nForm.S_GAMERESULT, nForm.GAME_REZULT_RESTART);
		assertEquals(nForm.S_WAITRESTART, CApp.getNetState());
		// The restart request reaches bob as a move value.
		assertEquals(nForm.F_RESTART, bobGetsMove());
		bob.ClearData(id);
		// bob clears the old data and writes the new starting int with turn 1.
		bob.setData(id, 0, bytes(1), 0, 4, 1);
		awaitState(nForm.S_GAME);
		assertEquals(1, CApp.getNetGameOffset());
		assertEquals(1, CApp.getNetPartnerNet());
	}

	@Test
	public void surrenderChangesRatingsStatisticsAndRankings() throws Exception
	{
		quickGame();
		CApp.setNetAction(nForm.S_GAME_MENU, 1);
		await(() -> CApp.strings[Strings.IDS_NET_INFO_STRING].startsWith(CApp.strings[Strings.YOU_LOOSE]));
		// Surrender scores 0 against an expected 0.5: round(32 * -0.5) = -16, so alice goes from
		// 1200 to 1184.
		assertEquals(CApp.strings[Strings.YOU_LOOSE] + "\n" + CApp.strings[Strings.OLD_RATING] + "1200\n" + CApp.strings[Strings.NEW_RATING] + "1184\n"
			+ CApp.strings[Strings.Restart] + "?", CApp.strings[Strings.IDS_NET_INFO_STRING]);
		CApp.setNetAction(nForm.S_USINFO);
		awaitState(nForm.S_USINFO);
		assertEquals("alice\n" + CApp.strings[Strings.Rating] + " 1184\n" + CApp.strings[Strings.Play_Games] + "1\n" + CApp.strings[Strings.Win_Games] + "0\n"
			+ CApp.strings[Strings.Lose_Games] + "1\n" + CApp.strings[Strings.Draw_Games] + "0", CApp.strings[Strings.IDS_NET_STATISTIC_STRING]);
		CApp.setNetAction(nForm.S_LIST_RANKING);
		awaitState(nForm.S_LIST_RANKING);
		// bob gains the 16 alice lost, 1216, and ranks first.
		assertEquals("1. bob\r1216\n2. alice\r1184", CApp.strings[Strings.IDS_NET_LIST_RANKINGS]);
	}

	@Test
	public void messagesBothWaysThenOpponentLeaves() throws Exception
	{
		long id = quickGame();
		CApp.setNetAction(nForm.S_GAME_MENU, 2);
		CApp.strings[Strings.IDS_NET_SET_MESSAGE_TEXT] = "hello";
		CApp.setNetAction(nForm.S_MSGBOX, 1);
		// The sent notice shows at once, before bob has the text.
		assertEquals(CApp.strings[Strings.IDS_MSG_Sended], CApp.strings[Strings.IDS_NET_INFO_STRING]);
		DataInputStream message = bobGets(GET_GAME_MESSAGE);
		assertEquals(id, message.readLong());
		// The short after the id is the message code GameServer puts in.
		message.readShort();
		assertEquals("hello", message.readUTF());
		bob.sendGameMsg(id, "hi");
		awaitState(nForm.S_MESSAGE);
		assertEquals("hi", CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT]);

		CApp.setNetAction(nForm.S_GAME);
		bob.removeFromGame(id);
		awaitState(nForm.S_MESSAGE);
		// bob leaving the game shows as a message with the Idle text.
		assertEquals(CApp.strings[Strings.Idle], CApp.strings[Strings.IDS_NET_GET_MESSAGE_TEXT]);
	}
}
