package aljx.java.util.reflection;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods by name, protected and private ones too, as the first method of that name (and
 * argument count) declared in the class or its superclasses; compiler-made bridge methods are passed
 * over, so that a generic parameter keeps its declared type.
 */
public class ReflectionUtils {

    /**
     * Calls a method whose last parameter is a varargs array: args are passed first, then varArgs
     * as that array, typed as the method's parameter asks.
     */
    public static Object callMethodVarArgs(Class<?> cls, Object obj, String name, Object[] args, Object[] varArgs) {
        Method method = findMethod(cls, name, args.length + 1);
        Class<?> componentType = method.getParameterTypes()[args.length].getComponentType();
        Object array = Array.newInstance(componentType, varArgs == null ? 0 : varArgs.length);
        for (int i = 0; varArgs != null && i < varArgs.length; i++) {
            Array.set(array, i, varArgs[i]);
        }
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = array;
        return invoke(method, obj, all);
    }

    public static Object callMethod(Object obj, String name, Object[] args) {
        return invoke(findMethod(obj.getClass(), name, args.length), obj, args);
    }

    private static Method findMethod(Class<?> cls, String name, int parameterCount) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isBridge() && method.getName().equals(name) && method.getParameterTypes().length == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("No method " + name + " in " + cls);
    }

    private static Object invoke(Method method, Object obj, Object[] args) {
        try {
            return method.invoke(obj, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
