/*
 * Runs a runnable once, after a whole number of seconds, through an Android Handler.
 */
package org.welbetia.cc.support;

import android.os.Handler;

public class DelayedRunner {

	public static void runAfterSeconds(Runnable runnable, int seconds){
		int ms = seconds * 1000;
	    Handler handler = new Handler();   		
		handler.postDelayed(runnable, ms);
	}

}
