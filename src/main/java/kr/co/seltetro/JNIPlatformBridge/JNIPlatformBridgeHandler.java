/*
 * Callback for JSON strings sent from native code, run through the user's UI-thread dispatch.
 */
package kr.co.seltetro.JNIPlatformBridge;

public interface JNIPlatformBridgeHandler
{
	public void ProcessData( String jsonData );
}
