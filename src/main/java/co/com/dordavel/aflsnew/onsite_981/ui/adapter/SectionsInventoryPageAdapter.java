/*
 * Feeds a ViewPager with fragments and tab titles kept in two parallel lists that addFragment
 * fills in step, so index i holds both a fragment and its title.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionsInventoryPageAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> listFragments = new ArrayList<>();
    private List<String> listTitleFragments = new ArrayList<>();

    /**
     * Appending to both lists together keeps them the same length, which getPageTitle relies on
     * for every index getCount reports.
     */
    public void addFragment(final Fragment fragment, final String title) {
        listFragments.add(fragment);
        listTitleFragments.add(title);
    }

    public SectionsInventoryPageAdapter(@NonNull final FragmentManager fm) {
        super(fm);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(final int position) {
        return listTitleFragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        // Returns the stored instance itself rather than creating a new fragment.
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }
}
