package com.baidu.netdisk.network.request;

/**
 * Unlike the other analytics requests, type goes in the POST body, not the URL.
 */
public class SendData2ServerRequest extends Request{
	
	 @Override
	    protected void init() {
		 	setRequestType(39);
	        setPath("analytics");
	        setMethod(Request.METHOD_TYPE_POST);
	        addPostParameter("type","android_report");
	    }
}
