/*
 * Serves the screen-mirroring WebSocket, keeping one MirrorClient per connection in a static list.
 * sendData broadcasts raw bytes to every open client, and sendMessage sends text replies the same
 * way. Clients send text commands to request a refresh, change the stream width or save a
 * screenshot on the phone, and on API levels below 21 a newly opened client is told mirroring is
 * unsupported. When a close leaves no client, ScreenReaderManager is stopped.
 */
package com.pelnemex.airmore.iJetty.servlet;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import app.screen.ScreenReader;
import app.screen.ScreenReaderManager;
import app.channel.ScreenShotHandler;
import app.connect.CallbackHub;
import app.util.StorageUtil;
import app.file.util.NumberUtil;

import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class MirrorSocketServlet extends WebSocketServlet
{
	private static final String TAG = "MirrorSocketServlet";
	
	private static final long serialVersionUID = 1L;
	
	private static List<MirrorClient> mClients = new CopyOnWriteArrayList<>();
	
	public static void closeClients()
	{
		for(MirrorClient client : mClients)
		{
			WebSocket.Connection connection = client.getConnection();
	    	if(connection!=null && connection.isOpen())
	    	{
	    		connection.close();
	    	}
		}
		
		mClients.clear();
	}
	
	public static List<MirrorClient> getClients()
	{
		return mClients;
	}
	
	public static void remoteCloseCallback() 
	{
		ScreenReaderManager.getInstance().stop();
	}

	public class MirrorClient implements WebSocket.OnTextMessage
	{
		private WebSocket.Connection connection;
		
		/**
		 * Prevents overlapping screenshot saves for this client. It is set when a save starts and
		 * cleared only after the background task has written the file or reported failure, so
		 * PickAndSave requests in between are ignored without a reply.
		 */
		private boolean saving = false;
		
		/**
		 * Asks the registered media host callback to reopen. If no callback is registered, the
		 * call does nothing.
		 */
		private void requestRefresh()
		{
			CallbackHub.MediaHostCallback listener = CallbackHub.getInstance().getMediaHostCallback();
			if (listener != null)
			{
				listener.onMediaHostOpen();
			}
		}

		public WebSocket.Connection getConnection()
		{
			return connection;
		}

		@Override
		public void onClose(int closeCode, String message)
		{
			String msg = ", msg="+message;
			
	    	Logger.debug(TAG, "onClose -> closeCode="+closeCode+msg+", isForeground="+app.core.AppCore.isAppInForeground());
	    	
        	removeClient(this);
    		// The screen reader is stopped only once no mirror client remains.
    		if(getClients().size()<1)
    		{
    			remoteCloseCallback();
    		}
		}

		@Override
		public void onMessage(String message)
		{
			Logger.debug(TAG, "onMessage ："+message);
            
			if(TextUtils.isEmpty(message))
			{
				return;
			}
			
			// A refresh is requested only while the reader is not paused.
			if(message.startsWith("cmd-Refresh-Req:"))
			{
				if(!ScreenReaderManager.getInstance().isPaused())
				{
					requestRefresh();
				}
			}else if(message.startsWith("cmd-Resolution-Req:"))
			{
				// replace removes every occurrence of the prefix, not only the leading one. The
				// remainder must pass NumberUtil.isNumeric, or the command is ignored.
				String value = message.replace("cmd-Resolution-Req:", "");
				if(!NumberUtil.isNumeric(value))
				{
					return;
				}
				int W = Integer.valueOf(value);
				// clamp the requested width to [1, screenWidth]
				W = W<1 ? 1 : (W>ScreenReader.screenWidth ? ScreenReader.screenWidth : W);
				// Height keeps the screen's aspect ratio, using integer division. With a 1080x1920
				// screen, 540 gives 540x960, 5000 is clamped to 1080x1920, and 0 becomes width 1
				// with height 1920*1/1080 = 1.
				int H = ScreenReader.screenHeight*W/ScreenReader.screenWidth;
				ScreenReaderManager.getInstance().resize(W, H);
			}else if(message.startsWith("cmd-PickAndSave-Req:"))
			{
				if(saving)
				{
					return;
				}
				saving = true;
				
				// The result is saved on TaskExecutor rather than on the thread that delivers it.
				// A null bitmap is reported as cmd-PickAndSave-Resp:0, and otherwise the reply
				// carries the saved path. The bitmap is recycled after saving. The reply is
				// broadcast to every mirror client, not just the one that asked.
				ScreenReaderManager.getInstance().takeScreenshot(new ScreenReaderManager.ScreenshotCallback() 
				{
					@Override
					public void onResult(final Bitmap bitmap)
					{
						TaskExecutor.getInstance().execute(new Runnable()
						{
							@Override
							public void run()
							{
								if(bitmap!=null)
								{
									String filePath = StorageUtil.screenShotDir+File.separator+ScreenShotHandler.generateScreenShotName();
									BitmapUtil.saveBitmapToPath(bitmap, filePath, 100);
									bitmap.recycle();
									Logger.debug(TAG, "ScreenShot image save path ："+filePath);
									sendMessage("cmd-PickAndSave-Resp:"+filePath);
								}else
								{
									sendMessage("cmd-PickAndSave-Resp:0");
								}
								saving = false;
							}
						});
					}
				});
			}
		}
		
		@Override
		public void onOpen(WebSocket.Connection connection)
		{
			Logger.debug(TAG, "onOpen MaxIdleTime : " + connection.getMaxIdleTime());
			this.connection = connection;

			// Below API 21 every client receives the unsupported notice and no refresh is
			// requested. Otherwise a refresh is requested as soon as the connection opens.
			if (Build.VERSION.SDK_INT < 21)//发给客户端说明不支持
			{
				sendMessage("cmd-MpSupport-Resp:0");
			} else
			{
				requestRefresh();
			}
		}
	}
	
	public static void removeClient(MirrorClient client)
	{
		Logger.debug(TAG, "removeClient");
		
		WebSocket.Connection connection = client.getConnection();
    	if(connection!=null && connection.isOpen())
    	{
    		connection.close();
    	}
    	
		mClients.remove(client);
	}
	
	public static void sendData(byte[] bytes)
	{
		// Null or empty payloads are dropped. Each open connection receives the whole array
		// through the byte-array sendMessage, and an IOException on one client is logged while the
		// loop continues with the rest.
		if(bytes==null || bytes.length == 0)
		{
			return;
		}
		
    	for(MirrorClient client : mClients)
    	{
    		WebSocket.Connection connection = client.getConnection();
    		
    		if(connection!=null)
	    	{
	    		try
				{
					if (connection.isOpen())
					{
						connection.sendMessage(bytes, 0, bytes.length);
					}
				} catch (IOException e)
				{
					Logger.error(TAG, "sendMessage() exception : " + e.toString());
					e.printStackTrace();
				}
	    	}
    		
    	}
	}
	
	public static void sendMessage(String message)
	{
		if(TextUtils.isEmpty(message))
		{
			return;
		}
		
		// The text is encoded with the platform default charset, which is UTF-8 on Android, and
		// goes to every client through sendData.
		sendData(message.getBytes());
	}

    @Override
    public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
    {
    	Logger.debug(TAG, "doWebSocketConnect");
    	
    	MirrorClient client = new MirrorClient();
    	mClients.add(client);
    	
    	return client;
    }

}
