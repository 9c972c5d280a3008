/*
 * Holds an int DNS type set at construction and read back through getType.
 */
package qiyi.extension;

public class DnsTypeHolder {
    private int type = 0;
    public DnsTypeHolder(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
}
