package com.zenverex.net;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The streams of the RPC server connection that ServiceProxy writes its calls to and reads the
 * replies from.
 */
public class ServiceProxyFactory {

	public OutputStream outputStream = null;
	public InputStream inputStream = null;
}
