/*
 * Remote login calls, each tagged with the MethodIndex order that ServiceProxy sends as the method
 * index: login 0, logout 1, delay 2.
 */
package com.zenverex.net;

import java.io.IOException;

public abstract interface LoginService {
	
	@MethodIndex(order = 0, name = "login")
	public abstract LoginResponse login(LoginRequest req) throws IOException;
	
	@MethodIndex(order = 1, name = "logout")
	public abstract LogoutResponse logout(LogoutRequest req) throws IOException;
	
	@MethodIndex(order = 2, name = "delay")
	public abstract LoginDelayMessage delay(LoginDelayMessage res) throws IOException;
}
