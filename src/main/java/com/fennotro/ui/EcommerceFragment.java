/*
 * Shows the fixed fragment_ecommerce layout and, once the host activity exists, locks that
 * activity's navigation drawer. The host must be a HomeActivity, or the cast fails.
 */
package com.fennotro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;

public class EcommerceFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned view to container itself.
        return inflater.inflate(R.layout.fragment_ecommerce, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
