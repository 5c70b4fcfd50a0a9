/*
 * STAND-IN for the prediction game's server, written for this project: the game's server is not
 * part of this code.
 */
package be.telmemex.predict.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.mobile.webservices.api.v1.data.ResponseDTO;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the calls of the Android app (be.telmemex.predict.webservices.client.ApiService and
 * org.project.trunks.mobile.webservices.client.TrunksApiService) and serves the pages the app
 * opens in a browser or a WebView, on http://127.0.0.1:&lt;port&gt;/ (the app's WEB_APP_URL). Its
 * data lives in a SQLite database created from schema.sql and seed.sql (PredictDatabase); the
 * lists the app downloads and the predictions it sends go through the framework's server half
 * (webform definitions of xml/, WebFormManager, TComplexFormMobileDTO, WebFormDBManager.mergeData).
 * <br>
 * The framework reads its settings (db.properties, application.properties,
 * managerFactory.properties) from the working directory: the server therefore runs in a JVM of its
 * own whose working directory is this folder, {@link #launch(int, File)} starts it.
 * <br>
 * Start (from the project folder): <code>mvn -q compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=be.telmemex.predict.server.PredictServer [-Dexec.args=PORT]</code>, port 8089
 * by default; system properties predict.server.db for the database file (default
 * target/predict-server.db; deleted, it is created again) and predict.server.home for this
 * folder.
 */
public class PredictServer
{
	private static final Log log = LogFactory.getLog(PredictServer.class);

	public static final int DEFAULT_PORT = 8089;
	public static final String HOME_PROPERTY = "predict.server.home";
	public static final String DB_PROPERTY = "predict.server.db";
	private static final String SERVE = "--serve";

	static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * PORT [--serve]: without --serve, starts the server in a JVM of its own (see launch) and waits
	 * for it; with --serve, serves in this JVM, whose working directory must be this folder.
	 */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		if (args.length > 1 && args[1].equals(SERVE))
		{
			start(port);
			// it ends with the JVM that launched it, also one that could not run its shutdown hooks
			ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
			return;
		}
		System.exit(launch(port, null).waitFor());
	}

	/**
	 * Starts the server in a new JVM (same class path, working directory = this folder), stopped
	 * when this JVM ends, and returns once it accepts connections on 127.0.0.1:port.
	 *
	 * @param log file its output is appended to, null to share this JVM's output
	 */
	public static Process launch(int port, File log) throws Exception
	{
		// a server left running on the port would answer in place of this one
		try (ServerSocket free = new ServerSocket(port, 1, InetAddress.getLoopbackAddress()))
		{
		}
		File home = new File(System.getProperty(HOME_PROPERTY, "stubs/be/telmemex/predict/server")).getAbsoluteFile();
		File db = new File(System.getProperty(DB_PROPERTY, "target/predict-server.db")).getAbsoluteFile();
		db.getParentFile().mkdirs();
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(getClassPath());
		command.add("-D" + DB_PROPERTY + "=" + db);
		command.add("-Dlogback.configurationFile=" + new File(home, "logback.xml"));
		command.add(PredictServer.class.getName());
		command.add(String.valueOf(port));
		command.add(SERVE);
		ProcessBuilder builder = new ProcessBuilder(command).directory(home).inheritIO();
		if (log != null)
			builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
		Process process = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// the new JVM needs a few seconds (and the creation of the database the first time)
		for (int i = 0; i < 600; i++)
		{
			if (!process.isAlive())
				throw new IOException("PredictServer stopped at start (exit code " + process.exitValue() + ")");
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
			{
				return process;
			}
			catch (IOException e)
			{
				Thread.sleep(100);
			}
		}
		process.destroy();
		throw new IOException("PredictServer does not answer on port " + port);
	}

	/**
	 * Class path of this class's loaders (exec:java and Robolectric load classes through
	 * URLClassLoaders), else java.class.path.
	 */
	private static String getClassPath() throws Exception
	{
		Set<String> entries = new LinkedHashSet<String>();
		for (ClassLoader cl = PredictServer.class.getClassLoader(); cl != null; cl = cl.getParent())
		{
			if (cl instanceof URLClassLoader)
			{
				for (URL url : ((URLClassLoader) cl).getURLs())
				{
					if (url.getProtocol().equals("file"))
						entries.add(Paths.get(url.toURI()).toString());
				}
			}
		}
		return entries.isEmpty() ? System.getProperty("java.class.path") : String.join(File.pathSeparator, entries);
	}

	/**
	 * Serves on 127.0.0.1:port in this JVM (one request at a time), after creating the database if
	 * needed.
	 */
	public static HttpServer start(int port) throws Exception
	{
		// the framework's DTOs log each list they build through java.util.logging
		java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
		PredictDatabase.init();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", PredictServer::handle);
		server.start();
		log.info("<<<< PredictServer - listening on http://127.0.0.1:" + port + "/");
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> query = getQuery(exchange);
		log.info("<<<< PredictServer - " + exchange.getRequestMethod() + " /" + path);
		try
		{
			switch (path)
			{
				case "api/v1/predict/checkConnection":			json(exchange, GameApi.checkConnection()); break;
				case "login":									json(exchange, GameApi.login(exchange)); break;
				case "api/v1/predict/addParticipant":			json(exchange, GameApi.addParticipant(exchange)); break;
				case "api/v1/predict/updateUserInfo_p":			json(exchange, GameApi.updateUserInfo(exchange)); break;
				case "api/v1/predict/createSquad":				json(exchange, GameApi.createSquad(query)); break;
				case "api/v1/predict/joinSquad":				json(exchange, GameApi.joinSquad(query)); break;
				case "api/v1/predict/joinSquadWithCode":		json(exchange, GameApi.joinSquadWithCode(query)); break;
				case "api/v1/predict/leaveSquad":				json(exchange, GameApi.leaveSquad(query)); break;
				case "api/v1/predict/loadREF_zippedAndBase64encodedList":	json(exchange, MobileWebformApi.loadRef(query, exchange)); break;
				case "trunks/mobile/webform/getListData_zippedAndBase64encoded":	json(exchange, MobileWebformApi.getListData(query, exchange)); break;
				case "trunks/mobile/webform/mergeData":			json(exchange, MobileWebformApi.mergeData(query, exchange)); break;
				case "ForgottenPwd":							html(exchange, 200, GamePages.forgottenPwd(query)); break;
				case "_rules.jsp":								html(exchange, 200, GamePages.rules(query)); break;
				case "__match_detail.jsp":						html(exchange, 200, GamePages.matchDetail(query)); break;
				case "__top4_detail.jsp":						html(exchange, 200, GamePages.top4Detail(query)); break;
				// the menu's sponsor banner: an ad service is not rebuilt, an empty page stands for it
				case "__sponsoring_banner.jsp":					html(exchange, 200, GamePages.page("", "")); break;
				default:										html(exchange, 404, GamePages.page("Not found", "<p>No page /" + GamePages.escape(path) + " here.</p>"));
			}
		}
		catch (Throwable t)
		{
			log.error("<<<< PredictServer - /" + path + " - ERROR", t);
			html(exchange, 500, GamePages.page("Error", "<p>" + GamePages.escape(String.valueOf(t.getMessage())) + "</p>"));
		}
	}

	/**
	 * Decoded parameters of the query string.
	 */
	private static Map<String, String> getQuery(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int pos = pair.indexOf('=');
				String name = URLDecoder.decode(pos < 0 ? pair : pair.substring(0, pos), StandardCharsets.UTF_8);
				query.put(name, pos < 0 ? "" : URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static <T> T readBody(HttpExchange exchange, Class<T> type) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			return JSON.readValue(in, type);
		}
	}

	private static void json(HttpExchange exchange, ResponseDTO<?> response) throws IOException
	{
		send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(response));
	}

	private static void html(HttpExchange exchange, int code, String page) throws IOException
	{
		send(exchange, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * The call worked: status "success", no message.
	 */
	static <T> ResponseDTO<T> success(T data)
	{
		ResponseDTO<T> response = new ResponseDTO<T>();
		response.setStatus("success");
		response.setData(data);
		return response;
	}

	/**
	 * The server refuses what was asked: status "success" with a message, which the app shows
	 * (its callers take any message other than "OK" as an error).
	 */
	static <T> ResponseDTO<T> refused(String message)
	{
		ResponseDTO<T> response = new ResponseDTO<T>();
		response.setStatus("success");
		response.setMessage(message);
		return response;
	}

	/**
	 * Status "error" with a message: the registration and account screens look the message up
	 * as a string resource name (MSG_REGISTER_UK_LOGIN...).
	 */
	static <T> ResponseDTO<T> error(String message)
	{
		ResponseDTO<T> response = new ResponseDTO<T>();
		response.setStatus("error");
		response.setMessage(message);
		return response;
	}
}
