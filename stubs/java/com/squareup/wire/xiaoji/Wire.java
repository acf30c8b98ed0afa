// Stand-in for the Wire 1.x protobuf runtime as repackaged under com.squareup.wire.xiaoji (not
// served by any repository): decodes protobuf bytes into a generated message through its Builder.
package com.squareup.wire.xiaoji;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public final class Wire {

	public Wire() {
	}

	/** messageClass must be a generated Message class (the caller passes a method's return type). */
	@SuppressWarnings("unchecked")
	public <M> M parseFrom(byte[] bytes, Class<M> messageClass) throws IOException {
		// Wire's own parseFrom bounds M by Message at compile time; this stub takes any class and
		// throws IOException at run time for one that is not a Message.
		if (!Message.class.isAssignableFrom(messageClass)) {
			throw new IOException(messageClass.getName() + " is no Message");
		}
		Message.Builder<Message> builder;
		try {
			Class<?> builderClass = Class.forName(messageClass.getName() + "$Builder", true, messageClass.getClassLoader());
			builder = (Message.Builder<Message>) builderClass.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IOException("No builder for " + messageClass.getName(), e);
		}
		List<Field> fields = Message.protoFields(messageClass);
		int[] pos = { 0 };
		while (pos[0] < bytes.length) {
			long key = readVarint(bytes, pos);
			int tag = (int) (key >>> 3);
			int wireType = (int) (key & 7);
			Object value;
			if (wireType == 0) {
				value = readVarint(bytes, pos);
			} else if (wireType == 2) {
				int len = (int) readVarint(bytes, pos);
				if (len < 0 || pos[0] + len > bytes.length) {
					throw new IOException("Truncated message");
				}
				byte[] b = new byte[len];
				System.arraycopy(bytes, pos[0], b, 0, len);
				pos[0] += len;
				value = b;
			} else if (wireType == 1) {
				pos[0] += 8;
				continue;
			} else if (wireType == 5) {
				pos[0] += 4;
				continue;
			} else {
				throw new IOException("Unsupported wire type " + wireType);
			}
			Field field = null;
			for (Field f : fields) {
				if (f.getAnnotation(ProtoField.class).tag() == tag) {
					field = f;
				}
			}
			// Wire keeps unknown fields on the message and writes them back out; this stub drops
			// them, so re-encoding a parsed message loses them.
			if (field == null) {
				continue; // unknown field
			}
			try {
				builder.getClass().getField(field.getName()).set(builder, convert(field, value));
			} catch (Exception e) {
				throw new IOException("Bad value for " + field.getName(), e);
			}
		}
		try {
			return (M) builder.build();
		} catch (IllegalStateException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Object convert(Field field, Object value) throws IOException {
		switch (field.getAnnotation(ProtoField.class).type()) {
		case INT32:
			return Integer.valueOf((int) ((Long) value).longValue());
		case INT64:
			return (Long) value;
		case ENUM:
			int number = (int) ((Long) value).longValue();
			for (Object constant : field.getType().getEnumConstants()) {
				if (((ProtoEnum) constant).getValue() == number) {
					return constant;
				}
			}
			throw new IOException("Unknown enum value " + number);
		case STRING:
			return new String((byte[]) value, Message.UTF_8);
		}
		return null;
	}

	private static long readVarint(byte[] bytes, int[] pos) throws IOException {
		long result = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			if (pos[0] >= bytes.length) {
				throw new IOException("Truncated varint");
			}
			byte b = bytes[pos[0]++];
			result |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return result;
			}
		}
		throw new IOException("Malformed varint");
	}
}
