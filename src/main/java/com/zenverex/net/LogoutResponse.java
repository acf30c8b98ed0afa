/*
 * Logout reply message with a single required result code: success (0) or error (1). It is made
 * directly or through Builder, whose build() checks that code is set and then passes the builder
 * to setBuilder. equals and hashCode look only at code.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoEnum;
import com.squareup.wire.xiaoji.ProtoField;

public final class LogoutResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Default for the code tag; neither constructor applies it, so an unset code stays null.
	 */
	public static final LogoutResponse.ResultCode DEFAULT_CODE = LogoutResponse.ResultCode.LOGOUT_SUCCESS;

	@ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
	public final LogoutResponse.ResultCode code;

	public LogoutResponse(LogoutResponse.ResultCode code) {
		this.code = code;
	}

	private LogoutResponse(LogoutResponse.Builder builder) {
		this(builder.code);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof LogoutResponse)) {
				return false;
			} else {
				LogoutResponse o = (LogoutResponse)other;
				return this.equals(this.code, o.code);
			}
		}
	}

	/**
	 * The hash is the enum constant's own hashCode, cached after the first non-zero result; a null
	 * code gives 0 and is recomputed each time.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			result = this.code != null ? this.code.hashCode() : 0;
			this.hashCode = result;
		}

		return result;
	}

	public static enum ResultCode implements ProtoEnum {
		LOGOUT_SUCCESS(0),
		LOGOUT_ERR(1);

		private final int value;

		private ResultCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<LogoutResponse> {
		public LogoutResponse.ResultCode code;

		public Builder() {
		}

		/**
		 * Copying an existing reply lets a caller change the code and rebuild; a null message
		 * leaves code unset.
		 */
		public Builder(LogoutResponse message) {
			super(message);
			if (message != null) {
				this.code = message.code;
			}

		}

		public LogoutResponse.Builder code(LogoutResponse.ResultCode code) {
			this.code = code;
			return this;
		}

		public LogoutResponse build() {
			this.checkRequiredFields();
			return new LogoutResponse(this);
		}
	}
}
