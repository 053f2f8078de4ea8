/*
 * Shows a list of notifications: the list comes from the fragment's arguments under "notifList"
 * and is bound to the lvNotifications ListView through NotificationListAdapter.
 */
package com.fennotro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fennotro.bvmpe.R;
import com.fennotro.data.NotificationListAdapter;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        // Precondition: the arguments bundle must be set with a Serializable ArrayList under
        // "notifList" before the view is created.
        ArrayList notifList = (ArrayList) b.getSerializable("notifList");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notif, container, false);
        ListView list = view.findViewById(R.id.lvNotifications);
        NotificationListAdapter adapter = new NotificationListAdapter(requireContext(), notifList);
        list.setAdapter(adapter);
        return view;
    }
}
