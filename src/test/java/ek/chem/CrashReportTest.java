/*
 * Starts a local HTTPS site on port 443 that queues each request's method, path and URL-decoded
 * body. It then launches the app, sends an analytics event, opens the element list from drawer row
 * 3 and taps its first element, and navigates to element data for an element short name the app
 * cannot load. That load failure has to produce a silent crash report posted to the site with a
 * NullPointerException trace, and the log tag Analytics must hold the expected screen, event and
 * exception hits.
 */
package ek.chem;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.widget.EKSidebar;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ek.chemlib.commons.ElementDataFragment;

/** Analytics hits and the ACRA report that K4AcraSender posts to the report site. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void silentExceptionIsPostedToReportSiteAndHitsAreLogged() throws Exception {
		// reports.example is 127.0.0.1 through -Djdk.net.hosts.file (pom.xml); the URL gives port 443.
		// pom.xml also gives stubs/report-receiver/reports.p12 as key store (this site's certificate
		// for reports.example) and as trust store (the app's side), so the default context serves both.
		final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<String>();
		HttpsServer site;
		try {
			// The report URL uses the default HTTPS port, so the server has to own 443 on
			// loopback; if the port is taken, the test stops with a hint instead of a bare
			// BindException.
			site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			throw new AssertionError("port 443 is taken: stop what listens there (a ReportReceiver?)", e);
		}
		site.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		site.createContext("/", ex -> {
			// The body is form-encoded, so decoding it lets the assertions match plain text such
			// as IS_SILENT=true and the newline and tab inside the stack trace.
			posts.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + URLDecoder.decode(
					new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			// Sends 200 with length -1, meaning no response body, so the sender sees success and
			// the exchange closes at once.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		site.start();
		// The server is stopped in finally, so a failed assertion does not leave port 443 bound
		// for the next run.
		try {
			ChemPalActivity activity = AppStart.launch();
			DroidTracker.trackEvent("user_action", "no_value", "H", null);
			AppStart.open(activity, 3);
			AppStart.tap((ListView) activity.findViewById(android.R.id.list), 0);
			Bundle args = new Bundle();
			args.putString(ElementDataFragment.KEY_ELEM_SHORT, "Xx");
			EKSidebar.navigate(activity, R.id.fragment_details, ElementDataFragment.class, args, true);

			String[] post = new String[1];
			// posts.poll does not block, so idleUntil keeps running the looper, which lets the
			// report be sent, until a post arrives or 20 seconds pass; the one-element array lets
			// the lambda hand the post back out.
			assertTrue("no report", AppStart.idleUntil(() -> (post[0] = posts.poll()) != null));
			assertTrue(post[0], post[0].startsWith("POST /?view=acra&action=save "));
			assertTrue(post[0], post[0].contains("IS_SILENT=true"));
			assertTrue(post[0], post[0].contains("STACK_TRACE=java.lang.NullPointerException\n"
					+ "\tat ek.chemlib.commons.ElementDataFragment.onViewCreated"));

			StringBuilder hits = new StringBuilder();
			for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Analytics"))
				hits.append(hit.msg).append('\n');
			// Each expected hit has to appear after a space and end a log line, so it matches the
			// tail of one message and not part of a longer value.
			for (String hit : new String[] { "tid=UA-00000000-0 screen=New Session type=screenview session=start",
					"screen=Element List type=screenview", "screen=Element List type=event"
					+ " category=user_action action=list_selection_element label=H value=0",
					"type=event category=user_action action=no_value label=H value=0",
					"type=exception description=Unable to load element for element data screen;"
					+ " bundle data is 'ELEM_SHORT=Xx;' fatal=false" })
				assertTrue(hits.toString(), hits.indexOf(" " + hit + "\n") >= 0);
		} finally {
			site.stop(0);
		}
	}
}
