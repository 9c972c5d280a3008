/*
 * Holds at most one nested message, the frame element, together with its field number, so the pair
 * acts as a oneof: setting any element replaces the previous one. Typed getters return the element
 * only when the stored case matches, and typed setters all forward to one private set method.
 * Serialization writes the single element as a length-delimited sub-message under its field
 * number. mergeFrom builds the element type named by each incoming field number, so a frame
 * carrying several elements keeps only the last.
 */
package push.message;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * One frame of the IM push channel. It holds one element; getElementCase() is that element's field
 * number (2 connect, 3 connect response, 4 message, 5 ack, 9 dual-push response, 10 dual-push
 * message, 12 gateway response, 13 signal), 0 when empty.
 */
public final class PushEnvelope extends MessageNano {

    /**
     * elementCase and element change only together, through set. The case therefore names the
     * stored element's field number, or is 0 when nothing is stored.
     */
    private int elementCase = 0;
    private MessageNano element = null;

    public static PushEnvelope parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PushEnvelope(), data);
    }

    public int getElementCase() {
        return elementCase;
    }

    /**
     * A getter asked for a different element gets null. For example, on an ack envelope (case 5),
     * getPushConnect() returns null.
     */
    private MessageNano get(int fieldNumber) {
        return elementCase == fieldNumber ? element : null;
    }

    private PushEnvelope set(int fieldNumber, MessageNano value) {
        // Passing null clears the element and resets the case to 0. The cached size is dropped
        // because the frame's contents changed.
        elementCase = value == null ? 0 : fieldNumber;
        element = value;
        cachedSize = -1;
        return this;
    }

    public PushConnect getPushConnect() {
        return (PushConnect) get(2);
    }

    public PushEnvelope setPushConnect(PushConnect value) {
        return set(2, value);
    }

    public PushConnectResp getPushConnectResp() {
        return (PushConnectResp) get(3);
    }

    public PushEnvelope setPushConnectResp(PushConnectResp value) {
        return set(3, value);
    }

    public PushMessage getPushMessage() {
        return (PushMessage) get(4);
    }

    public PushEnvelope setPushMessage(PushMessage value) {
        return set(4, value);
    }

    public PushAck getPushAck() {
        return (PushAck) get(5);
    }

    public PushEnvelope setPushAck(PushAck value) {
        return set(5, value);
    }

    public DualPushResp getDualPushResp() {
        return (DualPushResp) get(9);
    }

    public PushEnvelope setDualPushResp(DualPushResp value) {
        return set(9, value);
    }

    public DualPushMessage getDualPushMessage() {
        return (DualPushMessage) get(10);
    }

    public PushEnvelope setDualPushMessage(DualPushMessage value) {
        return set(10, value);
    }

    public PushPayload getGatewayResponse() {
        return (PushPayload) get(12);
    }

    public PushEnvelope setGatewayResponse(PushPayload value) {
        return set(12, value);
    }

    public SignalMsg getSignal() {
        return (SignalMsg) get(13);
    }

    public PushEnvelope setSignal(SignalMsg value) {
        return set(13, value);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (element != null) {
            // The element costs its tag, a length varint and its own serialized size. For example,
            // a 20-byte ack under field 5 adds 1 + 1 + 20 = 22 bytes.
            size += CodedOutputByteBufferNano.computeMessageSize(elementCase, element);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (element != null) {
            output.writeMessage(elementCase, element);
        }
        super.writeTo(output);
    }

    private static MessageNano newElement(int fieldNumber) {
        switch (fieldNumber) {
            case 2: return new PushConnect();
            case 3: return new PushConnectResp();
            case 4: return new PushMessage();
            case 5: return new PushAck();
            case 9: return new DualPushResp();
            case 10: return new DualPushMessage();
            case 12: return new PushPayload();
            case 13: return new SignalMsg();
            default: return null;
        }
    }

    @Override
    public PushEnvelope mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            int fieldNumber = WireFormatNano.getTagFieldNumber(tag);
            // Only length-delimited fields (wire type 2) can hold an element. A known field number
            // with another wire type, or an unknown number, falls through to parseUnknownField.
            MessageNano value = (tag & 7) == 2 ? newElement(fieldNumber) : null;
            if (value != null) {
                // The sub-message is read fully before set stores it, so a later element in the
                // same input replaces an earlier one.
                input.readMessage(value);
                set(fieldNumber, value);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
