package com.zenverex.bigeyes.app.net;

/**
 * A running request, handed to the response handler as it starts.
 */
public class AsyncRequestHandler {
}
