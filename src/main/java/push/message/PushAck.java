/*
 * Nano protobuf message, element 5 of a PushEnvelope, built by AuthParams.sendAck to acknowledge a
 * received message. It holds the device id, msgId, uid and uniqueId. Like the sibling messages, it
 * writes only fields that differ from their defaults.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The acknowledgement of a received push message.
 */
public final class PushAck extends MessageNano {
    /**
     * String fields must stay non-null because sizing and writing call equals on them; clear()
     * sets them to empty strings.
     */
    public String deviceId;
    public long msgId;
    public String uid;
    public String uniqueId;

    public PushAck() {
        clear();
    }

    public PushAck clear() {
        deviceId = "";
        msgId = 0L;
        uid = "";
        uniqueId = "";
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // These checks must match the ones in writeTo, or the size reported to the output would
        // disagree with the bytes actually written.
        if (!deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, deviceId);
        }
        if (msgId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, msgId);
        }
        if (!uid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, uid);
        }
        if (!uniqueId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, uniqueId);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!deviceId.equals("")) {
            output.writeString(1, deviceId);
        }
        if (msgId != 0L) {
            output.writeInt64(2, msgId);
        }
        if (!uid.equals("")) {
            output.writeString(3, uid);
        }
        if (!uniqueId.equals("")) {
            output.writeString(4, uniqueId);
        }
        super.writeTo(output);
    }

    @Override
    public PushAck mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                // Tag 10 is field 1 with wire type 2, so deviceId is read as a length-prefixed
                // string. Tag 16 is field 2, read as a varint.
                case 10:
                    deviceId = input.readString();
                    break;
                case 16:
                    msgId = input.readInt64();
                    break;
                case 26:
                    uid = input.readString();
                    break;
                case 34:
                    uniqueId = input.readString();
                    break;
                default:
                    // Unknown tags are skipped. If parseUnknownField returns false, reading stops
                    // and the fields read so far are kept.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
