/*
 * Bridges Java and a native speaker-network SDK: the static block loads the native library when
 * the class is first initialized, and the native methods drive the SDK through init, connect, JSON
 * messaging, disconnect and uninit. CallBackInfo is the Java-side entry that hands a message type
 * and JSON text to whatever callback is stored in ClientObject. The message-type constants fall
 * into two ranges, 10000–10012 and 20012–20014.
 */
package com.talletia.speakersdk;

public	class networkcfgimplinterface
{
	// Loads the native SDK library backing the native methods below
	static
	{
		System.loadLibrary( "networkcfgimpl" );
	}
	
	public  interface  NetworkCfgInterfaceCallBack
	{
		/**
		 * The returned string becomes the result of CallBackInfo.
		 */
		String ICallBackInfo( int msgType, String json );
	}
	
	/**
	 * Shared by setCallBackObject and CallBackInfo; being public, it can also be assigned
	 * directly, and null means incoming messages get an empty reply.
	 */
	public NetworkCfgInterfaceCallBack ClientObject;
	
	public void    setCallBackObject( NetworkCfgInterfaceCallBack obj )
	{
		System.out.println("===>>> setCallBackObject");
		ClientObject = obj;
	}
	
	// Forwards to the registered callback, or returns an empty string when none is set
	public String  CallBackInfo( int msgType, String json )
	{
		// Default reply used when no callback is registered.
		String retStr = "";
		System.out.println("===>>> CallBackInfo");
		if( null != ClientObject )
		{
			System.out.println("===>>> null != ClientObject");
			retStr = ClientObject.ICallBackInfo( msgType, json );
		}
		else
		{
			System.out.println("===>>> ClientObject is null");
		}
		return retStr;
	}
	
	public static int NetworkCfg_MSG_TYPE_NETDISCONNECT = 10000;
	public static int NetworkCfg_MSG_TYPE_LOGINRESPONSE = 10001;
	public static int NetworkCfg_MSG_TYPE_GETSPEAKERFWRESPONSE = 10002;
	public static int NetworkCfg_MSG_TYPE_GETSPEAKERMODELRESPONSE = 10003;
	public static int NetworkCfg_MSG_TYPE_ALLINFORESPONSE = 10004;
	public static int NetworkCfg_MSG_TYPE_UPGRADERESPONSE = 10005; 
	public static int NetworkCfg_MSG_TYPE_SETBLUEZRESPONSE = 10006;
	public static int NetworkCfg_MSG_TYPE_VOWIFIRESPONSE = 10007;
	public static int NetworkCfg_MSG_TYPE_SETREBOOTRESPONSE = 10008;
	public static int NetworkCfg_MSG_TYPE_FACTORYRESETRESPONSE = 10009;
	public static int NetworkCfg_MSG_TYPE_BTINFORESPONSE = 10010;
	public static int NetworkCfg_MSG_TYPE_GETLOCATIONRESPONSE = 10011;
	public static int NetworkCfg_MSG_TYPE_SETLOCATIONRESPONSE = 10012; 
	public static int NetworkCfg_MSG_TYPE_UDPAUTHURLRESPONSE  = 20012;
	public static int NetworkCfg_MSG_TYPE_UDPLIMITNETWORKRESPONSE = 20013;
	public static int NetworkCfg_MSG_TYPE_UPGRADENOTIFY = 20014;
	
	/**
	 * Returns an int status from native code; the SDK is set up here before connecting or sending
	 * messages.
	 */
	public native int InitSpeakerSdk(String xmlFilePath,String userInfo,String extInfo);
	
	public native void   InitJavaCallBack();
	
	public native void   SetLogLevel(int logLevel);
	
	public native int   ConnectSpeakerByDeviceId(String speakerDeviceId,String speakerInfo);
	
	/**
	 * Takes the same message-type and JSON pair that CallBackInfo delivers in the other direction.
	 */
	public native int   JsonMsg2Native( int msgType, String json );
	
	public native int DisConnect();
	
	public native int UnInitSpeakerSdk();
}
