/*
 * Copies caller values into connect or ack messages, wraps each one in a PushEnvelope and writes
 * its bytes to the shared IM socket. Each send returns whether the socket accepted the bytes. A
 * connect frame has element case 2 and an ack frame has case 5.
 */
package push.manager;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.hcim.service.SocketBinder;

import push.message.PushAck;
import push.message.PushConnect;
import push.message.PushEnvelope;

/**
 * Builds the IM push channel's connect (auth) and ack frames and sends them over the IM socket.
 */
public class AuthParams {

    /** The values of one connect request. */
    public static class Fields {
        public String uid;
        public String uniqueId;
        public String deviceId;
        public int appId;
        public String appVer;
        public int pushType;
        public String deviceInfo;
        public String channel;
        public String osVersion;
        public String region;
        public String ua;
        public String sdkVersion;
        public String deviceIdentifier;
    }

    /**
     * Null strings become empty strings because the message classes call equals on every string
     * field while sizing and writing, and an empty string is simply left off the wire.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** False when the frame could not be sent (no link). */
    public boolean sendAuth(Fields fields) {
        PushConnect connect = new PushConnect();
        connect.uid = orEmpty(fields.uid);
        connect.uniqueId = orEmpty(fields.uniqueId);
        connect.deviceId = orEmpty(fields.deviceId);
        connect.appId = fields.appId;
        connect.appVer = orEmpty(fields.appVer);
        connect.pushType = fields.pushType;
        connect.deviceInfo = orEmpty(fields.deviceInfo);
        connect.channel = orEmpty(fields.channel);
        connect.osVersion = orEmpty(fields.osVersion);
        connect.region = orEmpty(fields.region);
        connect.ua = orEmpty(fields.ua);
        connect.sdkVersion = orEmpty(fields.sdkVersion);
        connect.deviceIdentifier = orEmpty(fields.deviceIdentifier);
        return send(new PushEnvelope().setPushConnect(connect));
    }

    /**
     * Acknowledges one received message by its msgId. A msgId of 0 is not written, because the
     * ack's writer omits zero values.
     */
    public boolean sendAck(String deviceId, long msgId, String uid, String uniqueId) {
        PushAck ack = new PushAck();
        ack.deviceId = orEmpty(deviceId);
        ack.msgId = msgId;
        ack.uid = orEmpty(uid);
        ack.uniqueId = orEmpty(uniqueId);
        return send(new PushEnvelope().setPushAck(ack));
    }

    private boolean send(PushEnvelope envelope) {
        // The log line prints the element case next to the send result, for example 5 for an ack.
        boolean sent = SocketBinder.INSTANCE.send(PushEnvelope.toByteArray(envelope));
        LogUtils2.info("AuthParams", "send element " + envelope.getElementCase() + " result = " + sent);
        return sent;
    }
}
