/*
 * Runs a text-line TCP server: startup builds a NIO acceptor whose filter chain first decodes
 * incoming lines, then hands each event to a cached thread pool, where ServerIoHandler answers it.
 * startup must run before shutdown, which disposes the acceptor.
 */
package com.tortarix.lbs.framework.services.mina;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class MinaAcceptorServer {
	
	private NioSocketAcceptor nsa;
	public void startup(){
		try {
			nsa = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder dfc = nsa.getFilterChain();
			//数据的被动接收解码器汇集
			
			dfc.addLast("ObjectData", new ProtocolCodecFilter(new TextLineCodecFactory()));
			//ProtocolCodecFilter本身是个IO过滤器，mina已经提供，，作用是引用中间的协议编码解码工厂。
			//TextLineCodecFactory是引用的协议编码。这两段代码就是为这个mina监听器配置socket监听下的编解码器。
			dfc.addLast("ThreadPool",new ExecutorFilter(Executors.newCachedThreadPool()));
			//其实就是请求过来后就立马丢进线程池内，自动用线程吧消息丢给各个handler
			nsa.setHandler(new ServerIoHandler());//设置socket监听的handler，接收消息啊，异常啊之类的处理线程
			// Binding is the last step, so the codec, thread pool and handler are all in place
			// before any client can connect.
			nsa.bind(new InetSocketAddress(8899));
			
			System.out.println("短信通道信息处理端服务监听器已开启......");
		} catch (IOException e) {
			// A bind failure, such as a port already in use, becomes an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
	
	public void shutdown(){
		nsa.dispose();
		System.out.println("短信通道信息处理端服务监听器已关闭......");
	}
	//debug
	public static void main(String[] args) {
		new MinaAcceptorServer().startup();
	}
}
