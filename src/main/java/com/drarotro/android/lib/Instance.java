/*
 * Stores one object of type T as Gson JSON in the shared preferences from BaseActivity.db, under
 * the key that the subclass returns from key(). It offers read, presence check, write and remove.
 */
package com.drarotro.android.lib;

import android.content.Context;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

public abstract class Instance<T> {

    private Context context;
    private Class<T> type;

    protected Instance(Context context) {
        this.context = context;
        // Reads T from the direct superclass declaration, so a subclass must extend Instance with
        // a concrete type such as Instance<User>; a raw subclass fails this cast in the
        // constructor.
        type = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected abstract String key();

    protected final T getData() {
        T user = null;
        String json = BaseActivity.db(context).getString(key(), null);
        // A missing key and unparseable JSON both return null.
        if (json != null) {
            try {
                user = new Gson().fromJson(json, type);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return user;
    }

    protected final boolean isEmptyData() {
        // Checks only that the key exists. After setData(null), Gson stores the text "null", so
        // this returns false while getData returns null.
        return BaseActivity.db(context).getString(key(), null) == null;
    }

    protected final void setData(T user) {
        BaseActivity.db(context).edit().putString(key(), new Gson().toJson(user)).apply();
    }

    protected final void clearData() {
        BaseActivity.db(context).edit().remove(key()).apply();
    }

}
