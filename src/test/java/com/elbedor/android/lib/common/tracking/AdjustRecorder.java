/*
 * One InvocationHandler backs dynamic proxies for three Adjust handler interfaces, and install
 * registers them with AdjustFactory. Each call either captures the activity handler passed to init
 * or records the ActivityPackage it carries. Tests wait with until, which idles the main looper
 * every 10 ms for up to 10 seconds while Adjust's threads fill packages. install and uninstall
 * bracket each test: both tear down the SDK instance, and uninstall clears the factory hooks.
 */
package com.elbedor.android.lib.common.tracking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IAttributionHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Puts recorders in place of the Adjust SDK's senders (its own test hooks), so what the app hands
 * to Adjust can be seen and nothing leaves the machine. Install before the app is created
 * (@LazyApplication), so the app's Adjust.onCreate builds its handler with them.
 */
public class AdjustRecorder implements InvocationHandler {

    /**
     * Adjust's threads append to this list while the test thread iterates it in find, which a
     * copy-on-write list allows.
     */
    public final List<ActivityPackage> packages = new CopyOnWriteArrayList<>();
    /**
     * Written by an Adjust thread in init and read by the test thread, hence volatile.
     */
    public volatile IActivityHandler activityHandler;

    public static AdjustRecorder install() {
        // Robolectric grants no permission by default, and Adjust starts only with INTERNET.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "grantPermissions",
                ReflectionHelpers.ClassParameter.from(String[].class, new String[]{Manifest.permission.INTERNET}));
        // Tears down any existing instance so the next start builds a new handler that uses the
        // recorders set below.
        Adjust.getDefaultInstance().teardown(true);
        AdjustRecorder recorder = new AdjustRecorder();
        AdjustFactory.setPackageHandler(recorder.proxy(IPackageHandler.class));
        AdjustFactory.setSdkClickHandler(recorder.proxy(ISdkClickHandler.class));
        AdjustFactory.setAttributionHandler(recorder.proxy(IAttributionHandler.class));
        return recorder;
    }

    public static void uninstall() {
        Adjust.getDefaultInstance().teardown(true);
        AdjustFactory.setPackageHandler(null);
        AdjustFactory.setSdkClickHandler(null);
        AdjustFactory.setAttributionHandler(null);
    }

    private <T> T proxy(Class<T> type) {
        // Every proxy shares this recorder as its handler, so all three senders report into the
        // same fields.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object methods are answered here: identity hashing, reference equality and a fixed name.
        // Returning null for hashCode or equals would fail when the result is unboxed.
        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
        if (method.getName().equals("equals")) return proxy == args[0];
        if (method.getName().equals("toString")) return "AdjustRecorder";
        // Only an init whose first argument is an activity handler is captured, and other init
        // calls are ignored.
        if (method.getName().equals("init") && args[0] instanceof IActivityHandler) {
            activityHandler = (IActivityHandler) args[0];
        }
        // Any other call whose first argument is an ActivityPackage is recorded. args is null for
        // calls without parameters, hence the check. Every call returns null.
        if (!method.getName().equals("init") && args != null && args[0] instanceof ActivityPackage) {
            packages.add((ActivityPackage) args[0]);
        }
        return null;
    }

    /** The first package of this kind that reached a sender. */
    public ActivityPackage await(ActivityKind kind) {
        // find runs again after the wait. packages only grows and find returns the first match, so
        // this returns the same package the condition saw.
        until(() -> find(kind) != null);
        return find(kind);
    }

    private ActivityPackage find(ActivityKind kind) {
        for (ActivityPackage p : packages) {
            if (p.getActivityKind() == kind) return p;
        }
        return null;
    }

    /** Runs the main looper until the condition holds (Adjust works on threads of its own). */
    public static void until(Callable<Boolean> condition) {
        try {
            // The loop idles the main looper, tests the condition, then sleeps 10 ms, until a
            // 10-second deadline. Exceptions from the condition or from the sleep become
            // AssertionErrors, and running out of time fails with "timed out".
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
