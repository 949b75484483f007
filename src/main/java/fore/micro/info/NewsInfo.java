/*
 * Public-field holder for one message, whose status and time stay unparsed strings.
 */
package fore.micro.info;

/**
 * 消息
 */
public class NewsInfo {
	public String message_id;
	public String title;
	public String content;
	public String time;
	public String status;
}
