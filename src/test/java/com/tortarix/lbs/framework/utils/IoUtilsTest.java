/*
 * Tests three utility classes against real local resources rather than mocks: an in-process JDK
 * HTTP server for FileHelper's URL reads, a loopback ServerSocket for SocketUtils, and a JUnit
 * temporary folder for written files. Each test builds its own fixtures and tears them down in
 * finally blocks, so no state is shared between tests. The nested Car bean gives ClassUtils a
 * known superclass chain and two typed properties to reflect over and convert.
 */
package com.tortarix.lbs.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.services.jmx.ILogSetable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileHelper, SocketUtils and ClassUtils.
 */
public class IoUtilsTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so written files never
	 * collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileHelperReadsUrlsFromALocalServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data.txt", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "第一行\n2".getBytes("UTF-8");
				// A length of -1 tells HttpExchange to send no body, so a HEAD request gets
				// headers only.
				ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		// Length 0 selects chunked encoding; the handler sends part of a body, flushes it, then
		// throws, so the client sees the connection drop mid-response.
		server.createContext("/broken", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("第一".getBytes("UTF-8"));
				ex.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(FileHelper.url2Stream(base + "/data.txt", out));
			assertEquals("第一行\n2", out.toString("UTF-8"));
			assertTrue(FileHelper.validUrlFile(base + "/data.txt"));
			// No context matches this path, so the server answers 404 and the test expects false.
			assertFalse(FileHelper.validUrlFile(base + "/missing.txt"));
			// The follow-redirects flag is JVM-wide, so the calls above must leave it switched on.
			assertTrue(HttpURLConnection.getFollowRedirects());
			assertFalse(FileHelper.url2Stream(base + "/broken", new ByteArrayOutputStream()));
			BufferedReader reader = FileHelper.createBufferedReader(base + "/data.txt", 3000, "UTF-8");
			assertEquals("第一行", reader.readLine());
			reader.close();
			File saved = new File(tmp.getRoot(), "saved.txt");
			assertTrue(FileHelper.url2file(base + "/data.txt", saved.getPath()));
			// The saved copy ends every line with \r\n, the last one included, so the two-line
			// body "第一行\n2" reads back as "第一行\r\n2\r\n".
			assertEquals("第一行\r\n2\r\n", FileHelper.fileToString(saved, "UTF-8"));
		} finally {
			server.stop(0);
		}
		// Port 1 is expected to refuse the connection; url2Stream must report false rather than
		// throw.
		assertFalse(FileHelper.url2Stream("http://127.0.0.1:1/none", new ByteArrayOutputStream()));
	}

	@Test
	public void fileHelperMakesParentFolders() throws Exception {
		// Neither logs nor day exists yet, so the writer has to create both folders.
		String name = new File(tmp.getRoot(), "logs/day/a.txt").getPath();
		BufferedWriter writer = FileHelper.createBufferedWriter(name, false);
		writer.write("x");
		writer.close();
		assertTrue(FileHelper.validFile(new File(name)));
		assertFalse(FileHelper.validFile(null));
		assertEquals("\\", FileHelper.makePathByFileName("a.txt"));
		// A missing file yields null from both readers instead of an exception.
		assertNull(FileHelper.fileToString(new File(tmp.getRoot(), "none"), "UTF-8"));
		assertNull(FileHelper.createBufferedReader(new File(tmp.getRoot(), "none").getPath(), 10, "UTF-8"));
	}

	@Test
	public void socketUtilsConnectsChecksAndCloses() throws Exception {
		// Backlog 1 on loopback lets the connection complete in the system queue without accept
		// ever being called.
		ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		try {
			Socket socket = SocketUtils.createRemoteSocket("127.0.0.1", listener.getLocalPort(), 1000,
					Logger.getLogger(getClass()));
			assertTrue(SocketUtils.validSocket(socket));
			SocketUtils.close(socket, socket.getInputStream(), socket.getOutputStream());
			// Once the socket is closed it no longer counts as valid.
			assertFalse(SocketUtils.validSocket(socket));
		} finally {
			listener.close();
		}
		try {
			// Port 0 must be rejected with IllegalArgumentException; reaching the next line fails
			// the test.
			SocketUtils.createRemoteSocket("127.0.0.1", 0, 0, Logger.getLogger(getClass()));
			throw new AssertionError("port 0 accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * The bean extends ETBase and has one String and one long property, enough to check both
	 * inherited types and string-to-number conversion.
	 */
	public static class Car extends ETBase {
		private static final long serialVersionUID = 1L;
		private String plate;
		private long speed;

		public String getPlate() {
			return plate;
		}
		public void setPlate(String plate) {
			this.plate = plate;
		}
		public long getSpeed() {
			return speed;
		}
		public void setSpeed(long speed) {
			this.speed = speed;
		}
	}

	@Test
	public void classUtilsReflectsAndConvertsBeans() throws Exception {
		// The superclass list is nearest first: ETBase, then Object.
		assertEquals(ETBase.class, ClassUtils.getAllSuperclasses(Car.class).get(0));
		assertEquals(Object.class, ClassUtils.getAllSuperclasses(Car.class).get(1));
		// Interfaces declared on superclasses count too, since Car itself declares none.
		assertTrue(ClassUtils.getAllInterfaces(Car.class).contains(ILogSetable.class));
		assertTrue(ClassUtils.getAllInterfaces(Car.class).contains(Serializable.class));
		assertEquals(String.class, ClassUtils.getAllClass4Array(new Object[] { "a", 1 })[0]);
		// impl loads the class by name and returns null when it is not assignable to the given
		// type or cannot be found.
		assertTrue(ClassUtils.impl(Car.class.getName(), ETBase.class) instanceof Car);
		assertNull(ClassUtils.impl(Car.class.getName(), Runnable.class));
		assertNull(ClassUtils.impl("no.such.Type", null));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("plate", "京A1");
		map.put("speed", "60");
		map.put("colour", "red");
		// The string "60" must be converted to the long speed, and the unknown key colour must be
		// ignored.
		Car car = (Car) ClassUtils.map2Bean(map, Car.class);
		assertEquals("京A1", car.getPlate());
		assertEquals(60L, car.getSpeed());
		// bean2map gives speed back boxed as a Long, which equals 60L.
		assertEquals(60L, ClassUtils.bean2map(car).get("speed"));

		// log4j.properties must sit on the classpath as a plain file, not inside a jar.
		assertTrue(new File(ClassUtils.getResourceFromClassPath("log4j.properties")).isFile());
		// For a class loaded from a directory the result is the classes root, the folder holding
		// com.
		assertTrue(new File(ClassUtils.getRealFilePathByClass(ClassUtils.class), "com").isDirectory());
		File junitJar = new File(Assert.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// For a class loaded from a jar the result is the folder containing the jar.
		assertEquals(junitJar.getParent(), ClassUtils.getRealFilePathByClass(Assert.class));
		ClassUtils.main(new String[0]);
	}
}
