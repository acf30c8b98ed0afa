/*
 * Provides small reflection helpers: finding and invoking a declared method by name alone, looking
 * up a declared field, and building accessor names. Failures are printed to standard output and
 * returned as null instead of thrown.
 */
package com.zenverex.emu.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <code>ReflectUtil</code> is a simple reflect tool
 */
public class ReflectUtil{
	
	/**
	 * Matches by name only, so with overloads the first one in getDeclaredMethods order is
	 * returned, and inherited methods are not found.
	 */
	public static Method getMethod(Class<?> clazz,String methodName){
		try{
			Method[] methods = clazz.getDeclaredMethods();
			for(Method method:methods){
				if(method.getName().equals(methodName)){
					return method;
				}
			}
		}catch(Exception e){
			System.out.println("[ReflectUtil] getMethod error methodName:"+methodName+e.toString());
		}
		return null;
	}
	public static Object invokeMethod(Object object,String methodName, Object... parameters){
		Object result = null;
		try{
			Method method = getMethod(object.getClass(), methodName);
			if(method != null){
				// Accessibility is not changed, so a non-accessible method makes invoke throw;
				// that, wrong arguments, or an exception inside the method all produce null.
				result = method.invoke(object, parameters);
			}
		}catch(Exception e){
			System.out.println("[ReflectUtil] invokeMethod error :"+methodName+" on "+object.toString()+e.toString());
		}
		return result;
	}
	public static <T> Field getDeclaredField(Class<T> clazz,String name){
		Field f = null;
		try{
			f = clazz.getDeclaredField(name);
		}catch(Exception e){
			System.out.println("[ReflectUtil] getDeclaredField error :"+name);
		}
		return f;
	}
	/**
	 * Capitalizes only the first character; for example, "name" gives "setName". An empty name
	 * throws.
	 */
	public static String getSetter(String name){
		String fistChar = name.substring(0, 1);
		String lastChar = name.substring(1,name.length());
		return "set"+fistChar.toUpperCase()+lastChar;
	}
	public static String getGetter(String name){
		String fistChar = name.substring(0, 1);
		String lastChar = name.substring(1,name.length());
		return "get"+fistChar.toUpperCase()+lastChar;
	}
	public static String getGetter(Field field){
		String name = field.getName();
		String fistChar = name.substring(0, 1);
		String lastChar = name.substring(1,name.length());
		// Only primitive boolean gets the "is" prefix; a Boolean field still gets "get".
		String getter = field.getType().equals(boolean.class)?"is"+fistChar.toUpperCase()+lastChar:"get"+fistChar.toUpperCase()+lastChar;
		return getter;
	}
}
