package com.galsatix.darkchess;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL driver, which Robolectric does not have: a GL10 whose calls do nothing and
 * answer default values.
 */
class StubGL
{
	static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if(type == boolean.class)
					return false;
				if(type.isPrimitive() && type != void.class)
					return 0;
				return null;
			});
	}
}
