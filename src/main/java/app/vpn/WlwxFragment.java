/*
 * A base fragment that casts its host activity to WlwxMain in onCreate, so any other host throws
 * ClassCastException. Each time its view is created, it logs the name from getFragmentName, which
 * is fixed here as MyFragment.
 */
package app.vpn;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dratavik.WlwxMain;

public class WlwxFragment extends Fragment {
 public WlwxMain activity;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity=(WlwxMain)getActivity();
    }
    @Override
    public void onViewCreated(View v,Bundle savedInstanceState)
    {
        Log.i("WlwxMain","onViewCreated: "+getFragmentName());

    }
    public String getFragmentName()
    {
        return "MyFragment";
    }
}
