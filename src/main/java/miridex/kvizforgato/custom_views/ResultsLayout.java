/*
 * Lists the stored results in the order ResultsData returns them, one resultLine per entry with
 * its rank, name and points, or shows the noResults text when none are stored; the close button
 * asks the listener to dismiss the popup.
 */
package miridex.kvizforgato.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import miridex.kvizforgato.R;
import miridex.kvizforgato.results.ResultsData;

/**
 * Results popup: the stored results, best first.
 */
public class ResultsLayout extends LinearLayout {

    public ResultsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final ResultsLayoutListener listener) {
        List<ResultsData.Result> results = ResultsData.getResults(getContext());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            // Ranks count from 1. Each line gets a newline, and trim drops the one after the last
            // line, so two results become two lines joined by one newline.
            text.append(getResources().getString(R.string.resultLine, i + 1, results.get(i).name, results.get(i).points)).append('\n');
        }
        TextView resultsText = findViewById(R.id.resultsText);
        resultsText.setText(results.isEmpty() ? getResources().getString(R.string.noResults) : text.toString().trim());

        findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.dismissPopup();
            }
        });
    }

    public interface ResultsLayoutListener {
        void dismissPopup();
    }
}
