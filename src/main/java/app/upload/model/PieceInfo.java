/*
 * One chunk of a chunked upload: its start and end offsets in the file and its part number, stored
 * inside UploadRecord's JSON.
 */
package app.upload.model;

public class PieceInfo {
    private long startPoint;
    private long endPoint;
    private int partNumber;

    /**
     * Lets UploadRecord.fromJson create an empty piece and fill it through the setters.
     */
    public PieceInfo() {
    }

    public long getEndPoint() {
        return endPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public PieceInfo(long startPoint, long endPoint, int partNumber) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.partNumber = partNumber;
    }

    public void setEndPoint(long endPoint) {
        this.endPoint = endPoint;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }
}
