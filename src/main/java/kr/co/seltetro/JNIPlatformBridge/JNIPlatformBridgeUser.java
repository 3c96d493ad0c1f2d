/*
 * Host-supplied dispatcher that runs bridge tasks on its UI thread or its render thread.
 */
package kr.co.seltetro.JNIPlatformBridge;

public interface JNIPlatformBridgeUser
{
	public void ProcessUIThread( Runnable task );
	public void ProcessRenderThread( Runnable task );
}
