/*
 * Generic base for one object stored as JSON under a key chosen by the subclass's key() in the
 * store from BaseActivity.db. Subclasses get typed read, empty check, write and removal, and a
 * stored value that fails to parse reads as null.
 */
package drarotro.lib;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

import drarotro.Application;

public abstract class Instance<T>  {

    private Context context;
    private Class<T> type;

    private static final Gson GSON = Application.GSON;

    protected Instance(Context context) {
        this.context = context;
        // Reads T from the subclass's declared superclass, so a subclass must extend Instance with
        // a concrete type, such as Instance<User>. A raw or still-generic subclass fails this cast
        // at construction.
        this.type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    protected final T getData() {
        String json = BaseActivity.db(context).getString(key(), null);
        if (json != null) {
            try {
                return GSON.fromJson(json, type);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    protected final boolean isEmptyData() {
        return BaseActivity.db(context).getString(key(), null) == null;
    }

    protected final void setData(T t) {
        BaseActivity.db(context).edit().putString(key(), GSON.toJson(t)).apply();
    }

    protected final void clearData() {
        // Removes the key rather than storing a value, so isEmptyData is true afterwards.
        BaseActivity.db(context).edit().remove(key()).apply();
    }

    protected abstract String key();

}
