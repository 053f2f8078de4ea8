package com.fennotro.reports;

import com.unnamed.b.atv.model.TreeNode;

import tasks.DownlineFetchTask;

/**
 * Loads a member's direct downline under its node the first time the node is clicked; the
 * DownlineNodeAdapter it was built with adds the rows under currentNode.
 */
public final class MyDownlineCallback implements TreeNode.TreeNodeClickListener {
    public final MyDownline.DownlineNodeAdapter myDownline;
    public MyDownlineCallback(MyDownline.DownlineNodeAdapter myDownline) {
        this.myDownline = myDownline;
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        if (node.isLeaf()) {
            myDownline.currentNode = node;
            MyDownline.DownlineNodeAdapter.DownlineMember member = (MyDownline.DownlineNodeAdapter.DownlineMember) value;
            new DownlineFetchTask(myDownline.context, myDownline.activity, member.memberId, myDownline, 2).fetch();
        }
    }
}
