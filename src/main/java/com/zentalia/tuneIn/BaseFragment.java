/*
 * Base fragment that ties a layout, a fixed startup order and an account-change reaction together.
 * It registers with the shared observable in onCreate and unregisters in onDestroy, so it receives
 * events only between those calls. The view comes from the subclass's layout id. The three init
 * hooks run once the activity exists. When an event's text holds the account-changed marker, the
 * fragment swaps itself, in the tab given by fragId, for a login fragment.
 */
package com.zentalia.tuneIn;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentalia.tuneIn.utils.TuneInFragTabUtils;
import com.zentalia.tuneIn.utils.TuneInObervableInstaller;
import com.zentalia.tuneIn.utils.TuneInToolUtils;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseFragment extends Fragment implements Observer {

    protected View rootView;
    /**
     * Tab slot this fragment occupies. It stays 0 unless setFragId is called, and it is passed on
     * to the login fragment when the account changes.
     */
    protected int fragId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TuneInObervableInstaller.me().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * Returns this, so the id can be set in the same expression that creates and passes the
     * fragment.
     */
    public BaseFragment setFragId(int fragId) {
        this.fragId = fragId;
        return this;
    }

    protected void show(String msg) {
        TuneInToolUtils.showProgDlg(getActivity(), true, msg);
    }

    protected void toastMsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void hide() {
        TuneInToolUtils.showProgDlg(getActivity(), false, "");
    }


    protected abstract int getLayoutId();

    protected abstract void initValues();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the hooks can look up children of rootView. The order is
        // values, then data, then listeners.
        initValues();
        initData();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TuneInObervableInstaller.me().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

        // The check below uses contains rather than equals, so any event text that includes the
        // marker triggers the swap.
        String msg = arg.toString();
        Log.d("TuneInEvent", "msg=" + msg);

        // account changed: fall back to the login page in this tab
        if (msg.contains("TuneIn_Account_Changed")) {
            // The login fragment gets the same fragId, and replaceFrag targets that same slot.
            FragmentTuneInLogin ftl = new FragmentTuneInLogin();
            ftl.setFragId(fragId);
            ftl.setIsNeedLogin(false);
            TuneInFragTabUtils.replaceFrag(getActivity(), fragId, ftl, false);
        }

    }
}
