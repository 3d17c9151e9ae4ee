package com.nostra13.universalimageloader.core.download;

import com.baidu.netdisk.util.AccountUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class ImagePreviewDefaultImageDownloader extends ImageDownloader {
	
	/*************************Log info**********************************/
	private final static String TAG = "ImagePreviewDefaultImageDownloader";
    /*********************Function definition***************************/

    
	@Override
	protected InputStream getStreamFromNetwork(URI imageURI) throws IOException
	{
		URL url = imageURI.toURL();
		URLConnection conn = url.openConnection();
		conn.setRequestProperty("Cookie", "BDUSS="+AccountUtils.getBduss());
		conn.setConnectTimeout(5 * 1000);
		conn.connect();
		return new BufferedInputStream(conn.getInputStream());
	}
}
