/*
 * Creates a BitmapDrawable through the Resources-aware constructor when the platform accepts it,
 * and otherwise through the bitmap-only one.
 */
package com.baidu.netdisk.pickfile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawable_Compatible {

	private static boolean use_SDK_1_6 = true;
	public static BitmapDrawable getNewBitmapDrawable(Resources res, Bitmap bitmap){
		if ( use_SDK_1_6 ){
			try{
				return BitmapDrawable_SDK_1_6.getNewBitmapDrawable(res, bitmap);
			}catch (VerifyError e) {
				// After one VerifyError the static flag stays false, so later calls go straight to
				// the fallback.
				use_SDK_1_6 = false;
				return new BitmapDrawable(bitmap);
			}
		}else{
			return new BitmapDrawable(bitmap);
		}
	}
}
