package com.alvatix.connect;

import com.alvatix.Main;
import com.sun.lwuit.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * 读取或显示图片的辅助操作类
 */
public class ImageHelper 
{
	/**
	 * 网络图片读取最大尝试次数
	 */
	public static final int NetworkImage_MaxTryTime=2;
	/**
	 * 根据资源文件中的字符串获取图片
	 * @param img_src 文件名
	 */
	public static Image getImage(String img_src)
	{
		Image img_get=null;
		try {
			// On IOException the source name is printed and null is returned.
			img_get=Image.createImage(img_src);
		} catch (IOException e) {
			System.out.println(img_src);
		}
		return img_get;
	}
	
	/**
	 * 压缩图片
	 */
	public static Image getImageScaled(Image img,int width,int height)
	{
		// A null image yields null instead of an exception, so a failed getImage result can be
		// passed straight in.
		if(img!=null)
			return img.scaled(width, height);
		return null;
	}
	
	/**
	 * 获取网络图片
	 * @param img_Networksrc 图片地址
	 */
	public static Image getNetWorkImage(String img_Networksrc)
	{
		// needConnect is false here, so a cache miss downloads only when the client's auto-load
		// setting is on.
		return getNetWorkImage(img_Networksrc,false);
	}

	public static Image getNetWorkImage(String img_Networksrc,boolean needConnect)
	{
		// A null or empty address returns null before the cache is consulted.
		if(img_Networksrc==null||img_Networksrc.length()<=0) return null;
		//先从缓存中取

		Image img_Network=ImageCache.getImage(img_Networksrc);
		// A cache hit returns at once, without checking the connection flag, the address scheme or
		// the auto-load setting.
		if(img_Network!=null) return img_Network;
		//是需要强制加载或是选择中加载图片，不是就返回null
		if (needConnect || Main.clientInfo.getAutoLoadImage())
		{
			//没有联接网络则返回
			if(!HttpConnect.succeedConnect) return null;
			// The prefix test is case-sensitive, so any other scheme or casing returns null
			// without a network call.
			if(!img_Networksrc.startsWith("http://")) //不是网站地址，如file://
				return null;

			ByteArrayOutputStream baos =null;
			InputStream is =null;
			HttpConnection conn=null;
			try {
				baos = new ByteArrayOutputStream();
				conn=(HttpConnection) Connector.open(img_Networksrc);
				int rc = conn.getResponseCode();
				// Any status other than 200 leaves img_Network null, and nothing is cached.
				if (rc == HttpConnection.HTTP_OK) {
					is = ((InputConnection)conn).openInputStream();
					
					int ch = 0;
					// The body is buffered whole before decoding, one byte per read.
					while((ch = is.read()) != -1) {
						baos.write(ch);
					}
					
					img_Network = Image.createImage(baos.toByteArray(), 0, baos.toByteArray().length);
					//added to cache
					ImageCache.addImage(img_Networksrc,img_Network,baos.toByteArray().length);
				}
			} catch (Exception e) {
				// Any failure, including a connection, read or decode error, gives back null.
				img_Network = null;
			}
			finally{
				// The input stream is closed before its connection, and errors raised while
				// closing are ignored.
				try{
				if(is!=null)
					is.close();
				if(conn!=null)
					conn.close();
				baos.close();
				}
				catch(Exception ex){
				}
			}

			return img_Network;
		
		}
		return null;
	}
}
