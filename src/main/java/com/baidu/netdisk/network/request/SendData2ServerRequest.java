/*
 * Configures a POST to analytics with type=android_report in the body, unlike the analytics
 * requests that put type in the query.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class SendData2ServerRequest extends Request{
	
	 @Override
	    protected void init() {
		 	setRequestType(Common.REQ_SEND_DATA_TO_SERVER);
	        setPath("analytics");
	        setMethod(Request.METHOD_TYPE_POST);
	        addPostParameter("type","android_report");
	    }
}
