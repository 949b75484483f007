/*
 * Runs tasks on one process-wide pool of three fixed threads. Further tasks wait in the pool's
 * queue instead of starting new threads.
 */
package fore.micro.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager manager = new ThreadPoolManager();
	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return manager;
	}

	public void addTask(Runnable runnable) {
		pool.execute(runnable);
	}
}
