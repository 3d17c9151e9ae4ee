/*
 * Configures a POST to pset on the share host rather than the default host.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;
import com.baidu.netdisk.util.ServerURL;

public class SetShareRequest extends Request {

  @Override
  protected void init() {
    setRequestType(Common.REQ_SET_SHARE);
    setPath("pset");
    setMethod(Request.METHOD_TYPE_POST);
    // A non-empty request URL makes getUrl skip the default host and path, so the path set above
    // is not used in the URL.
    setRequestURL(ServerURL.getShareDefaultHostName()+"pset");
  }

}
