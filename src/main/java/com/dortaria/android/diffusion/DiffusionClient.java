/*
 * Installs a zlib deflate/inflate codec with Codecs when the class loads, and opens a socket
 * transport when connect is called. connect builds a new DiffusionSocket bound to this client and
 * copies the credentials, the listeners and the auto-ack flag onto it before starting it.
 * getTransport returns the socket made by the latest connect, or null before the first one. A
 * failure while connecting goes to the connection listener, if one is set, and is not thrown.
 */
package com.dortaria.android.diffusion;

import com.dortaria.android.diffusion.internal.DiffusionSocket;
import com.dortaria.mobile.DiffusionClientImpl;
import com.dortaria.mobile.internal.Codec;
import com.dortaria.mobile.internal.Codecs;
import com.dortaria.mobile.internal.DiffusionTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class DiffusionClient extends DiffusionClientImpl {

    private static Codec deflater = new Codec() {

        // Copies in 10 KB chunks until read returns no more bytes; the inflater stream returns -1
        // at the end of the compressed data.
        private void spool(InputStream is, OutputStream os) throws IOException {
            byte[] buffer = new byte[10240];
            int n;
            while ((n = is.read(buffer))>0) {os.write(buffer, 0, n);}
        }

        @Override
        public byte[] decode(byte[] data, int startPos) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Only the bytes from startPos to the end of the array are inflated, so a header
            // before startPos is skipped.
            InflaterInputStream ios = new InflaterInputStream(new ByteArrayInputStream(data, startPos, data.length-startPos));
            try {
                spool(ios, result);
            } catch (IOException ex) {
                // Corrupt or truncated compressed input ends up here and is rethrown unchecked,
                // because the Codec methods declare no checked exceptions.
                throw new RuntimeException("Cannot inflate " + data.length + " bytes of data", ex);
            } finally {
                try { ios.close(); } catch (IOException ignored) { }
            }
            return result.toByteArray();
        }

        @Override
        public byte[] encode(byte[] data, int startPos) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                DeflaterOutputStream dos = new DeflaterOutputStream(result);
                try {
                    dos.write(data, startPos, data.length-startPos);
                    // Closing finishes the deflate stream and writes its trailing bytes into
                    // result; without it toByteArray would return incomplete output.
                    dos.close();
                } catch (IOException ex) {
                    throw new RuntimeException("Cannot inflate " + data.length + " bytes of data", ex);
                }
                return result.toByteArray();

        }
    };

    static {
        // Runs once when the class is first used, so any use of this client installs the codec
        // before a connection is made.
        Codecs.setDeflater(deflater);
    }


    private DiffusionSocket theTransport;
    @Override
    public void connect() {
        // A new socket is created on every connect and replaces the previous reference; the old
        // one is not closed here.
        theTransport = new DiffusionSocket(this);
        theTransport.setCredentials(this.getCredentials());
        theTransport.setConnectionListener(this);
        theTransport.setTopicStatusListener(this);
        // The auto-ack flag is read at this moment, so it should be set before connect is called.
        theTransport.setAutoAck(isAutoAck());
        try {
            theTransport.connect();
        } catch (Exception e) {
            if (this.getConnectionListener()!=null) {
                this.getConnectionListener().errorConnecting(e);
            }
        }
    }

    @Override
    public DiffusionTransport getTransport() {
        return theTransport;
    }



    
}
