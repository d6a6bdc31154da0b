/*
 * Static socket helpers: overloaded close methods that release a socket with its reader and
 * writer, a liveness check, and a factory that opens a configured client connection. Callers open
 * with createRemoteSocket, can test with validSocket before use, and finish with the close
 * overload that matches their stream types.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

/**
 * Socket工具类
 * 
 */
public class SocketUtils {
	protected static Logger log = CommonLogFactory.getLog();

	private SocketUtils() {

	}

	/**
	 * 从Socket对象中关闭数据通道
	 * 
	 * @param socket Socket连接
	 * @param in 输入数据流
	 * @param out 输出数据流
	 */
	public static void close(Socket socket, InputStream in, OutputStream out) {
		// Input, output and socket are closed in separate try blocks in that order, so a failure
		// closing one is swallowed and never skips the rest; null arguments are passed over.
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		} finally {
			in = null;
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		} finally {
			// Nulling a parameter changes only this method's copy; the caller still holds its
			// reference.
			out = null;
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		} finally {
			socket = null;
		}
	}

	/**
	 * 从Socket对象中关闭数据通道
	 * 
	 * @param socket Socket连接
	 * @param in 输入数据流
	 * @param out 输出数据流
	 */
	public static void close(Socket socket, BufferedReader in, PrintWriter out) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		} finally {
			in = null;
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		} finally {
			out = null;
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		} finally {
			socket = null;
		}
	}

	/**
	 * 从Socket对象中关闭数据通道
	 * 
	 * @param socket Socket连接
	 * @param in 输入数据流
	 * @param out 输出数据流
	 */
	public static void close(Socket socket, BufferedReader in, DataOutputStream out) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		} finally {
			in = null;
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		} finally {
			out = null;
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		} finally {
			socket = null;
		}
	}

	/**
	 * 从Socket对象中关闭数据通道
	 * 
	 * @param socket Socket连接
	 * @param in 输入数据流
	 * @param out 输出数据流
	 */
	public static void close(Socket socket, BufferedReader in, PrintStream out) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		} finally {
			in = null;
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		} finally {
			out = null;
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		} finally {
			socket = null;
		}
	}

	/**
	 * 判断Socket连接是否有效
	 * 
	 * @param socket Socket连接
	 * @return 是否可用
	 */
	public static boolean validSocket(final Socket socket) {
		// isConnected stays true after a socket is closed, so isClosed and both shutdown flags are
		// checked as well; a null socket returns false.
		if (socket != null && socket.isBound() && !socket.isClosed() && socket.isConnected() && !socket.isInputShutdown() && !socket.isOutputShutdown()) {
			return true;
		}
		return false;
	}

	/**
	 * 根据目标地址和端口创建Socket连接
	 * 
	 * @param address 目标主机地址
	 * @param port 端口号
	 * @param timeOut 读取超时时间，0表示无限制
	 * @param log 日志记录器
	 * @return 连接上目标主机的socket
	 * 
	 * @throws SocketException 当创建socket过程中出现异常时抛出
	 */
	public static Socket createRemoteSocket(final String address, final int port, final int timeOut, Logger log) throws SocketException {
		// Ports below 1 fail fast with IllegalArgumentException before any socket is made.
		if (port < 1) {
			throw new IllegalArgumentException("目标地址参数不正确" + address);
		}

		Socket socket = null;
		try {
			socket = new Socket();
			socket.setReuseAddress(true);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
			// A linger time of zero makes close discard unsent data and reset the connection
			// instead of shutting down gracefully.
			socket.setSoLinger(true, 0);

			// timeOut bounds only reads; the connect below takes no timeout, so it waits as long
			// as the operating system allows.
			if (timeOut > 0) {
				socket.setSoTimeout(timeOut);
			}

			socket.connect(new InetSocketAddress(address, port));
			socket.setKeepAlive(true);
			// Messages go to the caller's log parameter, which hides the class-level logger.
			log.info("网络连接成功," + address + ":" + port);
			return socket;
		} catch (SocketException se) {
			log.error("创建socket异常," + se.getLocalizedMessage());
			throw se;
		} catch (IOException e) {
			log.error("连接远程服务器IO出错," + e.getLocalizedMessage(), e);
			throw new SocketException("网络IO错误," + e.getLocalizedMessage());
		}
	}

	public static void main(String[] args) {

	}

}
