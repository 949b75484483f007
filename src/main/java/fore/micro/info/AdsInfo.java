/*
 * Public-field data holder in which every value, the link included, is a String.
 */
package fore.micro.info;

/**
 * 广告图片及链接
 */
public class AdsInfo {
	public String pic;
	public String link;
}
