/*
 * Counts a button label down once per second. getRunTime clears UmsGlobalInfo.checkbutton, builds
 * a Handler on the calling thread and starts a worker that posts each remaining second to that
 * Handler. The worker also copies the remaining seconds into UmsGlobalInfo.remainTime. Setting
 * checkbutton to true elsewhere stops the loop at its next check.
 */
package com.lanvilio.umspay.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

/*
 * 获取验证码倒计时
 */
public class ButtonTime {	
	private Button bt = null; 
	private MyHandler myHandler;
	private MyThread myThread;
	
	public void setButton(Button button){
		bt = button;
	}
	public void getRunTime(Button button){
		UmsGlobalInfo.checkbutton = false;
	    this.setButton(button);
	    // The no-argument Handler binds to the calling thread's Looper, so getRunTime must run on
	    // a Looper thread, normally the UI thread, for setText to happen there.
	    myHandler = new MyHandler();
	    myThread = new MyThread();          
	    new Thread(myThread).start();   
	}
	public class MyHandler extends Handler{ 	    	
	    public MyHandler() {} 	     
	    public MyHandler(Looper L) { 
	        super(L); 
	    } 	     
	    @Override 
	    public void handleMessage(Message msg) { 		    	 
	        super.handleMessage(msg); 
	        Bundle b = msg.getData(); 
	        bt.setText(b.getString("time")); 
	    } 
	}
	public class MyThread implements Runnable{    
		  @Override
		public void run() {     
				int num = 0;
			    while(UmsGlobalInfo.checkbutton ==false){ 
			            try { 
			                Thread.sleep(1000); 
			            } catch (InterruptedException e) { 
			                e.printStackTrace(); 
			            }  
			            Message msg = new Message(); 
			            Bundle b = new Bundle();// 存放数据
			            // The first tick shows 59 (num 0) and the 59th shows 1; on the 60th tick
			            // num is 59, and the label, the flag and remainTime are reset.
			            int temp = 59 - num;
			            if (num < 59) {
			                UmsGlobalInfo.remainTime = temp;
			                b.putString("time", temp+""); 
			                msg.setData(b); 
			                myHandler.sendMessage(msg); 
			                num++; 
			            } else {
			            	UmsGlobalInfo.checkbutton = true;
			                bt.setEnabled(true);
			                b.putString("time", "获取");
			                msg.setData(b); 
			                myHandler.sendMessage(msg);
			                UmsGlobalInfo.remainTime = 59;
			                break;
			            }
			        }        	      	            
		    } 
		}
	}
