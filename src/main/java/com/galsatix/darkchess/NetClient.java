package com.galsatix.darkchess;

import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * Client of the online protocol. Every call goes to the server as one frame: an int length,
 * then the NetClientConst request code and the arguments as DataOutputStream writes them. Every
 * frame from the server reaches the listener as its byte[], the message code first; START when
 * connected, ERROR_NET when the connection cannot be made or drops.
 */
class NetClient implements NetClientConst
{
	private final NetClientInterface listener;
	private final Socket socket = new Socket();
	private volatile DataOutputStream out;
	private volatile boolean closed;

	/**
	 * The server's address, host:port, is the manifest meta-data named key.
	 */
	NetClient(String key, NetClientInterface listener) throws Exception
	{
		this.listener = listener;
		String url = MainActivity.activity.getPackageManager().getApplicationInfo(
			MainActivity.activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		final int colon = url.lastIndexOf(':');
		final InetSocketAddress address = new InetSocketAddress(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)));
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(address);
			}
		}).start();
	}

	private void read(InetSocketAddress address)
	{
		try
		{
			socket.connect(address, HTTP_TIMEOUT);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			// nForm keeps this client from its constructor's return on: START waits for that.
			while(listener instanceof nForm && ((nForm) listener).nClient != this && !closed)
				Thread.sleep(10);
			if(!closed)
				listener.onMessage(new byte[] { START });
			while(!closed)
			{
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				listener.onMessage(frame);
			}
		}
		catch(Exception e)
		{
			if(!closed)
				listener.onMessage(new byte[] { ERROR_NET });
		}
	}

	/**
	 * Writes code and args as one frame: String as UTF, Long, Integer, Byte as such, byte[] as
	 * its length and bytes.
	 */
	private void send(int code, Object... args)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeByte(code);
			for(Object a : args)
			{
				if(a instanceof String)
					d.writeUTF((String) a);
				else if(a instanceof Long)
					d.writeLong((Long) a);
				else if(a instanceof Integer)
					d.writeInt((Integer) a);
				else if(a instanceof Byte)
					d.writeByte((Byte) a);
				else
				{
					byte[] b = a == null ? new byte[0] : (byte[]) a;
					d.writeInt(b.length);
					d.write(b);
				}
			}
			synchronized(this)
			{
				out.writeInt(bytes.size());
				bytes.writeTo(out);
				out.flush();
			}
		}
		catch(Exception ignored)
		{
			// a dropped connection is reported by the reading thread
		}
	}

	void Login(String game, String name, String password)
	{
		send(LOGIN_USER, game, name, password);
	}

	void CreateGame(int type, String opponent)
	{
		send(CREATE_GAME, (byte) type, opponent);
	}

	void getGameList()
	{
		send(GET_GAME_LIST);
	}

	void getRanking(int count)
	{
		send(GET_RANKING, count);
	}

	void getUserStats()
	{
		send(GET_USER_INFO);
	}

	void getFreeUsers(int from, int count)
	{
		send(GET_AVAILABLE_PLAYERS, from, count);
	}

	void setAvailable(int state)
	{
		send(SET_AVALIBALE_STATE, (byte) state);
	}

	void removeFromGame(long id)
	{
		send(REM_FROM_GAME, id);
	}

	/**
	 * Leaves a game that has moves, so that it stays for both players, handing the last data.
	 */
	void sendGameDate(long id, byte[] data)
	{
		send(DISCONNECT_PLAYER, id, data);
	}

	void changeState(long id, int from, int to, byte[] result)
	{
		send(GAME_CHANGE_STATE, id, (byte) from, (byte) to, result);
	}

	void getFullData(long id)
	{
		send(GAME_GET_FULL, id);
	}

	void sendGameMsg(long id, String message)
	{
		send(SEND_GAME_MESSAGE, id, message);
	}

	void setData(long id, int from, byte[] data, int start, int len, int turn)
	{
		send(SET_GAME_DATA, id, from, Arrays.copyOfRange(data, start, start + len), (byte) turn);
	}

	void ClearData(long id)
	{
		send(CLEAR_GAME_DATA, id);
	}

	void Close()
	{
		closed = true;
		try
		{
			socket.close();
		}
		catch(Exception ignored)
		{
		}
	}
}
