package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Fields 1 to 6 are title, type, content, url, payload and mode. A field equal to its clear()
 * value is never written, so readers treat it as absent.
 */
public final class PushPayload extends MessageNano {
    public String title;

    public int type;

    public String content;

    public String url;

    public byte[] payload;

    public int mode;

    public PushPayload() {
        clear();
    }

    public PushPayload clear() {
        title = "";
        type = 0;
        content = "";
        url = "";
        payload = WireFormatNano.b;
        // Default mode is 1, so a message without field 6 reads back as 1.
        mode = 1;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        // Must use the same conditions as writeTo, or the size will not match the bytes written.
        int size = super.computeSerializedSize();
        if (!title.equals("")) {
            size += CodedOutputByteBufferNano.b(1, title);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.d(2, type);
        }
        if (!content.equals("")) {
            size += CodedOutputByteBufferNano.b(3, content);
        }
        if (!url.equals("")) {
            size += CodedOutputByteBufferNano.b(4, url);
        }
        if (!Arrays.equals(payload, WireFormatNano.b)) {
            size += CodedOutputByteBufferNano.b(5, payload);
        }
        if (mode != 1) {
            size += CodedOutputByteBufferNano.d(6, mode);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!title.equals("")) {
            output.a(1, title);
        }
        if (type != 0) {
            output.a(2, type);
        }
        if (!content.equals("")) {
            output.a(3, content);
        }
        if (!url.equals("")) {
            output.a(4, url);
        }
        if (!Arrays.equals(payload, WireFormatNano.b)) {
            output.a(5, payload);
        }
        if (mode != 1) {
            output.a(6, mode);
        }
        super.writeTo(output);
    }

    /**
     * Absent fields keep their current values and a repeated field keeps the last one, so call
     * clear() first for a fresh parse.
     */
    public PushPayload readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // tag = (field number << 3) | wire type
            int tag = input.m();
            // For example 42 = 5 << 3 | 2 (field 5, length-delimited) and 48 = 6 << 3 | 0 (field
            // 6, varint).
            switch (tag) {
                case 0:
                    return this;
                default:
                    // A false result ends the parse, keeping the fields read so far.
                    if (WireFormatNano.b(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                case 10:
                    title = input.l();
                    break;
                case 16:
                    type = input.e();
                    break;
                case 26:
                    content = input.l();
                    break;
                case 34:
                    url = input.l();
                    break;
                case 42:
                    payload = input.d();
                    break;
                case 48:
                    // only the known values 1 and 2 are accepted, others are ignored
                    int temp = input.e();
                    switch (temp) {
                        case 1:
                        case 2:
                            mode = temp;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }
}
