/*
 * Shows each RechargeHelp as a numbered question. All of its answer lines are joined into one HTML
 * text, so the whole answer is visible without expanding the row.
 */
package com.fennotro.data;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

// Adapter for help items showing a question and its answer lines
public final class HelpQuestionAdapter extends ArrayAdapter<RechargeHelp> {

    public final Context context;
    public final ArrayList<RechargeHelp> items;
    public final int itemLayoutId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(itemLayoutId, null);
        TextView questionView = itemView.findViewById(R.id.txtQ);
        TextView answerView = itemView.findViewById(R.id.txtA);
        TextView positionView = itemView.findViewById(R.id.tvPosition);
        // Numbers start at 1 and, unlike the expandable adapter, have no trailing dot.
        positionView.setText(Integer.toString(position + 1));

        RechargeHelp help = items.get(position);
        String question = help.getTitle();
        questionView.setText(question);

        String answer = "";
        for (String line : help.getDataList()) {
            // The <br> is only added once the answer is non-empty, so the first line gets no break
            // before it. An empty list leaves the answer as the empty string.
            if (!answer.equals("")) {
                answer = answer + "<br>";
            }
            answer = TextFormat.concat(answer, line);
        }

        // Html.fromHtml turns the <br> separators into line breaks. API 24 and up use
        // TextFormat.fromHtml instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            answerView.setText(TextFormat.fromHtml(answer));
        } else {
            answerView.setText(Html.fromHtml(answer));
        }

        return itemView;
    }

    public HelpQuestionAdapter(Context context, ArrayList<RechargeHelp> items) {
        super(context, R.layout.list_item_help, items);
        this.context = context;
        this.items = items;
        itemLayoutId = R.layout.list_item_help;
    }
}
