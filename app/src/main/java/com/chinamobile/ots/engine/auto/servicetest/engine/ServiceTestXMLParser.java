/*
 * Reads an XML file or stream and turns each service element into a ServiceTestEventsObject whose
 * JSON event string lists the name and value attributes of the service's child elements. The path
 * overload opens the file and hands the stream to the stream overload. That overload builds a DOM
 * with external entities switched off, walks the services and their element children, and closes
 * the stream once parsing succeeds.
 */
package com.chinamobile.ots.engine.auto.servicetest.engine;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceTestXMLParser {
	
	
	
	
    public static List<ServiceTestEventsObject> parse(String strPath)
    {
    	// Stays null when the path is null or empty, so callers get null rather than an empty list
    	// in that case.
    	List<ServiceTestEventsObject> servicelist = null;
    	
    	if((strPath != null) && (strPath.equals("") == false))
    	{
    		InputStream inStream = null;
    		try 
    		{
				inStream = new FileInputStream(strPath);
			} 
    		catch (FileNotFoundException e) 
    		{
				// The stream then stays null, so DocumentBuilder.parse in the stream overload
				// throws, its catch block handles it, and an empty list comes back.
				e.printStackTrace();
			}
    		servicelist = parse(inStream);
    	}
    	return servicelist;
    }
    
    public static List<ServiceTestEventsObject> parse(InputStream inStream) 
    {
		List<ServiceTestEventsObject> servicelist = new ArrayList<ServiceTestEventsObject>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off resolution of external general and parameter entities before the builder
			// is created.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features; it then does not resolve external entities
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			// Matches service elements at any depth under the root, in document order.
			NodeList items = root.getElementsByTagName("service");
			
			for (int i = 0; i < items.getLength(); i++) {
				ServiceTestEventsObject service = new ServiceTestEventsObject();
				Element serviceNode = (Element) items.item(i);
				NodeList childsNodes = serviceNode.getChildNodes();
				
				JSONObject obj = new JSONObject();
				JSONArray array = new JSONArray();
				for (int j = 0; j < childsNodes.getLength(); j++) {
					Node node = childsNodes.item(j);
					// Text, whitespace and comment nodes between child elements are skipped.
					if (node instanceof Element) {
						Element childNode = (Element) node;
						String name = childNode.getAttribute("name");
						String value = childNode.getAttribute("value");
						
						// Each child becomes its own one-key object, so repeated names are all
						// kept in order; e.g. <x name="a" value="1"/><x name="b" value="2"/>
						// yields {"event":[{"a":"1"},{"b":"2"}]}.
						JSONObject event_obj = new JSONObject();
						event_obj.put(name,value);
						array.put(event_obj);
					}
				}
				
				obj.put("event",array);
				service.setJson_event(obj.toString());
				servicelist.add(service);
			}
			inStream.close();
			return servicelist;
		} catch (Exception e) {
			// On any failure the list comes back holding the services added so far, which is empty
			// if the document itself did not parse.
			e.printStackTrace();
		}
		return servicelist;
    	
    }
}
