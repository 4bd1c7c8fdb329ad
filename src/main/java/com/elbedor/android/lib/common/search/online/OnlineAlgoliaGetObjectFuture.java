/*
 * Lets OnlineAlgoliaManager complete a FutureTask from another package: FutureTask declares set
 * and setException protected, and they are made public here.
 */
package com.elbedor.android.lib.common.search.online;

import com.elbedor.android.lib.model.mapobject.onlinealgolia.OnlineAlgoliaMapObject;

import java.util.concurrent.FutureTask;

/**
 * The answer of one online object request, completed by OnlineAlgoliaManager.
 */
public class OnlineAlgoliaGetObjectFuture extends FutureTask<OnlineAlgoliaMapObject> {

    public OnlineAlgoliaGetObjectFuture() {
        // The callable returns null and only runs if run() is called; otherwise the value comes
        // from set or setException.
        super(() -> null);
    }

    @Override
    public void set(OnlineAlgoliaMapObject result) {
        super.set(result);
    }

    @Override
    public void setException(Throwable error) {
        super.setException(error);
    }
}
