/*
 * Holds the child views of one RecyclerView row so the adapter can bind data without looking them
 * up again.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class highliteViewHolder extends RecyclerView.ViewHolder {
    ImageView imgStory;
    TextView txtStoryNamed;
    ViewGroup lytHighliteView;
    ImageView imgHasStory;

    /**
     * Looks up the four views once per row: examName goes to txtStoryNamed and examPic to
     * imgStory. findViewById returns null for any id that is not in the row layout.
     */
    highliteViewHolder(View itemView) {
        super(itemView);
        this.txtStoryNamed = itemView.findViewById(R.id.examName);
        this.imgStory = itemView.findViewById(R.id.examPic);
        this.imgHasStory = itemView.findViewById(R.id.imgHasStory);
        this.lytHighliteView = itemView.findViewById(R.id.lytHighliteView);
    }
}
