/*
 * Logout request message holding only a session string, marked required at tag 1. It is built
 * either directly or through Builder, whose build() runs the required-field check before the
 * private constructor copies the session. Equality and hashing depend on session alone.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoField;

public final class LogoutRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final String DEFAULT_SESSION = "";

	/**
	 * session
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String session;

	public LogoutRequest(String session) {
		this.session = session;
	}

	private LogoutRequest(LogoutRequest.Builder builder) {
		this(builder.session);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof LogoutRequest)) {
				return false;
			} else {
				LogoutRequest o = (LogoutRequest)other;
				return this.equals(this.session, o.session);
			}
		}
	}

	/**
	 * Caches the session's hash in the inherited field; a null session yields 0, which is then
	 * recomputed on every call.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			result = this.session != null ? this.session.hashCode() : 0;
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<LogoutRequest> {
		public String session;

		public Builder() {
		}

		public Builder(LogoutRequest message) {
			super(message);
			if (message != null) {
				this.session = message.session;
			}

		}

		public LogoutRequest.Builder session(String session) {
			this.session = session;
			return this;
		}

		/**
		 * session must be set before building because it is the only required field.
		 */
		public LogoutRequest build() {
			this.checkRequiredFields();
			return new LogoutRequest(this);
		}
	}
}
