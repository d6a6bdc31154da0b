/*
 * Runs LbsPlatformMain in a separate JVM that writes its output to a temporary log. The test waits
 * for the startup and job messages, talks to the socket listener on port 8899, then kills the
 * process. After the kill it checks the log for the job's destroy message and the listener
 * shutdown line, and for the absence of an MBean registration error.
 */
package com.tortarix.lbs.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.testing.MainProcess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The platform as the README starts it, so that every application*.xml in target/classes is
 * loaded.
 */
public class LbsPlatformMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainServesUntilStoppedAndThenClosesTheContext() throws Exception {
		MainProcess platform = new MainProcess(LbsPlatformMain.class, tmp.newFile("platform.log"));
		try {
			assertTrue(platform.waitFor("实例装载成功."));
			assertTrue(platform.output().contains("FooWorkJobImpl inited.foo=bar"));
			// The job runs by itself after startup; waiting for its doWork line shows that it ran
			// at least once.
			assertTrue(platform.waitFor("FooWorkJobImpl doWork over."));

			Socket socket = new Socket("127.0.0.1", 8899);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// The listener greets the client first, then echoes each line it receives with a
			// "Server Send: " prefix.
			assertEquals("[Server: Client,I'm server.]", in.readLine());
			out.println("hello");
			assertEquals("Server Send: hello", in.readLine());
			socket.close();
			assertTrue(platform.process.isAlive());
		} finally {
			// destroy() runs in finally so that a failed assertion never leaves the platform
			// running and holding port 8899.
			platform.process.destroy();
		}
		assertTrue(platform.process.waitFor(30, TimeUnit.SECONDS));
		String output = platform.output();
		assertTrue(output, output.contains("FooWorkJobImpl destroy over."));
		assertTrue(output.contains("短信通道信息处理端服务监听器已关闭"));
		assertFalse(output.contains("注册MBean异常"));
	}
}
