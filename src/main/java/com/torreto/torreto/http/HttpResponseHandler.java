/*
 * Callbacks for HttpClientApi requests; each method does nothing by default, so callers override
 * only the events they need.
 */
package com.torreto.torreto.http;

public class HttpResponseHandler {

	public void onStart(){
		
	}
	
	public void onFinish(){
		
	}
	
	public void onRetry(int retryNo){
		
	}
	
	public void onProgress(long bytesWritten, long totalSize){
		
	}
	
	public void onSuccess(Object response){
		
	}
	
	public void onFailure(int statusCode, String responseString, boolean isServerError){
		
	}
	
	public void onCancel(){
		
	}
}
