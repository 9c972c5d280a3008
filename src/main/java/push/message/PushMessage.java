/*
 * Nano protobuf message for a push delivered over the IM channel, element 4 of a PushEnvelope,
 * with nine fields numbered 1 to 9 in declaration order. clear() sets every field to zero, false
 * or the empty string. computeSerializedSize and writeTo both skip any field at that default, so a
 * flag that is false adds nothing to the frame. mergeFrom reads the same tags back and leaves
 * fields absent from the input at their defaults.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A push message sent to this device over the IM channel.
 */
public final class PushMessage extends MessageNano {
    public long msgId;
    public int appId;
    /**
     * message and tag must not be null, because the serializer calls equals on both.
     */
    public String message;
    public int type;
    public long sendTime;
    public long serverTime;
    public String tag;
    /**
     * Booleans are written only when true, costing one tag byte plus one value byte.
     */
    public boolean dropAfterVerifyAlivePushFailed;
    public boolean alwaysGroup;

    public PushMessage() {
        clear();
    }

    public PushMessage clear() {
        msgId = 0L;
        appId = 0;
        message = "";
        type = 0;
        sendTime = 0L;
        serverTime = 0L;
        tag = "";
        dropAfterVerifyAlivePushFailed = false;
        alwaysGroup = false;
        // Setting cachedSize to -1 makes the next size query recount the fields instead of using a
        // stale total.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // int64 fields such as msgId are varints. For example, a sendTime of 1000 as field 5 costs
        // one tag byte plus two value bytes.
        if (msgId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, msgId);
        }
        if (appId != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, appId);
        }
        if (!message.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, message);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, type);
        }
        if (sendTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, sendTime);
        }
        if (serverTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, serverTime);
        }
        if (!tag.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, tag);
        }
        if (dropAfterVerifyAlivePushFailed) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, dropAfterVerifyAlivePushFailed);
        }
        if (alwaysGroup) {
            size += CodedOutputByteBufferNano.computeBoolSize(9, alwaysGroup);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (msgId != 0L) {
            output.writeInt64(1, msgId);
        }
        if (appId != 0) {
            output.writeInt32(2, appId);
        }
        if (!message.equals("")) {
            output.writeString(3, message);
        }
        if (type != 0) {
            output.writeInt32(4, type);
        }
        if (sendTime != 0L) {
            output.writeInt64(5, sendTime);
        }
        if (serverTime != 0L) {
            output.writeInt64(6, serverTime);
        }
        if (!tag.equals("")) {
            output.writeString(7, tag);
        }
        if (dropAfterVerifyAlivePushFailed) {
            output.writeBool(8, dropAfterVerifyAlivePushFailed);
        }
        if (alwaysGroup) {
            output.writeBool(9, alwaysGroup);
        }
        super.writeTo(output);
    }

    @Override
    public PushMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tags combine field number and wire type as number × 8 + type. So 8 is msgId (field
            // 1, varint), 26 is message (field 3, string) and 72 is alwaysGroup (field 9, varint).
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    msgId = input.readInt64();
                    break;
                case 16:
                    appId = input.readInt32();
                    break;
                case 26:
                    message = input.readString();
                    break;
                case 32:
                    type = input.readInt32();
                    break;
                case 40:
                    sendTime = input.readInt64();
                    break;
                case 48:
                    serverTime = input.readInt64();
                    break;
                case 58:
                    // this.tag names the field; the bare tag is the local wire tag.
                    this.tag = input.readString();
                    break;
                case 64:
                    dropAfterVerifyAlivePushFailed = input.readBool();
                    break;
                case 72:
                    alwaysGroup = input.readBool();
                    break;
                default:
                    // Unlisted tags are skipped. A false result from parseUnknownField stops the
                    // read and keeps what was parsed.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
