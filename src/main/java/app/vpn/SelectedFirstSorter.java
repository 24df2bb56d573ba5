package app.vpn;

import com.dratavik.WlwxAppSelect;

import java.util.Comparator;

/**
 * Entries with checked 1 sort last. Under a stable sort, the other entries keep their relative order.
 */
public class SelectedFirstSorter implements Comparator<AppEntry> {
    public SelectedFirstSorter(WlwxAppSelect activity) {
        super();
    }
    @Override
    public int compare(AppEntry app1, AppEntry app2) {
        if(app1.checked==1 && app2.checked!=1) {
            return 1;
        }
        return app2.checked!=1 || app1.checked==1 ? 0 : -1;
    }
}
