/*
 * Keeps the state of one OBEX session and turns it into request packets and back from response
 * packets. requestBuilder handles the connect exchange and then holds the 0xCB header. The put,
 * get and disconnect builders copy that header into responseStream. buildConnectPacket resets
 * requestBuilder and adds only a 0x46 header, so the 0xCB header must come from
 * parseConnectResponse, and that call has to happen before the other builders. Parse methods
 * record the peer's response code, and GET responses pass their body bytes to ParseThread.
 * Subclasses supply the bytes that buildPutPacket places in the 0x01 header.
 */
package com.quanonix.obex;

import com.quanonix.ParseThread;
import com.quanonix.util.PacketLogger;

/*
 * OBEX session class
 */
public abstract class AbstractObexSession
{
    /**
     * Taken from bytes 5 and 6 of the application parameters header of a GET response.
     */
    protected int connectionId = 0;
    /**
     * Holds the last parsed response code and starts at 0x20.
     */
    protected byte responseCode = (byte)0x20;
    protected boolean success = false;
    protected ObexRequestBuilder requestBuilder;
    protected ObexPacketCodec responseStream;
	protected ObexPacketHeader headerBuilder;

    public AbstractObexSession(){
        this.connectionId = 0;
        this.requestBuilder = new ObexRequestBuilder();
        this.responseStream = new ObexPacketCodec();
        this.headerBuilder = new ObexPacketHeader();
    }
    
    /**
     * Buffers that are null or shorter than 3 bytes (opcode plus 16-bit length) return false and
     * leave responseCode unchanged.
     */
    public boolean parseDisconnectResponse(byte[] buf){
        boolean result = false;

        PacketLogger.dump("setDisconnectResponseStream", buf);
    
        if((buf != null) && (buf.length >= 3)){
            result = this.responseStream.parse(buf, 0);
            this.responseCode = this.responseStream.getResponseCode();
        }
        return result;
    }
    
    /**
     * Supplies the bytes that buildPutPacket wraps in the 0x01 header.
     */
    public abstract byte[] getBody();
    
    /**
     * Parses through requestBuilder, not responseStream, so the connect response's headers stay
     * where the later builders look up 0xCB.
     */
    public boolean parseConnectResponse(byte[] buf){
        boolean result = false;

        PacketLogger.dump("setConnectResponseStream", buf);

        if((buf != null) && (buf.length >= 3)){
            result = this.requestBuilder.parseResponse(buf);
            this.responseCode = this.requestBuilder.getResponseCode();
        }
        return result;
    }
    
    public boolean parseGetObjectResponse(byte[] buf){
        boolean result = false;

        PacketLogger.dump("setGetObjectResponseStream", buf);

        if((buf != null) && (buf.length >= 3)){
            result = this.responseStream.parse(buf, 0);
            this.responseCode = this.responseStream.getResponseCode();
            if(result){
	            // Masking with 0x7f drops the final bit, so 0xA0 and 0x20 both mean done, and 0x90
	            // and 0x10 both mean more data follows.
	            if((this.responseCode&0x7f) == 0x20){
	            	this.success = true;
	            }else if((this.responseCode&0x7f) == 0x10){
	            	this.success = false;
	            }else{
                	// Any other code returns false before the headers are read, and success keeps
                	// its earlier value.
                	System.err.print(this.responseCode);
                	return false;
	            }

	            // body and end-of-body headers
	            BodyHeader bodyHeader = (BodyHeader)this.responseStream.getHeader((byte)0x48);
	            // The 0x48 body is queued before the 0x49 end-of-body, which keeps the chunks in
	            // order.
	            if(bodyHeader != null)
	            	ParseThread.addByteItem(bodyHeader.getData());
	            bodyHeader = (BodyHeader)this.responseStream.getHeader((byte)0x49);
	            if(bodyHeader != null)
	            	ParseThread.addByteItem(bodyHeader.getData());
	            
	            // application parameters header
	            BodyHeader appParamHeader = (BodyHeader)this.responseStream.getHeader((byte)0x4C);
	            if(appParamHeader != null){
	            	byte[] bytes = appParamHeader.getBytes();
		            if((bytes != null) && (bytes.length > 6)){
		            	if(bytes[3] == 8){
			            	// The length check keeps index 6 in range; for example, bytes[5]=0x01
			            	// and bytes[6]=0x02 give a connection id of 258.
			            	this.connectionId = ((bytes[5]<<8)&0xff00)|(bytes[6]&0xff);
		            	}
		            }
	            }

		        // On a continue code, responseStream is refilled with a bare opcode-3 request
		        // carrying only the connection id, so the next buildGetObjectPacket call asks for
		        // the following part.
		        if(!this.success) {
		            this.responseStream.reset();
		            this.responseStream.setOpcode((byte)3);
		            
		            ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)this.requestBuilder.getHeader((byte)0xCB);
		            this.responseStream.addHeader((byte)0xCB, connectionIdHeader.getValue());
		        }
	        }
        }
        return result;
    }
    
    public byte[] buildConnectPacket(){
        byte[] bytes = null;
        this.requestBuilder.reset();
        this.requestBuilder.setMaxPacketSize(2048);
        this.requestBuilder.setVersion((byte)0x10);
        byte targetBytes[] = {};
        this.requestBuilder.addHeader((byte)0x46, targetBytes);
        
        bytes = this.requestBuilder.toBytes(true);
        PacketLogger.dump("getConnectStream", bytes);
		return bytes;
    }

    /**
     * Only fills responseStream and serializes nothing, so buildGetObjectPacket must follow to get
     * the bytes. It always returns true.
     */
    public boolean buildPutPacket(){
        // Clears any success left over from an earlier exchange.
        this.success = false;
        this.responseStream.reset();
        this.responseStream.setOpcode((byte)3);
        
        ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)this.requestBuilder.getHeader((byte)0xCB);
        this.responseStream.addHeader((byte)0xCB, connectionIdHeader.getValue());

        byte[] bytes = getBody();
        this.responseStream.addUnicodeHeader((byte)0x01, bytes);
        return true;
    }
    
    /**
     * Unlike buildPutPacket, this serializes at once and returns the finished packet.
     */
    public byte[] buildDisconnectPacket(){
        byte[] bytes = null;
        this.responseStream.reset();
        this.responseStream.setOpcode((byte)0x81);
        ConnectionIdHeader connectionIdHeader = (ConnectionIdHeader)this.requestBuilder.getHeader((byte)0xCB);
        this.responseStream.addHeader((byte)0xCB, connectionIdHeader.getValue());
        this.responseStream.addHeader((byte)0x46, new byte[]{});
        bytes = this.responseStream.toBytes(0, true);
        
        PacketLogger.dump("setDisconnectResponseStream", bytes);
		 return bytes;
    }

    public int getConnectionId() {
        return this.connectionId;
    }

    public byte getResponseCode() {
        return this.responseCode;
    }

    public ObexPacketCodec getResponseStream() {
        return this.responseStream;
    }

    public boolean isSuccess() {
        return this.success;
    }

	/**
	 * Serializes whatever responseStream holds at this moment, as left by buildPutPacket or by a
	 * continue response.
	 */
	public byte[] buildGetObjectPacket() {		
        byte[] bytes = this.responseStream.toBytes(0, true);
        PacketLogger.dump("getGetObjectStream", bytes);
		return bytes;
	}
}
