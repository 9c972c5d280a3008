/*
 * Holds one push message as a protocol buffer nano message with seven scalar fields and converts
 * it to and from the wire format. computeSerializedSize and writeTo apply the same skip-if-default
 * checks in the same field order, so the size they report matches the bytes written. readFrom
 * fills fields from an input stream until it ends.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

public final class PushPayload extends MessageNano {
    public String title;

    public int type;

    public String content;

    public String url;

    public byte[] payload;

    public int mode;

    public long id;

    public PushPayload() {
        clear();
    }

    /**
     * Resets every field to its default. mode starts at 1 rather than 0, and a cachedSize of -1
     * marks the serialized size as not yet computed.
     */
    public PushPayload clear() {
        title = "";
        type = 0;
        content = "";
        url = "";
        payload = WireFormatNano.EMPTY_BYTES;
        mode = 1;
        id = 0L;
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!title.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, title);
        }
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, type);
        }
        if (!content.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, content);
        }
        if (!url.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, url);
        }
        // Compares contents, so any zero-length array counts as empty and is left out.
        if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(5, payload);
        }
        // Skipped when equal to its default of 1, so a reader that clears first gets 1 back.
        if (mode != 1) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, mode);
        }
        if (id != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(7, id);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Reads into the current field values without clearing them first, so fields absent from
        // the input keep what they held.
        return readFrom(input);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!title.equals("")) {
            output.writeString(1, title);
        }
        if (type != 0) {
            output.writeInt32(2, type);
        }
        if (!content.equals("")) {
            output.writeString(3, content);
        }
        if (!url.equals("")) {
            output.writeString(4, url);
        }
        if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(5, payload);
        }
        if (mode != 1) {
            output.writeInt32(6, mode);
        }
        if (id != 0L) {
            output.writeInt64(7, id);
        }
        super.writeTo(output);
    }

    public PushPayload readFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // tag = (field number << 3) | wire type
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // Unrecognized tags are skipped. A false return stops reading and returns what
                    // has been parsed so far.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
                // Field 1 with wire type 2 (length-delimited) gives (1 << 3) | 2 = 10. The varint
                // fields 2, 6 and 7 have wire type 0, giving 16, 48 and 56.
                case 10:
                    title = input.readString();
                    break;
                case 16:
                    type = input.readInt32();
                    break;
                case 26:
                    content = input.readString();
                    break;
                case 34:
                    url = input.readString();
                    break;
                case 42:
                    payload = input.readBytes();
                    break;
                // Cases match by tag value, so their order here, with 56 before 48, has no effect.
                case 56:
                    id = input.readInt64();
                    break;
                case 48:
                    // only the known values 1 and 2 are accepted, others are ignored
                    int temp = input.readInt32();
                    switch (temp) {
                        case 1:
                        case 2:
                            // Any other value, such as 3, leaves mode unchanged, which is 1 on a
                            // fresh instance.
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
