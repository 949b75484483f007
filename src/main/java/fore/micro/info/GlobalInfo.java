/*
 * Two static ints shared across the process, each starting at zero until assigned.
 */
package fore.micro.info;

/**
 * 本地与服务器的版本号
 */
public class GlobalInfo {
	public static int localVersion;
	public static int serverVersion;
}
