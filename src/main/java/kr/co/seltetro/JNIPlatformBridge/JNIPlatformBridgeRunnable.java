/*
 * Task that hands one JSON string to a handler when run. The bridge builds one per native-to-Java
 * message and passes it to the user's UI-thread dispatch.
 */
package kr.co.seltetro.JNIPlatformBridge;

class JNIPlatformBridgeRunnable implements Runnable
{
	protected JNIPlatformBridgeHandler m_handler;
	protected String m_jsonData;
	
	public JNIPlatformBridgeRunnable( JNIPlatformBridgeHandler handler, String jsonData )
	{
		m_handler = handler;
		m_jsonData = jsonData;
	}

	@Override
	public void run() 
	{
		m_handler.ProcessData( m_jsonData );
	}
}
