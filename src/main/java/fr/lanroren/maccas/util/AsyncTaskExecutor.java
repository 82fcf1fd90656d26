/*
 * Runs a Callback's background work on a single worker thread and delivers its start, result or
 * error on the main thread through a main-looper Handler. Tasks given to one instance run one
 * after another, in the order they were submitted.
 */
package fr.lanroren.maccas.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskExecutor {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    public <R> void execute(final Callback<R> callback) {
        // Posted rather than called, so onPreExecute may still be waiting in the queue when
        // doInBackground starts on the worker.
        handler.post(callback::onPreExecute);
        executor.execute(() -> {
            try {
                final R result = callback.doInBackground();
                handler.post(() -> callback.onPostExecute(result));
            } catch (Exception e) {
                handler.post(() -> callback.onError(e));
            }
        });
    }

    public interface Callback<R> {
        void onPreExecute();

        R doInBackground();

        void onPostExecute(R result);

        void onError(Exception e);
    }
}
