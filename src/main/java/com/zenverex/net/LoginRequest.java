/*
 * Carries a login as an immutable protobuf message: uid is required (tag 1) and token is optional
 * (tag 2), so build() accepts a builder with no token. The Builder's setters chain. build()
 * validates, then calls the private constructor. equals and hashCode use both fields, and hashCode
 * is cached after its first computation.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoField;

/**
 * Login of a user to the game server. uid is required; token is the user's login credential.
 */
public final class LoginRequest extends Message {

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
	public final String uid;

	@ProtoField(tag = 2, type = Message.Datatype.STRING)
	public final String token;

	public LoginRequest(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	private LoginRequest(LoginRequest.Builder builder) {
		this(builder.uid, builder.token);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof LoginRequest)) {
				return false;
			} else {
				LoginRequest o = (LoginRequest)other;
				return this.equals(this.uid, o.uid) && this.equals(this.token, o.token);
			}
		}
	}

	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			// A null field counts as 0. For example, a null uid with token "b" (hash 98) gives 0 *
			// 37 + 98 = 98.
			result = this.uid != null ? this.uid.hashCode() : 0;
			result = result * 37 + (this.token != null ? this.token.hashCode() : 0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<LoginRequest> {
		public String uid;

		public String token;

		public Builder() {
		}

		/**
		 * Copying an existing request lets a caller change one field, for example a fresh token,
		 * and build again.
		 */
		public Builder(LoginRequest message) {
			super(message);
			if (message != null) {
				this.uid = message.uid;
				this.token = message.token;
			}

		}

		public LoginRequest.Builder uid(String uid) {
			this.uid = uid;
			return this;
		}

		public LoginRequest.Builder token(String token) {
			this.token = token;
			return this;
		}

		public LoginRequest build() {
			this.checkRequiredFields();
			return new LoginRequest(this);
		}
	}
}
