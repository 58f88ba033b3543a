package com.galsatix.darkchess;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL driver, which Robolectric does not have: a GL10 that names new textures and
 * keeps the one last bound; its other calls do nothing and answer default values.
 */
class StubGL
{
	static int textures, bound;

	static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if(method.getName().equals("glGenTextures"))
					((int[]) args[1])[(int) args[2]] = ++textures;
				if(method.getName().equals("glBindTexture"))
					bound = (int) args[1];
				Class<?> type = method.getReturnType();
				if(type == boolean.class)
					return false;
				if(type.isPrimitive() && type != void.class)
					return 0;
				return null;
			});
	}
}
