/*
 * Opens the customer-specific request config XML from the classpath.
 */
package zenverix;

import android.util.Log;

import java.io.InputStream;

public class ReqXmlFileUtils {


	public ReqXmlFileUtils() {
		
	}
	public InputStream getFile() {

		// The relative name resolves within package zenverix, and the result is null when no such
		// file exists.
		InputStream inputStream = getClass().getResourceAsStream("requestconfig_" + MarkCode.markcode + ".xml"); 
		Log.v("assets","inputStream="+inputStream+",markcode="+MarkCode.markcode);
		return inputStream;
	}

}
