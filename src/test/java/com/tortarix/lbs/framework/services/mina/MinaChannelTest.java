/*
 * Exercises MinaConnectorClient against MinaAcceptorServer on port 8899, against a bare
 * ServerSocket read line by line, and against ports that refuse. setIpAddr takes
 * semicolon-separated host:port entries, and the _connect map keys each link by that entry's
 * position. The map and MonitorClient's message queue are static, so they carry over between
 * tests. Each test sets the address and handler before init, calls release to close the links, and
 * calls shutdown to end the connector threads.
 */
package com.tortarix.lbs.framework.services.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;

/**
 * MinaConnectorClient with ClientIoHandler and MonitorClient against MinaAcceptorServer on
 * loopback, the address given through setIpAddr.
 */
public class MinaChannelTest {

	/**
	 * A fresh queue for each test instance, filled only once relay has started.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	/** MinaConnectorClient keeps the first handler it is given, so the tests share one. */
	private static final ClientIoHandler handler = new ClientIoHandler();

	static {
		// These credentials produce the "LOGI UTOO u1 p1" line each link sends when it connects.
		MonitorClient monitor = new MonitorClient();
		monitor.setUser("u1");
		monitor.setPassword("p1");
		handler.setClient(monitor);
	}

	/** Moves what MonitorClient queues into a queue the test can poll with a timeout. */
	private void relay() {
		// takeMessage blocks, so this loop runs forever on a daemon thread and turns the static
		// queue into one that can be polled with a timeout.
		Thread relay = new Thread() {
			public void run() {
				while (true) {
					received.add(MonitorClient.takeMessage());
				}
			}
		};
		relay.setDaemon(true);
		relay.start();
	}

	private String take() throws Exception {
		// Waits up to ten seconds; on timeout line is null and the instanceof check fails.
		Object line = received.poll(10, TimeUnit.SECONDS);
		assertTrue(line instanceof Message);
		return line.toString();
	}

	private List<String> take(int count) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			lines.add(take());
		}
		return lines;
	}

	@Test
	public void clientConnectsOnceTheServerIsUpAndQueuesEachLine() throws Exception {
		MinaConnectorClient client = new MinaConnectorClient();
		// The same address twice gives two links, which is why every count below is 2.
		client.setIpAddr("127.0.0.1:8899;127.0.0.1:8899");
		client.setIoHandler(handler);
		// init runs before the server starts, so the client has to keep trying until port 8899
		// accepts.
		client.init();

		MinaAcceptorServer server = new MinaAcceptorServer();
		server.startup();
		try {
			relay();
			// Each link yields a greeting and a server line about its login; the two links
			// interleave, so the lines are counted rather than checked in order.
			List<String> lines = take(4);
			int greetings = 0;
			int logins = 0;
			for (String line : lines) {
				greetings += line.equals("[Server: Client,I'm server.]") ? 1 : 0;
				logins += line.equals("Server Send: LOGI UTOO u1 p1") ? 1 : 0;
			}
			assertEquals(2, greetings);
			assertEquals(2, logins);
			for (int i = 0; i < 50 && MinaConnectorClient._connect.size() < 2; i++) {
				Thread.sleep(100);
			}
			assertEquals(2, MinaConnectorClient._connect.size());

			IoSession first = MinaConnectorClient._connect.get(0).getSession();
			IoSession second = MinaConnectorClient._connect.get(1).getSession();
			long firstWritten = first.getWrittenMessages();
			long secondWritten = second.getWrittenMessages();
			// Two sends over two links add exactly one written message to each session, so the
			// sends are spread across the links rather than duplicated.
			MinaConnectorClient.sentData("cmd 1");
			MinaConnectorClient.sentData("cmd 2");
			assertEquals(2, take(2).size());
			assertEquals(firstWritten + 1, first.getWrittenMessages());
			assertEquals(secondWritten + 1, second.getWrittenMessages());

			// With confirm on, one send yields two lines: the echoed command and then a second
			// server line.
			handler.setReturnCmdConfirm(true);
			MinaConnectorClient.sentData("confirm me");
			assertEquals("Server Send: confirm me", take());
			assertEquals("Server Send: 缓存成功", take());
			handler.setReturnCmdConfirm(false);
			// The pause and clear drop any stray lines before the idle check.
			Thread.sleep(300);
			received.clear();

			// A one-second idle time on the first session makes the handler send NOOP; other lines
			// are skipped until its echo appears, and 0 turns idling off again.
			first.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 1);
			String line = take();
			while (!line.equals("Server Send: NOOP")) {
				line = take();
			}
			first.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 0);

			// The futures are copied first because release empties the map.
			List<ConnectFuture> futures = new ArrayList<ConnectFuture>(MinaConnectorClient._connect.values());
			long[] written = { first.getWrittenMessages(), second.getWrittenMessages() };
			client.release();
			assertEquals(0, MinaConnectorClient._connect.size());
			for (int i = 0; i < futures.size(); i++) {
				IoSession session = futures.get(i).getSession();
				assertTrue(session.getCloseFuture().awaitUninterruptibly(5000));
				// Each session writes exactly one more message during release before it closes.
				assertEquals(written[i] + 1, session.getWrittenMessages());
			}
		} finally {
			// Both sides are shut down even after a failure, so port 8899 is free for the next
			// run.
			client.shutdown();
			server.shutdown();
		}
	}

	@Test
	public void linkSkipsARefusingAddressSendsNoopWhenIdleAndReconnects() throws Exception {
		// Binding an ephemeral port and closing it at once leaves a port that refuses connections.
		ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		refusing.close();
		ServerSocket live = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The 30-second timeouts make accept and readLine fail instead of hanging.
		live.setSoTimeout(30000);
		MinaConnectorClient client = new MinaConnectorClient();
		client.setIpAddr("127.0.0.1:" + refusing.getLocalPort() + ";127.0.0.1:" + live.getLocalPort());
		client.setIoHandler(handler);
		client.init();
		try {
			Socket link = live.accept();
			link.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
			assertEquals("LOGI UTOO u1 p1", in.readLine());
			// Index 1 is the live address, the second entry in the list.
			for (int i = 0; i < 50 && !MinaConnectorClient._connect.containsKey(1); i++) {
				Thread.sleep(100);
			}
			MinaConnectorClient.sentData("cmd 1");
			assertEquals("cmd 1", in.readLine());

			// With no traffic, NOOP arrives no sooner than nine seconds after the last command.
			long idleFrom = System.currentTimeMillis();
			assertEquals("NOOP", in.readLine());
			assertTrue(System.currentTimeMillis() - idleFrom >= 9000);

			// Closing the server side must remove index 1 from the map within twelve seconds.
			link.close();
			for (int i = 0; i < 120 && MinaConnectorClient._connect.containsKey(1); i++) {
				Thread.sleep(100);
			}
			assertFalse("the dead link left the map", MinaConnectorClient._connect.containsKey(1));
			// The client reconnects to the same address and logs in again.
			link = live.accept();
			link.setSoTimeout(30000);
			in = new BufferedReader(new InputStreamReader(link.getInputStream(), "UTF-8"));
			assertEquals("LOGI UTOO u1 p1", in.readLine());
			// Waits until the new entry for index 1 exists and its session is connected before
			// sending.
			for (int i = 0; i < 50 && !(MinaConnectorClient._connect.containsKey(1)
					&& MinaConnectorClient._connect.get(1).getSession().isConnected()); i++) {
				Thread.sleep(100);
			}
			MinaConnectorClient.sentData("cmd 2");
			assertEquals("cmd 2", in.readLine());
			link.close();
		} finally {
			client.release();
			client.shutdown();
			live.close();
		}
	}

	/**
	 * Collects the live threads that are MinaConnectorClient instances, which are what shutdown
	 * must end.
	 */
	private static List<Thread> connectorThreads() {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof MinaConnectorClient && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	@Test
	public void retriesFreeTheirConnectorAndShutdownEndsEveryLink() throws Exception {
		ServerSocket refusing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		refusing.close();
		MinaConnectorClient client = new MinaConnectorClient();
		// Both entries refuse, so the connector keeps retrying for the whole test.
		client.setIpAddr("127.0.0.1:" + refusing.getLocalPort() + ";127.0.0.1:" + refusing.getLocalPort());
		client.setIoHandler(handler);
		client.init();
		Thread.sleep(1000);
		// Counts this process's open file descriptors through /proc after one second and again 6.5
		// seconds later; the retries in between may add at most four.
		int files = new File("/proc/self/fd").list().length;
		Thread.sleep(6500);
		int now = new File("/proc/self/fd").list().length;
		assertTrue("open files grew with each retry: " + files + " -> " + now, now <= files + 4);
		// After shutdown each connector thread gets five seconds to end, and none may remain
		// alive.
		client.shutdown();
		for (Thread thread : connectorThreads()) {
			thread.join(5000);
		}
		assertEquals(0, connectorThreads().size());
	}
}
