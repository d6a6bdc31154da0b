/*
 * Keeps one TCP text-line connection open to each server listed in ipAddr, reconnecting on loss,
 * and lets callers send commands over those connections in turn. init splits the list and starts a
 * child thread per server. Each child connects, then loops: while the session is up it publishes
 * its ConnectFuture in the static _connect map under its index; when the session is down it
 * removes the entry and retries every 3 seconds. The static ioHandler and _connect are shared by
 * all instances, so setIoHandler must run before init, and sentData and release act on every live
 * connection.
 */
package com.tortarix.lbs.framework.services.mina;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaConnectorClient extends Thread{
	
	private static final IoFilter LOGGING_FILTER = new LoggingFilter();
	private static final IoFilter CODEC_FILTER = new ProtocolCodecFilter(
			new TextLineCodecFactory());
	
	private Logger log = CommonLogFactory.getLog();
	private NioSocketConnector socket; 
	/**
	 * Keys are each server's position in ipAddr; only connections that were up at their last check
	 * are present.
	 */
	public static Map<Integer,ConnectFuture> _connect = new ConcurrentHashMap<Integer,ConnectFuture>();
	private String ipAddr = "";
	private String ip = "";
	private String port = "";
	private int index = 0;
	private int NOOPTIME = 10 * 1000;//连接成功后每10秒检测一次
	private int RECONNECTTIME = 3 * 1000;//如果未连接成功，3秒钟连接一次
	/**
	 * Round-robin cursor shared by every caller of sentData.
	 */
	private static int currentIndex = 0;
	private static IoHandler ioHandler = null;
	// init()启动的连接线程
	private List<MinaConnectorClient> connectors = new ArrayList<MinaConnectorClient>();
	
	public MinaConnectorClient() {
		super();
	}

	public MinaConnectorClient(int i) {
		index = i;
	}

	/**
	 * 初始化
	 */
	public void init() {
		
		// Entries are host:port pairs separated by ';'; an entry without ':' throws
		// ArrayIndexOutOfBoundsException at the port lookup.
		String[] servers = ipAddr.split(";");
		for (int i=0;i<servers.length;i++) {
			String ip  = servers[i].split(":")[0];
			String port = servers[i].split(":")[1];
			// The child's index equals its position in the list, so the second entry registers
			// under key 1 in _connect.
			MinaConnectorClient connector = new MinaConnectorClient(i);
			connector.setIp(ip);
			connector.setPort(port);
			connectors.add(connector);
			connector.start();
			try {
				// The one-second pause runs on the calling thread, so init takes about a second
				// per server.
				MinaConnectorClient.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 为每个线程生成一个新的连接,先释放本线程上一次的连接器
	 * @param ip
	 * @param port
	 * @param handler
	 * @return
	 */
	private ConnectFuture socketConnect(String ip,String port,IoHandler handler) {
		close();
		socket = new NioSocketConnector();
		socket.setHandler(handler);
		DefaultIoFilterChainBuilder chain = socket.getFilterChain();
		chain.addLast("logger", LOGGING_FILTER);
		// 设置协议过滤器
		// 过滤器消息处理IoFilterAdapter.
		chain.addLast("ObjectData", CODEC_FILTER);
		// Each session reads through a 4096-byte buffer.
		socket.getSessionConfig().setReadBufferSize(4096);
		// 空闲10秒(NOOPTIME)后由ClientIoHandler发送NOOP
		socket.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, NOOPTIME / 1000);
		
		// A non-numeric port throws NumberFormatException here, which ends that child thread.
		ConnectFuture future = socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));

		// 等待连接
		future.awaitUninterruptibly();

		return future;
	}
	/**
	 * 每一个线程会对应着一个连接
	 */
	@Override
	public void run() {
		ConnectFuture _socketConnect = socketConnect(this.ip,this.port,getIoHandler());
		
		while(true){
			// The future only records that the connect once succeeded, so the session's current
			// state is checked too.
			boolean connected = _socketConnect.isConnected() && _socketConnect.getSession().isConnected();
			if(connected){
				try {
					
					// The entry is put again on every cycle under the same key, so each server
					// holds at most one slot.
					_connect.put(this.index, _socketConnect);
					
					// An interrupt from shutdown during this sleep breaks the loop.
					MinaConnectorClient.sleep(NOOPTIME);
					log.debug(ip + ":" + port + "网络成功连接，" + NOOPTIME / 1000 + "秒后，重新检测");
					log.debug("CurrentSize:" + _connect.size());
				} catch (InterruptedException e) {
					break;
				}
			}else{
				// 断开的连接不再用于发送
				_connect.remove(this.index);
				log.debug(ip + ":" + port + "客户端未成功连接到服务器上，每隔"+(RECONNECTTIME/1000)+"秒重新与服务器连接！");
				try {
					MinaConnectorClient.sleep(RECONNECTTIME);
					// Blocks until the new attempt finishes; the loop then checks the result
					// again.
					_socketConnect = socketConnect(this.ip,this.port,getIoHandler());
				} catch (InterruptedException e) {
					break;
				}
				
			}
		}
		// shutdown()打断后结束线程并释放连接器
		close();
	}

	public void startup(){
		start();
	}
	
	public void shutdown(){
		// Interrupting ends this thread's loop if it is running, close disposes its connector at
		// once, and each child started by init is shut down the same way.
		interrupt();
		close();
		for(MinaConnectorClient connector : connectors){
			connector.shutdown();
		}
	}
	
	private void close(){
		if(socket != null && !socket.isDisposing()){
			socket.dispose();
		}
	}

	public String getIp() {
		return ip;
	}


	public void setIp(String ip) {
		this.ip = ip;
	}


	public String getPort() {
		return port;
	}


	public void setPort(String port) {
		this.port = port;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}
	/**
	 * 轮流使用各个连接发送指令
	 */
	public static void sentData(String cmd) {
		// The keys are read fresh on every call. With 3 connections the calls use keys[0],
		// keys[1], keys[2]; the counter then reaches 3, equals the map size and resets to 0. At
		// least one connection must be registered, since a zero key count makes the modulo throw.
		Object[] keys = _connect.keySet().toArray();
		_connect.get(keys[currentIndex % keys.length]).getSession().write(cmd);
		currentIndex++;
		if(currentIndex==_connect.size()){
			currentIndex=0;
		}
	}
	/**
	 * 程序结束时，关闭所有连接
	 */
	public void release(){
		Collection<ConnectFuture> futures = _connect.values();
		for(ConnectFuture future : futures){
			// The cast needs every session's handler to be a ClientIoHandler, because the logout
			// text comes from its client.
			ClientIoHandler handler = (ClientIoHandler) future.getSession().getHandler();
			String logout = handler.getClient().logout();
			future.getSession().write(logout);
			// 先发送注销指令，再关闭session
			future.getSession().closeOnFlush();
		}
		if(_connect!=null){
			_connect.clear();
		}
	}

	public void setIoHandler(IoHandler ioHandler) {
		// The first non-null handler wins and later calls are ignored, since every instance shares
		// this one static field.
		if(MinaConnectorClient.ioHandler==null){
			MinaConnectorClient.ioHandler = ioHandler;
		}
	}

	public IoHandler getIoHandler() {
		return ioHandler;
	}

	public static void main(String[] args) {
		String address = "203.0.113.17:20036";
		// Debug run: wires a MonitorClient through a ClientIoHandler and then starts one connector
		// per address.
		MinaConnectorClient mcc = new MinaConnectorClient();
		mcc.setIpAddr(address);
		ClientIoHandler handle = new ClientIoHandler();
		MonitorClient client = new MonitorClient();
		handle.setClient(client);
		mcc.setIoHandler(handle);
		mcc.init();
	}
}
