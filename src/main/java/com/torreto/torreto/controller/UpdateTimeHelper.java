/*
 * A lazily created singleton whose timer, once started, fires at once and then every ten minutes.
 * Each tick is posted to a Handler, and on that Handler a GET to "UpdateTime.html" is sent only
 * while UserManager reports a login. start replaces any running timer and stop cancels it.
 */
package com.torreto.torreto.controller;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeHelper {

	private Timer mTimer;
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};
	private static UpdateTimeHelper instance;
	/**
	 * 600 * 1000 ms is ten minutes between ticks.
	 */
	private int time = 600*1000;
	public static UpdateTimeHelper getInstance(){
		if(instance==null){
			instance = new UpdateTimeHelper();
		}
		return instance;
	}
	
	public void start(){
		if(mTimer!=null){
			mTimer.cancel();
		}
		// A Timer rejects a TimerTask that was already scheduled, so start builds a fresh task
		// each time.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, time);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance, so
	 * getMessage runs there and not on the Timer thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getMessage();
		};
	};
	
	private void getMessage(){
		if(UserManager.isLogin()){
			RequestParams params = new RequestParams();
			HttpClientApi.get(MyApplication.getInstance(), "UpdateTime.html", params,null, new HttpResponseHandler());
		}
	}
	
	public void stop(){
		if(mTimer!=null){
			mTimer.cancel();
		}
		
	}
}
