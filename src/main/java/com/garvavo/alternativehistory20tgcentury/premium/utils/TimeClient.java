/*
 * Fetches the current date from a public time server using Apache Commons Net time-protocol
 * clients over TCP or UDP, each with a 60000 ms (60 s) timeout.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import org.apache.commons.net.time.TimeTCPClient;
import org.apache.commons.net.time.TimeUDPClient;

public final class TimeClient {

    /**
     * Any exception during connect or read is logged and the method returns null. disconnect runs
     * in finally either way.
     */
    public static Date timeTCP() throws IOException {
        TimeTCPClient client = new TimeTCPClient();
        try {
            int timeout = 60000;
            client.setDefaultTimeout(timeout);
            String server = "time.nist.gov";
            client.connect(server);
            return client.getDate();
        } catch (SocketException e) {
            KievanLog.error(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            KievanLog.error(e.getMessage());
            e.printStackTrace();
        } finally {
            client.disconnect();
        }
        return null;
    }

    /**
     * Unlike timeTCP, exceptions here propagate to the caller, and close is reached only when
     * getDate returns normally.
     */
    public static Date timeUDP() throws IOException {
        TimeUDPClient client = new TimeUDPClient();
        int timeout = 60000;
        client.setDefaultTimeout(timeout);
        client.open();
        String server = "time.nist.gov";
        InetAddress hostAddr = InetAddress.getByName(server);
        Date time = client.getDate(hostAddr);
        client.close();
        return time;
    }
}
