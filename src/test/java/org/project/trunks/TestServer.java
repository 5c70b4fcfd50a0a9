package org.project.trunks;

import java.io.File;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.project.trunks.connection.DBManager;
import org.project.trunks.filter.ThreadLocalFilter;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * The framework joined as web.xml joins it (ThreadLocalFilter on /*, SessionManager listener, the
 * servlets) in an embedded Jetty whose webapp folder holds the test definitions (webtest/xml). Every
 * *.jsp answers its own path, so a dispatch shows as "/xxxPage.jsp" and an error as a message page.
 * Test code runs inside a real request through {@link #run}; each instance is one HTTP session.
 * The database is the one of db.properties (managerFactory CONNECTION_MANAGER), reset by {@link #resetDb}.
 */
public class TestServer {

	public interface Body {
		void run(HttpServletRequest req, HttpServletResponse res) throws Exception;
	}

	/** A test class on this server: started for the class, a fresh database and a session of demo (USER) before each test. */
	public abstract static class WithUser {

		protected TestServer user;

		@BeforeClass
		public static void startServer() throws Exception {
			start();
		}

		@AfterClass
		public static void stopServer() throws Exception {
			stop();
		}

		@Before
		public void resetDbAndLogin() throws Exception {
			resetDb();
			user = login("demo", "USER");
		}
	}

	private static Server server;
	private static String base;
	private static Body body;
	private static Throwable failure;
	private static Level rootLevel;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static void start() throws Exception {
		rootLevel = logLevel(Level.ERROR);
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setResourceBase(new File(TestServer.class.getResource("/webtest").toURI()).getAbsolutePath());
		ctx.addEventListener(new SessionManager());
		ctx.addFilter(ThreadLocalFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		for (String s : new String[] {"InitServlet", "ListServlet", "CompleteFormServlet"})
			ctx.addServlet("org.project.trunks.webform.action." + s, "/" + s);
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) {
				try {
					body.run(req, res);
				} catch (Throwable t) {
					failure = t;
				}
			}
		}), "/run");
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
				res.getWriter().print(req.getServletPath());
			}
		}), "*.jsp");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	public static void stop() throws Exception {
		server.stop();
		logLevel(rootLevel);
	}

	/** Sets the level of the root logger; returns the one it had. */
	public static Level logLevel(Level level) {
		Logger root = (Logger) org.slf4j.LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		Level old = root.getLevel();
		root.setLevel(level);
		return old;
	}

	/** A session of a user with this login and profile, created and registered as a login does. */
	public static TestServer login(String login, String profile) throws Exception {
		TestServer t = new TestServer();
		t.run((req, res) -> {
			GenericUserSession us = new GenericUserSession(req, login, "1", profile);
			req.getSession().setAttribute("Session", us);
			SessionManager.getInstance().addSession(us);
		});
		return t;
	}

	/** POSTs the name/value pairs to the servlet; returns the page written. */
	public String post(String servlet, String... params) throws Exception {
		return post(client, base + servlet, HttpResponse.BodyHandlers.ofString(), params).body();
	}

	/** POSTs the name/value pairs as a form to the url through the client; returns its response. */
	public static <T> HttpResponse<T> post(HttpClient client, String url, HttpResponse.BodyHandler<T> handler, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return client.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), handler);
	}

	/** Runs b inside a request of this session carrying the parameters; rethrows its failure. */
	public synchronized void run(Body b, String... params) throws Exception {
		body = b;
		failure = null;
		post("run", params);
		if (failure instanceof Error)
			throw (Error) failure;
		if (failure != null)
			throw (Exception) failure;
	}

	public static void resetDb() throws Exception {
		sql("DROP TABLE IF EXISTS ITEM", "DROP TABLE IF EXISTS CATEGORY",
				"CREATE TABLE CATEGORY (CAT_ID INTEGER PRIMARY KEY, CAT_CODE TEXT NOT NULL, CAT_LABEL TEXT NOT NULL)",
				"CREATE TABLE ITEM (ITEM_ID INTEGER PRIMARY KEY, ITEM_NAME TEXT NOT NULL, CAT_ID INTEGER, PRICE NUMERIC, BOUGHT TEXT, DELETED TEXT)",
				"INSERT INTO CATEGORY VALUES (1, 'FRU', 'Fruit'), (2, 'VEG', 'Vegetable')",
				"INSERT INTO ITEM VALUES (1, 'Apple', 1, 1.2, '2024-01-05', NULL), (2, 'Banana', 1, 10.5, NULL, NULL), (3, 'Leek', 2, NULL, NULL, 'Y')");
	}

	/** Runs the statements on a connection of the project's DBManager and commits. */
	public static void sql(String... statements) throws Exception {
		DBManager dbm = new DBManager();
		Connection c = dbm.getConnection();
		try (Statement st = c.createStatement()) {
			for (String s : statements)
				st.executeUpdate(s);
			c.commit();
		} finally {
			dbm.closeConnection(c);
		}
	}

	/** First column of the rows of the query, joined by ',' (null as "null"). */
	public static String query(String sql) throws Exception {
		DBManager dbm = new DBManager();
		Connection c = dbm.getConnection();
		StringBuilder sb = new StringBuilder();
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(1));
		} finally {
			dbm.closeConnection(c);
		}
		return sb.toString();
	}
}
