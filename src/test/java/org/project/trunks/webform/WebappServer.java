package org.project.trunks.webform;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;
import org.project.trunks.TestServer;

import ch.qos.logback.classic.Level;

/**
 * A copy of src/main/webapp on its own SQLite file, run by a Jetty with JSP on a loopback port as
 * web.xml joins it, for WebFrameworkTest and ReportTest. Each instance is one HTTP session (a cookie jar).
 */
class WebappServer {

	private static Server server;
	private static String base;
	private static File db;
	private static Level rootLevel;
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/** Starts the webapp before the test class and stops it after: {@code @ClassRule public static final ExternalResource SERVER = WebappServer.rule();} */
	static ExternalResource rule() {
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
		rootLevel = TestServer.logLevel(Level.WARN);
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
		TestServer.logLevel(rootLevel);
	}

	/** The SQLite file of the webapp's db.properties */
	static File db() {
		return db;
	}

	/** A request for the path under the webapp */
	HttpRequest.Builder request(String path) {
		return HttpRequest.newBuilder(URI.create(base + path));
	}

	/** Sends the request in this session; returns the page written */
	String send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	String get(String path) throws Exception {
		return send(request(path));
	}

	/** POSTs the name/value pairs to the path in this session */
	<T> HttpResponse<T> post(String path, HttpResponse.BodyHandler<T> handler, String... params) throws Exception {
		return TestServer.post(client, base + path, handler, params);
	}
}
