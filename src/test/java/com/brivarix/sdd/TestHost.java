package com.brivarix.sdd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.sun.net.httpserver.HttpServer;

import dealserver.DealServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stub deal server on this machine: the JVM's HTTP proxy points every host
 * the app names at it.
 */
public final class TestHost {
	private static DealServer server;

	/** Starts the stub deal server once and points the HTTP proxy at it. */
	public static synchronized DealServer server() {
		if (server == null) {
			server = DealServer.start(0);
		}
		proxy(server.port());
		return server;
	}

	/** Points the app's requests at a port of this machine. */
	public static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Starts the app and taps a bottom tab (lay_bottom_ll_*). */
	public static MainActivity openTab(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Points the app's requests at a closed port of this machine, so that they fail. */
	public static void offline() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			proxy(s.getLocalPort());
		}
	}

	/** Points the app's requests at a server of this machine that answers each one with the JSON body. */
	public static void answer(String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		proxy(http.getAddress().getPort());
	}

	/** Signs the Baichuan stand-in out and takes back any session a test handed it. */
	public static void signOut() {
		AlibcLogin.getInstance().setTestSession(null);
		AlibcLogin.getInstance().logout(null);
	}

	/** Runs the main looper until the condition holds, while workers and the server do their part. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of the shown TextViews under view, separated by " | ". */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
