/*
 * Checks that each request method of the network helper hits the right endpoint with its
 * parameters. The test starts a loopback HTTP server on a free port, sends the app's traffic to it
 * with TestHost.proxy, records every request URI and answers "[]"; restore then points back at the
 * stub server and stops it.
 */
package com.brivarix.sdd.util;

import static org.junit.Assert.*;

import com.brivarix.sdd.TestHost;
import com.mars.util.MObjectNetWorkUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SddDataNetUtilTest {
	HttpServer http;

	@After
	public void restore() {
		TestHost.server();
		http.stop(0);
	}

	@Test
	public void requestsNameEndpointAndParameters() throws Exception {
		TestHost.server();
		List<String> uris = Collections.synchronizedList(new ArrayList<>());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			uris.add(ex.getRequestURI().toString());
			// The request body is drained before replying, and 2 is the byte length of "[]".
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("[]".getBytes());
			ex.close();
		});
		http.start();
		TestHost.proxy(http.getAddress().getPort());
		List<Object> ends = Collections.synchronizedList(new ArrayList<>());
		MObjectNetWorkUtil.OnDataLoadEndListener l = ends::add;
		SddDataNetUtil u = SddDataNetUtil.getI();
		u.reqType(Object.class, l);
		u.reqIndex("7", Object.class, l);
		u.reqCategaryProduct("5", 2, 10, Object.class, l);
		u.reqCoupon(2, 3, 20, Object.class, l);
		u.reqQG(1, 4, 30, Object.class, l);
		u.reqHot(Object.class, l);
		u.reqSearch("\u624b\u673a", 1, 1, 20, Object.class, l);
		u.reqSearch("a b&c", 2, 2, 20, Object.class, l);
		u.reqUpdate("9", Object.class, l);
		// ends gets one entry per finished request, so nine entries mean all nine replies came
		// back.
		TestHost.waitFor("9 replies", () -> ends.size() == 9);
		String w = "http://www.deal-service.example/sdd_web_run/", d = "http://deal-service.example/sdd_web_run/";
		// URIs arrive with their host, so the set also checks which of the two hosts each call
		// uses; keys are form-encoded, a space becoming "+" and "&" becoming "%26".
		assertEquals(new TreeSet<>(Arrays.asList(w + "type", w + "index?id=7",
				d + "product?type=1&page=2&psize=10&ptype=5", d + "coupon?type=2&psize=20&page=3",
				w + "qg?type=1&page=4&psize=30", w + "hot?psize=12",
				w + "search?type=1&key=%E6%89%8B%E6%9C%BA&page=1&psize=20",
				w + "search?type=2&key=a+b%26c&page=2&psize=20", w + "ver?vcode=9")), new TreeSet<>(uris));
		// A set hides duplicates, so the size check rules out a repeated request.
		assertEquals(9, uris.size());
		assertFalse(ends.contains(null));
	}
}
