/*
 * Nano protobuf message, element 9 of a PushEnvelope, that pairs a msgId with a deliver flag. Like
 * the other messages, it writes only non-default fields and reads them back through mergeFrom.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The server's decision whether a held dual-push message is delivered.
 */
public final class DualPushResp extends MessageNano {
    public long msgId;
    /**
     * false is the default and is not written, so a response that says not to deliver carries only
     * its msgId.
     */
    public boolean deliver;

    public DualPushResp() {
        clear();
    }

    public DualPushResp clear() {
        msgId = 0L;
        deliver = false;
        // Clearing the cached size makes the next size query recount both fields.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (msgId != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, msgId);
        }
        if (deliver) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, deliver);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (msgId != 0L) {
            output.writeInt64(1, msgId);
        }
        if (deliver) {
            output.writeBool(2, deliver);
        }
        super.writeTo(output);
    }

    @Override
    public DualPushResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 8 is field 1 as a varint and tag 16 is field 2 as a varint; any other tag is
            // skipped as unknown.
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    msgId = input.readInt64();
                    break;
                case 16:
                    deliver = input.readBool();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
