package com.baidu.netdisk.network.request;

/**
 * Same path as ListPublicRequest, with sharetype set to share.
 */
public class ListShareRequest extends Request {

  @Override
  protected void init() {
    setRequestType(6);
    setPath("share/list");
    setMethod(Request.METHOD_TYPE_GET);
    addGetParameter("sharetype", "share");
  }
}
