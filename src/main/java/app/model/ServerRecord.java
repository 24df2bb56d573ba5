/*
 * An immutable server entry: id and label go to RecordBase, and the other four final fields are
 * set once in the constructor.
 */
package app.model;

public final class ServerRecord extends RecordBase {

    public final String address;
    public final int code;
    public final String name;
    public final long time;

    public ServerRecord(int id, String label, int code, long time, String address, String name) {
        super(id, label);
        this.code = code;
        this.time = time;
        this.address = address;
        this.name = name;
    }
}
