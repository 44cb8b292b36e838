/*
 * Stand-in for the system side of a language change: the hidden
 * ActivityManagerNative.getDefault() gives an IActivityManager whose getConfiguration and
 * updateConfiguration act on this process's configuration, as the system does.
 */
package com.dortenia.vr.setting.shadows;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.ResourcesManager;
import android.content.res.Configuration;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {

    @Implementation
    protected static IActivityManager getDefault() {
        Object nullProxy = ReflectionHelpers.createNullProxy(IActivityManager.class);
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfiguration":
                            return new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                        case "updateConfiguration":
                            return ResourcesManager.getInstance().applyConfigurationToResources((Configuration) args[0], null);
                        default:
                            // Any other call gets the null proxy's empty result instead of
                            // reaching the system service.
                            return method.invoke(nullProxy, args);
                    }
                });
    }
}
