// Stand-in for the Wire 1.x protobuf runtime as repackaged under com.squareup.wire.xiaoji (not
// served by any repository): the interface of generated enums, which carry their wire number.
package com.squareup.wire.xiaoji;

public interface ProtoEnum {
	int getValue();
}
