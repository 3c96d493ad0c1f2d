/*
 * Passes JSON strings between native code and Java through two static fields that Initialize
 * fills. Native-to-Java data goes to the handler through the user's UI-thread dispatch, and
 * Java-to-native data reaches the native function through the user's render-thread dispatch. Calls
 * made before Initialize are dropped.
 */
package kr.co.seltetro.JNIPlatformBridge;

public class JNIPlatformBridge
{
	protected static JNIPlatformBridgeUser s_user;
	protected static JNIPlatformBridgeHandler s_handler;
	public static void Initialize( JNIPlatformBridgeUser user, JNIPlatformBridgeHandler handler )
	{
		s_user = user;
		s_handler = handler;
	}
	
	public static void SendNativeToJava( String jsonData )
	{
		if ( s_user == null || s_handler == null )
			return;
		
		s_user.ProcessUIThread( new JNIPlatformBridgeRunnable( s_handler, jsonData ) );
	}

	public static void SendJavaToNative( String jsonData )
	{
		if ( s_user == null )
			return;
		
		// A final copy lets the anonymous Runnable capture the argument.
		final String finalData = jsonData;
		
		s_user.ProcessRenderThread( new Runnable()
		{
			@Override
			public void run() 
			{
				NativeFuncSendJavaToNative( finalData );
			}
		});
	}
	
	public static native void NativeFuncSendJavaToNative( String jsonData );
}
