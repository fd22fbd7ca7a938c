/*
 * Routes HTTP requests for the phone's web interface to handler classes. doGet sets UTF-8 encoding
 * and permissive CORS headers, then calls distributionRequest to pick a handler. OPTIONS gets a
 * bare 200, a POST to the root path is dispatched by its Key parameter, and other methods are
 * routed by path to static assets, a screenshot, this app's own package or file transfer. An
 * Exception thrown by the routing or by a handler is logged and swallowed, so the client receives
 * whatever the handler had already written.
 */
package com.pelnemex.airmore.iJetty.servlet;

import app.core.AppCore;
import app.channel.PhoneAuthHandler;
import app.channel.MediaHandler;
import app.channel.AssetHandler;
import app.channel.ScreenShotHandler;
import app.channel.PhoneRequestHandlers;

import com.pelnemex.common.logger.Logger;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControllerServlet extends BaseServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * 处理get 和 post请求的分发
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void distributionRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Method and path are read before any branching. pathInfo may be null, and only the
		// non-POST branch checks for that.
		String method = request.getMethod();
		String pathInfo = request.getPathInfo();
		request.getServletPath();

		// A CORS preflight is answered with 200 and no body, relying on the Access-Control headers
		// that doGet has already set.
		if ("OPTIONS".equals(method)) {
			response.setStatus(HttpServletResponse.SC_OK);
		    return;
		}
		
		// Key is read as a request parameter, so it is null when absent. Every equals below is
		// called on the string literal, so a null Key matches nothing.
		String key = request.getParameter("Key");
		
		if("POST".equals(method)) {
			// Only the root path is dispatched for POST. A POST to any other path, or with a
			// missing or unrecognised Key, passes through every branch without any handler writing
			// to the response.
			if ("/".equals(pathInfo)) {
	        	//设备的处理
	        	if("WebQueryOnlineDevice".equals(key)){					//查询在线设备
	        		PhoneAuthHandler.queryOnlineDevices(request, response);
	        	}else if("PhoneCheckAuthorization".equals(key)){		//手机校验设备是否被授权
	        		PhoneAuthHandler.checkAuthorization(request, response);
	        	}else if("PhoneRequestAuthorization".equals(key)){		//手机请求授权
	        		PhoneAuthHandler.requestAuthorization(request, response);
	        	}else if("PhoneDisconnect".equals(key)){				//手机断开连接
	        		// The PhoneDisconnect key is served by notifyWifiChange.
	        		PhoneAuthHandler.notifyWifiChange(request, response);
	        	} else if ("PhoneGetDeviceInfo".equals(key)) { 			//获取手机设备信息
	        		MediaHandler.getSystemInfo(request, response);
	        	}else if ("PhoneRefreshScreen".equals(key)) { 			//获取屏幕显示信息
	        		MediaHandler.refreshScreen(request, response);
	        	}
	        	//音乐
	        	else if ("MusicGetAlbum".equals(key)) {
	        		MediaHandler.getMusicAlbums(request, response);
	        	} else if ("MusicGetList".equals(key)) {
	        		MediaHandler.getMusicList(request, response);
	        	} else if ("MusicImport".equals(key)) {
	        		MediaHandler.listMusicFiles(request, response);
	        	} else if ("MusicDeleteMul".equals(key)) {
	        		MediaHandler.deleteAudioFiles(request, response);
	        	}
	        	//铃声
	        	else if ("RingtoneGetList".equals(key)) {
	        		MediaHandler.getRingtoneList(request, response);
				} else if ("RingtoneSet".equals(key)) {
					MediaHandler.setRingtone(request, response);
				} else if ("RingtoneImport".equals(key)) {
					MediaHandler.listRingtoneFiles(request, response);
				} else if ("RingtoneDeleteMul".equals(key)) {
					MediaHandler.deleteRingtoneFiles(request, response);
				}
	        	//图片
	        	else if ("PhotoGetAlbum".equals(key)) { 				//获取图片相册
	        		MediaHandler.getPhotoAlbums(request, response);
	        	}
	        	else if ("PhotoGetList".equals(key)) { 					//获取图片
	        		MediaHandler.getPhotoList(request, response);
	        	}
	        	else if ("PhoneSetWallpaper".equals(key)) { 			//设置壁纸
	        		MediaHandler.setWallpaper(request, response);
	        	}else if ("PhotoImport".equals(key)) { 					//导入图片
	        		MediaHandler.listPhotoFiles(request, response);
	        	} else if ("PhotoDeleteMul".equals(key)) { 				//批量删除图片
	        		MediaHandler.deletePhotoFiles(request, response);
	        	}
	        	//视频
	        	else if ("VideoGetAlbum".equals(key)) {
	        		MediaHandler.getVideoAlbums(request, response);
	        	} else if ("VideoGetList".equals(key)) {
	        		MediaHandler.getVideoList(request, response);
	        	} else if ("VideoImport".equals(key)) {
	        		MediaHandler.listVideoFiles(request, response);
				} else if ("VideoDeleteMul".equals(key)) {
					MediaHandler.deleteVideoFiles(request, response);
				}
	        	//应用程序
	        	else if ("AppGetList".equals(key)) { 					//已安装应用程序
	        		MediaHandler.getAppList(request, response);	
	        	}  else if ("AppInstall".equals(key)) { 				//安装程序
					MediaHandler.installApp(request, response);
				} else if ("AppUninstall".equals(key)) { 				//卸载程序
					MediaHandler.uninstallApp(request, response);
				} 
	        	
				//其他文件管理
	        	else if ("FileCreateDirectory".equals(key)) {			//创建文件夹
	        		MediaHandler.createDirectory(request, response);
	        	} else if ("FileGetList".equals(key)) { 				//获取文件或文件夹
	        		MediaHandler.getFileList(request, response);
	        	} else if ("FileImport".equals(key)) { 					//导入文件
	        		MediaHandler.listFiles(request, response);
	        	} else if ("FileDelete".equals(key)) { 					//删除文件
	        		MediaHandler.deleteFilesByPath(request, response);
	        	}
	        	//文档
	        	else if ("DocGetAlbum".equals(key)) {
	        		MediaHandler.getDocAlbums(request, response);
	        	} else if ("DocGetList".equals(key)) {
	        		MediaHandler.getDocList(request, response);
	        	} else if ("DocImport".equals(key)) {
	        		MediaHandler.listDocFiles(request, response);
				} else if ("DocDeleteMul".equals(key)) {
					// DocDeleteMul goes to the generic deleteFiles. Each other *DeleteMul key has
					// a handler specific to its type.
					MediaHandler.deleteFiles(request, response);
				}
	        	
	        	//文件压缩下载
				else if ("FileZipExport".equals(key)) { 				//下载zip格式文件
					MediaHandler.exportZipFile(request, response);
				}
				
	        	//联系人
	        	else if ("ContactGroupGetList".equals(key)) { 			//获取联系人组
	        		PhoneRequestHandlers.contactGroupGetList(request, response);
	        	} else if ("ContactAddGroup".equals(key)) { 			//添加联系人组
	        		PhoneRequestHandlers.contactAddGroup(request, response);
	        	} else if ("ContactUpdateGroup".equals(key)) { 			//更新联系人组
	        		PhoneRequestHandlers.contactUpdateGroup(request, response);
	        	} else if ("ContactDeleteGroup".equals(key)) { 			//删除联系人组
	        		PhoneRequestHandlers.contactDeleteGroup(request, response);
	        	} else if ("ContactGetList".equals(key)) { 				//获取联系人列表
	        		PhoneRequestHandlers.contactGetList(request, response);
	        	} else if ("ContactAdd".equals(key)) { 					//添加联系人
	        		PhoneRequestHandlers.contactAdd(request, response);
	        	} else if ("ContactUpdate".equals(key)) { 				//修改联系人
	        		PhoneRequestHandlers.contactUpdate(request, response);
	        	} else if ("ContactDeleteMul".equals(key)) { 			//删除联系人
	        		PhoneRequestHandlers.contactDeleteMul(request, response);
	        	} else if ("CallMake".equals(key)) { 					//呼叫拨号
	        		PhoneRequestHandlers.callMake(request, response);
	        	}
	        	//短信
	        	else if ("MessageGetLatest".equals(key)) {
	        		PhoneRequestHandlers.messageGetLatest(request, response);
	        	} else if ("MessageGetList".equals(key)) {
	        		PhoneRequestHandlers.messageGetList(request, response);
	        	} else if ("MessageDeleteMul".equals(key)) {
	        		PhoneRequestHandlers.messageDeleteMul(request, response);
	        	}  else if ("MessageDeleteMulByThread".equals(key)) {
	        		PhoneRequestHandlers.messageDeleteMulByThread(request, response);
				} else if ("MessageSend".equals(key)) {
					PhoneRequestHandlers.messageSend(request, response);
				} else if ("MessageAdd".equals(key)) {
					PhoneRequestHandlers.messageAdd(request, response);
				}
				
	        	//呼叫
	        	else if ("CallHistoryGetList".equals(key)) { 			//获取通话记录
	        		PhoneRequestHandlers.callHistoryGetList(request, response);
	        	} else if ("CallHistoryDeleteMul".equals(key)) { 		//删除通话记录
	        		PhoneRequestHandlers.callHistoryDeleteMul(request, response);
	        	}
	        	
	        	//屏幕镜像
				else if ("MirrorScreenShot".equals(key)) { 				//屏幕截屏
					// The same screenshot handler can also be reached by a non-POST request to
					// /MirrorScreenShot below.
					ScreenShotHandler.handleScreenShot(request, response);
				}
	        	
	        	//剪切板
	        	else if ("ClipboardGetList".equals(key)) { 				//获取剪切板文本列表
	        		PhoneRequestHandlers.clipboardGetList(request, response);
	        	}  else if ("ClipboardAdd".equals(key)) { 				//添加剪切板文本
	        		PhoneRequestHandlers.clipboardAdd(request, response);
				} else if ("ClipboardDeleteMul".equals(key)) { 			//删除剪切板文本
					PhoneRequestHandlers.clipboardDeleteMul(request, response);
				}
			}
		} else {
			//防止NullPointerException报错
			if (pathInfo == null) {
				return;
			}
			
			// Only the root path with no parameters serves the home page asset. For example, GET /
			// serves the page, but GET /?a=1 skips every check below and ends in serveFile.
			Map<String, String[]> map = request.getParameterMap();
			if ("/".equals(pathInfo) && (map == null || map.size() == 0))
			//首页
			{
				AssetHandler.serveAsset(request, response);
				return;
			}
			
			// These prefix checks send the front end's static resources to AssetHandler.
			// /favicon.png must match exactly, while the other four entries match any path beneath
			// them. Any path not listed here or below reaches serveFile, so a new asset directory
			// has to be added to this condition.
			if(pathInfo.equals("/favicon.png") || pathInfo.startsWith("/webbuild/")
					|| pathInfo.startsWith("/account/") || pathInfo.startsWith("/lib/")
					|| pathInfo.startsWith("/vip/") )
			{
				AssetHandler.serveAsset(request, response);
				return;
			}
			
			//服务器截屏
			if(pathInfo.equals("/MirrorScreenShot"))
			{
				ScreenShotHandler.handleScreenShot(request, response);
				return;
			}
			
			//应用安装包下载
			if(pathInfo.equals("/app"))
			{
				// Serves the installed package of this app, looked up by the context's own package
				// name, whatever the request asks for.
				MediaHandler.downloadAppByPackage(AppCore.getContext().getPackageName(), response);
				return;
			}
			
			//文件上传下载
			MediaHandler.serveFile(request, response);
		}

	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {


		// This must run before any parameter is read, because the servlet API ignores
		// setCharacterEncoding once parameters have been parsed. distributionRequest reads Key
		// only after this point.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// Set on every response before dispatch, so it applies unless a handler replaces it.
		response.setContentType("text/html;charset=UTF-8");

		// The wildcard origin lets browser pages from any origin call this server. The allowed
		// methods cover the OPTIONS preflight that distributionRequest answers.
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Methods", "POST,GET,OPTIONS");

		response.setHeader("Access-Control-Allow-Headers", "Accept, Content-Type, Content-Range, Content-Disposition, Content-Description");

		response.setHeader("Server", "airmore 1.0");

		// The exception is logged with the method and paths, then swallowed. The container never
		// sees it, and no error status is set here.
		try {
			distributionRequest(request, response);
		} catch(Exception e){
			request.getParameter("Key");
			Logger.log("method:"+request.getMethod()+", pathInfo:"+request.getPathInfo()+", servletPath:"+request.getServletPath());

			Logger.exception(e, "request exception");
		}
	}

}
