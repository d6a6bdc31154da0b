package com.tortarix.lbs.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The platform as the README starts it: its own JVM with target/classes first on the classpath,
 * so that every application*.xml there is loaded.
 */
public class LbsPlatformMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File log;

	private String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	private boolean waitFor(String text) throws Exception {
		for (int i = 0; i < 300 && !output().contains(text); i++) {
			Thread.sleep(100);
		}
		return output().contains(text);
	}

	@Test
	public void mainServesUntilStoppedAndThenClosesTheContext() throws Exception {
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.endsWith("test-classes")) {
				cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(entry);
			}
		}
		log = tmp.newFile("platform.log");
		Process platform = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(),
				LbsPlatformMain.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
		try {
			assertTrue(waitFor("实例装载成功."));
			assertTrue(output().contains("FooWorkJobImpl inited.foo=bar"));
			assertTrue(waitFor("FooWorkJobImpl doWork over."));

			Socket socket = new Socket("127.0.0.1", 8899);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			assertEquals("[Server: Client,I'm server.]", in.readLine());
			out.println("hello");
			assertEquals("Server Send: hello", in.readLine());
			socket.close();
			assertTrue(platform.isAlive());
		} finally {
			platform.destroy();
		}
		assertTrue(platform.waitFor(30, TimeUnit.SECONDS));
		assertTrue(output(), output().contains("FooWorkJobImpl destroy over."));
		assertTrue(output().contains("短信通道信息处理端服务监听器已关闭"));
		assertFalse(output().contains("注册MBean异常"));
	}
}
