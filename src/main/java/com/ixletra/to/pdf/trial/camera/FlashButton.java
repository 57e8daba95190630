/*
 * An image view that shows the auto, on or off flash icon. The mode is kept as an int constant,
 * and the String setter maps camera flash-mode strings onto those ints. Every setMode call redraws
 * the icon. Only the (context, mode) constructor sets an icon when the view is built.
 */
package com.ixletra.to.pdf.trial.camera;

import android.content.Context;
import android.hardware.Camera.Parameters;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ixletra.to.pdf.trial.R;

public class FlashButton extends ImageView {

    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    /**
     * These mirror the Camera.Parameters flash strings that setMode(String) compares against.
     */
    public static String MODE_AUTO = Parameters.FLASH_MODE_AUTO;
    public static String MODE_ON = Parameters.FLASH_MODE_ON;
    public static String MODE_OFF = Parameters.FLASH_MODE_OFF;
    /**
     * This is static, so all buttons share one mode; a new button starts with whatever mode any
     * other button set last.
     */
    private static int mMode = FLASH_MODE_AUTO;

    public FlashButton(Context context) {
        super(context);
    }
    
    public FlashButton(Context context, int mode) {
        super(context);
        setMode(mode);
        setImageResource(getFlashIcon());
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        setImageResource(getFlashIcon());
    }

    public void setMode(String mode) {
        Log.d("flash", mode);
        if (MODE_AUTO.equals(mode)) {
            setMode(FLASH_MODE_AUTO);
        } else if (MODE_ON.equals(mode)) {
            setMode(FLASH_MODE_ON);
        } else {
            setMode(FLASH_MODE_OFF);
        }
    }
    
    private int getFlashIcon() {
    	// An unknown int keeps this default. For example, setMode(7) shows the flash-auto icon
    	// while getMode returns 7.
    	int res = R.drawable.btn_ic_flashauto;
    	switch (mMode) {
        case FLASH_MODE_AUTO:
        	res = R.drawable.btn_ic_flashauto;
            break;

        case FLASH_MODE_ON:
        	res = R.drawable.btn_ic_flashon;
            break;

        case FLASH_MODE_OFF:
           	res = R.drawable.btn_ic_flashoff;
            break;
    	}
		return res;
    }

}
