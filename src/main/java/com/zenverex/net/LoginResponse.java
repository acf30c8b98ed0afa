/*
 * Immutable login reply message exchanged as protobuf bytes: a required result code plus optional
 * room number, server ip, port and session. It is made either through the public constructor or
 * through Builder, whose build() runs the inherited required-field check before the private
 * constructor copies the builder's fields and passes the builder to setBuilder. equals and
 * hashCode use all five fields, so replies with equal values compare and hash alike.
 */
package com.zenverex.net;

import com.squareup.wire.xiaoji.Message;
import com.squareup.wire.xiaoji.ProtoEnum;
import com.squareup.wire.xiaoji.ProtoField;

public final class LoginResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Default values for each tagged field; neither constructor applies them, so a field left
	 * unset stays null in the object.
	 */
	public static final LoginResponse.ResultCode DEFAULT_CODE = LoginResponse.ResultCode.LOGIN_SUCCESS;
	public static final Integer DEFAULT_ROOMID = 0;
	public static final String DEFAULT_IP = "";
	public static final Integer DEFAULT_PORT = 0;
	public static final String DEFAULT_SESSION = "";

	/**
	 * * 0-成功1-校验失败2-获取房间错误3-房间人满4-创建session失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
	public final LoginResponse.ResultCode code;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public final Integer roomid;//房间号-废弃

	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public final String ip;//服务器ip

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public final Integer port;//服务器端口

	@ProtoField(tag = 5, type = Message.Datatype.STRING)
	public final String session;//session

	public LoginResponse(LoginResponse.ResultCode code, Integer roomid, String ip, Integer port, String session) {
		this.code = code;
		this.roomid = roomid;
		this.ip = ip;
		this.port = port;
		this.session = session;
	}

	private LoginResponse(LoginResponse.Builder builder) {
		this(builder.code, builder.roomid, builder.ip, builder.port, builder.session);
		setBuilder(builder);
	}

	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else {
			if (!(other instanceof LoginResponse)) {
				return false;
			} else {
				LoginResponse o = (LoginResponse)other;
				return this.equals(this.code, o.code) && this.equals(this.roomid, o.roomid) && this.equals(this.ip, o.ip) && this.equals(this.port, o.port) && this.equals(this.session, o.session);
			}
		}
	}

	/**
	 * The result is cached in the inherited hashCode field and built in tag order with multiplier
	 * 37, with null counting as 0. For example, with only code set the result is code.hashCode() *
	 * 37^4. A result that comes out as 0 is recomputed on every call.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			result = this.code != null ? this.code.hashCode() : 0;
			result = result * 37 + (this.roomid != null ? this.roomid.hashCode() : 0);
			result = result * 37 + (this.ip != null ? this.ip.hashCode() : 0);
			result = result * 37 + (this.port != null ? this.port.hashCode() : 0);
			result = result * 37 + (this.session != null ? this.session.hashCode() : 0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.xiaoji.Message.Builder<LoginResponse> {
		public LoginResponse.ResultCode code;

		public Integer roomid;

		public String ip;

		public Integer port;

		public String session;

		public Builder() {
		}

		/**
		 * Copies every field of an existing reply so a changed copy can be built; a null message
		 * leaves all fields null.
		 */
		public Builder(LoginResponse message) {
			super(message);
			if (message != null) {
				this.code = message.code;
				this.roomid = message.roomid;
				this.ip = message.ip;
				this.port = message.port;
				this.session = message.session;
			}

		}

		public LoginResponse.Builder code(LoginResponse.ResultCode code) {
			this.code = code;
			return this;
		}

		public LoginResponse.Builder roomid(Integer roomid) {
			this.roomid = roomid;
			return this;
		}

		public LoginResponse.Builder ip(String ip) {
			this.ip = ip;
			return this;
		}

		public LoginResponse.Builder port(Integer port) {
			this.port = port;
			return this;
		}

		public LoginResponse.Builder session(String session) {
			this.session = session;
			return this;
		}

		/**
		 * code is the only field labelled REQUIRED, so it must be set before build().
		 */
		public LoginResponse build() {
			this.checkRequiredFields();
			return new LoginResponse(this);
		}
	}

	/**
	 * Numbers sent on the wire for each outcome; 5 to 9 have no constant here, so LOGIN_OTHER_ERR
	 * is 10.
	 */
	public static enum ResultCode implements ProtoEnum {
		LOGIN_SUCCESS(0),
		LOGIN_CHECK_FAIL(1),
		LOGIN_GET_ROOM_FAIL(2),
		LOGIN_ROOM_FULL(3),
		LOGIN_ADD_SESSION_FAIL(4),
		LOGIN_OTHER_ERR(10);

		private final int value;

		private ResultCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
}
