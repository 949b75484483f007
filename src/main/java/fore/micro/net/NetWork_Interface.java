/*
 * Callback contract: implementers receive one result string through CallBack.
 */
package fore.micro.net;

/**
 * 网络连接数据接口
 */
public interface NetWork_Interface
{
	public abstract void CallBack(String result);
}
