/*
 * Exception that records an int error code, such as one of the OBEX_ constants, together with an
 * error byte. The no-argument constructor leaves both at zero, and getMessage and printStackTrace
 * only delegate to the superclass.
 */
package com.quanonix;

/*
 * Obex exception class
 */
class OBEXException extends CommonException {

	public static final int OBEX_CONNECTSTREAM = 1;
	public static final int OBEX_RESPONSESTREAM = 2;
	public static final int OBEX_INIT = 3;
	public static final int OBEX_OBJECTSTREAM = 4;
	public static final int OBEX_GETERROR = 5;
	public static final int OBEX_RESULT = 6;
	private int error = 0;
	private byte obexError;
	public OBEXException(){ super();}
	
	public OBEXException(int error,byte err){ 
		super();
		this.error = error;
		this.obexError = err;
		}
	@Override
	public String getMessage()
	{
		return super.getMessage();
	}
	@Override
	public void printStackTrace()
	{
		super.printStackTrace();
	}
	public int getErrorCode(){
		return error;
	}
	public byte getObexError(){
		return obexError;
	}
}
