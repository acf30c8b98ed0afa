// Stand-in for the Wire 1.x protobuf runtime as repackaged under com.squareup.wire.xiaoji (not
// served by any repository): the field annotation of generated messages.
package com.squareup.wire.xiaoji;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoField {
	int tag();

	Message.Datatype type() default Message.Datatype.INT32;

	Message.Label label() default Message.Label.OPTIONAL;
}
