/*
 * Turns an ApiAttributes interface into a working object through a dynamic proxy. Each call on the
 * proxy creates a new Rest and gathers three things: the ResultInterface argument, each annotated
 * argument paired with its annotations, and the method's own annotations. It hands all of these to
 * the BindComplete callback and then returns the Rest. The callback receives only what reflection
 * exposes, so parameters must carry annotations to be seen in the map.
 */
package com.drarotro.android.lib.oracle;

import android.content.Context;
import android.support.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class Binder
{
    /**
     * The unchecked cast is valid because the proxy implements exactly the one interface passed
     * in.
     */
    public static <T extends ApiAttributes> T createInstance(final Class<T> service, final Context context, final BindComplete bindComplete)
    {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, @Nullable Object[] args)
            {
                Rest result = null;
                try
                {
                    // The Rest is created before any lookup, so it is returned even if a later
                    // step throws; if its own constructor throws, the caller gets null.
                    result = new Rest(context);
                    if (method != null)
                    {
                        ResultInterface resultInterface = lookUp(args);
                        HashMap<BinderObject, Annotation[]> map = lookUp(args, method.getParameterAnnotations());
                        Annotation[] annotations = method.getDeclaredAnnotations();
                        // The callback runs on the calling thread before the Rest is returned, so
                        // anything it sets on the Rest is visible to the caller at once.
                        if (annotations != null) bindComplete.onCall(resultInterface, result, annotations, map);
                    }
                }
                catch (Throwable e)
                {
                    // Errors are printed and swallowed, so a call never throws to the caller.
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * Pairs each argument that has at least one annotation with its index, for example arguments
     * (result, map) on calculate yield one entry for map at position 1. getParameterAnnotations
     * has one slot per declared parameter, so counter stays in step with args.
     */
    private static HashMap<BinderObject, Annotation[]> lookUp(Object[] args, Annotation[][] annotations)
    {
        HashMap<BinderObject, Annotation[]> map = new HashMap<>();
        if (args!=null && args.length>0&&annotations!=null && annotations.length>0)
        {
            int counter = 0;
            for (Annotation[] annotation : annotations)
            {
                if (annotation != null && annotation.length>0)
                    map.put(new Binder().new BinderObject(args[counter], counter), annotation);
                counter++;
            }
        }
        return map;
    }

    /**
     * Returns the first argument that is a ResultInterface, or null when there is none or args is
     * null.
     */
    private static ResultInterface lookUp(Object[] args)
    {
        if(args!=null)
        for (Object c : args)
            if (c != null)
                if (c instanceof ResultInterface)
                    return (ResultInterface) c;
        return null;
    }

    public interface BindComplete
    {
        void onCall(ResultInterface result, Rest rest, Annotation[] annotationsClass, HashMap<BinderObject,Annotation[]> map);
    }

    public class BinderObject
    {
        Object object;
        int position;

        public Object getObject()
        {
            return object;
        }

        public void setObject(Object object)
        {
            this.object = object;
        }

        public int getPosition()
        {
            return position;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }

        public BinderObject(Object object, int position)
        {
            this.object = object;
            this.position = position;
        }
    }
}
