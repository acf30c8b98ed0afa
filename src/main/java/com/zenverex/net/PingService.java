/*
 * A single remote ping call, protocol index 0 within its service.
 */
package com.zenverex.net;

import java.io.IOException;

public abstract interface PingService {
	
	@MethodIndex(name="ping",order=0)
	public abstract PingMessage ping(PingMessage res) throws IOException;
}
