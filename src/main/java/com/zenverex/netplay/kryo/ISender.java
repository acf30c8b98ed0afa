/*
 * Outbound channel with a single TCP send for any object.
 */
package com.zenverex.netplay.kryo;

public interface ISender {
	public void sendTCP(Object object);
}
