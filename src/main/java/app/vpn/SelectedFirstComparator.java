package app.vpn;

import com.dratavik.WlwxAppSelect;

import java.util.Comparator;

/**
 * Orders entries with checked 1 after all others. Every other pair compares equal.
 */
public class SelectedFirstComparator implements Comparator<AppEntry> {
    public SelectedFirstComparator(WlwxAppSelect activity) {
        super();
    }
    @Override
    public int compare(AppEntry v1, AppEntry v2) {
        if(v1.checked==1 && v2.checked!=1) {
            return 1;
        }
        return v2.checked!=1 || v1.checked==1 ? 0 : -1;
    }
}
