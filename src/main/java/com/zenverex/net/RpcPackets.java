package com.zenverex.net;

import java.io.UnsupportedEncodingException;

/**
 * One RPC packet: type byte at [0], the packet's total length (int) at [1..4], the service name
 * (length as a short, then UTF-8), the method index (int) and the protobuf payload to the end.
 */
public class RpcPackets {

	public static final byte PACKET_PROTOBUF_CALL = 1;
	public static final byte PACKET_PROTOBUF_RET = 2;

	private static final int HEADER_SIZE = 1 + 4 + 2 + 4;

	private byte type;
	private String service_name = "";
	private int method_index;
	private byte[] data = new byte[0];

	public void setType(byte type) {
		this.type = type;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name == null ? "" : service_name;
	}

	public int getMethod_index() {
		return method_index;
	}

	public void setMethod_index(int method_index) {
		this.method_index = method_index;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	private byte[] nameBytes() {
		try {
			return service_name.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPacketSize() {
		return HEADER_SIZE + nameBytes().length + data.length;
	}

	/** Writes the packet into buf from off; buf needs getPacketSize() bytes there. */
	public void toByteArray(byte[] buf, int off) {
		byte[] name = nameBytes();
		buf[off] = type;
		ByteConvertUtil.int2byteArray(getPacketSize(), buf, off + 1);
		ByteConvertUtil.short2byteArray(name.length, buf, off + 5);
		System.arraycopy(name, 0, buf, off + 7, name.length);
		ByteConvertUtil.int2byteArray(method_index, buf, off + 7 + name.length);
		System.arraycopy(data, 0, buf, off + HEADER_SIZE + name.length, data.length);
	}

	/** Reads the packet that starts at off, or null when buf does not hold a whole, well-formed one. */
	public static RpcPackets parser(byte[] buf, int off) {
		if (buf == null || buf.length - off < HEADER_SIZE) {
			return null;
		}
		int total = ByteConvertUtil.byteArray2int(buf, off + 1);
		int nameLen = ByteConvertUtil.byteArray2short(buf, off + 5) & 0xffff;
		if (total < HEADER_SIZE + nameLen || total > buf.length - off) {
			return null;
		}
		RpcPackets p = new RpcPackets();
		p.type = buf[off];
		try {
			p.service_name = new String(buf, off + 7, nameLen, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		p.method_index = ByteConvertUtil.byteArray2int(buf, off + 7 + nameLen);
		int dataLen = total - HEADER_SIZE - nameLen;
		p.data = new byte[dataLen];
		System.arraycopy(buf, off + HEADER_SIZE + nameLen, p.data, 0, dataLen);
		return p;
	}
}
