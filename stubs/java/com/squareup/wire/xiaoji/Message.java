// Stand-in for the Wire 1.x protobuf runtime as repackaged under com.squareup.wire.xiaoji (not
// served by any repository): the base of generated messages. It writes the @ProtoField fields in
// the protobuf wire format (varints for INT32, INT64 and ENUM, length-delimited UTF-8 for STRING).
package com.squareup.wire.xiaoji;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Message implements Serializable {

	private static final long serialVersionUID = 0L;

	static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Only four types exist here, while Wire's Datatype also has BOOL, BYTES, MESSAGE, FLOAT,
	 * DOUBLE and the unsigned, zigzag and fixed kinds.
	 */
	public enum Datatype {
		INT32(0), INT64(0), ENUM(0), STRING(2);

		final int wireType;

		Datatype(int wireType) {
			this.wireType = wireType;
		}
	}

	/**
	 * Wire's Label also has REPEATED and PACKED, so this stub cannot declare list fields.
	 */
	public enum Label {
		REQUIRED, OPTIONAL
	}

	/** Cached hash of the generated subclasses; 0 means not computed yet. */
	protected transient int hashCode = 0;

	protected Message() {
	}

	protected void setBuilder(Builder<? extends Message> builder) {
		// no unknown fields are kept by this runtime
	}

	protected boolean equals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Field f : protoFields(getClass())) {
				Object value = f.get(this);
				if (value == null) {
					continue;
				}
				ProtoField pf = f.getAnnotation(ProtoField.class);
				writeVarint(out, ((long) pf.tag() << 3) | pf.type().wireType);
				switch (pf.type()) {
				case INT32:
				case INT64:
					writeVarint(out, ((Number) value).longValue());
					break;
				case ENUM:
					writeVarint(out, ((ProtoEnum) value).getValue());
					break;
				case STRING:
					byte[] bytes = ((String) value).getBytes(UTF_8);
					writeVarint(out, bytes.length);
					out.write(bytes, 0, bytes.length);
					break;
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Every proto field is listed, null ones too, separated by spaces; Wire's toString skips null
	 * fields and separates with commas.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
		try {
			for (Field f : protoFields(getClass())) {
				sb.append(f.getName()).append('=').append(f.get(this)).append(' ');
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sb.append('}').toString();
	}

	static List<Field> protoFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getFields()) {
			if (f.getAnnotation(ProtoField.class) != null) {
				fields.add(f);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return a.getAnnotation(ProtoField.class).tag() - b.getAnnotation(ProtoField.class).tag();
			}
		});
		return fields;
	}

	static void writeVarint(ByteArrayOutputStream out, long v) {
		while ((v & ~0x7FL) != 0) {
			out.write((int) ((v & 0x7F) | 0x80));
			v >>>= 7;
		}
		out.write((int) v);
	}

	public abstract static class Builder<T extends Message> {

		public Builder() {
		}

		public Builder(Message message) {
		}

		public abstract T build();

		/** Throws when a field the message marks REQUIRED is still null in this builder. */
		protected void checkRequiredFields() {
			Class<?> messageType = getClass().getEnclosingClass();
			if (messageType == null) {
				return;
			}
			StringBuilder missing = new StringBuilder();
			try {
				for (Field f : protoFields(messageType)) {
					if (f.getAnnotation(ProtoField.class).label() != Label.REQUIRED) {
						continue;
					}
					Field bf = getClass().getField(f.getName());
					if (bf.get(this) == null) {
						missing.append(missing.length() == 0 ? "" : ", ").append(f.getName());
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			if (missing.length() > 0) {
				throw new IllegalStateException("Required field not set: " + missing);
			}
		}
	}
}
