package com.galsatix.darkchess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game server, which is not part of this project: a small plain Java program
 * that keeps users, games and game data in memory and answers NetClient's frames (an int length,
 * then the code and its fields) as nForm reads them. Start it on the manifest's URL address:
 * java -cp target/classes stubs/test/java/com/galsatix/darkchess/GameServer.java 127.0.0.1:17301
 */
public class GameServer implements NetClientConst
{
	static class User
	{
		String name, password;
		long rating = 1200, games, wins, losses;
		int available;
		DataOutputStream conn;
	}

	static class Game
	{
		long id;
		String[] players = { "", "" };
		String invited;
		byte state, turn;
		boolean finished;
		byte[] data = new byte[0];
	}

	/** One message: the code, then what is written to it. */
	static class Frame extends DataOutputStream
	{
		Frame(int code) throws IOException
		{
			super(new ByteArrayOutputStream());
			writeByte(code);
		}

		void writeTo(DataOutputStream conn) throws IOException
		{
			conn.writeInt(size());
			((ByteArrayOutputStream) out).writeTo(conn);
			conn.flush();
		}
	}

	final ServerSocket server = new ServerSocket();
	final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<Long, Game> games = new TreeMap<>();
	long nextId = 1;

	public static void main(String[] args) throws Exception
	{
		new GameServer(args.length > 0 ? args[0] : "127.0.0.1:17301").start().join();
	}

	GameServer(String address) throws IOException
	{
		int colon = address.lastIndexOf(':');
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))));
	}

	Thread start()
	{
		Thread accept = new Thread(() -> {
			try
			{
				while(true)
				{
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				}
			}
			catch(IOException closed)
			{
			}
		});
		accept.start();
		return accept;
	}

	void close() throws IOException
	{
		server.close();
	}

	void serve(Socket s)
	{
		User user = null;
		DataOutputStream conn = null;
		try(Socket socket = s)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			conn = new DataOutputStream(socket.getOutputStream());
			while(true)
			{
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				synchronized(this)
				{
					user = handle(conn, user, new DataInputStream(new ByteArrayInputStream(frame)));
				}
			}
		}
		catch(IOException ended)
		{
		}
		synchronized(this)
		{
			if(user != null && user.conn == conn)
			{
				user.conn = null;
				user.available = AVALIBALE_STATE_NONE;
			}
		}
	}

	/** Answers one request; returns the user logged in on this connection. */
	User handle(DataOutputStream conn, User user, DataInputStream in) throws IOException
	{
		int code = in.read();
		if(code == LOGIN_USER)
		{
			in.readUTF();
			String name = in.readUTF(), password = in.readUTF();
			User u = users.get(name);
			if(name.isEmpty() || password.isEmpty() || u != null && !u.password.equals(password))
			{
				Frame f = new Frame(CLOSE_CONECTION);
				f.writeByte(password.isEmpty() ? CLOSE_CONECTION_EMPTY_PASSWORD : CLOSE_CONECTION_BAD_LOGIN_PASSWORD);
				send(conn, f);
				return user;
			}
			if(u == null)
			{
				u = new User();
				u.name = name;
				u.password = password;
				users.put(name, u);
			}
			u.conn = conn;
			send(u, new Frame(LOGIN_USER));
			return u;
		}
		if(user == null)
			return null;
		switch(code)
		{
			case CREATE_GAME:
				createGame(user, in.readByte(), in.readUTF());
				break;
			case REM_FROM_GAME:
			{
				Game g = games.get(in.readLong());
				if(g == null)
					break;
				for(User o : others(g, user))
				{
					Frame f = new Frame(DEL_FROM_GAME);
					f.writeLong(g.id);
					f.writeUTF(user.name);
					send(o, f);
				}
				if(user.name.equalsIgnoreCase(g.invited))
					g.invited = null;
				for(int i = 0; i < 2; i++)
					if(g.players[i].equalsIgnoreCase(user.name))
						g.players[i] = "";
				if(g.players[0].isEmpty() && g.players[1].isEmpty())
					games.remove(g.id);
				break;
			}
			case DISCONNECT_PLAYER:
			{
				Game g = games.get(in.readLong());
				byte[] data = readBytes(in);
				if(g == null)
					break;
				int from = g.data.length;
				store(g, from, data);
				for(User o : others(g, user))
				{
					Frame f = new Frame(DISCONNECT_PLAYER);
					f.writeLong(g.id);
					f.writeUTF(user.name);
					writeData(f, g, from, data);
					send(o, f);
				}
				break;
			}
			case SET_GAME_DATA:
			{
				Game g = games.get(in.readLong());
				int from = in.readInt();
				byte[] data = readBytes(in);
				if(g == null)
					break;
				g.turn = in.readByte();
				store(g, from, data);
				for(User p : players(g))
				{
					Frame f = new Frame(GAME_DATA);
					writeData(f, g, from, data);
					send(p, f);
				}
				break;
			}
			case CLEAR_GAME_DATA:
			{
				Game g = games.get(in.readLong());
				if(g != null)
					g.data = new byte[0];
				break;
			}
			case GAME_CHANGE_STATE:
				changeState(games.get(in.readLong()), in.readByte(), in.readByte(), readBytes(in));
				break;
			case GAME_GET_FULL:
			{
				long id = in.readLong();
				Game g = games.get(id);
				if(g == null)
				{
					Frame f = new Frame(GAME_NOT_EXIST);
					f.writeLong(id);
					send(user, f);
				}
				else if(user.name.equalsIgnoreCase(g.invited))
				{
					g.invited = null;
					join(g, user, 1);
				}
				else if(players(g).contains(user))
					sendGame(user, g);
				break;
			}
			case SEND_GAME_MESSAGE:
			{
				Game g = games.get(in.readLong());
				String text = in.readUTF();
				if(g == null)
					break;
				for(User o : others(g, user))
				{
					Frame f = new Frame(GET_GAME_MESSAGE);
					f.writeLong(g.id);
					f.writeShort(SEND_GAME_MESSAGE);
					f.writeUTF(text);
					send(o, f);
				}
				break;
			}
			case GET_GAME_LIST:
			{
				List<Game> list = new ArrayList<>();
				for(Game g : games.values())
					if(!g.finished && players(g).contains(user))
						list.add(g);
				Frame f = new Frame(GAME_LIST);
				f.writeShort(list.size());
				for(Game g : list)
				{
					f.writeLong(g.id);
					f.writeShort(2);
					f.writeUTF(g.players[0]);
					f.writeUTF(g.players[1]);
					f.writeByte(g.turn);
				}
				send(user, f);
				break;
			}
			case GET_USER_INFO:
			{
				Frame f = new Frame(USER_INFO);
				writePlayer(f, user);
				f.writeLong(user.games);
				f.writeLong(user.wins);
				f.writeLong(user.losses);
				send(user, f);
				break;
			}
			case GET_RANKING:
			{
				List<User> all = new ArrayList<>(users.values());
				all.sort((a, b) -> Long.compare(b.rating, a.rating));
				List<User> top = all.subList(0, Math.min(in.readInt(), all.size()));
				Frame f = new Frame(LIST_RANKING);
				f.writeByte(top.size());
				// own place at the end: no separate window around it
				f.writeByte(top.size());
				f.writeShort(0);
				for(User u : top)
				{
					f.writeUTF(u.name);
					f.writeLong(u.rating);
				}
				send(user, f);
				break;
			}
			case GET_AVAILABLE_PLAYERS:
			{
				int from = in.readInt(), count = in.readInt();
				Frame f = new Frame(LIST_AVAILABLE_PLAYERS);
				f.writeShort(from);
				int i = 0;
				for(User u : users.values())
					if(u != user && u.conn != null && u.available != AVALIBALE_STATE_NONE && i++ >= from && i <= from + count)
					{
						f.writeLong(0);
						writePlayer(f, u);
					}
				f.writeLong(-1);
				send(user, f);
				break;
			}
			case SET_AVALIBALE_STATE:
				user.available = in.readByte();
				break;
			default:
				break;
		}
		return user;
	}

	void createGame(User user, int type, String opponent) throws IOException
	{
		if(type == GAME_WITH_INVITE)
		{
			User o = users.get(opponent);
			if(o == null || o == user || o.conn == null || o.available == AVALIBALE_STATE_NONE)
			{
				send(user, new Frame(NOT_AVAILABLE_INVITE));
				return;
			}
			Game g = newGame(user);
			g.invited = o.name;
			Frame f = new Frame(INVITED_PLAYER_TO_GAME);
			f.writeLong(g.id);
			writePlayer(f, user);
			send(o, f);
			return;
		}
		for(Game g : games.values())
		{
			User creator = users.get(g.players[0]);
			if(g.invited == null && g.players[1].isEmpty() && creator != null && creator != user && creator.conn != null)
			{
				join(g, user, 1);
				return;
			}
		}
		newGame(user);
	}

	/** Opens a game with user as its first player and sends them its player list. */
	Game newGame(User user) throws IOException
	{
		Game g = new Game();
		g.id = nextId++;
		g.players[0] = user.name;
		games.put(g.id, g);
		sendPlayers(user, g);
		return g;
	}

	/** The game fills: the others learn the new player, the new player gets the whole game. */
	void join(Game g, User user, int pos) throws IOException
	{
		g.players[pos] = user.name;
		for(User o : others(g, user))
		{
			Frame f = new Frame(PLAYER_ADD_TO_GAME);
			f.writeLong(g.id);
			f.writeByte(pos);
			writePlayer(f, user);
			send(o, f);
			sendState(o, g);
			sendData(o, g);
		}
		sendGame(user, g);
	}

	void sendGame(User user, Game g) throws IOException
	{
		sendPlayers(user, g);
		sendState(user, g);
		sendData(user, g);
	}

	void sendPlayers(User user, Game g) throws IOException
	{
		Frame f = new Frame(GAME_PLAYER_LIST);
		f.writeLong(g.id);
		f.writeShort(2);
		for(String name : g.players)
		{
			if(name.isEmpty())
				f.writeUTF(name);
			else
				writePlayer(f, users.get(name));
		}
		send(user, f);
	}

	void sendState(User user, Game g) throws IOException
	{
		Frame f = new Frame(GAME_STATE);
		f.writeLong(g.id);
		f.writeByte(g.state);
		send(user, f);
	}

	void sendData(User user, Game g) throws IOException
	{
		Frame f = new Frame(GAME_DATA);
		writeData(f, g, 0, g.data);
		send(user, f);
	}

	/**
	 * Applies only from the state named. A result (out marks the winner, both for a draw) ends the
	 * game: ratings and statistics change and the players get them.
	 */
	void changeState(Game g, byte from, byte to, byte[] out) throws IOException
	{
		if(g == null || g.state != from)
			return;
		g.state = to;
		for(User p : players(g))
			sendState(p, g);
		g.finished = out.length == 2;
		if(!g.finished)
			return;
		User a = users.get(g.players[0]), b = users.get(g.players[1]);
		long delta = 0;
		if(a != null && b != null)
		{
			double score = out[0] == out[1] ? 0.5 : out[0];
			delta = Math.round(32 * (score - 1 / (1 + Math.pow(10, (b.rating - a.rating) / 400.0))));
			a.rating += delta;
			b.rating -= delta;
			a.games++;
			b.games++;
			if(score == 1)
			{
				a.wins++;
				b.losses++;
			}
			else if(score == 0)
			{
				a.losses++;
				b.wins++;
			}
		}
		Frame f = new Frame(CHANGE_STATE_RATING);
		f.writeLong(g.id);
		f.writeShort(2);
		for(int i = 0; i < 2; i++)
		{
			User u = i == 0 ? a : b;
			if(u == null)
			{
				f.writeUTF("");
				continue;
			}
			writePlayer(f, u);
			f.writeLong(i == 0 ? delta : -delta);
		}
		for(User p : players(g))
			send(p, f);
	}

	List<User> players(Game g)
	{
		List<User> list = new ArrayList<>();
		for(String name : g.players)
		{
			User u = users.get(name);
			if(u != null)
				list.add(u);
		}
		return list;
	}

	/** The players and the invited player of g, but user. */
	List<User> others(Game g, User user)
	{
		List<User> list = players(g);
		if(g.invited != null)
			list.add(users.get(g.invited));
		list.remove(user);
		return list;
	}

	/** Writes data into the game's data at from, growing it as needed. */
	static void store(Game g, int from, byte[] data)
	{
		if(g.data.length < from + data.length)
			g.data = Arrays.copyOf(g.data, from + data.length);
		System.arraycopy(data, 0, g.data, from, data.length);
	}

	static void writePlayer(DataOutputStream f, User u) throws IOException
	{
		f.writeUTF(u.name);
		f.writeByte(u.available);
		f.writeByte(1);
		f.writeLong(u.rating);
	}

	static void writeData(DataOutputStream f, Game g, int from, byte[] data) throws IOException
	{
		f.writeLong(g.id);
		f.writeShort(from);
		f.writeShort(data.length);
		f.write(data);
	}

	static byte[] readBytes(DataInputStream in) throws IOException
	{
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	void send(User user, Frame f)
	{
		if(user != null && user.conn != null)
			send(user.conn, f);
	}

	static void send(DataOutputStream conn, Frame f)
	{
		try
		{
			f.writeTo(conn);
		}
		catch(IOException dropped)
		{
		}
	}
}
