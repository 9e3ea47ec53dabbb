/*
 * Turns an interface extending ApiAttributes into a dynamic proxy whose methods do no work of
 * their own. Each call builds a fresh Rest, picks out the first ResultInterface argument, maps
 * every annotated argument with its parameter index to that parameter's annotations, and passes
 * these together with the method's annotations to a BindComplete callback. The proxy then returns
 * that Rest, so the callback decides what the Rest does, and the caller gets it back to cancel or
 * inspect.
 */
package drarotro.lib.oracle;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import drarotro.lib.oracle.interfaces.ApiAttributes;
import drarotro.lib.oracle.interfaces.ResultInterface;

public class Binder {

    /**
     * The proxy returns a Rest, or null if building it failed, from every method, so each
     * interface method must declare a return type that a Rest or null can be assigned to.
     */
    public static <T extends ApiAttributes> T createInstance(final Class<T> service, final Context context, final BindComplete func) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Declared outside the try so a Rest that was already built is still returned if a
                // later step throws.
                Rest rest = null;

                try {
                    rest = new Rest(context);
                    if (method != null) {
                        ResultInterface response = lookUp(args);
                        HashMap<BinderObject, Annotation[]> objects = lookUp(args, method.getParameterAnnotations());
                        Annotation[] annotation = method.getDeclaredAnnotations();

                        // getDeclaredAnnotations gives an empty array rather than null for an
                        // unannotated method, so the callback also runs for such methods.
                        if (annotation != null) {
                            func.onCall(response, rest, annotation, objects);
                        }
                    }
                    return rest;

                } catch (Throwable e) {
                    // Any Throwable, including one thrown by the callback, is logged and
                    // swallowed, so the caller still receives the Rest.
                    e.printStackTrace();
                }

                return rest;
            }
        });
    }

    private static HashMap<BinderObject, Annotation[]> lookUp(Object[] args, Annotation[][] annotations) {
        HashMap<BinderObject, Annotation[]> object = new HashMap<>();

        if (args != null && args.length > 0 && annotations != null && annotations.length > 0) {
            int x = 0;
            for (Annotation[] annotation : annotations) {
                if (annotation != null && annotation.length > 0) {
                    // BinderObject is a non-static inner class and needs an enclosing Binder, so a
                    // throwaway Binder is created for each entry.
                    BinderObject binderObject = new Binder().new BinderObject(args[x], x);
                    object.put(binderObject, annotation);
                }
                x++;
            }
        }

        return object;

    }

    /**
     * Returns the first non-null argument that implements ResultInterface, or null when there is
     * none or when args is null, as it is for a method with no parameters.
     */
    private static ResultInterface lookUp(Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg != null) {
                    if (arg instanceof ResultInterface) {
                        return (ResultInterface) arg;
                    }
                }
            }
        }
        return null;
    }

    public interface BindComplete {

        void onCall(ResultInterface response, Rest rest, Annotation[] annotations, HashMap<BinderObject, Annotation[]> annotationKV);
    }

    /**
     * One proxied argument and its zero-based parameter index; Rest sorts these by position to
     * fill path placeholders in order.
     */
    public class BinderObject {

        Object object;
        int position;

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public BinderObject(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }
}
