package tv.welvovia.weatheraustralia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class getData2 {

    // get the text value of the first element with the given tag
	public static String GetData(String TAG, Document DOC) {
		//setup variables
		Element titleData;
		NodeList textData;
		
		// A missing tag, or an element with no child node, throws NullPointerException here.
		// Callers should ask only for tags known to hold text.
		titleData = (Element) DOC.getElementsByTagName(TAG).item(0);
		textData = titleData.getChildNodes();
		return(textData.item(0).getNodeValue());
		
	}
	    
}
