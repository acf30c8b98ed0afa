/*
 * Runtime-retained tag that gives a service method its protocol number. ServiceProxy reads it by
 * reflection and matches name against the called method's name.
 */
package com.zenverex.net;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodIndex {
	//协议编号
	public abstract int order();
	//协议类型
	public abstract String name();
}
