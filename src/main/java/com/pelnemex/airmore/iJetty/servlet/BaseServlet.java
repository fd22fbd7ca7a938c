/*
 * Base for HTTP servlets: a subclass that overrides doGet answers GET, POST and OPTIONS with that
 * one method, since request and response are passed along unchanged.
 */
package com.pelnemex.airmore.iJetty.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** POST 和 OPTIONS 请求都交给 doGet 统一分发 */
public class BaseServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    @Override
    protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
}
