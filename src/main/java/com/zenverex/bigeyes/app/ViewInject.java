package com.zenverex.bigeyes.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view注解
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 *
	 * @return view的id
	 */
    int id() default 0;

	/**
	 *
	 * @return view的onClick事件的处理函数
	 */
    String click() default "";
}
