/*
 * Nano protobuf message for a device signal, element 13 of a PushEnvelope; AppProxy forwards its
 * content and bid in a broadcast. Its seven fields are numbered 1 to 7 in declaration order. Like
 * the other messages, it omits default values on write and restores them on read.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A signal addressed to a device (e.g. a log-upload request).
 */
public final class SignalMsg extends MessageNano {
    public long messageId;
    /**
     * clear() keeps the string fields non-null. A null set later would fail in equals during
     * sizing or writing.
     */
    public String bid;
    public String content;
    public long createTime;
    public String domain;
    /**
     * ttl and the other int64 fields are plain varints, so a value of 0 is treated as unset and
     * not sent.
     */
    public long ttl;
    public String deviceId;

    public SignalMsg() {
        clear();
    }

    public SignalMsg clear() {
        messageId = 0L;
        bid = "";
        content = "";
        createTime = 0L;
        domain = "";
        ttl = 0L;
        deviceId = "";
        // Dropping the cached size forces the next serialization to recount.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each set field adds its tag, its length and its payload. For example, bid "ab" as field
        // 2 adds 1 + 1 + 2 = 4 bytes.
        if (messageId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, messageId);
        }
        if (!bid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, bid);
        }
        if (!content.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, content);
        }
        if (createTime != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, createTime);
        }
        if (!domain.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, domain);
        }
        if (ttl != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(6, ttl);
        }
        if (!deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, deviceId);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (messageId != 0L) {
            output.writeInt64(1, messageId);
        }
        if (!bid.equals("")) {
            output.writeString(2, bid);
        }
        if (!content.equals("")) {
            output.writeString(3, content);
        }
        if (createTime != 0L) {
            output.writeInt64(4, createTime);
        }
        if (!domain.equals("")) {
            output.writeString(5, domain);
        }
        if (ttl != 0L) {
            output.writeInt64(6, ttl);
        }
        if (!deviceId.equals("")) {
            output.writeString(7, deviceId);
        }
        super.writeTo(output);
    }

    @Override
    public SignalMsg mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag values follow number × 8 + wire type: 8 is messageId, 18 is bid, 42 is domain
            // and 58 is deviceId.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    messageId = input.readInt64();
                    break;
                case 18:
                    bid = input.readString();
                    break;
                case 26:
                    content = input.readString();
                    break;
                case 32:
                    createTime = input.readInt64();
                    break;
                case 42:
                    domain = input.readString();
                    break;
                case 48:
                    ttl = input.readInt64();
                    break;
                case 58:
                    deviceId = input.readString();
                    break;
                default:
                    // Any other tag is skipped as unknown, and a false return ends the read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
