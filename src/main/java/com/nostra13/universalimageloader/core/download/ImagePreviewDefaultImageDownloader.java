/*
 * Downloads an image over a URL connection for the image loader and sends the signed-in account's
 * cookie with each request. It overrides only the network step of BaseImageDownloader and returns
 * a buffered stream that the caller reads and closes.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import com.baidu.netdisk.util.AccountUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImagePreviewDefaultImageDownloader extends BaseImageDownloader {
	
	/*************************Log info**********************************/
	private final static String TAG = "ImagePreviewDefaultImageDownloader";
    /*********************Function definition***************************/

	public ImagePreviewDefaultImageDownloader(Context context) {
		super(context);
	}

    
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException
	{
		URL url = new URL(imageUri);
		URLConnection conn = url.openConnection();
		// The value comes from AccountUtils.getBduss() on every request, so a change of account
		// applies to the next download.
		conn.setRequestProperty("Cookie", "BDUSS="+AccountUtils.getBduss());
		// 5 * 1000 gives 5000 ms to connect, and reading uses the readTimeout inherited from the
		// base class.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(readTimeout);
		conn.connect();
		return new BufferedInputStream(conn.getInputStream());
	}
}
