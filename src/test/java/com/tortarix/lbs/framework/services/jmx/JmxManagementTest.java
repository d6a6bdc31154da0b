/*
 * Runs LbsPlatformTest.main once per class on a daemon thread, waits until the JMXManager
 * singleton holds twelve objects, then checks that list against the JVM's platform MBean server.
 * nameOf rebuilds the ObjectName the assertions expect: the package becomes the domain and the
 * type is the simple class name with the hash code appended. For example, an ETBase with hash
 * 12345 is looked up as "com.tortarix.lbs.bean.dbmodel:type=ETBase12345". Every test shares the
 * one manager, the one CommonLogFactory and the one server. Tests that change the log level set it
 * back to INFO before they end.
 */
package com.tortarix.lbs.framework.services.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortarix.lbs.bean.dbmodel.ETBase;
import com.tortarix.lbs.framework.app.LbsPlatformTest;
import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jmx.export.MBeanExporter;

import sun.misc.Signal;

/**
 * JMX management through applicationContext-jmxtest.xml, as LbsPlatformTest.main loads it.
 */
public class JmxManagementTest {

	private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private static JMXManager jmx;
	private static Thread platformTest;

	/**
	 * Builds the name the exporter is expected to have used; hashCode is part of it, so two ETBase
	 * objects never share a name.
	 */
	private static ObjectName nameOf(Object obj) throws Exception {
		return new ObjectName(obj.getClass().getPackage().getName() + ":type=" + obj.getClass().getSimpleName()
				+ obj.hashCode());
	}

	@BeforeClass
	public static void runLbsPlatformTestMain() throws Exception {
		// main is run on its own thread so this method can return while the platform keeps
		// running; an interruption simply ends that thread.
		platformTest = new Thread() {
			public void run() {
				try {
					LbsPlatformTest.main(new String[0]);
				} catch (InterruptedException e) {
				}
			}
		};
		// Daemon, so the JVM can still exit after the tests while main is running.
		platformTest.setDaemon(true);
		platformTest.start();
		// Polls up to 100 times at 100 ms, about ten seconds, until the singleton exists and has
		// all twelve entries; on timeout jmx may be null or short and the assertions fail.
		for (int i = 0; i < 100 && (JMXManager.getInstance() == null || JMXManager.getInstance().size() < 12); i++) {
			Thread.sleep(100);
		}
		jmx = JMXManager.getInstance();
	}

	@Test
	public void lbsPlatformTestRegistersTenBeansAndItselfAndStaysUp() throws Exception {
		// Twelve entries: index 0 the LogLevelAnnotation, 1 to 10 the exported beans, 11 the
		// LbsPlatformTest itself.
		assertEquals(12, jmx.size());
		assertTrue(jmx.getObject(0) instanceof LogLevelAnnotation);
		for (int i = 1; i <= 10; i++) {
			assertTrue(server.isRegistered(nameOf(jmx.getObject(i))));
		}
		assertTrue(jmx.getObject(11) instanceof LbsPlatformTest);
		// The wildcard pattern counts every MBean whose type starts with ETBase, so the ten beans
		// from the configuration must all be ETBase objects.
		assertEquals(10, server.queryNames(new ObjectName("com.tortarix.lbs.bean.dbmodel:type=ETBase*"), null).size());
		assertTrue(platformTest.isAlive());
	}

	@Test
	public void addedObjectsAreMBeansUntilRemoved() throws Exception {
		ETBase bean = new ETBase();
		jmx.addObject(bean);
		ObjectName name = nameOf(bean);
		assertEquals("com.tortarix.lbs.bean.dbmodel:type=ETBase" + bean.hashCode(), name.toString());
		assertTrue(server.isRegistered(name));
		// Level 2 comes back as "WARN", the same mapping setErrorLogLevel shows below.
		assertEquals("WARN", server.invoke(name, "setLevel", new Object[] { 2 }, new String[] { "int" }));
		// A new object is appended, so it sits at the last index.
		assertSame(bean, jmx.getObject(jmx.size() - 1));
		jmx.removeObject(bean);
		assertFalse(server.isRegistered(name));
		// An index equal to size, or a negative one, returns this message string rather than
		// throwing.
		assertEquals("index larger than list.size", jmx.getObject(jmx.size()));
		assertEquals("index larger than list.size", jmx.getObject(-1));

		MBeanExporter exporter = jmx.getmExporter();
		int size = jmx.size();
		// With no exporter, addTestObject adds nothing; the finally block restores the exporter
		// even if the assertion fails, so later additions are exported again.
		jmx.setmExporter(null);
		try {
			jmx.addTestObject();
			assertEquals(size, jmx.size());
		} finally {
			jmx.setmExporter(exporter);
		}
		jmx.addTestObject();
		assertEquals(size + 1, jmx.size());
		ObjectName manager = new ObjectName("bean:name=JMXManager");
		// The manager is itself an MBean; addObject called through JMX, with the parameter typed
		// by class name, grows the same list. These two additions stay in the manager.
		server.invoke(manager, "addObject", new Object[] { new ETBase() }, new String[] { Object.class.getName() });
		assertEquals(size + 2, jmx.size());
	}

	@Test
	public void commonLogFactoryLevelsAndSetAllLogLevel() throws Exception {
		CommonLogFactory factory = CommonLogFactory.getInstance();
		assertSame(factory, CommonLogFactory.getInstance());
		ObjectName name = nameOf(factory);
		assertTrue(server.isRegistered(name));
		// The factory's level starts at INFO as the configuration leaves it.
		assertEquals("INFO", server.invoke(name, "getLevel", null, null));
		assertEquals("WARN", server.invoke(name, "setErrorLogLevel", new Object[] { 2 }, new String[] { "int" }));
		assertEquals("WARN", factory.getErrorLogLevel());
		assertEquals("FATAL", factory.setAnyLogLevel("lbs.test", 4));
		// A child logger with no level of its own reports the level set on its parent; a logger
		// with no configured ancestor falls back to INFO.
		assertEquals("FATAL", factory.getAnyLogLevel("lbs.test.child"));
		assertEquals("INFO", factory.getAnyLogLevel("no.level.of.its.own"));
		try {
			// An anonymous subclass still runs the CommonLogFactory constructor, which must refuse
			// a second instance with IllegalArgumentException.
			new CommonLogFactory() {
			};
			throw new AssertionError("second CommonLogFactory built");
		} catch (IllegalArgumentException expected) {
		}

		ETBase last = new ETBase();
		jmx.addObject(last);
		// setAllLogLevel returns the new level's name and the factory follows it; setting 1
		// afterwards restores INFO for the other tests.
		assertEquals("ERROR", jmx.setAllLogLevel(3));
		assertEquals("ERROR", factory.getLevel());
		assertEquals("INFO", jmx.setAllLogLevel(1));
		assertEquals("INFO", factory.getLevel());
		jmx.removeObject(last);
	}

	@Test
	public void usr2TogglesTheLevelBetweenInfoAndDebug() throws Exception {
		LogLevelAnnotation logLevel = (LogLevelAnnotation) jmx.getObject(0);
		assertTrue(server.isRegistered(nameOf(logLevel)));
		assertNotNull(logLevel.getLevel());
		Logger log = CommonLogFactory.getLog();
		// Starting from INFO makes the first USR2 switch to DEBUG and the second switch back.
		log.setLevel(Level.INFO);
		// The signal is handled on another thread, so each change is polled for up to 50 times 50
		// ms before asserting.
		Signal.raise(new Signal("USR2"));
		for (int i = 0; i < 50 && log.getLevel() != Level.DEBUG; i++) {
			Thread.sleep(50);
		}
		assertEquals(Level.DEBUG, log.getLevel());
		Signal.raise(new Signal("USR2"));
		for (int i = 0; i < 50 && log.getLevel() != Level.INFO; i++) {
			Thread.sleep(50);
		}
		assertEquals(Level.INFO, log.getLevel());
		assertEquals("INFO", logLevel.getLevelString());
	}
}
