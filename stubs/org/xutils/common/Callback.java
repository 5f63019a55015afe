// Shadow of xUtils3 3.8.5's org.xutils.common.Callback (served library; this one class is replaced):
// the same public API as the 3.8.5 jar, plus CommonCallback.onRequestSuccess(BaseParams, ResultType),
// which the app's callbacks override. xUtils itself never calls it, so it defaults to doing nothing.
package org.xutils.common;

import org.xutils.http.BaseParams;

import java.lang.reflect.Type;

/**
 * Because onRequestSuccess has a default body, callback classes written against the 3.8.5 jar
 * still compile against this shadow without change.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();

        default void onRequestSuccess(BaseParams params, ResultType result) {
        }
    }

    interface TypedCallback<ResultType> extends CommonCallback<ResultType> {
        Type getLoadType();
    }

    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {
        boolean onCache(ResultType result);
    }

    interface ProxyCacheCallback<ResultType> extends CacheCallback<ResultType> {
        boolean onlyCache();
    }

    interface PrepareCallback<PrepareType, ResultType> extends CommonCallback<ResultType> {
        ResultType prepare(PrepareType rawData) throws Throwable;
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    interface GroupCallback<ItemType> extends Callback {
        void onSuccess(ItemType item);

        void onError(ItemType item, Throwable ex, boolean isOnCallback);

        void onCancelled(ItemType item, CancelledException cex);

        void onFinished(ItemType item);

        void onAllFinished();
    }

    interface Callable<ResultType> {
        void call(ResultType result);
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
