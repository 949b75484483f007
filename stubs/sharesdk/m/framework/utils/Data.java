// A plain stand-in for the unavailable share SDK, written for this app: each instance prints as a unique stamp (used in file names).
package m.framework.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class Data {
	private static final AtomicInteger count = new AtomicInteger();
	private final String stamp = System.currentTimeMillis() + "_" + count.incrementAndGet();

	@Override
	public String toString() {
		return stamp;
	}
}
