package com.obbelix.common.activity;

import android.support.v4.app.Fragment;

/**
 * SDK Fragment基类
 */
public class BaseFragment extends Fragment {
}
