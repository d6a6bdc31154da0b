/*
 * Static helpers for reading and writing local files and HTTP resources: loading a whole text
 * file, copying a URL's bytes to a stream or file, opening readers and writers, creating
 * directories, and checking that a file or URL exists. The writer factories call
 * makePathByFileName first, so missing parent directories exist before the file is opened.
 * createBufferedReader passes local paths to createBufferReaderByFile. Most helpers report
 * failures and return null, false or a fallback path instead of throwing; only the two writer
 * factories and inputStreamToByte pass IOException up. userDir is the only mutable static.
 */
package com.tortarix.lbs.framework.utils;

import com.tortarix.lbs.framework.log.CommonLogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * 文件通用操作,包括:
 * 1.获取根目录
 * 2.从URL读取文件内容到byte数组
 * 3.根据文件获取内容到StringBuilder
 *
 */

public class FileHelper {
	
	protected static Logger log = CommonLogFactory.getLog();
	
	
	/**
	 * Canonical charset names, meant for the charSet arguments below; GBK is looked up when the
	 * class loads, so a runtime without it fails during class initialisation.
	 */
	public final static String CONST_DEFAULT_CHARSET = Charset.defaultCharset().name();
	public final static String CONST_GBK_CHARSET = Charset.forName("GBK").name();
	public final static String CONST_UTF8_CHARSET = Charset.forName("UTF-8").name();

	/**
	 * Defaults to the current directory and changes only through setUserDir; nothing else in this
	 * class reads it.
	 */
	private static String userDir = ".";
	public static void init() {
	}
	
	/**
	 * 获取文件内容并写入stringBuilder
	 * @param file 本地文件，已是绝对路径
	 * @return 文件内容
	 */
	public static String fileToString(File file,String charSet) {
		// Each line is appended with CRLF whatever terminator the file used, so a file holding
		// a\nb comes back as a\r\nb\r\n, and an empty file gives an empty string.
		StringBuilder sb = new StringBuilder();
		try{
			InputStream is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,charSet));
			String line = "";
			try {
				while((line=br.readLine()) != null)	{	// 读取数据
					sb.append(line).append("\r\n");
				}
			} finally {
				br.close();	
			    is.close();
			}
		}
		catch(Exception ex) {
		    // Any failure, including an unknown charSet name, yields null rather than partial
		    // text.
		    ex.printStackTrace();
		    sb.append("error");
		    return null;
		}
		return sb.toString();
	}
	/**
	 * 下载远程URL内容并写入输出流
	 * 
	 * @param url_str 远程URL路径
	 * @param output 写入的输出流
	 * @return 下载成功与否
	 */
	public static boolean url2Stream(String url_str,OutputStream output)
	{
		// ret becomes true only after the whole body is copied; output is written but never
		// flushed or closed here, so the caller owns it.
		boolean ret = false;
		InputStream is = null;
		try{
				URL url = new URL(url_str); 
		        URLConnection c = url.openConnection(); 
		        // Both timeouts are in milliseconds; running past either one throws, which lands
		        // in the outer catch and returns false.
		        c.setConnectTimeout(30 * 1000);  //30sec
		        c.setReadTimeout(300 * 1000);  //300sec
		        c.connect();
		        is =  c.getInputStream();
		        byte[] bitData = new byte[1024]; 
			    int len = 0; 
			    int totalLen = 0;
			    try { 
			        while((len = is.read(bitData))>0) { 
			            output.write(bitData, 0, len); 
			            totalLen += len;
			        } 
			       log.info("下载url成功,大小:"+totalLen);
			    }
			    catch(IOException e){ //前面已经捕捉无法找到文件的所在，这里只捕捉文件读取错误
			       log.error("读取数据文件失败！msg="+e.getLocalizedMessage());
			       // Returning here still runs the finally block, so the connection's input stream
			       // is closed.
			       return false;
			    }
			    ret  = true;
		}
		catch(Exception e)
		{
			log.error("下载远程URL出错! url="+url_str+" "+e.getMessage());
		}
		finally
		{
			try {
				if(is != null) 
	    			is.close();
			} catch (IOException e) {
				log.error("关闭对象时出错! cityCode="+url_str+e.getMessage());
				return false;
			}
			
		}	    
	    return ret;
	}
	/**
	 * 把url远程文件存到本地文件,返回存储成功与否
	 * @param urlName 远程URL路径
	 * @param fileName 要存储到的本地文件
	 * @return 存取成功与否
	 */
	public static boolean url2file(String urlName,String fileName)
	{
		OutputStream bos = null;
		BufferedInputStream bis = null;
		try{
			URL url = new URL(urlName);
			//不用开连接,使用URL自带的Stream
			bis = new BufferedInputStream(url.openStream());
			byte[] bytes = new byte[1024];
			bos = new FileOutputStream(new File(fileName));
			int len = 0;
			//从url中读取数据
			while((len = bis.read(bytes)) > 0)
			{
				bos.write(bytes, 0, len);
			}
			// Streams are closed here on success and again in finally, and the second close
			// releases them when the copy fails part-way.
			bis.close();
			bos.flush();
			bos.close();
		}catch(Exception e)
		{
			log.error("保存远程url到本地文件出错,msg="+e.getLocalizedMessage(),e);
			return false;
		}finally{
			try {
				if(bis != null) bis.close();
				if(bos != null) bos.close();
			} catch (IOException e) {
				log.error("关闭对象时出错! url="+urlName+e.getMessage());
			}
		}
		
		return true;
	}
	
	/**
	 * 检查文件是否存在
	 */
	public static boolean validFile(File file)
	{
		if(file == null) return false;
		return file.exists();
	}
	
	public static String getUserDir() {
		return userDir;
	}

	public static void setUserDir(String userDir) {
		FileHelper.userDir = userDir;
	}
	
	/**
	 * 根据文件和字符集获取BufferedReader
	 * @return 出错时返回null
	 */
	public static BufferedReader createBufferReaderByFile(File file,String charSet)
	{
		BufferedReader reader = null;
		try {
			InputStream stream = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(stream,charSet));
		} catch (FileNotFoundException e) {
			log.error("获取文件流出错,msg="+file.getName(),e);
		} catch (UnsupportedEncodingException e) {
			log.error("获取文件流出错,msg="+file.getName(),e);
		}
		return reader;
	}
	
	/**
	 * 根据本地路径和网络路径来读取文件并返回文件内容
	 * @param dataPath 本地路径或网络路径
	 * @param timeout
	 * @param charSet
	 * @return
	 */
	public static BufferedReader createBufferedReader(String dataPath,int timeout,String charSet)
	{
		BufferedReader bufferedReader = null;
		InputStream inputStream = null;
		
		// Only a prefix of http: (in any case) takes the network branch; https: and every other
		// value are treated as a local file path.
		if (dataPath.toLowerCase().startsWith("http:"))
		{
			URL url = null;
			HttpURLConnection httpUrl = null;
			
			try
			{
				url = new URL(dataPath);
				httpUrl = (HttpURLConnection)url.openConnection();
				// timeout is in milliseconds and applies both to connecting and to each read; 0
				// means wait without limit.
				httpUrl.setConnectTimeout(timeout);
				httpUrl.setReadTimeout(timeout); 
				inputStream = httpUrl.getInputStream();
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream,charSet));
				
			}
			catch (Exception e)
			{
				log.error("读取远程文件出错,url="+dataPath+",msg="+e.getLocalizedMessage());
				return null;
			}
		}
		else
		{
			try
			{
				File file = new File(dataPath);
				// Open errors are logged inside createBufferReaderByFile, which returns null
				// instead of throwing, so a missing file reaches the caller as null; callers must
				// check for it.
				bufferedReader = createBufferReaderByFile(file,charSet);
			}
			catch (Exception e)
			{
				log.error("读取本地文件出错,path="+dataPath,e);
				return null;
			}
			
		}
		return bufferedReader;
	}
	
	/**
	 * 打开本地文件接口，并返回缓冲
	 * @param fileName
	 * @param append
	 * @return
	 * @throws IOException
	 */
	public static BufferedWriter createBufferedWriter(String fileName, boolean append) throws IOException
	{
		// Parent directories are created first so that a file under folders that do not yet exist
		// can be opened.
		FileHelper.makePathByFileName(fileName);
		File file = new File(fileName);
		
		BufferedWriter bw = null;
		try
		{
			// append true writes after the existing content and false truncates the file;
			// FileWriter encodes with the platform default charset.
			bw = new BufferedWriter(new FileWriter(file, append));	
		}
		catch (IOException e)
		{
			log.error("创建写入缓冲流失败,msg="+e.getLocalizedMessage(),e);
			throw e;
		}
		
		return bw;
	}
	
	/**
	 * 打开本地文件
	 * @param fileName
	 * @param append
	 * @return
	 * @throws IOException
	 */
	public static FileWriter createFileWriter(String fileName, boolean append) throws IOException
	{
		FileHelper.makePathByFileName(fileName);
		File file = new File(fileName);
		FileWriter fw = null;
		try
		{
			fw = new FileWriter(file, append);
		}
		catch (IOException e)
		{
			log.error("创建写入流失败,msg="+e.getLocalizedMessage(),e);
			throw e;
		}
		
		return fw;
	}
	
	/**
	 * 通过相对路径获取输出路径
	 * @param relative 相对路径
	 * @return 
	 */
	public static String getRealPathByRelative(String relative)
	{
		// The path is made canonical and mkdir creates only its last level, leaving an existing
		// directory as is; "." returns the working directory plus a trailing separator, and if
		// resolution throws the result is a single backslash.
		File directory = new File(relative);
		File newPath = null;
		String currentDir = null;
		try {
			newPath = new File (directory.getCanonicalPath());
			newPath.mkdir();
		} catch (Exception exp) {
			log.error("获取文件路径出错,path="+relative,exp);
		}

		if (newPath != null)
			currentDir = newPath.getPath() + File.separator;
		else
			currentDir = "\\";
		
		return currentDir;
		
	}
	
	/**
	 * 由文件名的路径创建路径
	 * @param fileName 带有路径的文件名
	 * @return 创造路径结果
	 */
	public static String makePathByFileName(String fileName)
	{
		File directory = new File(fileName);
		File newPath = null;
		String currentDir = null;
		try {
			// A name without a directory part has a null parent, so new File(null) throws
			// NullPointerException; that is caught and logged, the method returns a single
			// backslash, and callers then open the file relative to the working directory.
			newPath = new File (directory.getParent());
			newPath.mkdirs();
		} catch (Exception exp) {
			log.error("获取文件路径出错,path="+fileName,exp);
		}

		if (newPath != null)
			currentDir = newPath.getPath() + File.separator;
		else
			currentDir = "\\";
		
		return currentDir;
		
	}
	
	/**
	 * Reads until read returns 0 or -1 and returns all bytes gathered; the input stream is left
	 * open for the caller.
	 */
	public static byte[] inputStreamToByte(InputStream inStream) throws IOException{  
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();   
		byte[] buff = new byte[1024];   
		int rc = 0;   
		while ((rc = inStream.read(buff, 0, buff.length)) > 0) {   
		   swapStream.write(buff, 0, rc);   
		}   
		return swapStream.toByteArray();   
	}
	
	/**
	 * 检验网络文件是否存在
	 * @param urlName 文件路径
	 * @return bool 是否存在真
	 */
	public static boolean validUrlFile(String urlName)
	{
		try {
			// Redirects are not followed on this connection only. A 3xx answer therefore counts as
			// "not present", because only a 200 to the HEAD request returns true.
			HttpURLConnection con =(HttpURLConnection) new URL(urlName).openConnection();
			con.setInstanceFollowRedirects(false);
		    con.setRequestMethod("HEAD");
		    if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	return true;
		    }
		} catch (Exception e) {
			log.error("检验url文件路径出错,path="+urlName,e);
		}
	    return false;
	}
	
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		// Prints whether the URL answered 200, the charset names, and two resolved paths; the
		// second call creates that directory under the working directory if it is missing.
		boolean ret = FileHelper.validUrlFile("http://203.0.113.10/data/D/FZ_20130423_1351.txt");
		String content = ret+"";
		System.out.println("读取后的内容是:"+content+",gbk="+FileHelper.CONST_GBK_CHARSET+",utf8="+FileHelper.CONST_UTF8_CHARSET);
		System.out.println("获取实际路径1是:"+FileHelper.getRealPathByRelative("."));
		System.out.println("获取实际路径2是:"+FileHelper.getRealPathByRelative("汉字目录试试"));
	}
}
