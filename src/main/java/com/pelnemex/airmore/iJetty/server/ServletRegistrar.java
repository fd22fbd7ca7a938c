/*
 * Sets up the web server's routes: AuthFilter runs in front of every path, the channel and mirror
 * socket servlets get their own paths, and ControllerServlet takes all the other paths.
 */
package com.pelnemex.airmore.iJetty.server;

import com.pelnemex.airmore.iJetty.servlet.ChannelSocketServlet;
import com.pelnemex.airmore.iJetty.servlet.ControllerServlet;
import com.pelnemex.airmore.iJetty.servlet.MirrorSocketServlet;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServletRegistrar {

    public static void registerHandlers(ServletContextHandler handler) {
        // Only direct and forwarded dispatches pass through the filter; include and error
        // dispatches skip it.
        final EnumSet<DispatcherType> all = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);
        FilterHolder temp = new FilterHolder(new AuthFilter());
        handler.addFilter(temp, "/*", all);
        handler.addServlet(new ServletHolder(new ChannelSocketServlet()), "/channel.do");
        handler.addServlet(new ServletHolder(new MirrorSocketServlet()), "/mirror.do");
        handler.addServlet(new ServletHolder(new ControllerServlet()), "/*");
    }

}
