/*
 * Wraps three Apache Axis SOAP calls that each send string parameters and return the reply as a
 * string. getValidation and validation both send a Head header whose Svc_Code, Svc_App and
 * Svc_User children are in the esb namespace, with Svc_User supplied by the caller. callPortal
 * pushes data with a fixed header. Endpoints come from PropertiseManager keys or, for validation,
 * straight from the caller. Each method catches its own exceptions and returns null on failure.
 */
package com.welravio.util;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHeaderElement;

public class InvokeService {

	public String getValidation(String securityTokenID,String _code,String ywxt){
		String rs =null;
		try {
			String namespace="http://tempuri.org/";  
			Service service = new Service();  
			Call call = (Call) service.createCall();
			// The endpoint key is built from the _code request value, so _code "hz" reads the
			// validation_url_hz property.
			call.setTargetEndpointAddress(PropertiseManager.readValue("validation_url_"+_code));
			call.setOperationName(new QName(namespace, "GetValidation"));  
			call.addParameter(new QName(namespace, "securityTokenID"),XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_STRING);
			// Axis timeouts are in milliseconds, so each call waits up to 60 seconds.
			call.setTimeout(new Integer("60000"));
            Object parameter[]={securityTokenID};
			call.setEncodingStyle(null);
			call.setSOAPActionURI("http://tempuri.org/GetValidation");
			SOAPHeaderElement el = new SOAPHeaderElement (new QName("Head"));

			MessageElement msgEl = new MessageElement(new QName("Svc_Code"),"HZ.PORTAL.SECURITYTOKEN");
			msgEl.setNamespaceURI("http://esb.service.com");
			MessageElement msgE2 = new MessageElement(new QName("Svc_App"),"HZ.PORTAL");
			msgE2.setNamespaceURI("http://esb.service.com");
			// Svc_User receives the caller's ywxt, which ValidationTool.Complex reads from the
			// ywxt property.
			MessageElement msgE3 = new MessageElement(new QName("Svc_User"),ywxt);
			msgE3.setNamespaceURI("http://esb.service.com");
			el.addChild (msgEl);
			el.addChild (msgE2);
			el.addChild (msgE3);
			call.addHeader(el);
			// The raw XML reply is returned unparsed. A null reply makes toString throw; that
			// exception is caught, so rs stays null.
			rs = call.invoke(parameter).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Uses the same header and timeout as getValidation, but sends account and password to the
	 * Validation operation at the given URL and only prints the error message on failure.
	 */
	public String validation(String account,String password,String url,String yyxt){
		String rs = null;
		try {
			String namespace="http://tempuri.org/"; 
			Service service = new Service();  
			Call call = (Call) service.createCall(); 
			call.setTargetEndpointAddress(url);
			call.setOperationName(new QName(namespace, "Validation"));  
			call.addParameter(new QName(namespace, "account"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName(namespace, "password"), XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_STRING);
			call.setTimeout(new Integer("60000"));
            Object parameter[]={account,password};
			call.setEncodingStyle(null);
			call.setSOAPActionURI("http://tempuri.org/Validation");
			SOAPHeaderElement el = new SOAPHeaderElement (new QName("Head"));

			MessageElement msgEl = new MessageElement(new QName("Svc_Code"),"HZ.PORTAL.SECURITYTOKEN");
			msgEl.setNamespaceURI("http://esb.service.com");
			MessageElement msgE2 = new MessageElement(new QName("Svc_App"),"HZ.PORTAL");
			msgE2.setNamespaceURI("http://esb.service.com");
			MessageElement msgE3 = new MessageElement(new QName("Svc_User"),yyxt);
			msgE3.setNamespaceURI("http://esb.service.com");
			el.addChild (msgEl);
			el.addChild (msgE2);
			el.addChild (msgE3);
			call.addHeader(el);
			call.setTimeout(new Integer("60000"));
			rs = call.invoke(parameter).toString();
		} catch (Exception e) {
			System.out.println("服务调用失败,失败原因:"+e.getMessage());
		}
		return rs;
	}

	/**
	 * Manual check of validation against the validation_url_hz endpoint with an empty Svc_User.
	 */
	public static void main(String[] args) {
		InvokeService invokeService = new InvokeService();
		System.out.println(invokeService.validation("demo_user_hz", "<password>", PropertiseManager.readValue("validation_url_hz"),""));
	}
	
	/**
	 * Pushes appData to the Push_Common_Model_Data operation at portal_url and returns the reply,
	 * or null on failure.
	 */
	public String callPortal(String appData){
		String rs = null;
		try {
			String namespace="http://IPSService.org/"; 
			Service service = new Service();  
			Call call = (Call) service.createCall(); 
			call.setTargetEndpointAddress(PropertiseManager.readValue("portal_url"));
			// 设置头格式
			SOAPHeaderElement el = new SOAPHeaderElement (new QName("soap","head"));
			el.addChild (new MessageElement(new QName("Svc_Code"),"IPSService"));
			el.addChild (new MessageElement(new QName("Svc_User"),"ZJ.OA"));
			el.addChild (new MessageElement(new QName("Svc_App"),"ZJ.PORTAL"));

			call.addHeader(el);
			
			call.setOperationName(new QName(namespace, "Push_Common_Model_Data"));  
			call.addParameter(new QName(namespace, "appData"), XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_STRING);
			call.setTimeout(new Integer("60000"));
            Object parameter[]={appData};
			call.setEncodingStyle(null);
			call.setSOAPActionURI("http://IPSService.org/Push_Common_Model_Data");
			rs = call.invoke(parameter).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}
}
