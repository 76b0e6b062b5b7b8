/*
 * Shows the profile menu: the modules that AccountMenus.getProfileMenu returns for the logged-in
 * user are bound to a list through MeModuleAdapter. The view is inflated once and reused, while
 * the adapter is rebuilt on every onCreateView, and handleCall lets outside code ask for a redraw.
 */
package net.quatenex.szxy.android.activity.frame.etoh;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.study.adapter.MeModuleAdapter;
import net.quatenex.szxy.android.menu.module.AccountMenus;
import net.quatenex.szxy.android.entity.EtohShowModule;

public class MeFragment extends BaseFragment {
    private Activity activity;

    private View rootView;

    /**
     * Passed unchanged to the adapter; nothing here changes it from 0.
     */
    private int moduleType = 0;

    private MeModuleAdapter adapter;
    @InjectView(R.id.itemListView)
    private ListView moduleListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            rootView = inflater.inflate(R.layout.fragment_4_me, container, false);

            ViewUtils.inject(this, rootView);

        }

        // Runs on every view creation, so a changed login user gets a freshly built menu.
        loadModules();

        return rootView;
    }

    private void loadModules() {
        List<EtohShowModule> modules = AccountMenus.getProfileMenu(getLoginedUser());

        adapter = new MeModuleAdapter(activity, modules, getLoginedUser(), moduleType);
        moduleListView.setAdapter(adapter);

    }

    @Override
    public void handleCall(int tag, Object... objs) {
        super.handleCall(tag, objs);
        // tag 4: refresh the module list
        if (4 == tag) {
            // The adapter exists only after the first onCreateView, so a call arriving earlier
            // does nothing.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
