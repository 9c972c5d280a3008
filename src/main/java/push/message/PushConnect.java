/*
 * Nano protobuf message for the connect request, element 2 of a PushEnvelope, filled by
 * AuthParams.sendAuth. It carries thirteen fields, eleven strings and two ints, numbered 1 to 13
 * in declaration order. The constructor calls clear() so every string starts empty.
 * computeSerializedSize and writeTo then skip each field still at its default, so an unset region
 * or ua costs no bytes. mergeFrom reverses writeTo tag by tag.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The connect (auth) request of the IM push channel.
 */
public final class PushConnect extends MessageNano {
    /**
     * Every string field must be non-null because sizing and writing call equals on it, which is
     * why AuthParams passes each value through orEmpty.
     */
    public String uid;
    public String uniqueId;
    public String deviceId;
    /**
     * appId and pushType are written as int32 varints. A negative value takes ten bytes, while 0
     * is not written at all.
     */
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

    public PushConnect() {
        clear();
    }

    /**
     * Resets all thirteen fields and invalidates cachedSize, so a reused instance serializes only
     * what is set after the reset.
     */
    public PushConnect clear() {
        uid = "";
        uniqueId = "";
        deviceId = "";
        appId = 0;
        appVer = "";
        pushType = 0;
        deviceInfo = "";
        channel = "";
        osVersion = "";
        region = "";
        ua = "";
        sdkVersion = "";
        deviceIdentifier = "";
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        // Sizes follow protobuf rules: a string costs its tag byte, a varint length and its UTF-8
        // bytes. For example, appVer "1.2" as field 5 adds 1 + 1 + 3 = 5 bytes.
        int size = super.computeSerializedSize();
        if (!uid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, uid);
        }
        if (!uniqueId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, uniqueId);
        }
        if (!deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, deviceId);
        }
        if (appId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, appId);
        }
        if (!appVer.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, appVer);
        }
        if (pushType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, pushType);
        }
        if (!deviceInfo.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, deviceInfo);
        }
        if (!channel.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, channel);
        }
        if (!osVersion.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, osVersion);
        }
        // Fields 10 to 13 still have one-byte tags, since any field number up to 15 fits in a
        // single tag byte.
        if (!region.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(10, region);
        }
        if (!ua.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(11, ua);
        }
        if (!sdkVersion.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(12, sdkVersion);
        }
        if (!deviceIdentifier.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(13, deviceIdentifier);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!uid.equals("")) {
            output.writeString(1, uid);
        }
        if (!uniqueId.equals("")) {
            output.writeString(2, uniqueId);
        }
        if (!deviceId.equals("")) {
            output.writeString(3, deviceId);
        }
        if (appId != 0) {
            output.writeInt32(4, appId);
        }
        if (!appVer.equals("")) {
            output.writeString(5, appVer);
        }
        if (pushType != 0) {
            output.writeInt32(6, pushType);
        }
        if (!deviceInfo.equals("")) {
            output.writeString(7, deviceInfo);
        }
        if (!channel.equals("")) {
            output.writeString(8, channel);
        }
        if (!osVersion.equals("")) {
            output.writeString(9, osVersion);
        }
        if (!region.equals("")) {
            output.writeString(10, region);
        }
        if (!ua.equals("")) {
            output.writeString(11, ua);
        }
        if (!sdkVersion.equals("")) {
            output.writeString(12, sdkVersion);
        }
        if (!deviceIdentifier.equals("")) {
            output.writeString(13, deviceIdentifier);
        }
        super.writeTo(output);
    }

    @Override
    public PushConnect mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Each case value is the field number times eight plus the wire type. Strings use type
            // 2 (10, 18, 26 and so on), and the two ints use type 0 (32 for appId, 48 for
            // pushType).
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    uid = input.readString();
                    break;
                case 18:
                    uniqueId = input.readString();
                    break;
                case 26:
                    deviceId = input.readString();
                    break;
                case 32:
                    appId = input.readInt32();
                    break;
                case 42:
                    appVer = input.readString();
                    break;
                case 48:
                    pushType = input.readInt32();
                    break;
                case 58:
                    deviceInfo = input.readString();
                    break;
                case 66:
                    channel = input.readString();
                    break;
                case 74:
                    osVersion = input.readString();
                    break;
                case 82:
                    region = input.readString();
                    break;
                case 90:
                    ua = input.readString();
                    break;
                case 98:
                    sdkVersion = input.readString();
                    break;
                // 106 is field 13 (13 × 8 + 2), the last known field.
                case 106:
                    deviceIdentifier = input.readString();
                    break;
                default:
                    // Any other tag is skipped. A false return ends the read and leaves the fields
                    // read so far in place.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
