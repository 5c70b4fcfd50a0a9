package be.telmemex.predict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import be.telmemex.predict.activity.SplashScreenActivity;
import be.telmemex.predict.server.PredictServer;
import be.telmemex.predict.user.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.sqlite.SQLiteManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher, and lets a person use it
 * from the console as on a phone (commands may be piped on stdin). After each command it prints the
 * screen: the activity, its texts, fields, buttons and lists with their ids, the dialog shown and new
 * toasts. Run with exec:java (see README); the Robolectric part runs as a JUnit class. The game
 * server stand-in starts first, in a JVM of its own; tests drive the same phone, a rule of theirs (AccountJobsTest).
 */
public class ConsoleStart
{
	static final String HELP = "commands: show | type <id> <text> | tap <id or text> | select <id> <n> | back"
			+ " | start <Activity> | restart | wait [seconds] | quit   (the 2nd view of id X is X#1)";

	public static void main(String[] args) throws Exception
	{
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		startServer();
		Result result = JUnitCore.runClasses(Phone.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Starts the game server stand-in on the port of WEB_APP_URL (127.0.0.1), its log in
	 * target/predict-server.log, unless something already answers there (a server started apart).
	 */
	static void startServer() throws Exception
	{
		// the settings reader (commons-configuration2) logs at DEBUG until the app configures logback
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
		URL url = new URL(ApplicationProperties.getProperty("WEB_APP_URL"));
		if (!url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost"))
			return;
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), url.getPort()))
		{
			System.out.println("(the game server already answers on port " + url.getPort() + ")");
		}
		catch (IOException e)
		{
			File log = new File("target/predict-server.log");
			System.out.println("(starting the game server stand-in on port " + url.getPort() + ", its log: " + log + ")");
			PredictServer.launch(url.getPort(), log);
		}
	}

	/** The phone: its back stack of screens, each with the request code it was started for. */
	@RunWith(RobolectricTestRunner.class)
	public static class Phone extends ExternalResource
	{
		record Screen(ActivityController<? extends Activity> c, int requestCode) {}

		final List<Screen> stack = new ArrayList<>();
		final AtomicInteger running = new AtomicInteger();
		final Application app = RuntimeEnvironment.getApplication();
		final Map<String, Integer> seen = new HashMap<>(); // ids shown so far: the second X is X#1
		int toasts = 0;
		final ExecutorService pool = Executors.newCachedThreadPool();
		boolean silent; // no screen printed (tests)

		/** Starts the app from the manifest's launcher; AsyncTasks run on threads counted so that a command waits for them. */
		void boot()
		{
			ShadowPausedAsyncTask.overrideExecutor(r -> {
				running.incrementAndGet();
				pool.execute(() -> { try { r.run(); } finally { running.decrementAndGet(); } });
			});
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		}

		/**
		 * A new phone for each test (<code>@Rule public final Phone phone = new Phone();</code>): the
		 * app's statics as at its first start (Robolectric gives a new database), no screen printed,
		 * the app started from the launcher and settled.
		 */
		@Override
		protected void before() throws InterruptedException
		{
			ReflectionHelpers.setStaticField(SQLiteManager.class, "firstTime", true);
			ReflectionHelpers.setStaticField(UserSession.class, "_instance", null);
			UserSession.getInstance();
			SplashScreenActivity.hmUser = null;
			silent = true;
			boot();
			settle(0);
		}

		/** Ends the AsyncTask threads of the test. */
		@Override
		protected void after()
		{
			pool.shutdownNow();
		}

		/** Types the login and password on the login screen and taps connect. */
		void logIn(String login, String pwd) throws Exception
		{
			play("type txt_username " + login, "type txt_password " + pwd, "tap btn_connect");
		}

		/** Logs in and chooses a competition of the league menu (0 World Cup 2026, 1 Euro 2024); its sync ends on the competition's menu. */
		void logInAndSync(String login, String pwd, int competition) throws Exception
		{
			logIn(login, pwd);
			play("select gridView " + competition);
			awaitScreen(be.telmemex.predict.activity.main.MenuActivity.class);
		}

		/** Asserts the screen on top is an activity of that class. */
		void assertScreen(Class<?> expected)
		{
			assertEquals(expected, top().getClass());
		}

		/** Asserts that screen once the work of its own thread is done (the sync and support screens; 30 s at most). */
		void awaitScreen(Class<?> expected) throws InterruptedException
		{
			for (int i = 0; i < 300 && top().getClass() != expected; i++)
				settle(100);
			assertScreen(expected);
		}

		/** The text of the view of that id (see {@link #find(String)}). */
		String text(String id)
		{
			return ((TextView) find(id)).getText().toString();
		}

		/** The message of the dialog shown, or null. */
		String alertMessage()
		{
			Dialog dialog = dialog();
			return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		}

		/** The text of the latest toast (of its views for a custom one). */
		String latestToast()
		{
			Toast toast = ShadowToast.getLatestToast();
			return toast.getView() != null ? texts(toast.getView()).replace("\"", "").trim() : ShadowToast.getTextOfLatestToast();
		}

		/** Runs console commands from a test; a command that fails throws. */
		void play(String... lines) throws Exception
		{
			for (String line : lines)
			{
				String[] w = line.split("\\s+", 3);
				if (!w[0].equals("wait") && !command(w))
					throw new IllegalArgumentException(line);
				settle(w[0].equals("wait") ? Long.parseLong(w[1]) * 1000 : 0);
			}
		}

		@Test
		public void run() throws Exception
		{
			System.out.println(HELP);
			boot();
			settle(0);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			boolean typed = System.console() != null; // else commands come piped, and are echoed
			for (String line; !stack.isEmpty() && (line = prompt(typed, in)) != null; )
			{
				String[] w = line.trim().split("\\s+", 3);
				if (!typed && !w[0].isEmpty())
					System.out.println("> " + line.trim());
				if (w[0].equals("quit"))
					break;
				long wait = 0;
				try
				{
					if (w[0].equals("wait"))
						wait = w.length > 1 ? Long.parseLong(w[1]) * 1000 : 5000;
					else if (!w[0].isEmpty() && !w[0].equals("show") && !command(w))
						System.out.println(HELP);
				}
				catch (Throwable t)
				{
					System.out.println("! " + t);
				}
				settle(wait);
			}
			if (stack.isEmpty())
				System.out.println("(the app is closed)");
			pool.shutdownNow();
		}

		String prompt(boolean typed, BufferedReader in) throws Exception
		{
			System.out.print(typed ? "> " : "");
			System.out.flush();
			return in.readLine();
		}

		boolean command(String[] w) throws Exception
		{
			Activity top = top();
			if (w[0].equals("back"))
			{
				if (dialog() != null)
					dialog().onBackPressed();
				else
					for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
						top.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				return true;
			}
			if (w[0].equals("restart")) // the app killed and started again from the launcher: its data stays
			{
				while (!stack.isEmpty())
					stack.remove(stack.size() - 1).c().pause().stop().destroy();
				open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
				return true;
			}
			if (w.length < 2)
				return false;
			if (w[0].equals("start")) // as adb's "am start -n"
			{
				for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
					if (a.name.equals(w[1]) || a.name.endsWith("." + w[1]))
					{
						top.startActivity(new Intent().setClassName(app, a.name));
						return true;
					}
				throw new IllegalArgumentException("no activity '" + w[1] + "' in the manifest");
			}
			View v = find(w[0].equals("tap") && w.length > 2 ? w[1] + " " + w[2] : w[1]);
			if (v == null)
				throw new IllegalArgumentException("no view '" + w[1] + "' on the screen");
			if (w[0].equals("type"))
			{
				if (!v.isEnabled())
					throw new IllegalStateException("'" + w[1] + "' is disabled");
				v.requestFocus();
				((TextView) v).setText(w.length > 2 ? w[2] : "");
			}
			else if (w[0].equals("tap") && v instanceof Spinner s)
			{
				StringBuilder out = new StringBuilder("choices (select " + w[1] + " <n>):\n");
				choices(s, out, "  ");
				System.out.print(out);
			}
			else if (w[0].equals("tap"))
			{
				while (!v.isClickable() && v.getParent() instanceof View)
					v = (View) v.getParent();
				if (!v.isEnabled())
					throw new IllegalStateException("'" + w[1] + "' is disabled");
				v.performClick();
			}
			else if (w[0].equals("select") && v instanceof AdapterView<?> a && w.length > 2)
			{
				int n = Integer.parseInt(w[2]);
				if (a instanceof Spinner)
					a.setSelection(n);
				else
					a.performItemClick(a.getAdapter().getView(n, null, a), n, a.getAdapter().getItemId(n));
			}
			else
				return false;
			return true;
		}

		/** Runs the main looper (delayed work included) and follows the screens until all is quiet, then shows. */
		void settle(long wait) throws InterruptedException
		{
			long start = System.currentTimeMillis(), quiet = start;
			while (!stack.isEmpty())
			{
				ShadowLooper.shadowMainLooper().runToEndOfTasks();
				long now = System.currentTimeMillis();
				if (follow() || running.get() > 0)
					quiet = now;
				else if (now - quiet > 100 && now - start >= wait || now - start > wait + 60000)
					break;
				Thread.sleep(20);
			}
			if (!silent)
				show();
		}

		/** Builds the activities started since the last look and drops the finished ones. */
		boolean follow()
		{
			List<IntentForResult> started = new ArrayList<>();
			for (IntentForResult i; (i = shadowOf(top()).getNextStartedActivityForResult()) != null; )
				started.add(0, i);
			started.forEach(i -> open(i.intent, i.requestCode));
			boolean moved = !started.isEmpty();
			for (int k = stack.size() - 1; k >= 0; k--)
				if (stack.get(k).c().get().isFinishing())
				{
					close(k);
					moved = true;
				}
			return moved;
		}

		void open(Intent intent, int requestCode)
		{
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: ri != null && ri.activityInfo.packageName.equals(app.getPackageName()) ? ri.activityInfo.name : null;
			if (name == null)
			{
				Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's
				System.out.println("[another app] " + (inner != null ? inner : intent).toUri(0));
				return;
			}
			try
			{
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
					while (!stack.isEmpty())
						stack.remove(stack.size() - 1).c().pause().stop().destroy();
				else if (!stack.isEmpty() && !top().isFinishing())
					stack.get(stack.size() - 1).c().pause().stop();
				stack.add(new Screen(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup(), requestCode));
			}
			catch (Throwable t)
			{
				System.out.println("! " + name + " stopped: " + t);
			}
		}

		/** Destroys screen k; the screen under the top one gets its result and comes back. */
		void close(int k)
		{
			Screen s = stack.remove(k);
			Activity a = s.c().get();
			try
			{
				s.c().pause().stop().destroy();
				if (k == stack.size() && k > 0)
				{
					ActivityController<? extends Activity> under = stack.get(k - 1).c().restart();
					if (s.requestCode() >= 0)
						shadowOf(under.get()).callOnActivityResult(s.requestCode(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					under.resume();
				}
			}
			catch (Throwable t)
			{
				System.out.println("! " + a.getClass().getSimpleName() + ": " + t);
			}
		}

		Activity top()
		{
			return stack.get(stack.size() - 1).c().get();
		}

		Dialog dialog()
		{
			Dialog found = null;
			for (Dialog d : ShadowDialog.getShownDialogs()) // those of the screen on top
				if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top()))
					found = d;
			return found;
		}

		/** The view of that id name (the n-th one for "name#n") or text, in the dialog shown, else on the screen. */
		View find(String key)
		{
			int hash = key.lastIndexOf('#');
			String name = hash > 0 ? key.substring(0, hash) : key;
			int n = hash > 0 ? Integer.parseInt(key.substring(hash + 1)) : 0;
			View v = dialog() != null ? find(dialog().getWindow().getDecorView(), name, new int[] { n }) : null;
			return v != null ? v : find(top().findViewById(android.R.id.content), name, new int[] { n });
		}

		View find(View v, String name, int[] n)
		{
			if (v.getVisibility() != View.VISIBLE)
				return null;
			if (name.equals(id(v)) && n[0]-- == 0 || v instanceof TextView t && name.equals(t.getText().toString()))
				return v;
			for (int i = 0; v instanceof ViewGroup g && !(v instanceof AdapterView) && i < g.getChildCount(); i++)
			{
				View found = find(g.getChildAt(i), name, n);
				if (found != null)
					return found;
			}
			return null;
		}

		void show()
		{
			if (stack.isEmpty())
				return;
			StringBuilder out = new StringBuilder("\n=== " + top().getClass().getName() + " ===\n");
			seen.clear();
			print(top().findViewById(android.R.id.content), out);
			if (dialog() != null)
				print(dialog().getWindow().getDecorView(), out.append("  --- dialog ---\n"));
			List<Toast> shown = shadowOf(app).getShownToasts();
			for (; toasts < shown.size(); toasts++)
			{
				Toast t = shown.get(toasts);
				out.append("  [toast] ").append(t.getView() != null ? texts(t.getView())
						: ReflectionHelpers.getField(Shadow.extract(t), "text")).append('\n');
			}
			System.out.print(out);
			System.out.flush();
		}

		void print(View v, StringBuilder out)
		{
			if (v == null || v.getVisibility() != View.VISIBLE)
				return;
			String id = id(v), line = null;
			if (!id.isEmpty() && seen.merge(id, 1, Integer::sum) > 1)
				id += "#" + (seen.get(id) - 1);
			if (v instanceof Spinner s)
				line = "[spinner " + id + "] " + (s.getSelectedView() != null ? texts(s.getSelectedView()) : "")
						+ "(#" + s.getSelectedItemPosition() + " of " + s.getCount() + ")";
			else if (v instanceof AdapterView<?> a)
			{
				out.append("  [list ").append(id).append("]\n");
				choices(a, out, "    ");
			}
			else if (v instanceof WebView w)
				line = "[web " + id + "] " + w.getUrl();
			else if (v instanceof EditText t)
				line = "[field " + id + "] \"" + (t.getTransformationMethod() instanceof PasswordTransformationMethod ? "*".repeat(t.length()) : t.getText())
						+ "\"" + (t.length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : "");
			else if (v instanceof TextView t && (t.length() > 0 || v.isClickable()))
				line = (v.isClickable() ? "[button " + id + "] " : id.isEmpty() ? "" : "(" + id + ") ") + "\"" + t.getText() + "\"";
			else if (v.isClickable() && !id.isEmpty())
				line = "[button " + id + "]";
			if (line != null)
				out.append("  ").append(line).append(v.isEnabled() ? "" : " (disabled)").append('\n');
			for (int i = 0; v instanceof ViewGroup g && !(v instanceof AdapterView) && i < g.getChildCount(); i++)
				print(g.getChildAt(i), out);
		}

		void choices(AdapterView<?> a, StringBuilder out, String indent)
		{
			for (int i = 0; a.getAdapter() != null && i < a.getAdapter().getCount(); i++)
				out.append(indent).append('#').append(i).append(' ').append(texts(a.getAdapter().getView(i, null, a))).append('\n');
		}

		String texts(View v)
		{
			StringBuilder s = new StringBuilder(v instanceof TextView t && t.length() > 0 ? "\"" + t.getText() + "\" " : "");
			for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++)
				s.append(texts(g.getChildAt(i)));
			return s.toString();
		}

		String id(View v)
		{
			try
			{
				return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			}
			catch (Exception e)
			{
				return "";
			}
		}
	}
}
