package app.vpn;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class PagesAdapter extends FragmentStateAdapter
{
    public List<Fragment> fragments;

   public PagesAdapter(FragmentManager fm, Lifecycle lc,List<Fragment> fs)
    {
        super(fm ,lc);
        // The caller's list is kept by reference. getItemCount reads its current size, so later
        // edits show through.
        fragments=fs;
    }
    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }


}
