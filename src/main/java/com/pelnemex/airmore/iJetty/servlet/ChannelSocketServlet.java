/*
 * Runs the command-channel WebSocket endpoint, keeping one ChannelClient per connection in a
 * static list that every servlet instance shares. Jetty calls doWebSocketConnect to create and
 * list a client, then onOpen to hand it its connection. Incoming text is either answered as a
 * heartbeat or passed to ChannelMsgProcessor, and sendMessage broadcasts text to every listed
 * client. When a close leaves the list empty, the stored remote address is cleared and a
 * WIFI_CHANGE event is dispatched.
 */
package com.pelnemex.airmore.iJetty.servlet;

import android.text.TextUtils;

import app.cache.ListenerRegistry;
import app.channel.ChannelMessenger;
import app.channel.ChannelMsgProcessor;
import app.core.AppCore;
import app.prefs.RemoteAddressStore;

import com.pelnemex.common.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class ChannelSocketServlet extends WebSocketServlet
{
	private static final String TAG = "ChannelSocketServlet";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Copy-on-write, so the broadcast and close loops iterate over a snapshot and are not
	 * disturbed when clients are removed during or between iterations.
	 */
	private static List<ChannelClient> mClients = new CopyOnWriteArrayList<ChannelClient>();

	
	public static void closeClients()
	{
		for(ChannelClient client : mClients)
		{
			WebSocket.Connection connection = client.getConnection();
	    	if(connection!=null && connection.isOpen())
	    	{
	    		connection.close();
	    	}
		}
		
		mClients.clear();
	}
	
	public static List<ChannelClient> getClients()
	{
		return mClients;
	}

	public static void remoteCloseCallback() 
	{
		RemoteAddressStore.clearRemoteAddress();
		ListenerRegistry.getInstance().dispatch("WIFI_CHANGE", null);
		
	}

	public class ChannelClient implements WebSocket.OnTextMessage
	{
		private WebSocket.Connection connection;
		
		/**
		 * Queues send(message) on ChannelMessenger instead of calling it inline, so the
		 * empty-message and open-connection checks run only when the task runs.
		 */
		public void sendAsync(final String message)
		{
			ChannelMessenger.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					send(message);
				}
			});
		}

		public WebSocket.Connection getConnection()
		{
			return connection;
		}

		public void send(String message)
		{
			if (TextUtils.isEmpty(message))
			{
				return;
			}
			
			WebSocket.Connection connection = getConnection();
	    	// The connection stays null until onOpen, so a message sent before the socket opens or
	    	// after it closes is dropped silently. An IOException is logged and not rethrown.
	    	if (connection != null && connection.isOpen())
	    	{
	    		try
				{
					connection.sendMessage(message);
				} catch (IOException e)
				{
					Logger.error(TAG, "sendMessage() exception : " + e.toString());
					e.printStackTrace();
				}
	    	}
		}

		@Override
		public void onClose(int closeCode, String message)
		{	
			String msg = ", msg="+message;
			
	    	Logger.debug(TAG, "onClose -> closeCode="+closeCode+msg+", isForeground="+AppCore.isAppInForeground());
	    	
        	// removeClient closes the connection only if it is still open, then drops this client.
        	// The callback fires only when that leaves the list empty, so the remote address is
        	// kept while any other client is connected.
        	removeClient(this);
    		if(getClients().size()<1)
    		{
    			remoteCloseCallback();
    		}
		}

		@Override
		public void onMessage(String message)
		{
			// This is an exact string match, so a heartbeat with different spacing or key order is
			// not recognised and is dispatched like any other message. Recognised heartbeats are
			// not logged, and the reply goes through sendAsync.
			if ("{\"Key\":\"HeartBeat\"}".equals(message))
			{
				sendAsync("{\"Key\":\"ResponseHeartBeat\"}");
				return;
			}
			
			Logger.debug(TAG, "onMessage ："+message);
			
			ChannelMsgProcessor.dispatch(AppCore.getContext(), message);
		}

		@Override
		public void onOpen(WebSocket.Connection connection)
		{
			Logger.debug(TAG, "onOpen MaxIdleTime : " + connection.getMaxIdleTime());
			this.connection = connection;
		}
	}
	
	public static void removeClient(ChannelClient client)
	{
		Logger.debug(TAG, "removeClient");
		
		WebSocket.Connection connection = client.getConnection();
    	if(connection!=null && connection.isOpen())
    	{
    		connection.close();
    	}
    	
		mClients.remove(client);
	}
	
	public static void sendMessage(String message)
	{
		if(TextUtils.isEmpty(message))
		{
			return;
		}
		
		for(ChannelClient client : mClients)
    	{
    		client.send(message);
    	}
	}

    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
    {
    	Logger.debug(TAG, "doWebSocketConnect");
    	
    	 ChannelClient client = new ChannelClient();
    	 // The client is listed before Jetty opens it, so a broadcast in between finds a null
    	 // connection, and send skips that client.
    	 mClients.add(client);
    	
    	 return client;
    }
    
    
}
