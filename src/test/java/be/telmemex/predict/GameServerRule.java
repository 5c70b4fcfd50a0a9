package be.telmemex.predict;

import be.telmemex.predict.manager.DataManager;
import be.telmemex.predict.server.PredictServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.project.trunks.connection.ApplicationProperties;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;

/**
 * The game server stand-in (be.telmemex.predict.server.PredictServer) for the app's Robolectric
 * tests: <code>@ClassRule public static final GameServerRule server = new GameServerRule();</code>
 * starts it once per test class, in a JVM of its own, on a free port with a fresh database (its
 * seed: Euro 2024 after game week 2, marie/marie2024, squad key office...), points the app at it
 * and stops it after the class. Files: target/game-server/PORT.db, .log, .properties.
 */
public class GameServerRule extends ExternalResource
{
	static final File DIR = new File("target/game-server").getAbsoluteFile();

	Process process;
	int port;

	@Override
	protected void before() throws Throwable
	{
		port = freePort();
		DIR.mkdirs();
		File db = new File(DIR, port + ".db");
		db.delete();
		System.setProperty(PredictServer.DB_PROPERTY, db.getPath());
		process = PredictServer.launch(port, new File(DIR, port + ".log"));
		// the settings reader (commons-configuration2) logs at DEBUG until the app configures logback
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
		pointAppAt(url());
		stopLeftSyncs();
	}

	@Override
	protected void after()
	{
		process.destroy();
		System.clearProperty("spring.config.location");
		forgetSettings();
	}

	/** The server's root, http://127.0.0.1:PORT/. */
	public String url()
	{
		return "http://127.0.0.1:" + port + "/";
	}

	/** What the server logged so far (one line per call, e.g. "loadRef(marie) - 9 list(s) sent"). */
	public String log() throws Exception
	{
		return Files.readString(new File(DIR, port + ".log").toPath());
	}

	/**
	 * Points the app's WEB_APP_URL at url: a properties file named by -Dspring.config.location
	 * (also for a server that does not answer: {@link #freePort()}).
	 */
	public static void pointAppAt(String url) throws Exception
	{
		File config = new File(DIR, "app-" + url.replaceAll("\\D", "") + ".properties");
		Files.writeString(config.toPath(), "WEB_APP_URL=" + url + "\n");
		System.setProperty("spring.config.location", config.getPath());
		forgetSettings();
	}

	/** The app keeps each setting once read. */
	static void forgetSettings()
	{
		ReflectionHelpers.<Map<?, ?>> getStaticField(ApplicationProperties.class, "propertyCache").clear();
	}

	/**
	 * Ends the syncs an earlier test left running: one retrying an absent server every 15 s
	 * (DataManager.checkConnection) would mark the session of a later test disconnected.
	 */
	static void stopLeftSyncs()
	{
		Thread.getAllStackTraces().forEach((thread, frames) -> {
			if (Arrays.stream(frames).anyMatch(f -> f.getClassName().equals(DataManager.class.getName())))
				thread.interrupt();
		});
	}

	/** A port nothing listens on. */
	public static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return socket.getLocalPort();
		}
	}
}
