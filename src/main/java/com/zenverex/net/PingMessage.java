/*
 * Ping message with one required 64-bit time value, used as both argument and result of
 * PingService.ping. It is built directly or through Builder, and equality and hashing depend on
 * time alone.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoField;

public final class PingMessage extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_TIME = 0L;

	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public final Long time;

	public PingMessage(Long time) {
		this.time = time;
	}

	private PingMessage(PingMessage.Builder builder) {
		this(builder.time);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof PingMessage)) {
				return false;
			} else {
				PingMessage o = (PingMessage)other;
				return this.equals(this.time, o.time);
			}
		}
	}

	/**
	 * Uses Long.hashCode, the high and low 32 bits XORed, cached in the inherited field. For
	 * example, time 5 hashes to 5, while time 0 hashes to 0 and is recomputed on each call.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			result = this.time != null ? this.time.hashCode() : 0;
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<PingMessage> {
		public Long time;

		public Builder() {
		}

		public Builder(PingMessage message) {
			super(message);
			if (message != null) {
				this.time = message.time;
			}

		}

		public PingMessage.Builder time(Long time) {
			this.time = time;
			return this;
		}

		public PingMessage build() {
			this.checkRequiredFields();
			return new PingMessage(this);
		}
	}
}
