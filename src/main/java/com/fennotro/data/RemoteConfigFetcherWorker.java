/*
 * WorkManager job that fetches and activates Firebase Remote Config values, waiting up to sixty
 * seconds, and maps the outcome to success, retry or failure.
 */
package com.fennotro.data;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RemoteConfigFetcherWorker extends Worker {
    public RemoteConfigFetcherWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            // A blocking wait is allowed because Worker.doWork runs off the main thread. The
            // returned flag is never checked, so success is reported whether or not new values
            // were activated.
            Boolean isSuccess = com.google.android.gms.tasks.Tasks.await(FirebaseRemoteConfig.getInstance().fetchAndActivate(), 60, TimeUnit.SECONDS);
            return Result.success();
        } catch (ExecutionException e) {
            e.printStackTrace();

            // A client error caused by I/O is worth another attempt
            if (e.getCause() instanceof FirebaseRemoteConfigClientException && e.getCause().getCause() instanceof IOException) {
                return Result.retry();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            return Result.retry();
        } catch (TimeoutException e) {
            e.printStackTrace();
            return Result.retry();
        }

        // Reached only after an ExecutionException whose cause is not an I/O client error.
        return Result.failure();
    }
}
