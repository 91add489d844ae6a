/*
 * Process-wide singleton, created at class load, that owns one single-thread executor for queued
 * tasks and one single-thread scheduler. execute runs tasks one at a time in submission order and
 * replaces the executor if it has been shut down. shutdown cancels any still-referenced scheduled
 * futures, stops both executors and waits for each to finish.
 */
package cn.jiguang.thread;

import cn.jiguang.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {
  private static final String[] strings;
  private ExecutorService executor;
  private long awaitTimeout;
  /**
   * Held weakly, so a future that has been garbage collected shows up as null and is skipped at
   * shutdown.
   */
  private ArrayList<WeakReference<ScheduledFuture<?>>> futures;
  private static ThreadManager instance;
  private ScheduledExecutorService scheduledExecutor;

  private ThreadManager() {
    this.futures = new ArrayList();
    this.executor = Executors.newSingleThreadExecutor();
    this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    // Seconds per executor; shutdown waits on both in turn, so it can block for up to about ten
    // seconds.
    this.awaitTimeout = 5L;
  }

  public static ThreadManager getInstance() {
    return instance;
  }

  public final void execute(Runnable task) {
    if (this.executor.isShutdown()) {
      // Only this executor is recreated; the scheduler stays shut down after shutdown.
      this.executor = Executors.newSingleThreadExecutor();
    }
    this.executor.execute(task);
  }

  public final void shutdown() {
    try {
      Iterator<WeakReference<ScheduledFuture<?>>> iterator = this.futures.iterator();
      for (; ; ) {
        if (!iterator.hasNext()) {
          this.futures.clear();
          if (!this.executor.isShutdown()) {
            this.executor.shutdown();
          }
          if (!this.scheduledExecutor.isShutdown()) {
            this.scheduledExecutor.shutdown();
          }
          this.executor.awaitTermination(this.awaitTimeout, TimeUnit.SECONDS);
          this.scheduledExecutor.awaitTermination(this.awaitTimeout, TimeUnit.SECONDS);
          return;
        }
        ScheduledFuture<?> future = iterator.next().get();
        if (future != null) {
          // cancel(false) lets a task that is already running finish.
          future.cancel(false);
        }
      }
    } catch (Exception e) {
      // Any exception, including an interrupt during the waits, is logged and ends shutdown early,
      // skipping the steps after it.
      Logger.error(strings[0], strings[1] + e.getMessage());
    }
  }

  static {
    String[] decoded = new String[2];
    String[] encoded = {"", ""};
    for (int j = 0; j < encoded.length; j++) {
      char[] chars = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < chars.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = 30;
            break;
          case 1:
            key = 122;
            break;
          case 2:
            key = 2;
            break;
          case 3:
            key = 59;
            break;
          default:
            key = 111;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
        i++;
      }
      decoded[j] = new String(chars).intern();
    }
    strings = decoded;
    instance = new ThreadManager();
  }
}
