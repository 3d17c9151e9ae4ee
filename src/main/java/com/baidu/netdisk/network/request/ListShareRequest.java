/*
 * Configures a GET to share/list with sharetype=share, the counterpart of the public listing
 * request.
 */
package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.Common;

public class ListShareRequest extends Request {

  @Override
  protected void init() {
    setRequestType(Common.REQ_LIST_SHARE);
    setPath("share/list");
    setMethod(Request.METHOD_TYPE_GET);
    addGetParameter("sharetype", "share");
  }
}
