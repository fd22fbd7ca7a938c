/*
 * Wires the server's single context: one AuthorizationFilter in front of all paths, then a
 * WebSocket servlet each for "/channel.do" and "/find.do", with ControllerServlet taking every
 * other path.
 */
package com.pelnemex.transfer.function.jetty.server;

import com.pelnemex.transfer.function.jetty.servlet.ChannelSocketServlet;
import com.pelnemex.transfer.function.jetty.servlet.ControllerServlet;
import com.pelnemex.transfer.function.jetty.servlet.FindSocketServlet;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServletRegistrar {
    public static void registerServlets(ServletContextHandler handler) {
        // The filter runs for direct and forwarded dispatches, so a forward to another path is
        // checked again.
        EnumSet<DispatcherType> all = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);
        handler.addFilter(new FilterHolder(new AuthorizationFilter()), "/*", all);

        handler.addServlet(new ServletHolder(new ChannelSocketServlet()),"/channel.do");
        handler.addServlet(new ServletHolder(new FindSocketServlet()),"/find.do");
        handler.addServlet(new ServletHolder(new ControllerServlet()), "/*");
    }

}
