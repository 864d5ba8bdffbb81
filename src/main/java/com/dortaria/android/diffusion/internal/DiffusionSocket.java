/*
 * Supplies a plain TCP socket to the inherited transport logic. The constructor copies the host,
 * port, connect timeout and topic selection from the client. socketConnect opens the connection
 * and wraps its byte streams, which the two stream getters then expose. The getters return null
 * until socketConnect has succeeded.
 */
package com.dortaria.android.diffusion.internal;

import com.dortaria.android.diffusion.DiffusionClient;
import com.dortaria.mobile.internal.DiffusionSocketImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DiffusionSocket extends DiffusionSocketImpl {
   private final int thePort;
   private final String theHost;
   private final int theConnectTimeout;
   private DataInputStream theInputStream;
   private DataOutputStream theOutputStream;
   private Socket theConnection;

   public DiffusionSocket(DiffusionClient diffusionClient) {
      super(diffusionClient.getTopics());
      this.theHost = diffusionClient.getHost();
      this.thePort = diffusionClient.getPort();
      this.theConnectTimeout = diffusionClient.getConnectTimeout();
   }

   @Override
   public byte getClientType() {
      // Fixed client type code reported to the superclass; its meaning is not defined here.
      return 27;
   }

   @Override
   public DataInputStream getInputStream() {
      return theInputStream;
   }

   @Override
   public DataOutputStream getOutputStream() {
      return theOutputStream;
   }

   @Override
   public void socketClose() {
        try {
            // Call only after socketConnect, because theConnection is assigned there.
            theConnection.close();
        } catch (IOException e) {
           // socket closed
        }
    }

   @Override
   public void socketConnect() throws IOException {
        theConnection = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(theHost, thePort);
        // Socket.connect reads the timeout in milliseconds, and zero waits without limit.
        theConnection.connect(socketAddress, theConnectTimeout);
        theOutputStream = new DataOutputStream(theConnection.getOutputStream());
        theInputStream = new DataInputStream(theConnection.getInputStream());
    }
}
