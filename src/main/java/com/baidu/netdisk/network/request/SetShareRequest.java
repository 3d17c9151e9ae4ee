package com.baidu.netdisk.network.request;

import com.baidu.netdisk.util.ServerURL;

/**
 * setRequestURL overrides host plus path, so path is not used by getUrl.
 */
public class SetShareRequest extends Request {

  @Override
  protected void init() {
    setRequestType(9);
    setPath("pset");
    setMethod(Request.METHOD_TYPE_POST);
    setRequestURL(ServerURL.getShareDefaultHostName()+"pset");
  }

}
