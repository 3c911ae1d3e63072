// Stand-in for the Newland reader SDK's AbstractProcessDeviceEvent (com.newland.mtype.event, not in the tree): the outcome of a reader process.
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
	public enum State {
		SUCCESS, FAILED, USER_CANCELED
	}

	private final State state;
	private final Exception exception;

	protected AbstractProcessDeviceEvent(State state, Exception exception) {
		this.state = state;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return state == State.SUCCESS;
	}

	public boolean isFailed() {
		return state == State.FAILED;
	}

	public boolean isUserCanceled() {
		return state == State.USER_CANCELED;
	}

	public Exception getException() {
		return exception;
	}
}
