/*
 * Gates every request to the embedded Jetty server before it reaches a servlet. A request that
 * names both a module and a package is dropped unless PackageConfig accepts both. Three "Key"
 * values then pass freely, "/channel.do" passes while there is room for another device, and
 * "/find.do" passes only while paused or while no device is connected. Everything else must come
 * from an IP held by ConnectedDeviceManager. Those requests also refresh
 * TransferWebService.lastRequestTime, and any others are answered with 401.
 */
package com.pelnemex.transfer.function.jetty.server;

import android.text.TextUtils;
import android.util.Log;

import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfoWrapper;
import app.transfer.config.PackageConfig;
import app.transfer.manager.PersistDataManager;
import app.file.util.AppInfo;

import com.pelnemex.common.logger.Logger;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthorizationFilter implements Filter {

    /**
     * 验证客户端IP 是否可以连接服务器
     */
    public boolean isClientIpAllowed(String clientIP) {
        boolean isAllow = false;

        // Scans the connected devices in order and stops at the first whose ip exactly equals the
        // remote address; null entries are logged and skipped, and an empty list yields false.
        for (ConnectInfoWrapper wrapper : ConnectedDeviceManager.getInstance().getDevices()) {
            if (wrapper != null) {
                Log.i("AuthorizationFilter", "isClientIP :" + wrapper.ip);
                if (clientIP.equals(wrapper.ip)) {
                    isAllow = true;
                    break;
                }
            } else {
                Log.d("AuthorizationFilter", "isClientIP info == null");
            }
        }


        return isAllow;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;

        String currentURI = httpServletRequest.getRequestURI();
        String currentIP = httpServletRequest.getRemoteAddr();
        String key = httpServletRequest.getParameter("Key");
        String module = httpServletRequest.getParameter("module");
        String pkg = httpServletRequest.getParameter("pkg");

        Logger.debug("AuthorizationFilter", "doFilter uri:" + currentURI);

        // The package check applies only when both parameters are non-empty; if either is missing
        // the request falls through to the key and URI checks below.
        if (!TextUtils.isEmpty(module) && !TextUtils.isEmpty(pkg)) {
            if (!PackageConfig.getInstance().isTransferFunction(module) || !PackageConfig.getInstance().isOwnPackage(pkg)) {
                Log.d("AuthorizationFilter", "拦截");
                // Returning here neither calls the chain nor sets a status, so no servlet runs for
                // this request.
                return;
            }
        }

        // These keys skip the IP check, so a device that is not yet in the connected list can
        // still reach them.
        if ("GetUserPortrait".equals(key)
                || "GetUserInfo".equals(key)
                || "PhoneRequestAuthorization".equals(key)) {
            filterChain.doFilter(servletRequest, servletResponse);
        } else if ("/channel.do".equals(currentURI) && ConnectedDeviceManager.getInstance().getDeviceCount() < AppInfo.threadCount) {
            filterChain.doFilter(servletRequest, servletResponse);
        } else if ("/find.do".equals(currentURI)) {
            // With no device connected, or while isPaused is set, discovery requests pass;
            // otherwise they are dropped without a status.
            if (PersistDataManager.getInstance().isPaused || ConnectedDeviceManager.getInstance().getDeviceCount() < 1) {
                filterChain.doFilter(servletRequest, servletResponse);
            } else {
                return;
            }
        } else {
            long currentTime = System.currentTimeMillis();

            if (!isClientIpAllowed(currentIP)) {
                Logger.debug("AuthorizationFilter", " 被拦截了IP不在列表中");
                httpServletResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            } else {
                // Only requests that passed the IP check update the shared timestamp, in
                // milliseconds taken just before the check.
                TransferWebService.lastRequestTime = currentTime;

                filterChain.doFilter(servletRequest, servletResponse);
            }
        }
    }

    @Override
    public void destroy() {

    }
}
