/*
 * 示例：嵌入式 Jetty 中的一个 Servlet，每个请求都经 ValidationTool.Validation(request, response) 校验。
 */
package com.welravio.example;

import com.welravio.util.DES;
import com.welravio.validation.ValidationTool;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Servlet that answers each GET in plain UTF-8 text: once ValidationTool.Validation has checked
 * the request, it prints the login name, department id and DES-decoded redirect URL on success, or
 * the tool's logs on failure; main hosts it on embedded Jetty.
 */
public class ExampleServer extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ValidationTool tool = new ValidationTool();
		boolean isok = tool.Validation(request, response);
		// Set before getWriter is called, so the writer encodes UTF-8.
		response.setContentType("text/plain;charset=UTF-8");
		if (isok)
			response.getWriter().println(tool.getUserLoginName(request) + " " + tool.getDeptId(request) + " "
					+ new DES().ComplexDecode(tool.GetRedirectUrl(request)));
		else
			response.getWriter().println(tool.GetLogs());
	}

	public static void main(String[] args) throws Exception {
		// Bound to loopback only, so other machines cannot connect.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8090));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(ExampleServer.class, "/");
		server.setHandler(context);
		server.start();
		// Blocks main until the server stops.
		server.join();
	}
}
