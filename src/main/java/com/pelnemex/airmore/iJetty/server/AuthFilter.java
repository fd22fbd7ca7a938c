/*
 * A servlet filter that lets a fixed set of requests through unchecked. All other requests get
 * through only from the authorized client while its session is fresh. The unchecked requests are
 * the authorization and discovery Key values, the channel and mirror endpoints, a root GET with no
 * parameters, the static resource paths, /app and GET requests under /smb=. Every other request is
 * checked against WebService.remoteAddress and WebService.lastRequestTime. A match refreshes the
 * timestamp, so the window slides with each request; a mismatch ends with 401.
 */
package com.pelnemex.airmore.iJetty.server;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {

    @Override
    public void destroy() {

    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        String requestURI = httpRequest.getRequestURI();
        String clientRemoteAddress = httpRequest.getRemoteAddr();
        String pathInfo = httpRequest.getPathInfo();
        String method = httpRequest.getMethod();
        Map<String, String[]> parameterMap = httpRequest.getParameterMap();

        // Handshake keys pass on any path, so a client can ask for and check authorization before
        // it has it.
        String key = httpRequest.getParameter("Key");
        if ("PhoneCheckAuthorization".equals(key) || "PhoneRequestAuthorization".equals(key)
                || "PhoneDisconnect".equals(key) || "WebQueryOnlineDevice".equals(key)) {
            chain.doFilter(request, response);
            return;
        }

        //通道请求
        if ("/channel.do".equals(requestURI) || "/mirror.do".equals(requestURI)) {
            chain.doFilter(request, response);
            return;
        }

        //首页面请求
        if ("/".equals(pathInfo) && "GET".equals(method)) {
            // Any query or form parameter on the root GET makes it an API call, which needs
            // authorization.
            if (parameterMap == null || parameterMap.size() == 0) {
                chain.doFilter(request, response);
                return;
            }
        }

        //资源请求
        if (pathInfo.equals("/favicon.png") || pathInfo.startsWith("/webbuild/") || pathInfo.startsWith("/account/")
                || pathInfo.startsWith("/lib/") || pathInfo.startsWith("/vip/")) {
            chain.doFilter(request, response);
            return;
        }
        if (pathInfo.equals("/app")) {
            chain.doFilter(request, response);
            return;
        }

        if (pathInfo.startsWith("/smb=") && "GET".equals(method)) {
            chain.doFilter(request, response);
            return;
        }

        //其他请求，判断请求的设备地址ip是已授权，且距上次请求未超过12小时
        long requestTime = System.currentTimeMillis();
        // Example: if the last accepted request was at t, a request from the authorized address at
        // t + 43200000 ms passes and one at t + 43200001 ms is rejected; a request from any other
        // address is rejected whatever the time.
        if (!WebService.remoteAddress.equals(clientRemoteAddress) || requestTime - WebService.lastRequestTime > 43200000L) {
            // The chain is not called, so no servlet sees the request.
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // Only accepted requests move the window forward; rejected requests leave the timestamp as
        // it was.
        WebService.lastRequestTime = requestTime;
        
        chain.doFilter(request, response);

    }

    @Override
    public void init(FilterConfig arg0) throws ServletException {

    }

}
