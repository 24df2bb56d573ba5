package app.model;

public class RecordBase {
    public final int id;
    public final String label;

    public RecordBase(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
