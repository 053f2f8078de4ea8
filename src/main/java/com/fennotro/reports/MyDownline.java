/*
 * Shows the signed-in user's downline as an expandable tree. onCreate starts a DownlineFetchTask
 * with the auth token, and the activity's onListLoaded builds the tree: an invisible root, one
 * node for the current user, and one child per returned member. Each of these nodes is drawn by
 * its own DownlineNodeAdapter. The adapter renders a node's id, name and level, attaches
 * MyDownlineCallback as its click listener, and has its own onListLoaded that appends fetched
 * members under its currentNode in the tree already on screen.
 */
package com.fennotro.reports;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultListener;

import tasks.DownlineFetchTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDownline extends AppCompatActivity implements ResultListener {
    /**
     * Container that receives the built tree's view.
     */
    public LinearLayout treeContainer;

    /**
     * One instance per tree node, so the view fields it keeps belong to that node's row.
     */
    public static final class DownlineNodeAdapter extends TreeNode.BaseNodeViewHolder<Object> implements ResultListener {
        public final Context context;
        public final Activity activity;
        public PrintView arrowIcon;
        public RelativeLayout layout;
        /**
         * Parent for members delivered to this adapter's onListLoaded; nothing in this class
         * assigns it, so it must name the node being filled before that callback runs.
         */
        public TreeNode currentNode;

        @Override
        public final View createNodeView(final TreeNode node, final Object groupData) {
            // groupData must be a DownlineMember; every node this file gives an adapter carries
            // one.
            final DownlineMember member = (DownlineMember) groupData;

            View view = LayoutInflater.from(context).inflate(R.layout.downline_member_view, null, false);

            TextView customerDisplayId = view.findViewById(R.id.tvCustomerDisplayID);
            TextView customerName = view.findViewById(R.id.tvName);
            arrowIcon = view.findViewById(R.id.arrow_icon);
            TextView level = view.findViewById(R.id.tvLevel);
            layout = view.findViewById(R.id.layout);

            customerDisplayId.setText(member.displayId);
            customerName.setText(member.firstName + " " + member.lastName);
            TreeNode current = node;
            int i = 0;

            // Depth of the node, counting the invisible root
            while (true) {
                current = current.getParent();
                if (current == null) {
                    break;
                }

                i++;
            }
            // i counts every ancestor including the invisible root: the user's own node, whose
            // parent is the root, gets 1 and reads Level 0, and a direct downline member gets 2
            // and reads Level 1.
            level.setText("Level " + (i - 1));

            node.setClickListener(new MyDownlineCallback(this));
            TreeNode parentNode = node;
            int j = 0;

            // j repeats the same count, and j == 1 marks the user's node, which starts expanded
            // with its level label hidden.
            while (true) {
                parentNode = parentNode.getParent();
                if (parentNode == null) {
                    break;
                }

                j++;
            }

            if (j == 1) {
                node.setExpanded(true);
                level.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public final void onListLoaded(ArrayList<HashMap<String, String>> items) {
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, String> item = items.get(i);
                String id = item.get("customer_id");
                String displayId = item.get("customer_display_id");
                String firstName = item.get("first_name");
                String lastName = item.get("last_name");

                // Each fetched member gets its own adapter so that its row and arrow change apart
                // from its siblings'.
                TreeNode itemNode = new TreeNode(new DownlineMember(firstName, lastName, displayId, id));
                itemNode.setViewHolder(new DownlineNodeAdapter(context, activity));

                // Attach the new node under the current node and show it if that node is expanded
                AndroidTreeView treeView = getTreeView();
                TreeNode parent = this.currentNode;
                // addNode inserts into the tree view already on screen instead of rebuilding it.
                treeView.addNode(parent, itemNode);
            }
        }

        public DownlineNodeAdapter(Context context, Activity activity) {
            super(context);
            this.context = context;
            this.activity = activity;
        }

        @Override
        public final void toggle(boolean expanded) {
            // Needs createNodeView to have run first, since arrowIcon and layout are only set
            // there; expanded shows a down arrow on the faint tint, collapsed a right arrow on
            // white.
            arrowIcon.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));

            layout.setBackgroundColor(expanded ? ContextCompat.getColor(context, R.color.end_primary_faint) : Color.WHITE);
        }

        public static final class DownlineMember {
            public final String firstName;
            public final String lastName;
            public final String displayId;
            /**
             * For the current user's node this holds AppUtils.authToken, not a customer id.
             */
            public final String memberId;

            public DownlineMember(final String firstName, final String lastName, final String displayId, final String memberId) {
                this.firstName = firstName;
                this.lastName = lastName;
                this.displayId = displayId;
                this.memberId = memberId;
            }
        }
    }

    @Override
    public final void onListLoaded(ArrayList<HashMap<String, String>> items) {
        ArrayList<TreeNode> downlineMembers = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            HashMap<String, String> item = items.get(i);
            String id = item.get("customer_id");
            String displayId = item.get("customer_display_id");
            String firstName = item.get("first_name");
            String lastName = item.get("last_name");

            TreeNode itemNode = new TreeNode(new DownlineNodeAdapter.DownlineMember(firstName, lastName, displayId, id));
            itemNode.setViewHolder(new DownlineNodeAdapter(this, this));
            downlineMembers.add(itemNode);
        }

        // The root carries no data and gets no adapter, so it draws nothing, and the user's node
        // is its only child.
        TreeNode root = new TreeNode(null);
        // The user's id fills the display id slot and the auth token fills memberId.
        TreeNode node = new TreeNode(new DownlineNodeAdapter.DownlineMember(AppUtils.currentUser.getFname(), AppUtils.currentUser.getLname(), AppUtils.currentUser.getId(), AppUtils.authToken));
        node.setViewHolder(new DownlineNodeAdapter(MyDownline.this, MyDownline.this));

        for (TreeNode d : downlineMembers) {
            node.addChild(d);
        }

        root.addChild(node);

        AndroidTreeView treeView = new AndroidTreeView(this, root);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);

        ViewGroup containerView = treeContainer;
        // The tree view builds its scroll view and fills it from the root.
        containerView.addView(treeView.getView());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downline);

        getSupportActionBar().setTitle(R.string.my_downline);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        treeContainer = findViewById(R.id.containerView);

        // This activity is the ResultListener, so the fetched list arrives in its onListLoaded
        // above.
        new DownlineFetchTask(MyDownline.this, MyDownline.this, AppUtils.authToken, MyDownline.this, 2).fetch();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Leaves the screen as the Back button would, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
