/*
 * Builds the page's view in code, with no layout file: a ListView backed by a simple one-text-row
 * adapter over the channel names.
 */
package app.recharge.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fennotro.recharge.adisrecharge.DTHChannelDetails;

import java.util.ArrayList;

/**
 * One category page of AdisDTHChannelsActivity: lists the names of the channels passed under
 * "channelDetailsList".
 */
public final class DTHChannelDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created, because requireArguments throws
        // without them. The list under this key must also be present, since a null list fails in
        // the loop below.
        ArrayList<DTHChannelDetails> channels = (ArrayList<DTHChannelDetails>) requireArguments().getSerializable("channelDetailsList");
        ArrayList<String> names = new ArrayList<>();
        for (DTHChannelDetails channel : channels) {
            names.add(channel.getChannelname());
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        return listView;
    }
}
