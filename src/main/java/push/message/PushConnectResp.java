/*
 * Nano protobuf message holding the server's answer to a connect request, element 3 of a
 * PushEnvelope. It has a code string and a message string, each written only when non-empty.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The server's answer to a connect request; code "A00000" is success.
 */
public final class PushConnectResp extends MessageNano {
    /**
     * An empty code is not written, so a response without a code parses back as the empty string,
     * not null.
     */
    public String code;
    public String message;

    public PushConnectResp() {
        clear();
    }

    public PushConnectResp clear() {
        code = "";
        message = "";
        // Resetting cachedSize keeps a reused response from reporting a stale size.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!code.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, code);
        }
        if (!message.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, message);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!code.equals("")) {
            output.writeString(1, code);
        }
        if (!message.equals("")) {
            output.writeString(2, message);
        }
        super.writeTo(output);
    }

    @Override
    public PushConnectResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 10 is field 1 (code) and tag 18 is field 2 (message), both length-delimited
            // strings; other tags are skipped as unknown.
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    code = input.readString();
                    break;
                case 18:
                    message = input.readString();
                    break;
                default:
                    // A false return from parseUnknownField ends the read with whatever was filled
                    // so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
