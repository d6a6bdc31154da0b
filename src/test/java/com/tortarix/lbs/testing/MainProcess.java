package com.tortarix.lbs.testing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A main class run as a user runs it: its own JVM, target/classes first on the classpath (the
 * test classes left out), its output in a file.
 */
public class MainProcess {

	private final File log;
	public final Process process;

	public MainProcess(Class<?> main, File log) throws IOException {
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.endsWith("test-classes")) {
				cp.append(cp.length() == 0 ? "" : File.pathSeparator).append(entry);
			}
		}
		this.log = log;
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(),
				main.getName()).redirectErrorStream(true).redirectOutput(log).start();
	}

	public String output() throws IOException {
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	/** Waits up to 30 s for the text to appear in the output. */
	public boolean waitFor(String text) throws Exception {
		for (int i = 0; i < 300 && !output().contains(text); i++) {
			Thread.sleep(100);
		}
		return output().contains(text);
	}
}
