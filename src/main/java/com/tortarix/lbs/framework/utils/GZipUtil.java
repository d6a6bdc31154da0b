package com.tortarix.lbs.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**  
 * <p>Title:gzip压缩</p>  
 * 字符串 压缩
 * 
 *       字符串 解---压缩
 *  
 */ 
public class GZipUtil {
    private static final int BUFFER = 1024;


    /**  
     * <p>Description:gzip 压缩字符串, 可选对压缩结果进行Base64编码</p>  
     * @param str 需要压缩的字符串
     * @param type 是否需要进行Base64编码 (1:进行Base64编码,其他:不进行编码)
     * @return String 压缩后的字符串
     * @throws Exception
     */     
    public static String compress(String str,int type) throws Exception {
        // Text is always encoded as UTF-8, matching the UTF-8 decoding in decompress; without
        // Base64 the gzip bytes are carried one char each (ISO-8859-1), so none is lost.
        ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes("UTF-8"));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
            // Only count bytes are written per pass, so zeroing the buffer does not change the
            // output.
            Arrays.fill(data, (byte) 0);
        }
        // finish writes the gzip trailer into os before the bytes are read out below.
        gos.finish();
        gos.flush();
        gos.close();
        if(type==1)
            return new String(Base64Codec.encode(os.toByteArray()));
        else
            return new String(os.toByteArray(), "ISO-8859-1");
    }

    /**  
     * <p>Description:gzip解压, 可选先进行Base64解码再解压</p>  
     * 
     * @param in_data 需要解压的字符串
     * @param type 是否需要解码(1:需要Base64解码后解压,其他:直接解压)
     * @return String 解压后的字符串
     * @throws Exception
     */  
    public static String decompress(String in_data,int type) throws Exception {
        byte[] b_data = in_data.getBytes("ISO-8859-1"); 
        // With type 1 the ISO-8859-1 bytes above are discarded, and the Base64-decoded bytes are
        // unzipped instead.
        if(type==1)
            b_data = Base64Codec.decode(in_data.toCharArray());
        ByteArrayInputStream is = new ByteArrayInputStream(b_data);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPInputStream gis = new GZIPInputStream(is);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
            Arrays.fill(data, (byte) 0);
        }
        gis.close();
        return new String(os.toByteArray(), "UTF-8");
    }

    /**  
     * <p>Description:字节压缩 gzip 压缩字节</p>  
     * @param str_arr 压缩的字节
     * @return byte[] 压缩后的字节
     * @throws Exception
     */  
    public static byte[] gzipCompress(byte[] str_arr) throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(str_arr);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count=0;
        // 根据字节数量动态 申请空间
        int BUFFER=Math.min(Math.max(1024 * 1024, str_arr.length/10), 1024*1024*10);
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
            Arrays.fill(data, (byte) 0);
        }
        gos.finish();
        gos.flush();
        gos.close();
        return os.toByteArray();
    }

    /**  
     * <p>Description:字节解压 解压字节</p>  
     * @param str_arr 需要解压的字节
     * @return 解压后的字节
     * @throws Exception
     */  
    public static byte[] gzipDeCompress(byte[] str_arr) throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(str_arr);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Empty or non-gzip input makes this constructor throw before any data is read.
        GZIPInputStream gis = new GZIPInputStream(is);
        int count=0;
        // 根据字节数量动态 申请空间
        int BUFFER=Math.min(Math.max(1024 * 1024, str_arr.length/10), 1024*1024*10);
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
            Arrays.fill(data, (byte) 0);
        }
        os.flush();
        os.close();
        return os.toByteArray();
    }

    public static void main(String args[]) throws IOException {
        byte data[]="我是中国china".getBytes();
        try {
            long l_start=System.currentTimeMillis();
            for(int i=0;i<10;i++){
                data=GZipUtil.gzipCompress(data);
                String ret=ByteHelper.bytes2HexString(data, ",");
                System.out.println("压缩后的值："+ret);
                data=GZipUtil.gzipDeCompress(data);
                System.out.println("解压缩后的值："+new String(data));
            }
            System.out.println("time elipse :"+(System.currentTimeMillis()-l_start)+"ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
