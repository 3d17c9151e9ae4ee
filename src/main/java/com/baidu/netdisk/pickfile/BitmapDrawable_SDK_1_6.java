/*
 * Isolates the Resources-taking BitmapDrawable constructor so that its VerifyError surfaces inside
 * the try block of BitmapDrawable_Compatible.
 */
package com.baidu.netdisk.pickfile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawable_SDK_1_6 {
	public static BitmapDrawable getNewBitmapDrawable(Resources res, Bitmap bitmap){
		
		//For SDK < 1.6，这行在1.5和1.1中都报错：java.lang.VerifyError
		//只能采用引用类的方式
		return new BitmapDrawable(res, bitmap);
	}
}
