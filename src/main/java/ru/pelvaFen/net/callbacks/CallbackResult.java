/*
 * Holds an optional success callback and an optional failure callback and forwards results to
 * them. done and fail return the same instance so both can be set in one chained expression.
 * fireDone and fireFail do nothing when the matching callback is unset, and setting a callback
 * again replaces the earlier one.
 */
package ru.pelvaFen.net.callbacks;

public class CallbackResult {

	DoneCallback doneCallback;
	FailCallback failCallback;
	
	public CallbackResult done(DoneCallback done){
		this.doneCallback = done;
		return this;
	}
	
	public CallbackResult fail(FailCallback fail){
		this.failCallback = fail;
		return this;
	}

	public FailCallback getFailCallback() {
		return failCallback;
	}

	public void setFailCallback(FailCallback failCallback) {
		this.failCallback = failCallback;
	}

	public DoneCallback getDoneCallback() {
		return doneCallback;
	}

	public void setDoneCallback(DoneCallback doneCallback) {
		this.doneCallback = doneCallback;
	}
	
	public void fireDone(Object data){
		if(doneCallback != null) doneCallback.onDone(data);
	}
	
	public void fireFail(Exception e, Object data){
		if(failCallback != null) failCallback.onFail(e, data);
	}
}
