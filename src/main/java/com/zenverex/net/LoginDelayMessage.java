/*
 * Holds the delay probe's two fields as an immutable protobuf message. The Builder collects
 * session and time, and build() checks the required fields before passing itself to the private
 * constructor, which copies the values and records the builder. equals compares both fields.
 * hashCode caches its result in the inherited hashCode field.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoField;

/**
 * Delay probe of a logged-in session: the client sends its time, the server sends the message
 * back, and the difference is the round trip. session and time are required.
 */
public final class LoginDelayMessage extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Tags 1 and 2 are the field numbers on the wire, so they must match those used by the other
	 * end.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String session;

	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long time;

	public LoginDelayMessage(String session, Long time) {
		this.session = session;
		this.time = time;
	}

	private LoginDelayMessage(LoginDelayMessage.Builder builder) {
		this(builder.session, builder.time);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof LoginDelayMessage)) {
				return false;
			} else {
				LoginDelayMessage o = (LoginDelayMessage)other;
				return this.equals(this.session, o.session) && this.equals(this.time, o.time);
			}
		}
	}

	public int hashCode() {
		int result = this.hashCode;
		// 0 means not yet computed, so a hash that really is 0 is recomputed on each call. For
		// example, session "a" (hash 97) with a null time gives 97 * 37 + 0 = 3589.
		if (result == 0) {
			result = this.session != null ? this.session.hashCode() : 0;
			result = result * 37 + (this.time != null ? this.time.hashCode() : 0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<LoginDelayMessage> {
		public String session;

		public Long time;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise both fields are copied so one can be
		 * changed and rebuilt.
		 */
		public Builder(LoginDelayMessage message) {
			super(message);
			if (message != null) {
				this.session = message.session;
				this.time = message.time;
			}

		}

		public LoginDelayMessage.Builder session(String session) {
			this.session = session;
			return this;
		}

		public LoginDelayMessage.Builder time(Long time) {
			this.time = time;
			return this;
		}

		public LoginDelayMessage build() {
			// The required-field check runs before construction, so a builder missing session or
			// time never yields a message.
			this.checkRequiredFields();
			return new LoginDelayMessage(this);
		}
	}
}
