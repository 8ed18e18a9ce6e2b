package com.kk.kkyuwen.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kk.kkyuwen.R;

/**
 * The notifications page of MessageActivity. The code gives no notification source, so the page
 * shows that there are none.
 */
public class MessageNotifyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_notify, container, false);
    }
}
