/*
 * Lists third-party content providers grouped by their order key. Groups come from an in-memory
 * cache under "third_part_cps" when present. Otherwise ThirdPartCpList downloads a map from order
 * key to providers, groupCpsByOrder turns it into a key-sorted list of groups, and the result is
 * cached and bound through CpClassAdapter. A per-user preference controls whether the adapter
 * shows order, and onResume redraws the existing adapter.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.study.adapter.CpClassAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.cp.ExThirdPartCp;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.task.cp.ThirdPartCpList;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

public class StudyFragment extends BaseFragment {
    private Activity activity;

    View rootView = null;

    @InjectView(R.id.cpListView)
    private ListView cpListView;

    private CpClassAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same reuse as the other tabs: inflate and inject once, and detach the cached view from
        // any old parent before returning it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            rootView = inflater.inflate(R.layout.fragment_4_study, container, false);

            ViewUtils.inject(this, rootView);
        }

        loadCps();

        return rootView;
    }

    private void loadCps() {
        // A cache hit skips the download entirely; the cast assumes the stored value is the list
        // of groups put there in onSuccess.
        List<List<ExThirdPartCp>> listed = (List<List<ExThirdPartCp>>) MemoryCacheUtils.get2("third_part_cps");
        final String userId = LoginUserStore.isLoggedIn(activity) ? getLoginedUser().getUserId() : "0000000000";
        // The preference key is "study_cp_order" plus the user id and defaults to true when unset;
        // it is read before the task starts and captured by the callback.
        final boolean showOrder = (Boolean) PreferenceStore.getInstance(activity).get("study_cp_order" + userId, true,
                Types.BOOLEAN);

        if (listed != null) {

            adapter = new CpClassAdapter(activity, getLoginedUser(), listed, showOrder);
            cpListView.setAdapter(adapter);
        } else {

            final ThirdPartCpList thirdPartCpList = new ThirdPartCpList(activity, true);
            thirdPartCpList.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    // The task result maps an integer order key to the providers under it;
                    // grouping and caching happen before the adapter is built.
                    Map<Integer, List<ExThirdPartCp>> thirdPartCps = (Map<Integer, List<ExThirdPartCp>>) result.getValue();
                    List<List<ExThirdPartCp>> cpLists = groupCpsByOrder(thirdPartCps);
                    MemoryCacheUtils.put2("third_part_cps", cpLists);

                    adapter = new CpClassAdapter(activity, getLoginedUser(), cpLists, showOrder);
                    cpListView.setAdapter(adapter);
                }
            });

            thirdPartCpList.setFailureCallback(new ErrorCallback() {

                @Override
                public void onError(Result result) {
                    // Failures only show the server message; nothing is cached, so the next view
                    // creation tries the download again.
                    ToastHelper.showShortToast(activity, result.getMessage());

                }
            });
            thirdPartCpList.execute(new KeyValuePair(getLoginedUser()));
        }
    }

    /**
     * 根据第三方应用排序分组
     */
    private List<List<ExThirdPartCp>> groupCpsByOrder(Map<Integer, List<ExThirdPartCp>> map) {
        // Sorts the keys ascending and emits each key's list in that order, dropping the keys:
        // keys {3, 1, 2} give [list1, list2, list3]. An empty map gives an empty list.
        Set<Integer> set = map.keySet();
        List<Integer> keyList = new ArrayList<Integer>(set);
        Collections.sort(keyList, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });
        List<List<ExThirdPartCp>> list = new ArrayList<List<ExThirdPartCp>>();
        for (Integer key : keyList) {
            list.add(map.get(key));
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on every resume; no new data is loaded here.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
