/*
 * Implements the client side of a length-prefixed byte protocol over a connection that subclasses
 * open and expose as data streams. connect opens the socket, sends the handshake and reads the
 * reply, which fixes the server protocol version and the width of each message's length prefix,
 * and only then starts the Reader thread. Every outbound operation fills one shared buffer with a
 * type byte, an encoding byte and delimited fields while holding theBufferWriterLock, and
 * writeBytes sends it with its length prefix. The Reader reads prefix and body, builds a Message
 * and hands it to handleMessage, which notifies listeners, sends acknowledgements and answers
 * pings. Messages sent with acknowledgement required wait in theOutstandingAcks until the server
 * confirms them or a Timer task reports them unacknowledged.
 */
package com.dortaria.mobile.internal;

import static com.dortaria.mobile.internal.DiffusionConstants.*;

import com.dortaria.mobile.DiffusionClientCredentials;
import com.dortaria.mobile.DiffusionConnectionListener;
import com.dortaria.mobile.DiffusionTopicStatusListener;
import com.dortaria.mobile.Message;
import com.dortaria.mobile.PingMessage;
import com.dortaria.mobile.TopicMessage;
import com.dortaria.mobile.enums.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public abstract class DiffusionSocketImpl implements DiffusionTransport {
    
    /**
     * Opens the underlying connection; connect calls it before any handshake bytes are written.
     */
    public abstract void socketConnect() throws IOException;
    
    /**
     * Called by connect when the handshake fails and as the last step of close.
     */
    public abstract void socketClose();
    
    /**
     * Source of every inbound byte, for the handshake reply and for the Reader thread.
     */
    public abstract DataInputStream getInputStream();
    
    /**
     * Every write, including the handshake and close message, goes through this stream.
     */
    public abstract DataOutputStream getOutputStream();
    
    /**
     * Written as the third byte of the handshake.
     */
    public abstract byte getClientType();


    /**
     * The reader thread interprets incoming data and signals its listeners.
     */
    private class Reader implements Runnable {
        /** Used to stop the reader. */
        private boolean isRunning = true;
        
        /**
         * Signal that the reader must stop.
         */
        public void stop() {
            // The flag is checked only at the top of each loop pass, so a read already in progress
            // finishes or fails before the reader stops.
            isRunning = false;
        }
        
        /**
         * Read the bytes from the connection and interpret them using internal
         * MessageFactory.
         */
        public void run() {
            // Each pass reads one whole message: length prefix, body, then dispatch.
            while (isRunning) {
                try {
                    int messageLength = 0;
                    
                    /* Get message size */
                    
                    switch (theMessageSize) {
                        // The prefix width comes from the handshake reply; for any other width no
                        // prefix is read and messageLength stays 0.
                        case 1:
                            messageLength = getInputStream().read();
                            break;
                        case 2:
                            messageLength = getInputStream().readShort();
                            break;
                        case 4:
                            messageLength = getInputStream().readInt();
                            break;
                    }
                    
                    // The length counts the prefix itself, so anything below the prefix width is
                    // invalid; with a 2-byte prefix a value of 10 means 8 body bytes. End of
                    // stream on a 1-byte prefix reads as -1 and is rejected here.
                    if (messageLength < theMessageSize) {
                        throw new IOException("Invalid message length "
                                              + messageLength);
                    }
                    byte[] message =
                        readMessageBody(messageLength - theMessageSize);
                    Message newMessage =
                        MessageFactory.createUsingSingleBufferedMessage(message);
                    handleMessage(newMessage);
                } catch (Throwable e) {
                    // Any failure, from I/O, parsing or a listener callback, is reported as a
                    // disconnection and ends the loop.
                    theConnectionListener.disconnected();
                    isRunning = false;
                }
            }
        }
    }

    /**
     * Reads the given number of bytes, growing the buffer as data arrives.
     */
    private byte[] readMessageBody(int length) throws IOException {
        // Reads in chunks of at most 8192 bytes; a length of 20000 takes at least three reads, for
        // example 8192, 8192 and 3616, and fewer bytes per read if the stream returns less. A
        // length of 0 skips the loop and returns an empty array.
        DataInputStream in = getInputStream();
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            // End of stream in the middle of a body throws EOFException, which the Reader treats
            // as a disconnection.
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Sent as the second handshake byte.
     */
    private static final byte VERSION = 3;
    /**
     * Appended as raw bytes to the handshake when not null.
     */
    private final String theConnectionTopicSet;
    private DiffusionConnectionListener theConnectionListener;
    private DiffusionTopicStatusListener theTopicStatusListener;
    private DiffusionClientCredentials theCredentials = null;
    /**
     * Stays -1 until the handshake reply arrives, so fetch throws if called before connect.
     */
    private int theDiffusionProtocolVersion = -1;
    /**
     * Width of the length prefix in bytes; 0 until the handshake reply sets it, and read by both
     * the Reader and writeBytes.
     */
    private int theMessageSize = 0;
    private Reader theReader;
    /**
     * Single 1024-byte buffer shared by every writer, always filled and sent as a whole under
     * theBufferWriterLock; content longer than its capacity makes put throw
     * BufferOverflowException.
     */
    private ByteBuffer theOutputByteBuffer;
    private String theClientID;
    /**
     * Maps an ack ID to the TopicMessage still awaiting the server's acknowledgement; writers, the
     * Reader and the timer thread all touch it.
     */
    private Hashtable theOutstandingAcks;
    /**
     * One timer thread runs every AckTimerTask; close cancels it, so pending tasks never run after
     * close.
     */
    private Timer theTimer;
    /**
     * Guards theOutputByteBuffer so messages from different threads cannot interleave in the
     * buffer or on the stream.
     */
    private Object theBufferWriterLock = new Object();
    
    private class AckTimerTask extends TimerTask {
        private String theAckID;
        
        AckTimerTask(String ackID) {
            theAckID = ackID;
        }
        
        /**
         * Runs when the message's timeout expires; if an ACK_RESPONSE already removed the entry,
         * get returns null and nothing is reported.
         */
        public void run() {
            TopicMessage message =
                (TopicMessage) theOutstandingAcks.get(theAckID);
            if (message != null) {
                theConnectionListener.onMessageNotAcknowledged(message);
                theOutstandingAcks.remove(theAckID);
            }
        }
    }
    
    public DiffusionSocketImpl(String connectionTopicSet) {
        theConnectionTopicSet = connectionTopicSet;
        // The reader is created once here and started by connect on a new thread.
        theOutputByteBuffer = ByteBuffer.allocate(1024);
        theReader = new Reader();
        theOutstandingAcks = new Hashtable();
        // Creating the Timer starts its background thread immediately.
        theTimer = new Timer();
    }
    /**
     * Set the client connection listener.
     */
    public void setConnectionListener(DiffusionConnectionListener listener) {
        // Must be set before connect, because readConnectionResponse calls connected or
        // connectionAborted on it.
        theConnectionListener = listener;
    }
    
    /**
     * Sets a listener for Diffusion topic status messages;
     * topic created, topic deleted, etc. 
     * 
     * @param theTopicStatusListener
     */
    public void setTopicStatusListener(DiffusionTopicStatusListener theTopicStatusListener) {
      this.theTopicStatusListener = theTopicStatusListener;
    }

    /**
     * Return the registered topic status listener or null, no listener
     * registered.
     */
    public DiffusionTopicStatusListener getTopicStatusListener() {
        return theTopicStatusListener;
    }

    /**
     * Set credentials used for authenticating the connection.
     */
    public void setCredentials(DiffusionClientCredentials credentials) {
        // Read only by connectToDiffusion, so credentials set after connect are not sent in the
        // handshake; use sendCredentials instead.
        theCredentials = credentials;
    }

    /**
     * Connect to the host port.
     */
    public void connect() throws java.io.IOException {
        // If socketConnect throws, no handshake is attempted and nothing needs closing.
        socketConnect();
        try {
            // A failed handshake closes the socket and rethrows, so the reader thread is never
            // started.
            connectToDiffusion();
        } catch (IOException e) {
            socketClose();
            throw e;
        } catch (RuntimeException e) {
            socketClose();
            throw e;
        }
        // The reader starts only after the handshake reply has been read on the calling thread, so
        // the two never read the stream at the same time.
        Thread thread = new Thread(theReader);
        thread.start();
    }

    /**
     * If the connection has been established this method will return the
     * connection id, otherwise it will return null.
     * 
     * @return The current connection ID, if the connection has been established,
     *             or null, if the connection has not been established yet.
     */
    public String getClientID() {
        return theClientID;
    }
    
    /**
     * Causes the reader thread to stop and sockets to be closed.
     */
    public void close() {
        // Order matters: stop the reader flag, cancel pending ack timers, send a close message
        // made of only the type and encoding bytes, then close both streams and the socket. Each
        // step ignores its own I/O failure so the later steps still run. handleMessage also calls
        // this from the reader thread.
        theReader.stop();
        theTimer.cancel();
        try {
            synchronized (theBufferWriterLock) {
                theOutputByteBuffer.clear();
                theOutputByteBuffer.put(CLOSE_MESSAGE_VALUE);
                theOutputByteBuffer.put(NONE_ENCODING);
                writeBytes();
            }
        } catch (IOException e) {
            // Don't care
        }
        try {
            getOutputStream().close();
        } catch (IOException e) {
            // Don't care
        }
        try {
            getInputStream().close();
        } catch (IOException e) {
            // Don't care
        }
        socketClose();
    }

    /**
     * Ping the server, and the acknowledgement will be delivered asynchronously
     * to the event listener.
     */
    public void ping() throws java.io.IOException {
        // The body is the current time in milliseconds as decimal text, followed by RECORD_DELIM;
        // the server's reply arrives as PING_SERVER and reaches onPingMessage.
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(PING_SERVER_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(String.valueOf(System.currentTimeMillis())
                                           .getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }

    /**
     * Acknowledge receipt of a message.
     */
    public void acknowledge(String ackID) throws java.io.IOException {
        // The body is the ack ID followed by RECORD_DELIM; handleMessage calls this for
        // ack-requesting messages when auto ack is on.
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(ACK_RESPONSE_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(ackID.getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }

    /**
     * Specifies whether the acknowledgement of inbound messages is performed
     * by this client (<code>true</code>), or by the client application (<code>false</code>).
     * Default is <code>true</code>.
     */
    public void setAutoAck(boolean autoAck) {
    	// Read by handleMessage for every incoming message that requests acknowledgement.
    	isAutoAck = autoAck;
    }

    private boolean isAutoAck = true;
    
    /**
     * Used to send credentials.
     */
    public void sendCredentials(DiffusionClientCredentials creds)
    throws java.io.IOException {
        // Layout: type, encoding, username, FIELD_DELIM, password, RECORD_DELIM.
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(SEND_CREDENTIALS_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(creds.getUsername().getBytes());
            theOutputByteBuffer.put(FIELD_DELIM);
            theOutputByteBuffer.put(creds.getPassword().getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }
    
    /**
     * Send a message to a topic.
     */
    public void send(String topic, String message)
    throws java.io.IOException {
        sendTopicMessage(new TopicMessage(topic, message));
    }

    /**
     * Send a topic message to a topic.
     */
    public void sendTopicMessage(TopicMessage topicMessage) 
    throws java.io.IOException {
        // Layout: type byte 31 when an ack is required or 21 otherwise, the encoding byte, the
        // topic, each header preceded by FIELD_DELIM, RECORD_DELIM, then the encoded payload. With
        // topic "t", ack ID "a1" and one user header "h" the bytes are 31, encoding, t, 2, a1, 2,
        // h, 1, payload.
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            if (topicMessage.isAckRequired()) {
                theOutputByteBuffer.put(ACK_DELTA_VALUE);
            } else {
                theOutputByteBuffer.put(DELTA_VALUE);
            }
            
            theOutputByteBuffer.put(topicMessage.getEncoding()
                                                .getByteRepresentation());
            theOutputByteBuffer.put(topicMessage.getTopic().getBytes());
            // A fresh Vector, so inserting the ack ID does not change the message's own header
            // list.
            Vector headers = new Vector();
            if (topicMessage.getUserHeaders() != null) {
                headers.addAll(topicMessage.getUserHeaders());
            }
            if (topicMessage.isAckRequired()) {
                // The ack ID always goes first, ahead of any user headers.
                headers.insertElementAt(topicMessage.getAckID(),0);
            }
            // With no headers, the topic is followed directly by RECORD_DELIM.
            if ((headers != null) && (headers.size() > 0)) {
                theOutputByteBuffer.put(FIELD_DELIM);
                for (int i = 0; i < headers.size(); i++) {
                    theOutputByteBuffer.put(((String) headers.elementAt(i))
                                            .getBytes());
                    if (i != headers.size() - 1) {
                        theOutputByteBuffer.put(FIELD_DELIM);
                    }
                }
            }
            theOutputByteBuffer.put(RECORD_DELIM);
            // Payload bytes pass through Codecs.encode with the message's own encoding, matching
            // the encoding byte written above.
            theOutputByteBuffer.put(Codecs.encode(topicMessage.getEncoding(),
                                                  topicMessage.getMessage()
                                                          .getBytes(), 0));
            writeBytes();
            // Tracking starts only after writeBytes succeeds; if the write throws, no entry or
            // timer is created. Timer.schedule takes the timeout in milliseconds, and after close
            // the cancelled timer makes it throw IllegalStateException.
            if (topicMessage.isAckRequired()) {
                theOutstandingAcks.put(topicMessage.getAckID(), topicMessage);
                theTimer.schedule(new AckTimerTask(topicMessage.getAckID()),
                                  topicMessage.getTimeout());
            }
        }
    }
    
    /**
     * Fetch a single message from a topic using the asynchronous
     * messaging interface. The listener will receive the message to
     * the onMessage listener method.
     * 
     * @param topicName the topic to fetch
     * @throws IOException
     */
    public void fetch(String topicName)
    throws java.io.IOException {
        // The version is -1 before connect, so this also rejects fetching on an unconnected
        // transport.
        if (getDiffusionProtocolVersion() < 3) {
            throw new RuntimeException("Server protocol version "
                                       + getDiffusionProtocolVersion()
                                       + " < 3");
        }
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(FETCH_REQUEST_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(topicName.getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }

      
    /**
     * Subscribe to a topic.
     */
    public void subscribe(String subscription)
    throws java.io.IOException {
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(SUBSCRIBE_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(subscription.getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }

    /**
     * Unsubscribe from a topic.
     */
    public synchronized void unsubscribe(String topic)
    throws java.io.IOException {
        // Also holds this object's monitor, which the other send methods do not take; the buffer
        // lock alone serializes writing.
        synchronized (theBufferWriterLock) {
            theOutputByteBuffer.clear();
            theOutputByteBuffer.put(UNSUBSCRIBE_VALUE);
            theOutputByteBuffer.put(NONE_ENCODING);
            theOutputByteBuffer.put(topic.getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);
            writeBytes();
        }
    }

    /**
     * Callers must hold theBufferWriterLock. flip makes limit the number of bytes written, and the
     * prefix adds its own width: a 10-byte body with a 2-byte prefix is sent as 12. That is the
     * same rule the Reader applies to incoming lengths.
     */
    private void writeBytes() throws IOException {
        theOutputByteBuffer.flip();
        switch (theMessageSize) {
        case 1 :
            getOutputStream().write(theOutputByteBuffer.limit() + 1);
            break;
        case 2 :
            getOutputStream().writeShort(theOutputByteBuffer.limit() + 2);
            break;
        case 4 :
            getOutputStream().writeInt(theOutputByteBuffer.limit() + 4);
            break;
        }

        getOutputStream().write(theOutputByteBuffer.array(),
            0,
            theOutputByteBuffer.limit());
        getOutputStream().flush();
        // Leaves the buffer empty for the next writer, which connectToDiffusion relies on because
        // it does not clear first.
        theOutputByteBuffer.clear();
    }

    /**
     * Layout: protocol byte 35, VERSION, client type, capabilities byte, optional username
     * FIELD_DELIM password RECORD_DELIM, optional topic set, then a zero byte. It has no length
     * prefix because the prefix width is only learned from the reply, and it runs without the
     * buffer lock before any other writer exists.
     */
    public void connectToDiffusion() throws java.io.IOException {
        theOutputByteBuffer.put(PROTOCOL_BYTE_VALUE);
        theOutputByteBuffer.put(VERSION);
        theOutputByteBuffer.put(getClientType());
        theOutputByteBuffer.put(Codecs.capabilitiesByte());

        if (theCredentials != null) {
            theOutputByteBuffer.put(theCredentials.getUsername().getBytes());
            theOutputByteBuffer.put(FIELD_DELIM);
            theOutputByteBuffer.put(theCredentials.getPassword().getBytes());
            theOutputByteBuffer.put(RECORD_DELIM);			
        }

        if (theConnectionTopicSet != null) {
            theOutputByteBuffer.put(theConnectionTopicSet.getBytes());
        }

        // Terminates the connection request
        theOutputByteBuffer.put((byte) 0);
        theOutputByteBuffer.flip();
        getOutputStream().write(theOutputByteBuffer.array(),
            0,
            theOutputByteBuffer.limit());
        getOutputStream().flush();
        theOutputByteBuffer.clear();
        // Read synchronously on the calling thread; connect starts the reader afterwards.
        readConnectionResponse();
    }

    /**
     * Reply layout: protocol byte, server protocol version, response code, length prefix width,
     * and for RESPONSE_OK a client ID ended by a zero byte.
     */
    private void readConnectionResponse() throws java.io.IOException {
        if (getInputStream().read() != PROTOCOL_BYTE_VALUE) {
            throw new RuntimeException("Invalid connection protocol");
        }
        theDiffusionProtocolVersion = getInputStream().read();
        int responseCode = getInputStream().read();
        theMessageSize = getInputStream().read();

        switch (responseCode) {
            case RESPONSE_OK_VALUE:
                StringBuffer clientID = new StringBuffer();
                // Each byte becomes one char, and -1 means the stream ended before the terminating
                // zero.
                for (int ch = getInputStream().read(); ch != 0; ch = getInputStream()
                                                                     .read()) {
                    if (ch < 0) {
                        throw new EOFException();
                    }
					clientID.append((char)ch);
                }
				theClientID=clientID.toString();
                theConnectionListener.connected();
                break;
            case RESPONSE_ABORT_VALUE:
                // An abort reply does not throw, so connect still goes on to start the reader.
                theConnectionListener.connectionAborted();
                break;
			default:
				// Throwing here makes connect close the socket and rethrow.
				throw new RuntimeException("Unknown response code " + responseCode);
        }
    }
    
    
    /**
     * Returns the current protocol version being used
     * by Diffusion while this client connects to the
     * broker. Does not return a valid result until connect
     * has been called.
     */
    public int getDiffusionProtocolVersion() {
        return theDiffusionProtocolVersion;
    }

    /**
     * Returns the current message size used by Diffusion
     * while this client connects to the broker. Does not
     * return a valid result until connect has been called.
     */
    public int getDiffusionMessageSize() {
        return theMessageSize;
    }

    /**
     * Runs on the reader thread, so listener callbacks do too, and an exception from one ends the
     * reader through its catch. The switch compares the type's byte code with the
     * DiffusionConstants values.
     */
    private void handleMessage(Message message) {
        MessageImpl messageImpl = (MessageImpl) message;
        MessageType messageType = messageImpl.getMessageType();
        String[] headers = message.getHeaders();
        String ackID;
        
        switch (messageType.getByteRepresentation()) {
            case FETCH_RESPONSE_VALUE:
            case TOPIC_LOAD_VALUE:
            case DELTA_VALUE:
                theConnectionListener.onMessage(message);
                break;
            case PING_CLIENT_VALUE:
                // Echoes the first header back under the same type code; a failed write closes the
                // connection.
                synchronized (theBufferWriterLock) {
                    theOutputByteBuffer.clear();
                    theOutputByteBuffer.put(PING_CLIENT_VALUE);
                    theOutputByteBuffer.put(NONE_ENCODING);
                    theOutputByteBuffer.put(headers[0].getBytes());
                    theOutputByteBuffer.put(RECORD_DELIM);
                    try {
                        writeBytes();
                    } catch (IOException e) {
                        close();
                    }
                }
                break;
            case PING_SERVER_VALUE:
                // headers[1] must be decimal text; a NumberFormatException reaches the reader and
                // is reported as a disconnection.
                PingMessage pingMessage =
                    new PingMessage(headers[0],
                                    Integer.parseInt(headers[1]));
                theConnectionListener.onPingMessage(pingMessage);
                break;
            case ABORT_MESSAGE_VALUE:
                // Closes first, so the listener hears of the abort only after the streams and
                // socket are shut.
                close();
                theConnectionListener.connectionAborted();
                break;
            case ACK_TOPIC_LOAD_VALUE:
                // The ack ID is taken off the headers before the listener sees the message. With
                // auto ack the acknowledgement is sent before onMessage; otherwise it is stored
                // through internalSetAck so the application can call acknowledge later.
                ackID = messageImpl.removeFirstHeader();
                if (isAutoAck) {
                	try {
						acknowledge(ackID);
					} catch (IOException e) {
						close();
					}
                } else {
                	messageImpl.internalSetAck(ackID);
                }
                theConnectionListener.onMessage(message);
              break;
            case ACK_DELTA_VALUE:
                // Same handling as ACK_TOPIC_LOAD_VALUE, for delta messages that request
                // acknowledgement.
                ackID = messageImpl.removeFirstHeader();
                if (isAutoAck) {
                	try {
						acknowledge(ackID);
					} catch (IOException e) {
						close();
					}
                } else {
                	messageImpl.internalSetAck(ackID);
                }
                theConnectionListener.onMessage(message);
                break;
            case ACK_RESPONSE_VALUE:
                // The server confirms one of our ack-required sends; removing the entry turns that
                // message's pending AckTimerTask into a no-op.
                theOutstandingAcks.remove(headers[0]);
                break;
            case SERVER_REJECTED_CREDENTIALS_VALUE:
                theConnectionListener.onServerRejectedCredentials();
                break;
            case TOPIC_STATUS_NOTIFICATION_VALUE:
                // Without a registered listener the notification is dropped; with one, only status
                // "R" is acted on, as a topic deletion.
                if (theTopicStatusListener != null) {
                  String topicName = headers[0];
                  if (headers[1].equals("R")) {
                    theTopicStatusListener.topicDeleted(topicName);
                  }
                }
              break;
            default:
                // Unknown types are logged and skipped, so the reader keeps running.
                System.err.println("Unexpected message type "
                                   + messageType.getByteRepresentation()
                                   + " received.");
        }
    }
}
