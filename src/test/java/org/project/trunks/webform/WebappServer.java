package org.project.trunks.webform;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * A copy of src/main/webapp on its own SQLite file, run by a Jetty with JSP on a loopback port as
 * web.xml joins it, for the web framework's tests. Each instance is one HTTP session (a cookie jar).
 */
public class WebappServer {

	private static Server server;
	private static String base;
	private static File db;
	private static Level rootLevel;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** Starts the webapp before the test class and stops it after: {@code @ClassRule public static final ExternalResource SERVER = WebappServer.rule();} */
	public static ExternalResource rule() {
		return new ExternalResource() {
			@Override
			protected void before() throws Exception {
				start();
			}

			@Override
			protected void after() {
				try {
					stop();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	private static void start() throws Exception {
		rootLevel = logLevel(Level.WARN);
		File webapp = Files.createTempDirectory("webapp").toFile();
		FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
		db = new File(webapp, "test.db");
		Files.writeString(new File(webapp, "WEB-INF/classes/db.properties").toPath(), Files.readString(new File(webapp, "WEB-INF/classes/db.properties").toPath()).replaceAll("(?m)^(CONNECT_STRING|DRIVER_CLASS)=.*", "")
				+ "CONNECT_STRING=jdbc:sqlite:" + db.getAbsolutePath() + "\nDRIVER_CLASS=org.sqlite.JDBC\n");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// JSP: the container initializers (JettyJasperInitializer) are found by the annotation configuration
		Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/trunks");
		// the classes are loaded by the webapp, so the bundles of its WEB-INF/classes come first
		context.setExtraClasspath(new File(webapp, "WEB-INF/classes").getAbsolutePath() + ";" +
				new File(new File(WebappServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile(), "classes").getAbsolutePath());
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/trunks/";
	}

	private static void stop() throws Exception {
		server.stop();
		logLevel(rootLevel);
	}

	/** Sets the level of the root logger; returns the one it had. */
	private static Level logLevel(Level level) {
		Logger root = (Logger) org.slf4j.LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
		Level old = root.getLevel();
		root.setLevel(level);
		return old;
	}

	/** The SQLite file of the webapp's db.properties */
	public static File db() {
		return db;
	}

	/** First column of the first row the query finds in the webapp's database, or null */
	public static String query(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath()); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A request for the path under the webapp */
	public HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create(base + path));
	}

	/** Sends the request in this session; returns the page written */
	public String send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	public String get(String path) throws Exception {
		return send(request(path));
	}

	/** The name/value pairs a, then b */
	public static String[] cat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** POSTs the name/value pairs to the path in this session */
	public <T> HttpResponse<T> post(String path, HttpResponse.BodyHandler<T> handler, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		return client.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), handler);
	}
}
