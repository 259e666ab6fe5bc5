/*
 * Exception whose message text serves as an error key: it maps to an ErrorCode, which is undefined
 * if the mapping throws, and to the customer's SystemMessage.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.model.SystemMessage;

public final class ServiceException extends Exception {
	public ServiceException(String message){
		super(message);
	}
	
	public ErrorCode getErrorType(){
		ErrorCode error;
		try{
			error = ErrorCode.fromText(getMessage());
		}
		catch(Exception e){
			error = ErrorCode.undefined;
		}
		return error;
	}
	
	public SystemMessage getErrorInfo(){
		return UserSession.getInstance().getCustomer().getSystemMessage(getMessage());
	}
}
