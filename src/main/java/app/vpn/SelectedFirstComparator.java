package app.vpn;

import com.dratavik.WlwxAppSelect;

import java.util.Comparator;

/**
 * Orders entries with uid 1 after all others. Every other pair compares equal.
 */
public class SelectedFirstComparator implements Comparator<AppEntry> {
    public SelectedFirstComparator(WlwxAppSelect this$0) {
        super();
    }
    @Override
    public int compare(AppEntry v1, AppEntry v2) {
        if(v1.uid==1 && v2.uid!=1) {
            return 1;
        }
        return v2.uid!=1 || v1.uid==1 ? 0 : -1;
    }
}
